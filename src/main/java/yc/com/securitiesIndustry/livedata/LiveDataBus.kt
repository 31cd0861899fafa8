/*
 * Maps names to Channel LiveData objects that are created on first request. Posters set a value,
 * and observers get only the values set after they registered.
 */
package yc.com.securitiesIndustry.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * One app-wide event bus of named channels. An observer gets only the events posted after it
 * registered: a screen opened later never receives an old "close_activity" or "pay_success".
 */
class LiveDataBus private constructor() {
    private val channels = HashMap<String, Channel<*>>()

    /**
     * Synchronized so that two threads cannot create separate channels for one key. The cast is
     * unchecked, so each key must always be used with the same type.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>): Channel<T> = channels.getOrPut(key) { Channel<T>() } as Channel<T>
    fun <T> channel(key: String, type: Class<T>) = with(key, type)
    fun <T> getChannel(key: String, type: Class<T>) = with(key, type)

    class Channel<T> : MutableLiveData<T>() {
        private var posts = 0

        override fun setValue(value: T?) {
            // The count rises before dispatch, so observer wrappers already see the new number.
            // postValue also ends up here, on the main thread.
            posts++
            super.setValue(value)
        }

        /** The value held at registration time is not delivered; later ones are. */
        override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
            // Example: if posts is 3 at registration, the held value is dropped, and the next set,
            // which makes posts 4, is delivered.
            val seen = posts
            super.observe(owner, Observer<T> { if (posts > seen) observer.onChanged(it) })
        }

        fun observeEvent(owner: LifecycleOwner, observer: Observer<in T>) = observe(owner, observer)
        fun subscribe(owner: LifecycleOwner, observer: Observer<in T>) = observe(owner, observer)
    }

    companion object {
        @JvmField
        val instance = LiveDataBus()
        @JvmStatic
        fun get() = instance
        @JvmStatic
        fun getInstance() = instance
    }
}
