/*
 * Loads collection data from SubjectModel and posts every outcome on the single collectState
 * stream, either as Success of a CollectResult variant or as Error. Requests run in viewModelScope
 * without a Loading state. A screen tells the answers apart by their CollectResult type.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.remote.SubjectModel
import yc.com.securitiesIndustry.state.CollectResult
import yc.com.securitiesIndustry.state.RequestState

/** The collections: the subjects holding some (collections tab) and one subject's by type. */
class CollectMainViewModel : BaseViewModel<SubjectModel, CollectResult>() {
    private val model = SubjectModel()
    private val state = MutableLiveData<RequestState<CollectResult>>()
    val collectState: LiveData<RequestState<CollectResult>> get() = state
    /**
     * Returns the same stream as collectState, for callers that use a getter.
     */
    fun getStateLiveData() = collectState

    /** The subjects of category [categoryId] (0: all) that hold collections. */
    fun getCollectList(page: Int, pageSize: Int, categoryId: Int) =
        load { CollectResult.Success(model.collectSubjects(categoryId, page, pageSize)) }

    /**
     * One subject's collected records, filtered by logType. The list is copied into a mutable one,
     * and a null reply stays null.
     */
    fun getCollectList(logType: Int?, catalogId: String?, page: Int, pageSize: Int) =
        load { CollectResult.RecordList(model.collects(catalogId, logType, page, pageSize)?.toMutableList()) }

    fun getSubjectDetailIndex(catalogId: String?) = load { CollectResult.DetailIndex(model.detail(catalogId)) }

    private fun load(block: suspend () -> CollectResult) {
        viewModelScope.launch {
            // Each request writes the stream when it finishes, so when several overlap, the last
            // to finish is what remains.
            state.value = try { RequestState.Success(block()) } catch (e: CoroutineException) { RequestState.Error(e.code, e.msg ?: "") }
        }
    }

    override fun onCleared() = model.dispose()
}
