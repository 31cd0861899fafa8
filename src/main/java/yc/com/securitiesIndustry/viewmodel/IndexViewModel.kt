/*
 * Loads the home index through IndexRepository and posts it, together with the reward and version
 * extras, on one state stream. loadIndexInfo reports Loading, then the index or an Error, and
 * afterwards sets refreshComplete to true. Reward and version failures are dropped, so they never
 * replace what the stream holds with an Error.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import library.core.http.result
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.repository.IndexRepository
import yc.com.securitiesIndustry.state.IndexResult
import yc.com.securitiesIndustry.state.RequestState

/** Home index, reward and version info for IndexFragmentNew and SelectSubjectActivity. */
class IndexViewModel : BaseViewModel<IndexRepository, IndexResult>() {
    /**
     * Built on first use. onCleared reads it, so the repository is created then even if no request
     * was made.
     */
    private val repository by lazy { IndexRepository() }
    private val state = MutableLiveData<RequestState<IndexResult>>()
    private val refresh = MutableLiveData<Boolean>()

    fun indexState(): LiveData<RequestState<IndexResult>> = state
    fun refreshComplete(): LiveData<Boolean> = refresh

    /** Loading, then the index (Info) or an Error; refreshComplete turns true either way. */
    fun loadIndexInfo() {
        state.value = RequestState.Loading
        viewModelScope.launch {
            state.value = try {
                RequestState.Success(IndexResult.Info(repository.getIndex(viewModelScope)))
            } catch (e: CoroutineException) {
                RequestState.Error(e.code, e.msg ?: "")
            }
            // Set after Success and Error alike, so an observer can end its refresh in both cases.
            refresh.value = true
        }
    }

    /** Reward and version are extras of the home screen: a failure leaves it as it is. */
    fun loadRewardInfo() = quiet { IndexResult.Reward(repository.getIndexReward()) }

    /**
     * A repository without mModel yields Version(null) rather than an error.
     */
    fun loadVersionInfo() = quiet { IndexResult.Version(repository.mModel?.versionInfo()?.result()) }

    private fun quiet(block: suspend () -> IndexResult) {
        viewModelScope.launch {
            try { state.value = RequestState.Success(block()) } catch (e: CoroutineException) {}
        }
    }

    override fun onCleared() = repository.release()
}
