/*
 * Holds the Application instance for app-wide access, together with session flags that server
 * handling sets and reads.
 */
package yc.com.securitiesIndustry.base

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager

/** The Application: the app-wide context and the session flags the server answers set. */
class APP : Application() {
    /** Set when the server says the token belongs to another login. */
    var tokenChanged = false

    override fun onCreate() {
        super.onCreate()
        // Until this runs, instance and getInstance throw, because app is lateinit.
        app = this
    }

    fun context(): Context = applicationContext

    /** Build configuration: the channel comes from the manifest's UMENG_CHANNEL. */
    object AppConfig {
        fun get() = this
        /**
         * Any failure while reading the metadata, or a missing key, yields "Umeng".
         */
        fun channel(): String = runCatching {
            app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL")
        }.getOrNull() ?: "Umeng"
    }

    companion object {
        private lateinit var app: APP
        val instance: APP @JvmName("instance") get() = app
        @JvmStatic fun getInstance() = app
        /**
         * appConfig and AppConfig.get() both return the same AppConfig object.
         */
        val appConfig = AppConfig
        /** Set when the server reports the user offline (login expired). */
        @JvmStatic var loginExpired = false
        /**
         * Setting this is the same as assigning loginExpired directly.
         */
        @JvmStatic fun setOffline(value: Boolean) { loginExpired = value }
    }
}
