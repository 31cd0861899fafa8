/*
 * One user note tied to a question by topic_id, as SubjectModel.notes returns it.
 */
package yc.com.securitiesIndustry.model.bean

data class SubjectNoteInfo(
    var id: Int = 0, var topic_id: Int = 0, var title: String? = null, var content: String? = null, var add_time: Long = 0
)
