/*
 * A chapter tree node: children holds sub-chapters of the same type, each with its own counts.
 */
package yc.com.securitiesIndustry.model.bean

data class SubjectExerciseInfo(
    var id: Int = 0, var title: String? = null, var finish_num: Int = 0, var topic_num: Int = 0, var right_num: Int = 0,
    var tags_finish: Int = 0, var is_free: Int = 0, var children: List<SubjectExerciseInfo>? = null
)
