/*
 * Starts the app from SplashActivity with the main intent and prints each screen's texts and
 * dialogs instead of asserting. After the first screen settles, it taps the agree button of
 * whichever dialog has one. It then waits for the activity that starts next and builds it from
 * that same intent. If no dialog has an agree button or nothing starts, the run stops quietly.
 */
package yc.com.securitiesIndustry

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yc.com.securitiesIndustry.ui.activity.SplashActivity

/**
 * The start (README): Robolectric hosts the app as Android starts it (APP, then the launcher SplashActivity)
 * with the server stand-in on loopback, and prints what shows; after the privacy dialog is agreed, the next
 * screen. Not a test: run with `mvn -B -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun show(a: Activity) {
        // The condition never holds, so this idles for the whole 3000 budget and lets the screen
        // load.
        idleUntil(3000) { false }
        println("== screen: ${a.javaClass.simpleName}")
        println("   texts: ${texts(a)}")
        if (a is FragmentActivity) dialogs(a).forEach { d ->
            println("   dialog ${d.javaClass.simpleName}: ${texts(d.dialog!!.window!!.decorView)}")
        }
    }

    @Test
    fun start() {
        TestServer.use()
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        show(splash)
        // Takes the first dialog that has a tv_agree view; finding none ends the run.
        val agree = dialogs(splash).firstNotNullOfOrNull { it.dialog?.findViewById<TextView>(R.id.tv_agree) } ?: return
        println(">> tap \"${agree.text}\"")
        agree.performClick()
        var next: Intent? = null
        // Keeps the first started intent, since later calls would consume further ones.
        idleUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        val intent = next ?: return println("   no screen was opened")
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        show(Robolectric.buildActivity(cls, intent).setup().get())
    }
}
