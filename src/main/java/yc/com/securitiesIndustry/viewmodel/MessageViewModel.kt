/*
 * Loads the message list and one message's detail from NewsModel. Both go through launchRequest
 * onto the one state stream, with Loading first, and observers tell them apart as Messages or
 * Info.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.MutableLiveData
import library.core.http.result
import yc.com.securitiesIndustry.model.remote.NewsModel
import yc.com.securitiesIndustry.state.MessageResult
import yc.com.securitiesIndustry.state.RequestState

class MessageViewModel : BaseViewModel<NewsModel, MessageResult>() {
    private val model = NewsModel()
    val state = MutableLiveData<RequestState<MessageResult>>()

    fun loadList() = launchRequest(state) { MessageResult.Messages(model.messageList().result()) }

    fun loadDetail(id: Int) = launchRequest(state) { MessageResult.Info(model.messageDetail(id).result()) }
}
