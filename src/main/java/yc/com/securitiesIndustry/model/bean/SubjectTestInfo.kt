/*
 * One paper of a paper list with its is_free flag, from SubjectModel.papers.
 */
package yc.com.securitiesIndustry.model.bean

data class SubjectTestInfo(var id: Int = 0, var title: String? = null, var sub_num: Int = 0, var is_free: Int = 0)
