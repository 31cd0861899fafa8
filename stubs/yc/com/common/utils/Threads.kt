// Stands in for the maker's thread helpers: HandlerUtils (posts to the main thread) and ThreadUtils (a worker pool).
package yc.com.common.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object HandlerUtils {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic fun post(task: Runnable) = handler.post(task)
    @JvmStatic fun postDelayed(task: Runnable, delayMillis: Long) = handler.postDelayed(task, delayMillis)
    @JvmStatic fun removeCallbacks(task: Runnable) = handler.removeCallbacks(task)
}

/** A pool of [core]..[max] worker threads; `execute { }` runs work off the main thread. */
class ThreadUtils(core: Int, max: Int) : ThreadPoolExecutor(core, max, 30, TimeUnit.SECONDS, LinkedBlockingQueue())
