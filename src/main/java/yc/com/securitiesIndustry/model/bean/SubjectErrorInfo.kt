/*
 * One wrong-answer list entry: its id, title and total.
 */
package yc.com.securitiesIndustry.model.bean

data class SubjectErrorInfo(var id: Int = 0, var wrong_title: String? = null, var total: Int = 0)
