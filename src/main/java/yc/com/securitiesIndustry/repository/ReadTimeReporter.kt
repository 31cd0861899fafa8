/*
 * Subscribes on Schedulers.io() with empty handlers and hands the subscription to addDisposable,
 * so nobody waits for or sees the reply.
 */
package yc.com.securitiesIndustry.repository

import io.reactivex.schedulers.Schedulers
import yc.com.securitiesIndustry.model.remote.SubjectModel

/** Tells the server how long a subject was studied (its study time); runs in the background, failures are dropped. */
class ReadTimeReporter : BaseRepository<SubjectModel>() {
    override fun createModel() = SubjectModel()

    fun report(catalogId: String?, seconds: Long) =
        addDisposable(mModel?.readTime(catalogId, seconds)?.subscribeOn(Schedulers.io())?.subscribe({}, {}))
}
