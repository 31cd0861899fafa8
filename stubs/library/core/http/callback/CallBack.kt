// Stands in for the maker's HTTP library: the Rx observers over the server's envelope.
package library.core.http.callback

import io.reactivex.observers.DisposableObserver
import library.core.http.ResultInfo

/** Hands each envelope to [onResult]; a network failure arrives as code -110. */
abstract class ResultObserver<T> : DisposableObserver<ResultInfo<T>>() {
    protected abstract fun onResult(code: Int, msg: String?, data: T?)

    override fun onNext(t: ResultInfo<T>) = onResult(t.code, t.msg, t.data)
    override fun onError(e: Throwable) = onResult(-110, e.message, null)
    override fun onComplete() {}
}

/** code 1 -> onSuccess(data, msg); else onFailure(code, msg). */
abstract class CallBack<T> : ResultObserver<T>() {
    abstract fun onSuccess(result: T?, msg: String?)
    abstract fun onFailure(code: Int, msg: String?)

    final override fun onResult(code: Int, msg: String?, data: T?) = if (code == 1) onSuccess(data, msg) else onFailure(code, msg)
}
