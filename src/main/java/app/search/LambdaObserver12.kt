package app.search

import androidx.lifecycle.Observer

/**
 * @param callback 回调函数
 */
class LambdaObserver12<T>(val callback: (T) -> Any) : Observer<T> {

    /**
     * Passes each value to callback unchanged; callback's result is discarded.
     */
    override fun onChanged(t: T) {
        callback.invoke(t)
    }
}
