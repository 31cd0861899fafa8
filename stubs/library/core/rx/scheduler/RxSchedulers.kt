// Stands in for the maker's Rx helper: the schedulers the repositories use.
package library.core.rx.scheduler

import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxSchedulers {
    @JvmStatic
    fun io(): Scheduler = Schedulers.io()

    /** Work on IO, results on the main thread. */
    @JvmStatic
    fun <T> applySchedulers() = ObservableTransformer<T, T> { it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()) }
}
