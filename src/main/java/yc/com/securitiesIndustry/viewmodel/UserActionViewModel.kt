/*
 * Runs the phone requests of AccountModel in viewModelScope and publishes each outcome to a
 * LiveData. SMS sending and binding share state. Verification goes to verifyState. Every call goes
 * through request, which wraps the block's value in RequestState.Success and turns a
 * CoroutineException into RequestState.Error.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import library.core.http.result
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.remote.AccountModel
import yc.com.securitiesIndustry.state.PhoneResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.VerifyResult

/** Changing the phone: SMS codes, verifying the current number, binding the new one. */
class UserActionViewModel : BaseViewModel<AccountModel, PhoneResult>() {
    private val model = AccountModel()
    val state = MutableLiveData<RequestState<PhoneResult>>()
    val verifyState = MutableLiveData<RequestState<VerifyResult>>()

    /**
     * A null result() falls back to the fixed sent message, so SmsSent always carries text.
     */
    fun sendSms(mobile: String, type: String) = request(state) { PhoneResult.SmsSent(model.sendCode(mobile, type).result() ?: "验证码已发送") }

    /**
     * The server's result is dropped, and success carries the submitted mobile so observers can
     * show the new number.
     */
    fun bindPhone(mobile: String, code: String) = request(state) { model.bindPhone(mobile, code).result(); PhoneResult.Saved(mobile) }

    /** A refused code comes back as Failure with the server's message; a network failure as Error. */
    fun verify(mobile: String, code: String) {
        verifyState.value = RequestState.Loading
        request(verifyState) {
            try {
                model.verifyPhone(mobile, code).result()
                VerifyResult.Success
            } catch (e: CoroutineException) {
                // Code -110 is rethrown so that the catch in request turns it into Error. Any
                // other CoroutineException becomes a Failure, which is then delivered inside
                // Success.
                if (e.code == -110) throw e
                VerifyResult.Failure(e.msg ?: "验证失败")
            }
        }
    }

    /**
     * Only CoroutineException is caught, and a null msg becomes an empty string.
     */
    private fun <S> request(live: MutableLiveData<RequestState<S>>, block: suspend () -> S) {
        viewModelScope.launch {
            live.value = try { RequestState.Success(block()) } catch (e: CoroutineException) { RequestState.Error(e.code, e.msg ?: "") }
        }
    }

    /**
     * Releases the model once the ViewModel is cleared and its scope is cancelled.
     */
    override fun onCleared() = model.dispose()
}
