/*
 * Checks the shared screen scaffolding under Robolectric. This covers the top bar and content
 * container, fragments, dialogs and the loading dialog, login gating, the event bus and the
 * counter field. It also covers the empty view, the SMS countdown and the logout broadcast. Each
 * test starts at the server from TestServer.use with no stored user, and taps let a second of
 * main-looper time pass before clicking.
 */
package yc.com.securitiesIndustry

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import yc.com.securitiesIndustry.base.APP
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.ui.activity.LoginLucencyActivity
import yc.com.securitiesIndustry.ui.activity.MainActivity
import yc.com.securitiesIndustry.ui.activity.PersonInfoActivity
import yc.com.securitiesIndustry.ui.activity.SettingActivity
import yc.com.securitiesIndustry.ui.dialog.ExitExamFragment
import yc.com.securitiesIndustry.ui.fragment.MineFragment
import yc.com.securitiesIndustry.ui.view.NumEditText
import yc.com.securitiesIndustry.utils.UserInfoManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseTest {
    /**
     * Clearing the stored user makes every test begin as a guest.
     */
    @Before fun setUp() { TestServer.use(); UserInfoManager.instance.clearUserInfo() }

    private val app get() = RuntimeEnvironment.getApplication() as APP
    private fun settings() = Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java)).setup().get()
    /**
     * This idles the looper for a second before clicking rather than only moving the clock.
     */
    private fun tap(v: View) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); v.performClick(); idle(100) }

    @Test
    fun screenShowsItsLayoutInTheTopBarAndBackFinishes() {
        val a = settings()
        assertEquals("设置", a.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.top_view).visibility)
        val content = a.findViewById<FrameLayout>(R.id.content_container)
        // The screen's own layout is placed inside content_container, under the bar.
        assertTrue(texts(content).containsAll(listOf("个人资料", "清除缓存", "注销账号")))
        assertFalse(a.isFinishing)
        tap(a.findViewById(R.id.rl_back))
        assertTrue(a.isFinishing)
    }

    @Test
    fun fragmentShowsItsLayout() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // MainActivity hides the shared top bar.
        assertEquals(View.GONE, main.findViewById<View>(R.id.top_view).visibility)
        tap(main.findViewById(R.id.ll_mine_container))
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        assertTrue(mine.requireView().isShown)
        assertTrue(texts(mine.requireView()).containsAll(listOf("登录/注册", "登录后可同步做题记录")))
    }

    @Test
    fun dialogShowsAndDismisses() {
        loginAs("13800040001")
        val a = settings()
        tap(a.findViewById(R.id.tv_setting_exit))
        val d = dialogs(a).single() as ExitExamFragment
        assertTrue(texts(d.requireView()).containsAll(listOf("确定退出当前账号吗?", "取消", "确定")))
        val w = d.dialog!!.window!!.attributes
        // Compares dim and width as a pair: dim 0.8 and width 80% of the screen, so a screen 1080
        // pixels wide gives 864.
        assertEquals(0.8f to (a.resources.displayMetrics.widthPixels * 0.8f).toInt(), w.dimAmount to w.width)
        tap(d.requireView().findViewById(R.id.tv_cancel))
        assertTrue(dialogs(a).isEmpty())
        assertTrue(UserInfoManager.instance.isLogin())
        // the loading dialog shows again after it was closed
        a.showLoading()
        // Show, hide and show again must each take effect on the same dialog.
        assertTrue(a.loadingDialog!!.isShowing)
        a.hideLoading()
        assertFalse(a.loadingDialog!!.isShowing)
        a.showLoading()
        assertTrue(a.loadingDialog!!.isShowing)
    }

    @Test
    fun needsLoginOpensLoginForGuestAndLetsUserThrough() {
        val a = settings()
        tap(a.findViewById(R.id.mil_setting_info))
        // As a guest, the row opens the transparent login screen. After login, the same row
        // reaches its target.
        assertEquals(LoginLucencyActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
        loginAs("13800040002")
        tap(a.findViewById(R.id.mil_setting_info))
        assertEquals(PersonInfoActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun busDoesNotReplayAnEarlierEventToANewScreen() {
        loginAs("13800040003")
        // Posted before the screen exists, so the new screen must not act on it.
        LiveDataBus.get().with("exit_login", String::class.java).value = "exit_login"
        val a = settings()
        idle()
        assertFalse(a.isFinishing)
        // A post made while the screen is alive closes it.
        LiveDataBus.get().with("exit_login", String::class.java).value = "exit_login"
        idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun counterFieldKeepsTheExactSizeItIsGivenAndItsCounterInView() {
        val field = NumEditText(app).apply { setPadding(16, 8, 16, 8) }
        // The exact specs of 300 by 100 must be kept despite the padding.
        field.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        assertEquals(300 to 100, field.measuredWidth to field.measuredHeight)
        // content scrolled by a whole height: the counter is drawn at the visible bottom
        field.layout(0, 0, 300, 100)
        // Scrolled by the full height, the visible area runs from y 100 to 200 in content
        // coordinates, so the counter must be drawn there.
        field.scrollTo(0, 100)
        val canvas = Canvas(Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888))
        field.draw(canvas)
        // Exactly one drawn text must be the counter suffix.
        val counter = (0 until shadowOf(canvas).textHistoryCount).map { shadowOf(canvas).getDrawnTextEvent(it) }.single { it.text == "/63" }
        assertTrue(counter.y.toString(), counter.y > 100f && counter.y <= 200f)
    }

    /** The rules under the screens: the empty view's login button, the SMS countdown, the server's logout broadcast. */
    @Test
    fun emptyViewCountdownAndOfflineBroadcast() {
        val a = settings()
        // Without a message, the no-data text shows and the login button is hidden. A login
        // message swaps the two.
        val plain = a.loadEmptyView()
        assertEquals(View.VISIBLE, plain.findViewById<View>(R.id.tv_no_data).visibility)
        assertEquals(View.GONE, plain.findViewById<View>(R.id.tv_no_login_btn).visibility)
        val login = a.loadEmptyView("请先登录")
        assertEquals(View.GONE, login.findViewById<View>(R.id.tv_no_data).visibility)
        login.findViewById<View>(R.id.tv_no_login_btn).performClick()
        assertEquals(LoginLucencyActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)

        val btn = TextView(a)
        a.startCountDown(btn)
        // After the start, the label begins at 60 seconds and the button is disabled. After 30
        // seconds it reads 30, and 31 more seconds reset it.
        idle(50)
        assertTrue(btn.text.toString(), btn.text.startsWith("60秒") && !btn.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(btn.text.toString(), btn.text.startsWith("30秒"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("重新获取", btn.text.toString())
        assertTrue(btn.isClickable)

        loginAs("13800040004")
        var exits = 0
        LiveDataBus.get().with("exit_login", String::class.java).observe(a) { exits++ }
        // The broadcast is aimed at the app's own package, so only the app's receiver gets it.
        app.sendBroadcast(Intent("yc.com.building.online").setPackage(app.packageName))
        idle()
        assertNull(UserInfoManager.instance.getUserInfo())
        // The broadcast clears the user, posts exit_login once, shows the expired-session toast
        // and opens the transparent login screen.
        assertEquals(1, exits)
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        assertNotNull(shadowOf(a).nextStartedActivity.component?.className?.takeIf { it == LoginLucencyActivity::class.java.name })
    }
}
