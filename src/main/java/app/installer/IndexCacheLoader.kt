/*
 * Stores JSON text in one file per key under filesDir and reads it back asynchronously. Reads
 * queue on one background thread, and each result returns to the main thread through the
 * runnable's json field.
 */
package app.installer

import android.os.Handler
import android.os.Looper
import yc.com.securitiesIndustry.base.APP
import java.io.File
import java.util.concurrent.Executors

/** Keeps server answers (JSON text) in files by key, for showing the last data when offline. */
object IndexCacheLoader {
    /**
     * A single thread runs reads one at a time, in the order they were requested.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    /**
     * Example: the key "index" maps to filesDir/cache_index.json.
     */
    private fun file(key: String) = File(APP.instance.context().filesDir, "cache_$key.json")

    /** Stores [json] under [key] (call off the main thread). */
    @JvmStatic
    fun put(key: String, json: String) = synchronized(this) { file(key).writeText(json) }

    /** Reads the text under [key] off the main thread, then runs [runnable] on the main thread with it in json (null if none). */
    @JvmStatic
    fun readCache(key: String, runnable: CacheRunnable) {
        executor.execute {
            // The lock keeps a read from overlapping a put to the same file. An empty stored
            // string reads back as empty, not as null.
            runnable.json = synchronized(this) { file(key).takeIf { it.exists() }?.readText() }
            main.post(runnable)
        }
    }

    abstract class CacheRunnable : Runnable {
        var json: String? = null
    }
}
