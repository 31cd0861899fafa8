// Stands in for the maker's logger (Logger in several libraries): debug lines in logcat.
package yc.com.core.log

import android.util.Log

object Logger {
    @JvmStatic fun log(msg: String?) = Log.d("securities", msg ?: "null")
}
