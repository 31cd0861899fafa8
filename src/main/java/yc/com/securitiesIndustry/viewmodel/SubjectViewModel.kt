/*
 * Serves the subject screens from SubjectModel: catalogs, details, chapters, papers, records,
 * errors, notes and resets. Nearly every request goes through load, which posts Success of a
 * ResultData variant or an Error on the one state stream, with no Loading. The subject list is
 * separate: a LiveData created lazily and filled once, falling back to an empty list. The chosen
 * subject is held in subjectInfo, subjectId and subjectName, which selectSubject sets together.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.bean.SubjectInfo
import yc.com.securitiesIndustry.model.remote.PayModel
import yc.com.securitiesIndustry.model.remote.SubjectModel
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.ResultData

/**
 * The subject screens' view model. [catalogKey] is the exam category whose subjects [subjects] lists (0: all).
 * Every request answers on the one state stream, which the screens read under several names.
 */
class SubjectViewModel(private val catalogKey: Int = 0) : BaseViewModel<SubjectModel, ResultData>() {
    private val model = SubjectModel()
    private val state = MutableLiveData<RequestState<ResultData>>()
    val resultState: LiveData<RequestState<ResultData>> get() = state
    /**
     * Every alias here returns the same stream, so each request's answer reaches all of them.
     */
    val rewardState get() = resultState
    val uiState get() = resultState
    val stateLiveData get() = resultState
    val requestState get() = resultState
    fun stateLiveData() = resultState
    fun requestState() = resultState
    fun detailResult() = resultState
    fun getExamInfoState() = resultState

    /** The category's subjects, fetched on first use. */
    val subjects: LiveData<List<SubjectInfo>> by lazy {
        // The request starts the first time subjects is read. A failure gives an empty list rather
        // than an error, so an observer sees the same thing as for a category with no subjects.
        MutableLiveData<List<SubjectInfo>>().also { live -> viewModelScope.launch { live.value = call { model.catalogs(catalogKey) } ?: emptyList() } }
    }
    fun subjectList() = subjects

    /** The subject chosen on this screen (MoreSubjectFragment, RewardSubjectFragment). */
    val subjectInfo = MutableLiveData<SubjectInfo>()
    fun subjectInfo(): LiveData<SubjectInfo> = subjectInfo
    val subjectId = MutableLiveData<Int>()
    val subjectName = MutableLiveData<String>()

    /**
     * The id and name are set first and subjectInfo last, so observers of subjectInfo find the
     * other two already updated.
     */
    fun selectSubject(item: SubjectInfo) {
        selectSubject(item.id, item.catalogname)
        subjectInfo.value = item
    }

    /**
     * When called with only an id and a name, subjectInfo is left as it was. A null name becomes
     * an empty string.
     */
    fun selectSubject(id: Int, name: String?) {
        subjectId.value = id
        subjectName.value = name ?: ""
    }

    fun fetchDetail(subjectId: String?) = load { ResultData.DetailIndex(model.detail(subjectId)) }
    /**
     * Passes the fixed exercise id "0" to chapters and wraps the answer as SubjectExerciseResult,
     * whereas loadExerciseList passes the caller's id and wraps it as ListResult.
     */
    fun loadSubjects(catalogId: String?) = load { ResultData.SubjectExerciseResult(model.chapters(catalogId, "0")) }
    fun loadExerciseList(exerciseId: String?, catalogId: String?) = load { ResultData.ListResult(model.chapters(catalogId, exerciseId)) }
    fun loadSubjects(catalogId: String?, type: Int, page: Int, pageSize: Int) =
        load { ResultData.ListResult(data = model.papers(catalogId, type, page, pageSize)) }
    fun loadExamInfo(examId: String?) = load { ResultData.Success(model.exam(examId)) }
    fun getRecordList(catalogId: String?, logType: Int?, page: Int, pageSize: Int) =
        load { ResultData.SubjectRecordList(model.records(catalogId, logType, page, pageSize)) }
    /**
     * logType is posted along with the list, so an observer can match the answer to the log type
     * it asked for.
     */
    fun getSubjectErrorList(catalogId: String?, logType: Int?, page: Int, pageSize: Int) =
        load { ResultData.SubjectErrorList(model.errors(catalogId, logType, page, pageSize), logType) }
    fun loadNotes(catalogId: String?, page: Int, pageSize: Int) = load { ResultData.ListData(model.notes(catalogId, page, pageSize)?.toMutableList()) }

    /**
     * A failed delete is posted as Success(Message), using the server's text or a fixed default,
     * not as an Error.
     */
    fun deleteNote(id: String) = load {
        try { model.deleteNote(id); ResultData.DeleteSuccess } catch (e: CoroutineException) { ResultData.Message(e.msg ?: "删除失败") }
    }

    /** Chapter practice: forgets the chapter's answers, then the chapter opens afresh. */
    fun resetExercise(logType: Int, catalogId: String?, tagsId: String, examId: String?, examType: Int?) =
        load { model.reset(logType, catalogId, tagsId, examId, examType); ResultData.ExerciseReset(tagsId) }

    /** A paper (ExamDetailActivity): forgets the exam (2) or practice (1) record, then the paper opens afresh. */
    fun resetExamRecord(logType: Int, catalogId: String?, tagsId: String?, examId: String?, examType: Int) =
        load { model.reset(logType, catalogId, tagsId, examId, examType); ResultData.ExamRecordReset(examType) }

    /** A record (SubjectRecordFragment): forgets it, then it opens afresh. */
    fun restartExam(logType: Int?, catalogId: String?, tagsId: String, examId: String, examType: Int) =
        load { model.reset(logType, catalogId, tagsId, examId, examType); ResultData.ExamRestart(tagsId, examId) }

    /** A reward's free trial of subject [subjectId]. */
    fun useAward(awardId: Int, subjectId: Int) = load { PayModel().useReward(awardId, subjectId); ResultData.Success() }

    /**
     * Any CoroutineException becomes null, and the caller supplies the fallback.
     */
    private suspend fun <T> call(block: suspend () -> T): T? = try { block() } catch (e: CoroutineException) { null }

    private fun load(block: suspend () -> ResultData) {
        viewModelScope.launch {
            // Each request posts when it finishes, so overlapping requests leave the stream
            // holding whichever answer came last.
            state.value = try { RequestState.Success(block()) } catch (e: CoroutineException) { RequestState.Error(e.code, e.msg ?: "") }
        }
    }

    override fun onCleared() = model.dispose()
}
