/*
 * A wrong-answer page plus a count, as SubjectModel.errors returns it.
 */
package yc.com.securitiesIndustry.model.bean

data class SubjectErrorInfoWrapper(var count: Int = 0, var list: List<SubjectErrorInfo>? = null)
