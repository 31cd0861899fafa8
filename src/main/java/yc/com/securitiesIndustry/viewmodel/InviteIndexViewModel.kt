/*
 * Fetches invite data from PayModel through launchRequest, which posts Loading and then Success or
 * Error on inviteState. Info and RewardList share that stream, so observers branch on the
 * InviteResult type. Share reports run separately and post nothing.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.remote.PayModel
import yc.com.securitiesIndustry.state.InviteResult
import yc.com.securitiesIndustry.state.RequestState

/** The invite screen: the user's invite info, the invited people, share reports. */
class InviteIndexViewModel : BaseViewModel<PayModel, InviteResult>() {
    private val model = PayModel()
    val inviteState = MutableLiveData<RequestState<InviteResult>>()

    fun getInviteInfo() = launchRequest(inviteState) { InviteResult.Info(model.inviteInfo()) }

    fun getRewardList(page: Int, pageSize: Int) =
        launchRequest(inviteState) { InviteResult.RewardList(model.invited(page, pageSize)) }

    /** Tells the server of a share (flag 1 shown, 2 tapped, 4 shared); its answer changes nothing on screen. */
    fun reportShare(code: String?, flag: Int) {
        // A failure is caught and dropped, and a success posts nothing either.
        viewModelScope.launch { try { model.reportShare(code, flag) } catch (e: CoroutineException) {} }
    }
}
