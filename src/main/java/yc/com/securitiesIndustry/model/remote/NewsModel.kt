/*
 * Stateless wrappers, one call per method, returned as is without result(). Categories, news and
 * help-centre entries all parse as NewsInfo.
 */
package yc.com.securitiesIndustry.model.remote

import library.core.mvp.model.BaseModel
import library.core.mvp.model.call
import yc.com.securitiesIndustry.model.bean.MessageInfo
import yc.com.securitiesIndustry.model.bean.NewsInfo
import yc.com.securitiesIndustry.model.bean.SearchInfo

/** Server calls of news, official messages, search and the help centre. */
class NewsModel : BaseModel() {
    fun categories() = call<List<NewsInfo>>("news/category")
    fun newsList(type: Int, catalogId: String?, page: Int, size: Int) =
        call<List<NewsInfo>>("news/list", "type" to type, "catalog_id" to catalogId, "page" to page, "size" to size)
    fun newsDetail(id: String?) = call<NewsInfo>("news/detail", "id" to id)
    fun praise(id: String?) = call<String>("news/praise", "id" to id)
    fun messageList() = call<List<MessageInfo>>("message/list")
    /**
     * messageDetail takes an Int id, while newsDetail and serviceDetail take a nullable String.
     */
    fun messageDetail(id: Int) = call<MessageInfo>("message/detail", "id" to id)
    fun hotSearch() = call<List<SearchInfo>>("search/hot")
    /**
     * Here catalogId is an Int, while newsList passes it as a nullable String.
     */
    fun search(keyword: String?, type: Int, catalogId: Int, tagsId: String?, page: Int, size: Int) =
        call<List<SearchInfo>>("search/list", "keyword" to keyword, "type" to type, "catalog_id" to catalogId,
            "tags_id" to tagsId, "page" to page, "size" to size)
    /**
     * Help-centre entries reuse NewsInfo, so list and detail parse like news.
     */
    fun serviceList() = call<List<NewsInfo>>("service/list")
    fun serviceDetail(id: String?) = call<NewsInfo>("service/detail", "id" to id)
}
