/*
 * Runs keyword searches and loads the hot-search list from NewsModel through launchRequest. Each
 * posts Loading and then its result on its own stream.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.MutableLiveData
import library.core.http.result
import yc.com.securitiesIndustry.model.bean.SearchInfo
import yc.com.securitiesIndustry.model.remote.NewsModel
import yc.com.securitiesIndustry.state.ListResult
import yc.com.securitiesIndustry.state.RequestState

/** Shared by the search screen and its result tabs: each tab keeps only the hits of its own type. */
class SearchViewModel : BaseViewModel<NewsModel, ListResult>() {
    private val model = NewsModel()
    val searchState = MutableLiveData<RequestState<ListResult>>()
    val hotState = MutableLiveData<RequestState<List<SearchInfo>?>>()

    fun search(keyword: String?, type: Int, catalogId: Int, tagsId: String?, page: Int, pageSize: Int) = launchRequest(searchState) {
        // The requested type travels with the hits, so a tab observing the shared searchState can
        // keep only its own. A null reply stays null rather than becoming an empty list.
        ListResult.SearchHits(type, model.search(keyword, type, catalogId, tagsId, page, pageSize).result()?.toMutableList())
    }

    fun loadHotSearch() = launchRequest(hotState) { model.hotSearch().result() }
}
