/*
 * Drives login. SMS code sending and code login post to loginResult, while one-key login, user
 * fetches and account cancellation post LoginEvent values to state. The phone number and agreement
 * checkbox are kept as LiveData so several login screens can share them. Each successful login
 * passes the user through save, which keeps the token and stores the user in UserInfoManager.
 * close then broadcasts the stored user on LiveDataBus under user_info_change.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import library.core.http.result
import lib.android.main.model.remote.MineModel
import yc.com.sdk.login.OneKeyLogin
import yc.com.securitiesIndustry.base.APP
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.PhoneNumLoginState
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.model.remote.AccountModel
import yc.com.securitiesIndustry.state.LoginEvent
import yc.com.securitiesIndustry.state.LoginResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.utils.UserInfoManager

/** SMS-code and one-key login, the login screens' shared state, and cancelling the account. */
class LoginViewModel : BaseViewModel<AccountModel, LoginEvent>() {
    private val model = AccountModel()
    private val state = MutableLiveData<RequestState<LoginEvent>>()
    private val phone = MutableLiveData<String>()
    /**
     * Starts as false, so the agreement counts as unchecked until a screen sets it.
     */
    private val agreed = MutableLiveData(false)
    /**
     * The same stream that loginState() returns, exposed as a property.
     */
    val requestState: LiveData<RequestState<LoginEvent>> = state
    val loginResult = MutableLiveData<RequestState<LoginResult>>()

    fun loginState(): LiveData<RequestState<LoginEvent>> = state
    fun phoneNum(): LiveData<String> = phone
    fun isAgreed(): LiveData<Boolean> = agreed
    fun setPhoneNumber(number: String) { phone.value = number }
    fun setAgreementChecked(checked: Boolean) { agreed.value = checked }

    /** Sends the SMS code of [type]; [showLoading] puts up the spinner while it goes out. */
    fun requestCode(mobile: String?, type: String, showLoading: Boolean) {
        if (showLoading) loginResult.value = RequestState.Loading
        // A null reply falls back to a fixed message. Without showLoading, no Loading is posted,
        // only the result.
        request(loginResult, { model.sendCode(mobile, type).result() }) { LoginResult.CodeSent(it ?: "验证码已发送") }
    }

    fun loginWithCode(mobile: String?, code: String) {
        loginResult.value = RequestState.Loading
        // save runs before Success is built, so an observer reacting to Success finds the user
        // already stored.
        request(loginResult, { model.login(mobile, code).result() }) { save(it); LoginResult.Success }
    }

    /** One-key login reporting its steps as PhoneNumLogin (LoginActivity, LoginLucencyActivity). */
    fun oneKeyLogin() = oneKey(false)

    /** The same for LoginMainActivity, which reads the steps as StateChanged and closes on success. */
    fun loginQuick() = oneKey(true)

    /**
     * forLoginMain picks the wrapper for each step: true gives StateChanged, false gives
     * PhoneNumLogin. After a server login succeeds, true also broadcasts the user and posts Close,
     * while false posts Success.
     */
    private fun oneKey(forLoginMain: Boolean) {
        fun step(s: PhoneNumLoginState) {
            state.value = RequestState.Success(if (forLoginMain) LoginEvent.StateChanged(s) else LoginEvent.PhoneNumLogin(s))
        }
        // CHECKING is posted before the SDK starts. onEvoked then moves to WAITING, and onToken
        // moves to EVOKESUCCESS.
        step(PhoneNumLoginState.CHECKING)
        OneKeyLogin.login(APP.instance, object : OneKeyLogin.Listener {
            override fun onEvoked() = step(PhoneNumLoginState.WAITING)
            // The outcome is set last: a screen not yet started gets only the latest value.
            override fun onFailed(msg: String) {
                // The SDK failure gives only a message, so the error code posted is 0.
                state.value = RequestState.Error(0, msg)
                step(PhoneNumLoginState.FAILED)
            }
            override fun onToken(token: String) {
                step(PhoneNumLoginState.EVOKESUCCESS)
                viewModelScope.launch {
                    try {
                        // The SDK token is exchanged with the server for the user. save keeps the
                        // stored token if the reply has none.
                        save(model.oneKeyLogin(token).result())
                        state.value = RequestState.Success(if (forLoginMain) close() else LoginEvent.Success)
                    } catch (e: CoroutineException) {
                        // A failure posts Error and then Success(Failed). An observer active now
                        // gets both; one starting later gets only Failed.
                        state.value = RequestState.Error(e.code, e.msg ?: "登录失败")
                        state.value = RequestState.Success(LoginEvent.Failed)
                    }
                }
            }
        })
    }

    /** After a code login: fetches the full user (LoginActivity). */
    fun fetchUserInfo() = request(state, { MineModel().getUserInfo().result() }) { save(it); LoginEvent.Success }

    /** After a code login in LoginMainActivity: fetches the user, tells the screens, closes. */
    fun onCodeLoginSuccess() = request(state, { MineModel().getUserInfo().result() }) { save(it); close() }

    /**
     * Posts Loading and then always a Success, either LogoutSuccess or ShowMessage with the
     * server's text or a fixed default. It never posts an Error.
     */
    fun logoutAccount() {
        state.value = RequestState.Loading
        viewModelScope.launch {
            state.value = RequestState.Success(try {
                model.cancelAccount().result()
                LoginEvent.LogoutSuccess
            } catch (e: CoroutineException) {
                LoginEvent.ShowMessage(e.msg ?: "注销失败")
            })
        }
    }

    private fun close(): LoginEvent {
        // Broadcasts whatever UserInfoManager holds now, so it must run after save.
        LiveDataBus.get().with("user_info_change", UserInfo::class.java).value = UserInfoManager.instance.getUserInfo()
        return LoginEvent.Close
    }

    /** Keeps the user (with the token it came with, or the current one). */
    private fun save(user: UserInfo?) {
        if (user == null) return
        // A reply with no token gets the current one, so the stored session token survives the
        // save.
        if (user.token == null) user.token = UserInfoManager.instance.getUserInfo()?.token
        UserInfoManager.instance.saveUserInfo(user)
    }

    /**
     * call's result, which may be null, goes through done on the main thread. done may save the
     * user, and its return value is posted as Success. No Loading is posted here.
     */
    private fun <T, S> request(live: MutableLiveData<RequestState<S>>, call: suspend () -> T?, done: (T?) -> S) {
        viewModelScope.launch {
            live.value = try {
                RequestState.Success(done(call()))
            } catch (e: CoroutineException) {
                RequestState.Error(e.code, e.msg ?: "")
            }
        }
    }

    override fun onCleared() = model.dispose()
}
