/*
 * Serves the mine page. fetchUserInfo refreshes the logged-in user from MineRepository, saves it
 * and publishes it on userInfo, while about info and version checks post MineState values on
 * state. The splash screen reads policyState, which is loaded from the same about info. All
 * requests run in viewModelScope, and the repository is released in onCleared.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.launch
import library.core.http.result
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.repository.MineRepository
import yc.com.securitiesIndustry.state.MineState
import yc.com.securitiesIndustry.state.PolicyResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.utils.UserInfoManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The user shown on the mine page (bound by fragment_mine), the about info and the version check. */
class MineViewModel : BaseViewModel<MineRepository, MineState>() {
    private val repository by lazy { MineRepository() }
    private val state = MutableLiveData<RequestState<MineState>>()
    val userInfo = MutableLiveData<UserInfo?>()

    fun getRequestState(): LiveData<RequestState<MineState>> = state

    fun setUserInfo(info: UserInfo?) { userInfo.value = info }

    /** A guest has no user to fetch; a logged-in user's copy is also cached for today under userId + date. */
    fun fetchUserInfo() {
        val current = UserInfoManager.instance.getUserInfo()
        // With no token the user is treated as a guest: userInfo becomes null and no request is
        // made.
        if (current?.token == null) return setUserInfo(null)
        viewModelScope.launch {
            // A failed fetch leaves userInfo and the stored user as they were.
            val user = try { repository.getUserInfo() } catch (e: CoroutineException) { return@launch }
            // current is non-null here, because its token passed the check above.
            if (user.token == null) user.token = current.token
            UserInfoManager.instance.saveUserInfo(user)
            // The cache key is the user id with this formatted date appended. Each calendar day
            // therefore gets its own entry, and a later fetch on the same day overwrites it.
            val today = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(Date())
            // If defaultMMKV() returns null, nothing is cached.
            MMKV.defaultMMKV()?.putString(UserInfoManager.instance.getUserId() + today, Gson().toJson(user))
            setUserInfo(user)
        }
    }

    fun loadAboutInfo() = load { MineState.About(repository.getAboutInfo(viewModelScope)) }

    fun checkVersion() {
        // Only checkVersion posts Loading; loadAboutInfo posts its result alone.
        state.value = RequestState.Loading
        load { MineState.Version(repository.mModel?.checkVersion()?.result()) }
    }

    /** Splash: the about info holding the policy links, saved for the privacy dialog and the main tabs. */
    val policyState = MutableLiveData<RequestState<PolicyResult>>()

    /**
     * Uses the same about request as loadAboutInfo but posts to policyState, so the splash
     * observer never receives mine-page states.
     */
    fun loadPolicy() {
        viewModelScope.launch {
            policyState.value = try {
                RequestState.Success(PolicyResult.Accepted(repository.getAboutInfo(viewModelScope)))
            } catch (e: CoroutineException) { RequestState.Error(e.code, e.msg ?: "") }
        }
    }

    private fun load(block: suspend () -> MineState) {
        viewModelScope.launch {
            state.value = try { RequestState.Success(block()) } catch (e: CoroutineException) { RequestState.Error(e.code, e.msg ?: "") }
        }
    }

    override fun onCleared() = repository.release()
}
