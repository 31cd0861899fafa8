/*
 * Provides launchRequest, the shared Loading-then-result helper used by the other view models, and
 * the headline news view model built on it. Categories and news lists post to one state stream;
 * details and likes post to detailState. A fetched category list is also written as JSON to
 * IndexCacheLoader on the IO dispatcher before the result is posted.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.installer.IndexCacheLoader
import com.alibaba.fastjson.JSON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import library.core.http.result
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.remote.NewsModel
import yc.com.securitiesIndustry.state.DetailResult
import yc.com.securitiesIndustry.state.NewsResponse
import yc.com.securitiesIndustry.state.RequestState

/** Posts Loading, then Success(block()) or Error(code, msg) of the failed server call. */
internal fun <T> ViewModel.launchRequest(live: MutableLiveData<RequestState<T>>, block: suspend () -> T) =
    viewModelScope.launch {
        // Loading is set before the call. LiveData keeps only its latest value, so an observer
        // that starts after the call finishes sees just the result.
        live.value = RequestState.Loading
        live.value = try {
            RequestState.Success(block())
        } catch (e: CoroutineException) {
            // Only CoroutineException is turned into an Error, and a null message becomes an empty
            // string.
            RequestState.Error(e.code, e.msg ?: "")
        }
    }

/**
 * Categories and news lists share state, and observers branch on the NewsResponse type.
 * ListResponse carries the catalogId that was asked for, so an observer can match a list to its
 * catalog.
 */
class HeadlineViewModel : BaseViewModel<NewsModel, NewsResponse>() {
    private val model = NewsModel()
    private val state = MutableLiveData<RequestState<NewsResponse>>()
    val detailState = MutableLiveData<RequestState<DetailResult>>()

    fun getState(): LiveData<RequestState<NewsResponse>> = state

    /** The categories; a fetched list is cached under "headline_cate" for when the server can't be reached. */
    fun getCategoryList() = launchRequest(state) {
        val list = model.categories().result()
        // A null list is not cached, so any earlier cache stays. The write runs on the IO
        // dispatcher, off the main thread.
        if (list != null) withContext(Dispatchers.IO) { IndexCacheLoader.put("headline_cate", JSON.toJSONString(list)) }
        NewsResponse.CategoryResponse(list)
    }

    fun getNewsList(type: Int, catalogId: String, page: Int, pageSize: Int) = launchRequest(state) {
        NewsResponse.ListResponse(model.newsList(type, catalogId, page, pageSize).result(), catalogId)
    }

    fun loadDetail(newsId: String) = launchRequest(detailState) { DetailResult.Success(model.newsDetail(newsId).result()) }

    /** Likes or unlikes; a refusal comes back as DetailResult.Error with the server's message. */
    fun togglePraise(newsId: String) = viewModelScope.launch {
        // A failed like is still posted as Success wrapping DetailResult.Error, so it never
        // reaches an observer's Error branch. No Loading is posted.
        detailState.value = RequestState.Success(try {
            model.praise(newsId).result()
            DetailResult.Praise
        } catch (e: CoroutineException) {
            DetailResult.Error(e.msg)
        })
    }
}
