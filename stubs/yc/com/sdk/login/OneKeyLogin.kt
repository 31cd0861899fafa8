// Stands in for the carrier one-key login SDK: it reads the SIM's number (READ_PHONE_STATE) and
// hands back a login token for it, which the server exchanges for the number.
package yc.com.sdk.login

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import android.util.Base64

object OneKeyLogin {
    interface Listener {
        /** The carrier page was opened (the environment check passed). */
        fun onEvoked()
        fun onToken(token: String)
        fun onFailed(msg: String)
    }

    /** The SIM's own number, or null when there is none or it may not be read. */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun phoneNumber(context: Context): String? = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).line1Number
            ?.filter { it.isDigit() }?.takeLast(11)?.takeIf { it.length == 11 }
    } catch (e: SecurityException) {
        null
    }

    fun login(context: Context, listener: Listener) {
        val number = phoneNumber(context) ?: return listener.onFailed("未检测到本机号码，请使用验证码登录")
        listener.onEvoked()
        listener.onToken(Base64.encodeToString(number.toByteArray(), Base64.NO_WRAP))
    }
}
