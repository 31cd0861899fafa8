/*
 * Sends feedback text through AccountModel. submitFeedback posts Loading, then Success(Submitted)
 * once the call returns, or an Error carrying the server's code and message.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import library.core.http.result
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.remote.AccountModel
import yc.com.securitiesIndustry.state.FeedbackResult
import yc.com.securitiesIndustry.state.RequestState

/** Sends the user's feedback text to the server. */
class SuggestFeedViewModel : BaseViewModel<AccountModel, FeedbackResult>() {
    private val model = AccountModel()
    val feedbackState = MutableLiveData<RequestState<FeedbackResult?>>()

    fun submitFeedback(content: String) {
        feedbackState.value = RequestState.Loading
        viewModelScope.launch {
            feedbackState.value = try {
                // The reply body is not used; returning without a CoroutineException is what
                // counts as success.
                model.feedback(content).result()
                RequestState.Success(FeedbackResult.Submitted)
            } catch (e: CoroutineException) {
                RequestState.Error(e.code, e.msg ?: "")
            }
        }
    }

    override fun onCleared() = model.dispose()
}
