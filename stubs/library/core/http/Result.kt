// Stands in for the maker's HTTP library: awaiting a server call from a coroutine.
package library.core.http

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.suspendCancellableCoroutine
import yc.com.securitiesIndustry.exception.CoroutineException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** Runs the call on IO; data when code == 1, else CoroutineException(code, msg); network failure -> code -110. */
suspend fun <T> Observable<ResultInfo<T>>.result(): T? = suspendCancellableCoroutine { c ->
    val d = subscribeOn(Schedulers.io()).subscribe({ r ->
        if (r.code == 1) c.resume(r.data) else c.resumeWithException(CoroutineException(r.code, r.msg))
    }, { e -> c.resumeWithException(e as? CoroutineException ?: CoroutineException(-110, e.message)) })
    c.invokeOnCancellation { d.dispose() }
}
