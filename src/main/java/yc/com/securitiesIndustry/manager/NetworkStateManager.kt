/*
 * Once added as an observer of the activity's lifecycle, this registers a connectivity receiver on
 * create and removes it on destroy. On each broadcast it rechecks connectivity. It posts to the
 * "network_state" channel only when the result differs from the last state it recorded.
 */
package yc.com.securitiesIndustry.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import yc.com.securitiesIndustry.livedata.LiveDataBus

/** Watches connectivity while [activity] lives and posts "network_state" (true = available) when it changes. */
@Suppress("DEPRECATION")
class NetworkStateManager(private val activity: AppCompatActivity) : LifecycleObserver {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val available = isAvailable(context)
            // lastState lives in the companion, so when several managers are active, only the
            // first one to see a change posts it.
            if (available != lastState) {
                lastState = available
                LiveDataBus.get().with("network_state", Boolean::class.java).value = available
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun register() {
        // Sets a baseline, so the sticky broadcast delivered right after registering posts nothing
        // unless the state has actually changed.
        if (lastState == null) lastState = isAvailable(activity)
        register(activity, receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * Pairs with the registration made on ON_CREATE.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unregister() = activity.unregisterReceiver(receiver)

    companion object {
        private var lastState: Boolean? = null
        fun isAvailable(context: Context) =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

        /** Registers a receiver for the app's own and system broadcasts (flag required from Android 13). */
        fun register(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
            // System broadcasts still reach a receiver registered as not exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            else context.registerReceiver(receiver, filter)
        }
    }
}
