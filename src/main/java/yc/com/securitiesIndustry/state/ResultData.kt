/*
 * Payloads for SubjectViewModel's and CollectMainViewModel's state streams; observers choose the
 * case with type checks, and most cases carry nullable beans as received. In ListResult, data
 * defaults to list, so ListResult(chapters) fills both fields, while papers are passed as data
 * with list left null.
 */
package yc.com.securitiesIndustry.state

import yc.com.securitiesIndustry.model.bean.ExamInfoWrapper
import yc.com.securitiesIndustry.model.bean.SubjectDetailIndexInfo
import yc.com.securitiesIndustry.model.bean.SubjectErrorInfoWrapper
import yc.com.securitiesIndustry.model.bean.SubjectExerciseInfo
import yc.com.securitiesIndustry.model.bean.SubjectNoteInfo
import yc.com.securitiesIndustry.model.bean.SubjectRecordInfo

/** What SubjectViewModel's one state stream carries. */
sealed class ResultData {
    /** A paper's detail (ExamDetailActivity); without data: a reward was used. */
    class Success(val data: ExamInfoWrapper? = null) : ResultData()
    /** A paper record was reset: open the paper of this exam type afresh. */
    class ExamRecordReset(val examType: Int) : ResultData()
    /**
     * info() returns the info property unchanged. StudyTime has the same shape, so only the type
     * tells the two apart.
     */
    class DetailIndex(val info: SubjectDetailIndexInfo?) : ResultData() { fun info() = info }
    class StudyTime(val info: SubjectDetailIndexInfo?) : ResultData() { fun info() = info }
    /**
     * Open so that SubjectErrorList can extend it: a check for SubjectErrorResult matches both,
     * and wrapper() returns data.
     */
    open class SubjectErrorResult(val data: SubjectErrorInfoWrapper?) : ResultData() { fun wrapper() = data }
    /** One tab's page of wrong answers (the activity reads it as SubjectErrorResult for the count). */
    class SubjectErrorList(data: SubjectErrorInfoWrapper?, val logType: Int?) : SubjectErrorResult(data)
    class SubjectRecordList(val list: List<SubjectRecordInfo>?) : ResultData()
    /**
     * Carries both ids of the paper to restart; either may be null.
     */
    class ExamRestart(val tagsId: String?, val examId: String?) : ResultData()
    class SubjectExerciseResult(val list: List<SubjectExerciseInfo>?) : ResultData() { fun list() = list }
    /** Chapters ([list]) or papers ([data]). */
    class ListResult(val list: List<SubjectExerciseInfo>? = null, val data: List<*>? = list) : ResultData()
    /** A chapter record was reset: [tagsId] is the chapter to open. */
    class ExerciseReset(val tagsId: String?) : ResultData()
    class ListData(val data: MutableList<SubjectNoteInfo>?) : ResultData()
    /**
     * A single object with no payload, so observers match it by type alone.
     */
    object DeleteSuccess : ResultData()
    class Message(val message: String) : ResultData()
}

/** What CollectMainViewModel's state stream carries. */
sealed class CollectResult {
    /** The subjects that hold collections (the collections tab). */
    class Success(val data: List<SubjectRecordInfo>?) : CollectResult()
    /** One subject's collections of one type. */
    class RecordList(val list: MutableList<SubjectRecordInfo>?) : CollectResult() { fun list() = list }
    class DetailIndex(val info: SubjectDetailIndexInfo?) : CollectResult() { fun info() = info }
}
