/*
 * Gives repositories a lazily built model, a shared pool of Rx subscriptions and a helper that
 * sends the online broadcast; release() disposes both the pool and the model.
 */
package yc.com.securitiesIndustry.repository

import android.content.Intent

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import library.core.mvp.model.BaseModel

import yc.com.securitiesIndustry.base.APP

abstract class BaseRepository<out M : BaseModel> {

    private var disposables: CompositeDisposable? = null

    // Created once, on first use
    val mModel: M? by lazy { createModel() }

    abstract fun createModel(): M

    /**
     * Creates the pool on the first call and ignores null. After release() the pool stays
     * disposed, so RxJava disposes anything added later at once.
     */
    open fun addDisposable(disposable: Disposable?) {
        if (disposables == null) disposables =
            CompositeDisposable()
        if (disposable != null && disposables != null) {
            disposables!!.add(disposable)
        }
    }

    fun sendOnlineBroadcast() {
        val intent = Intent()
        intent.action = "yc.com.building.online"
        APP.instance.context().applicationContext.sendBroadcast(intent)
    }

    open fun release() {
        disposables?.dispose()
        mModel?.dispose()
    }

}
