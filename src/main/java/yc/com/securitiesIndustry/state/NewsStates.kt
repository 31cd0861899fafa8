/*
 * Result types for the news, help-centre, news-detail, official-message and search screens, each a
 * sealed family that an observer separates with when/is. Every list or item they carry is
 * nullable, so observers must handle null as well as an empty list.
 */
package yc.com.securitiesIndustry.state

import yc.com.securitiesIndustry.model.bean.MessageInfo
import yc.com.securitiesIndustry.model.bean.NewsInfo
import yc.com.securitiesIndustry.model.bean.SearchInfo

/** Headline tabs and one category's news page (tag = the category id asked for). */
sealed class NewsResponse {
    data class CategoryResponse(val list: List<NewsInfo>?) : NewsResponse()
    /**
     * tag repeats the category that was asked for, so one observer serving several category pages
     * can tell which page a list belongs to.
     */
    data class ListResponse(val list: List<NewsInfo>?, val tag: String?) : NewsResponse()
}

/** Help centre: the question list and one answer. */
sealed class NewsResult {
    data class ListItems(val list: List<NewsInfo>?) : NewsResult()
    data class Detail(val news: NewsInfo?) : NewsResult()
}

/** News detail: the item, a like toggled, or a like refused (message). */
sealed class DetailResult {
    data class Success(val data: NewsInfo?) : DetailResult()
    /**
     * A single object with no payload: the like went through, and the observer decides what to
     * show.
     */
    object Praise : DetailResult()
    data class Error(val message: String?) : DetailResult()
}

/** Official messages: the list and one message. */
sealed class MessageResult {
    data class Messages(val list: List<MessageInfo>?) : MessageResult()
    data class Info(val info: MessageInfo?) : MessageResult()
}

/** Search hits of one type (1 question bank, 2 paper, 3 news). */
sealed class ListResult {
    data class SearchHits(val type: Int, val list: MutableList<SearchInfo>?) : ListResult() {
        /**
         * data is an alias that returns the same list as list.
         */
        val data get() = list
    }
}
