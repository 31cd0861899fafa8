/*
 * Suspend wrappers over the subject endpoints, each making one call and unwrapping it with
 * result(); readTime alone stays non-suspend. The record, error and collection lists share the
 * catalogId, logType, page and size parameters and differ only in path and reply type.
 */
package yc.com.securitiesIndustry.model.remote

import library.core.http.result
import library.core.mvp.model.BaseModel
import library.core.mvp.model.call
import yc.com.securitiesIndustry.model.bean.ExamInfoWrapper
import yc.com.securitiesIndustry.model.bean.SubjectDetailIndexInfo
import yc.com.securitiesIndustry.model.bean.SubjectErrorInfoWrapper
import yc.com.securitiesIndustry.model.bean.SubjectExerciseInfo
import yc.com.securitiesIndustry.model.bean.SubjectInfo
import yc.com.securitiesIndustry.model.bean.SubjectNoteInfo
import yc.com.securitiesIndustry.model.bean.SubjectRecordInfo
import yc.com.securitiesIndustry.model.bean.SubjectTestInfo

/** Server calls of the subject screens (practice, papers, records, wrong answers, collections, notes). */
class SubjectModel : BaseModel() {
    /**
     * Like the chapter and paper calls, detail identifies the subject by a nullable String
     * catalogId, while catalogs and collectSubjects take an Int parentId.
     */
    suspend fun detail(catalogId: String?) = call<SubjectDetailIndexInfo>("subject/detail", "catalog_id" to catalogId).result()
    /** The subjects of category [parentId] (0: all). */
    suspend fun catalogs(parentId: Int) = call<List<SubjectInfo>>("subject/catalogs", "parent_id" to parentId).result()
    /** The chapters under [pid] (0: the top ones), with their children. */
    suspend fun chapters(catalogId: String?, pid: String?) =
        call<List<SubjectExerciseInfo>>("subject/chapters", "catalog_id" to catalogId, "pid" to pid).result()
    /** Papers of [type] (2 mock, 3 past). */
    suspend fun papers(catalogId: String?, type: Int, page: Int, size: Int) =
        call<List<SubjectTestInfo>>("subject/papers", "catalog_id" to catalogId, "type" to type, "page" to page, "size" to size).result()
    /**
     * Fetches one exam's content, wrapped in ExamInfoWrapper.
     */
    suspend fun exam(examId: String?) = call<ExamInfoWrapper>("subject/exam", "exam_id" to examId).result()
    /** Forgets the user's answers of one chapter ([tagsId]) or paper ([examId], [examType] 1 practice / 2 exam). */
    suspend fun reset(logType: Int?, catalogId: String?, tagsId: String?, examId: String?, examType: Int?) =
        call<String>("subject/reset", "log_type" to logType, "catalog_id" to catalogId, "tags_id" to tagsId,
            "exam_id" to examId, "exam_type" to examType).result()
    /**
     * logType is nullable and passed as given. errors replies with a wrapper holding a count,
     * while records and collects reply with a plain list.
     */
    suspend fun records(catalogId: String?, logType: Int?, page: Int, size: Int) =
        call<List<SubjectRecordInfo>>("subject/records", "catalog_id" to catalogId, "log_type" to logType, "page" to page, "size" to size).result()
    suspend fun errors(catalogId: String?, logType: Int?, page: Int, size: Int) =
        call<SubjectErrorInfoWrapper>("subject/errors", "catalog_id" to catalogId, "log_type" to logType, "page" to page, "size" to size).result()
    suspend fun collects(catalogId: String?, logType: Int?, page: Int, size: Int) =
        call<List<SubjectRecordInfo>>("subject/collects", "catalog_id" to catalogId, "log_type" to logType, "page" to page, "size" to size).result()
    /** The subjects of category [parentId] (0: all) holding collections. */
    suspend fun collectSubjects(parentId: Int, page: Int, size: Int) =
        call<List<SubjectRecordInfo>>("subject/collect_subjects", "parent_id" to parentId, "page" to page, "size" to size).result()
    /**
     * Notes are paged per subject without a log type; deleteNote addresses one note by its String
     * id.
     */
    suspend fun notes(catalogId: String?, page: Int, size: Int) =
        call<List<SubjectNoteInfo>>("subject/notes", "catalog_id" to catalogId, "page" to page, "size" to size).result()
    suspend fun deleteNote(id: String) = call<String>("subject/note_delete", "id" to id).result()
    /**
     * Non-suspend and returns the raw call, so ReadTimeReporter can subscribe to it on
     * Schedulers.io(); seconds is a Long.
     */
    fun readTime(catalogId: String?, seconds: Long) = call<String>("subject/read_time", "catalog_id" to catalogId, "seconds" to seconds)
}
