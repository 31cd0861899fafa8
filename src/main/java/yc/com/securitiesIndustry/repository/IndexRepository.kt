/*
 * Fetches the index and reward data through IndexModel's Rx calls and turns each call into a
 * suspend function by resuming a continuation from the CallBack. Every subscription goes into the
 * base class pool, so release() cancels them. A successful index load is written to
 * IndexCacheLoader as JSON, and its nested subjects are stored in the subject table through
 * insertSubject. Both failure paths handle a code 0 token message the same way: they set
 * APP.instance.tokenChanged and send the online broadcast before throwing CoroutineException.
 */
package yc.com.securitiesIndustry.repository

import com.alibaba.fastjson.JSON

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import app.installer.IndexCacheLoader
import library.core.http.callback.CallBack
import library.core.index.model.IndexModel
import library.core.rx.scheduler.RxSchedulers

import yc.com.securitiesIndustry.base.APP
import yc.com.securitiesIndustry.database.SubjectDatabase
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.bean.IndexInfo
import yc.com.securitiesIndustry.model.bean.IndexRewardInfo
import yc.com.securitiesIndustry.model.bean.SubjectInfo

class IndexRepository : BaseRepository<IndexModel>() {

    /**
     * The DAO is fetched once per repository from the shared database instance, and insertSubject
     * uses it for its lookups and inserts.
     */
    private val subjectDao =
        SubjectDatabase.instance.getDatabase(APP.instance.context()).subjectDao()

    override fun createModel(): IndexModel {
        return IndexModel()
    }

    /**
     * Suspends until a callback resumes it; a failure, a token mismatch or an empty answer throws
     * CoroutineException. The cache write and subject inserts are launched in
     * scope and not awaited, so they may still be running after the caller gets the result.
     */
    suspend fun getIndex(scope: CoroutineScope): IndexInfo = suspendCoroutine {
        mModel?.index()?.subscribeOn(RxSchedulers.io())
            ?.subscribeWith(object : CallBack<IndexInfo>() {
                override fun onSuccess(
                    result: IndexInfo?,
                    msg: String?
                ) {
                    // A null result skips caching and fails the call with code 1 and the server
                    // message.
                    result?.let { result ->
                        // Cache the index and store its subjects off the caller's thread
                        scope.launch {
                            // The two IO blocks run one after another inside the same coroutine,
                            // so the JSON cache is written before any subject is inserted.
                            withContext(Dispatchers.IO) {
                                val json = JSON.toJSONString(result)
                                IndexCacheLoader.put("index_info", json)
                            }

                            withContext(Dispatchers.IO) {
                                result.childCatalog?.forEach {
                                    val parentId = it.id

                                    val lastCatalog = it.lastCatalog

                                    // Each subject takes its catalog's id as parent_id and its
                                    // position as sort; for example, a catalog with id 7 and three
                                    // subjects gives sort 0, 1 and 2, all with parent_id 7.
                                    lastCatalog?.forEachIndexed { index, subject ->
                                        subject.parent_id = parentId
                                        subject.sort = index

                                        insertSubject(subject)
                                    }
                                }
                            }
                        }
                        it.resume(result)
                    } ?: it.resumeWithException(CoroutineException(1, msg))
                }

                override fun onFailure(code: Int, msg: String?) {
                    // Token mismatch: flag it and send the online broadcast before failing
                    if (code == 0 && msg != null && msg.contains("Token不同")) {
                        APP.instance.tokenChanged = true
                        sendOnlineBroadcast()
                    }
                    // Any other failure code reaches the caller unchanged inside the exception.
                    it.resumeWithException(CoroutineException(code, msg))
                }
            })?.let {
                addDisposable(it)
            }
    }


    /**
     * Unlike getIndex, a null result is handed back as null instead of failing, and nothing is
     * cached or stored.
     */
    suspend fun getIndexReward(): IndexRewardInfo? = suspendCoroutine { continuation ->
        mModel?.reward()?.subscribeOn(RxSchedulers.io())
            ?.subscribeWith(RewardCallback(this, continuation, continuation))
            ?.let {
                addDisposable(it)
            }
    }

    /**
     * Takes the same continuation for both roles, so whichever callback fires resumes the caller's
     * suspension.
     */
    private class RewardCallback(
        private val repository: BaseRepository<IndexModel>,
        private val successContinuation: Continuation<IndexRewardInfo?>,
        private val failureContinuation: Continuation<IndexRewardInfo?>
    ) : CallBack<IndexRewardInfo?>() {

        override fun onSuccess(
            result: IndexRewardInfo?,
            msg: String?
        ) {
            // Returns the result as received, including null.
            successContinuation.resume(result)
        }

        override fun onFailure(code: Int, msg: String?) {
            // Token mismatch: flag it and send the online broadcast before failing
            if (code == 0 && msg != null && msg.contains("Token不同")) {
                APP.instance.tokenChanged = true
                repository.sendOnlineBroadcast()
            }
            failureContinuation.resumeWithException(CoroutineException(code, msg))
        }
    }

    // Inserts the subject only when none with its id is stored yet
    suspend fun insertSubject(info: SubjectInfo) {
        // Existing rows are left untouched, so a repeated index load keeps the first stored
        // parent_id and sort for each id.
        if (subjectDao.findById(info.id) == null) {
            subjectDao.insert(info)
        }
    }

}
