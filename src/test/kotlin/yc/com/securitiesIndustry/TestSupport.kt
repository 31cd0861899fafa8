/*
 * Helpers for Robolectric tests against a local StubServer: TestServer.use aims the app at the
 * shared server and starts each test as a guest, the looper helpers wait for answers that server
 * threads post back, and the view helpers read shown texts and open dialogs for assertions.
 */
package yc.com.securitiesIndustry

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.tencent.mmkv.MMKV
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer
import server.Store
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.net.ApiConfig
import yc.com.securitiesIndustry.utils.UserInfoManager

/**
 * The server stand-in, started once per class loader on a free loopback port. Each test starts as a guest with
 * MMKV set up on its own application (statics outlive Robolectric's per-test application).
 */
object TestServer {
    private val url: String by lazy { StubServer().start() }
    fun use() {
        ApiConfig.baseUrl = url
        MMKV.initialize(RuntimeEnvironment.getApplication())
        UserInfoManager.instance.clearUserInfo()
    }
}

/** Runs the main looper until [done] holds (the server answers on other threads). */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Drains the queued main-looper tasks before each check; the 20 ms sleep gives server
        // threads time to post, and false means timeoutMs ran out first.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/**
 * The condition never holds, so this just pumps the looper for ms milliseconds.
 */
fun idle(ms: Long = 300) { idleUntil(ms) { false } }

/** The texts of the shown TextViews under [v]. */
fun texts(v: View?): List<String> = when {
    // A hidden view drops its whole subtree; texts come in depth-first order, with blank ones left
    // out.
    v == null || !v.isShown -> emptyList()
    v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
    v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

fun texts(a: Activity): List<String> = texts(a.window.decorView)

/** The dialog fragments that are up, in every fragment manager of [a]. */
fun dialogs(a: FragmentActivity): List<DialogFragment> {
    // Child managers are walked for every fragment, so dialogs from nested fragments count; one
    // whose dialog is null or dismissed is left out.
    fun walk(fm: FragmentManager): List<DialogFragment> = fm.fragments.flatMap {
        (if (it is DialogFragment && it.dialog?.isShowing == true) listOf(it) else emptyList()) + walk(it.childFragmentManager)
    }
    return walk(a.supportFragmentManager)
}

/** Logs [phone] in on the server and in the app, as a code login does. */
fun loginAs(phone: String = "13800000001"): UserInfo =
    synchronized(Store) { Store.login(phone).copy() }.also { UserInfoManager.instance.saveUserInfo(it) }
