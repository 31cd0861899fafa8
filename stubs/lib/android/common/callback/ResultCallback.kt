// Stands in for the maker's callback: the same observer as library.core.http.callback.CallBack, with onError.
package lib.android.common.callback

import library.core.http.callback.ResultObserver

/** code 1 with data -> onSuccess(data, msg); else onError(code, msg). [tag] is unused. */
abstract class ResultCallback<T : Any>(tag: Any?) : ResultObserver<T>() {
    abstract fun onSuccess(data: T, msg: String?)
    abstract fun onError(errorCode: Int, errorMsg: String?)

    final override fun onResult(code: Int, msg: String?, data: T?) =
        if (code == 1 && data != null) onSuccess(data, msg) else onError(code, msg)
}
