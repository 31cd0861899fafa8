/*
 * Shows short toasts from any thread, using the application as the context.
 */
package app.installer

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import yc.com.securitiesIndustry.base.APP

/** The app's short toast (also reached as showToast/toast/showShort in yc.com.securitiesIndustry.utils). */
object ToastUtils {
    @JvmStatic
    fun show(msg: String?) {
        // Off the main thread, the call reposts itself to the main looper, so the second pass
        // takes the Toast branch.
        if (Looper.myLooper() != Looper.getMainLooper()) Handler(Looper.getMainLooper()).post { show(msg) }
        else Toast.makeText(APP.instance, msg, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showToast(msg: String?) = show(msg)
}
