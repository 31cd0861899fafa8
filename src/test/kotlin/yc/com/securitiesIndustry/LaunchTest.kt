package yc.com.securitiesIndustry

import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import yc.com.securitiesIndustry.ui.activity.SplashActivity

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before fun server() = TestServer.use()

    @Test
    fun firstRunShowsPrivacyDialog() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        val shown = dialogs(splash)
        assertTrue(shown.toString(), shown.isNotEmpty())
        println(shown.flatMap { texts(it.dialog!!.window!!.decorView) })
    }
}
