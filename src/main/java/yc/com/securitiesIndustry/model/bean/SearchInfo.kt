/*
 * One search result or hot term, as NewsModel.hotSearch and search return it; no logic.
 */
package yc.com.securitiesIndustry.model.bean

data class SearchInfo(
    var id: Int = 0, var catalog_id: Int = 0, var keyword: String? = null, var title: String? = null,
    var sub_num: Int = 0, var catalogname: String? = null, var add_time: Long = 0, var smallimg: String? = null
)
