// Stands in for the maker's reporting SDK: the device and install info that the start-up report carries.
package yc.com.sdk.core

import android.content.Context
import java.util.UUID

class GlobalInfo private constructor() {
    class ChannelInfo(val agent_id: String? = null, val from_id: String? = null, val author: String? = null)
    class AppInfo(val versionCode: Int, val versionName: String?)

    /** The install's channel, when the package carries one (none here). */
    var channelInfo: ChannelInfo? = null
    /** A device id made once per install, after the privacy policy is accepted. */
    var uuid: String = ""
        private set
    var appInfo: AppInfo? = null
        private set

    fun init(context: Context, agreed: Boolean) {
        val prefs = context.getSharedPreferences("global_info", Context.MODE_PRIVATE)
        if (agreed) uuid = prefs.getString("uuid", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("uuid", it).apply() }
        @Suppress("DEPRECATION")
        appInfo = runCatching { context.packageManager.getPackageInfo(context.packageName, 0).run { AppInfo(versionCode, versionName) } }.getOrNull()
    }

    companion object {
        private val instance = GlobalInfo()
        @JvmStatic fun get() = instance
    }
}
