// Stands in for the maker's click-throttle helpers (click, singleClick, clickWithTrigger, ClickUtils ...
// in several of its libraries): one implementation; the other names are one-line aliases of it.
package yc.com.base.utils

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

private val lastClicks = WeakHashMap<View, Long>()

/** Runs [block] on a tap, ignoring taps on the same view within [interval] ms of the last one run. */
fun <T : View> T.click(interval: Long = 500, block: (T) -> Unit) = setOnClickListener {
    val now = SystemClock.elapsedRealtime()
    val last = lastClicks[this]
    if (last == null || now - last >= interval) {
        lastClicks[this] = now
        block(this)
    }
}

fun <T : View> T.singleClick(block: (T) -> Unit) = click(block = block)
fun <T : View> T.onSingleClick(block: (T) -> Unit) = click(block = block)
fun <T : View> T.clickNoRepeat(block: (T) -> Unit) = click(block = block)
fun <T : View> T.clickObserver(block: (T) -> Unit) = click(block = block)
fun <T : View> T.clickWithTrigger(block: (T) -> Unit) = click(block = block)
fun <T : View> T.clicks(block: (T) -> Unit) = click(block = block)
fun <T : View> T.onClick(block: (T) -> Unit) = click(block = block)
fun <T : View> T.throttleClick(block: (T) -> Unit) = click(block = block)
fun <T : View> T.setDebouncedOnClickListener(block: (T) -> Unit) = click(block = block)
fun <T : View> throttleClick(view: T?, block: (T) -> Unit) = view?.click(block = block)

object ClickUtils {
    fun <T : View> onClick(view: T?, block: (T) -> Unit) = view?.click(block = block)
    fun <T : View> singleClick(view: T?, block: (T) -> Unit) = view?.click(block = block)
    fun <T : View> setClickListener(view: T?, block: (T) -> Unit) = view?.click(block = block)
    fun <T : View> clickWithInterval(view: T?, block: (T) -> Unit) = view?.click(block = block)
}
