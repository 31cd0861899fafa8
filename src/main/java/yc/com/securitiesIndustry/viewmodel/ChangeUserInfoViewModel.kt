/*
 * Sends profile edits and avatar uploads to AccountModel and publishes the outcome on one of two
 * LiveData streams. Every call goes through save, which runs the request in viewModelScope, stores
 * any returned user in UserInfoManager and hands a RequestState to a poster. The poster maps the
 * user into the screen's result type. No Loading state is posted, so a screen sees only Success or
 * Error.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import library.core.http.result
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.model.remote.AccountModel
import yc.com.securitiesIndustry.state.ChangeUserInfoState
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.UserResult
import yc.com.securitiesIndustry.utils.UserInfoManager

/** Profile changes (avatar, sex, nickname, qq, signature); null fields stay as they are. */
class ChangeUserInfoViewModel : BaseViewModel<AccountModel, UserResult>() {
    private val model = AccountModel()
    /**
     * Only updateUserInfo and uploadAvatar post here, as UserResult.Updated.
     */
    val state = MutableLiveData<RequestState<UserResult>>()
    /**
     * Only changeUserInfo posts here.
     */
    val stateLiveData = MutableLiveData<RequestState<ChangeUserInfoState>>()

    fun updateUserInfo(avatar: String?, sex: Int?, nickname: String?, qq: String?, signature: String?) =
        save({ model.updateInfo(avatar, sex, nickname, qq, signature).result() }) { state.value = it.map(UserResult::Updated) }

    /** The same change as updateUserInfo, reported as ChangeUserInfoState (ChangeNameActivity). */
    fun changeUserInfo(avatar: String?, nickname: String?, sex: Int?, qq: String?, signature: String?) =
        save({ model.updateInfo(avatar, sex, nickname, qq, signature).result() }) { stateLiveData.value = it.map(ChangeUserInfoState::UpdateSuccess) }

    /** A new avatar, as a base64 JPEG. */
    fun uploadAvatar(image: String) = save({ model.uploadFace(image).result() }) { state.value = it.map(UserResult::Updated) }

    /**
     * call returns the server's user or null. post runs on the main thread once the coroutine
     * resumes, with either Success(user) or Error(code, msg).
     */
    private fun save(call: suspend () -> UserInfo?, post: (RequestState<UserInfo?>) -> Unit) {
        viewModelScope.launch {
            post(try {
                val user = call()
                if (user != null) {
                    // The reply may carry no token, so the stored user's token is copied in before
                    // saving; otherwise the save would drop it.
                    if (user.token == null) user.token = UserInfoManager.instance.getUserInfo()?.token
                    UserInfoManager.instance.saveUserInfo(user)
                }
                // A null user is still a Success, and nothing local changes.
                RequestState.Success(user)
            } catch (e: CoroutineException) {
                // Only CoroutineException becomes an Error, and a null message becomes an empty
                // string.
                RequestState.Error(e.code, e.msg ?: "")
            })
        }
    }

    /**
     * Only Success is mapped. Anything else is cast to Error, which holds because save posts
     * nothing but Success or Error.
     */
    private fun <S> RequestState<UserInfo?>.map(f: (UserInfo?) -> S): RequestState<S> =
        if (this is RequestState.Success) RequestState.Success(f(data)) else this as RequestState.Error

    override fun onCleared() = model.dispose()
}
