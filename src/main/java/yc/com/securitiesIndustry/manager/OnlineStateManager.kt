/*
 * Listens for the login-invalid broadcast only between resume and pause, then logs the user out
 * locally. The receiver first resets the app-wide token-changed and offline flags. Only when
 * someone is logged in does it go on to clear the stored user, post on the exit_login bus, show a
 * toast and call refreshToken. The observer must be added to the activity's lifecycle, or register
 * and unregister never run.
 */
package yc.com.securitiesIndustry.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import yc.com.securitiesIndustry.base.APP
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.manager.NetworkStateManager.Companion.register
import yc.com.securitiesIndustry.utils.UserInfoManager

/**
 * While [activity] is in front, receives "yc.com.building.online" (sent when the server says the
 * login is no longer valid): the user is logged out ("exit_login" posted) and the login screen opens.
 */
class OnlineStateManager(private val activity: AppCompatActivity) : LifecycleObserver {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Read before the reset so the toast can tell a login on another device (true) from a
            // plain expiry (false).
            val changed = APP.instance.tokenChanged
            APP.instance.tokenChanged = false
            APP.setOffline(false)
            // Both flags are reset even when nobody is logged in, so a late broadcast after logout
            // only clears them.
            if (!UserInfoManager.instance.isLogin()) return
            UserInfoManager.instance.clearUserInfo()
            LiveDataBus.get().with("exit_login", String::class.java).value = "exit_login"
            Toast.makeText(activity, if (changed) "账号已在其他设备登录，请重新登录" else "登录已失效，请重新登录", Toast.LENGTH_SHORT).show()
            UserInfoManager.instance.refreshToken(activity)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun register() { register(activity, receiver, IntentFilter(ACTION)) }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun unregister() = activity.unregisterReceiver(receiver)

    companion object {
        const val ACTION = "yc.com.building.online"
    }
}
