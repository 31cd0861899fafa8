// Stands in for the maker's date helpers (DateFormatter in several libraries, TimeFormatter, DateParser,
// TimeUtils): one formatter/parser of millisecond times.
package yc.com.base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    const val DAY = "yyyy-MM-dd"

    @JvmStatic @JvmOverloads
    fun format(millis: Long, pattern: String = DAY): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    @JvmStatic @JvmOverloads
    fun formatData(millis: Long, pattern: String = DAY) = format(millis, pattern)
    @JvmStatic @JvmOverloads
    fun formatDate(millis: Long, pattern: String = DAY) = format(millis, pattern)
    @JvmStatic
    fun longToString(millis: Long, pattern: String) = format(millis, pattern)

    /** Milliseconds of [text] read with [pattern]; throws when it cannot be read. */
    @JvmStatic
    fun parse(text: String?, pattern: String): Long = SimpleDateFormat(pattern, Locale.getDefault()).parse(text ?: "")!!.time
    @JvmStatic
    fun parseToMillis(text: String?, pattern: String) = parse(text, pattern)
}
