/*
 * Loads the help question list and one answer from NewsModel via launchRequest. Both post Loading
 * and then ListItems, Detail or Error on serviceState, the stream shared by the list and answer
 * pages.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.MutableLiveData
import library.core.http.result
import yc.com.securitiesIndustry.model.remote.NewsModel
import yc.com.securitiesIndustry.state.NewsResult
import yc.com.securitiesIndustry.state.RequestState

/** Help centre: shared by the question list and the answer page. */
class ServiceViewModel : BaseViewModel<NewsModel, NewsResult>() {
    private val model = NewsModel()
    val serviceState = MutableLiveData<RequestState<NewsResult>>()

    fun loadServiceList() = launchRequest(serviceState) { NewsResult.ListItems(model.serviceList().result()) }

    fun loadServiceDetail(serviceId: String) = launchRequest(serviceState) { NewsResult.Detail(model.serviceDetail(serviceId).result()) }
}
