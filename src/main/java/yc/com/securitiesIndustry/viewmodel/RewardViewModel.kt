/*
 * Fetches the user's rewards one page at a time from PayModel through launchRequest, which posts
 * Loading and then RewardResult.Wrapped or an Error on state. rewardState exposes that stream
 * read-only.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import yc.com.securitiesIndustry.model.remote.PayModel
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.RewardResult

/** The user's rewards, paged. */
class RewardViewModel : BaseViewModel<PayModel, RewardResult>() {
    private val model = PayModel()
    private val state = MutableLiveData<RequestState<RewardResult>>()

    fun rewardState(): LiveData<RequestState<RewardResult>> = state

    fun loadRewardList(page: Int, pageSize: Int) = launchRequest(state) { RewardResult.Wrapped(model.rewards(page, pageSize)) }
}
