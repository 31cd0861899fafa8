/*
 * Drives the account screens end to end under Robolectric and reads server-side state straight
 * from Store. Each test opens activities through open, so close can tear all of them down
 * afterwards. It moves through the UI with tap, which advances the clock before the click and
 * idles after it. Login tests read the SMS code the server stored and type it back. Profile tests
 * check that edits reach both the screen and Store. Rule tests check the prompts shown before any
 * request. Started activities are taken one at a time from the shadow's queue.
 */
package yc.com.securitiesIndustry

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import server.Store
import server.feedbacks
import yc.com.base.utils.CaptchaManager
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.ui.activity.*
import yc.com.securitiesIndustry.ui.fragment.AuthCodeFragment
import yc.com.securitiesIndustry.utils.UserInfoManager
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun server() = TestServer.use()

    /**
     * Every controller built by open is kept here so its activity can be destroyed after the test.
     */
    private val opened = ArrayList<ActivityController<*>>()
    /**
     * runCatching keeps one failing teardown from skipping the remaining controllers.
     */
    @After fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    private fun <T : Activity> open(c: Class<T>, i: Intent = Intent(app, c)): T =
        Robolectric.buildActivity(c, i).setup().also { opened += it }.get()
    /**
     * Moving the clock one second before each click keeps consecutive taps a second apart in app
     * time. idle(50) afterwards lets posted work run.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick(); idle(50) }
    private fun type(a: Activity, id: Int, s: String) = a.findViewById<EditText>(id).setText(s)
    /**
     * Reads the subtitle text inside a row found by id. The row must contain a tv_mine_item_sub
     * view, or this throws.
     */
    private fun sub(a: Activity, id: Int) = a.findViewById<View>(id).findViewById<TextView>(R.id.tv_mine_item_sub).text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * nextStartedActivity removes the intent from the shadow's queue. Calling next or nextName
     * twice therefore returns two different starts, or null once none is left.
     */
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity
    private fun nextName(a: Activity) = next(a)?.component?.className
    /**
     * Store is read under its own lock, as every access in these tests is. Returns null when no
     * user has that mobile.
     */
    private fun user(phone: String) = synchronized(Store) { Store.users.values.firstOrNull { it.mobile == phone } }
    /**
     * Returns the latest SMS code the server recorded for the number, or null if none was sent.
     */
    private fun code(phone: String) = synchronized(Store) { Store.sms[phone] }
    /**
     * There are six single-digit boxes, so the code typed into them must have at least six
     * characters.
     */
    private val codeBoxes = listOf(R.id.et_first, R.id.et_second, R.id.et_three, R.id.et_four, R.id.et_five, R.id.et_six)
    /** Ticks the agreement, asks a code for [phone] and types the one the server sent into the code dialog. */
    private fun codeLogin(a: FragmentActivity, phone: String) {
        a.findViewById<CheckBox>(R.id.cb).isChecked = true
        type(a, R.id.et_phone, phone)
        tap(a.findViewById(R.id.tv_login_btn))
        // The code must exist before the boxes are filled. A false result fails the test here
        // rather than as a null below.
        assertTrue(idleUntil { code(phone) != null })
        // Exactly one AuthCodeFragment must be showing.
        val box = dialogs(a).filterIsInstance<AuthCodeFragment>().single().requireView()
        codeBoxes.forEachIndexed { i, id -> box.findViewById<EditText>(id).setText(code(phone)!![i].toString()) }
        // Lets a second of main-looper time pass so that whatever the last box triggers can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
    /**
     * A null number simulates a device with no line number.
     */
    private fun simNumber(n: String?) =
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setLine1Number(n)

    @Test
    fun smsLoginWithCorrectedDigit() {
        val phone = "13900000901"
        val login = open(LoginActivity::class.java)
        type(login, R.id.et_phone, phone)
        login.findViewById<CheckBox>(R.id.cb).isChecked = true
        tap(login.findViewById(R.id.tv_login_btn))
        // Waits for both conditions: the code is stored and the sent toast appeared.
        assertTrue(idleUntil { code(phone) != null && toast() == "验证码已发送" })
        val dialog = login.supportFragmentManager.fragments.filterIsInstance<AuthCodeFragment>().single()
        val boxes = codeBoxes.map { dialog.requireView().findViewById<EditText>(it) }
        // resend after the countdown
        val send = dialog.requireView().findViewById<TextView>(R.id.tv_send_code)
        // While the countdown runs, the resend button is not clickable.
        assertFalse(send.isClickable)
        // 61 seconds runs past the whole 60-second countdown, after which the label resets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("重新获取", send.text.toString())
        // Toasts are counted rather than read, because the resend shows the same text as the first
        // send.
        val shown = ShadowToast.shownToastCount()
        tap(send)
        assertTrue(idleUntil { ShadowToast.shownToastCount() > shown })
        // This is read after the resend, so it is the newest code.
        val sent = code(phone)!!
        // Changes only the third digit: a '7' becomes (7+1)%10 = 8 and a '9' wraps to 0, so the
        // digit always differs.
        val wrong = ((sent[2] - '0' + 1) % 10).toString()
        boxes.forEachIndexed { i, e -> e.setText(if (i == 2) wrong else sent[i].toString()) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(idleUntil { toast() == "验证码错误" })
        // the same wrong code pasted over the full boxes goes out once
        val toasts = ShadowToast.shownToastCount()
        boxes.forEachIndexed { i, e -> e.setText(if (i == 2) wrong else sent[i].toString()) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Waits for at least one new toast, then idles further and checks that exactly one came.
        assertTrue(idleUntil { ShadowToast.shownToastCount() > toasts })
        idle()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        // the user deletes the middle digit and types the right one
        boxes[2].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        boxes[2].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        boxes[2].setText(sent[2].toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A finishing login screen marks success.
        assertTrue(idleUntil { login.isFinishing })
        val saved = UserInfoManager.instance.getUserInfo()!!
        assertEquals(phone, saved.mobile)
        // The saved token must map to this user's id in the server's token table.
        assertEquals(user(phone)!!.id, synchronized(Store) { Store.tokens[saved.token] })
        // the number is kept for the next login
        assertEquals(phone, open(LoginActivity::class.java).findViewById<EditText>(R.id.et_phone).text.toString())
    }

    @Test
    fun oneKeyLogin() {
        // With a line number set and READ_PHONE_STATE granted, the main login screen can offer
        // one-key login.
        simNumber("13900000902")
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val main = open(LoginMainActivity::class.java)
        idle()
        // The number is masked as its first three digits, four stars and its last four. The
        // failure message lists the screen's texts.
        assertTrue(texts(main).toString(), "139****0902" in texts(main))
        tap(main.findViewById(R.id.tv_login_btn))
        // Without the agreement box ticked, no login starts.
        assertEquals("请先勾选下方的选择框才能进行登录操作", toast())
        main.findViewById<CheckBox>(R.id.cb).isChecked = true
        tap(main.findViewById(R.id.tv_login_btn))
        assertTrue(toast(), idleUntil { main.isFinishing })
        assertEquals("13900000902", UserInfoManager.instance.getUserInfo()?.mobile)
        assertTrue(user("13900000902") != null)
        // the transparent screen logs in the same way, also over a stored session; with no SIM number it hands over to LoginActivity
        loginAs("13900000992")
        val quick = open(LoginLucencyActivity::class.java)
        assertTrue(idleUntil { quick.isFinishing })
        assertEquals("13900000902", UserInfoManager.instance.getUserInfo()?.mobile)
        simNumber(null)
        val noSim = open(LoginLucencyActivity::class.java)
        assertTrue(idleUntil { noSim.isFinishing })
        // With no number, the transparent screen closes, and the intent it started is
        // LoginActivity.
        assertEquals(LoginActivity::class.java.name, nextName(noSim))
    }

    @Test
    fun otherPhoneLoginFromMainLogin() {
        val main = open(LoginMainActivity::class.java)
        // Switches the main login screen to phone entry, so codeLogin finds et_phone and the
        // checkbox on the same activity.
        tap(main.findViewById(R.id.tv_other_login))
        idle()
        codeLogin(main, "13900000903")
        assertTrue(idleUntil { main.isFinishing })
        assertEquals("13900000903", UserInfoManager.instance.getUserInfo()?.mobile)
    }

    @Test
    fun minePage() {
        val u = loginAs("13900000904")
        // The server nickname differs from anything cached locally, so seeing it proves the page
        // refreshed from the server.
        synchronized(Store) { Store.users[u.id]!!.nickname = "服务器昵称" }
        val main = open(MainActivity::class.java)
        tap(main.findViewById(R.id.ll_mine_container))
        val nick = { main.findViewById<TextView>(R.id.tv_nick_name).text.toString() }
        assertTrue(nick(), idleUntil { nick() == "服务器昵称" })
        val today = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(Date())
        // The profile is cached in MMKV under the user id with today's formatted date appended,
        // and the cached value must hold the new nickname.
        assertTrue(MMKV.defaultMMKV()!!.getString("${u.id}$today", "")!!.contains("服务器昵称"))
        mapOf(R.id.mineItemLayout_setting to SettingActivity::class, R.id.mineItemLayout_question to SuggestFeedbackActivity::class,
            R.id.mineItemLayout_about to AboutActivity::class, R.id.mineItemLayout_order to OrderActivity::class,
            R.id.mineItemLayout_invite to InviteActivity::class, R.id.mineItemLayout_notice to OfficialMessageActivity::class,
            R.id.mineItemLayout_service to ServiceCenterActivity::class, R.id.tv_nick_name to PersonInfoActivity::class)
            .forEach { (id, c) -> tap(main.findViewById(id)); assertEquals(c.java.name, nextName(main)) }
        // The logout event plus clearing the stored user puts the page back into guest state.
        LiveDataBus.get().with("exit_login", String::class.java).value = "exit_login"
        UserInfoManager.instance.clearUserInfo()
        idle()
        assertEquals("登录/注册", nick())
        // As a guest, these rows open the transparent login screen instead of their targets.
        for (id in listOf(R.id.mineItemLayout_order, R.id.mineItemLayout_question)) {
            tap(main.findViewById(id)); assertEquals(LoginLucencyActivity::class.java.name, nextName(main))
        }
        // the login tap: one-key login finds no SIM number and hands over to LoginActivity, where a code logs in
        tap(main.findViewById(R.id.tv_nick_name))
        // The started intents are fed back into open, so the chain runs as the app started it.
        val quick = open(LoginLucencyActivity::class.java, next(main))
        assertTrue(idleUntil { quick.isFinishing })
        val login = open(LoginActivity::class.java, next(quick))
        codeLogin(login, "13900000914")
        // Back on the mine page, the name shows the new login's number.
        assertTrue(idleUntil { login.isFinishing && nick() == "13900000914" })
    }

    @Test
    fun settingsAndLogout() {
        loginAs("13900000905")
        // Writes 300 000 bytes of cache, so the cache row shows a non-zero size before clearing.
        File(app.cacheDir, "junk").writeBytes(ByteArray(300_000))
        val s = open(SettingActivity::class.java)
        // The number is masked as its first three digits, six stars and its last two.
        assertEquals("139******05", sub(s, R.id.mil_setting_phone))
        // Going offline must not blank the phone row.
        LiveDataBus.get().with("network_state", Boolean::class.java).value = false
        assertEquals("139******05", sub(s, R.id.mil_setting_phone))
        assertTrue(sub(s, R.id.mil_setting_cache) != "0M")
        tap(s.findViewById(R.id.mil_setting_cache))
        // Clearing is done by the time tap returns, and it deletes the file itself.
        assertEquals("0M", sub(s, R.id.mil_setting_cache))
        assertFalse(File(app.cacheDir, "junk").exists())
        mapOf(R.id.mil_setting_phone to IdentityAuthActivity::class, R.id.mil_setting_logout to LogoutAccountActivity::class,
            R.id.mil_setting_info to PersonInfoActivity::class)
            .forEach { (id, c) -> tap(s.findViewById(id)); assertEquals(c.java.name, nextName(s)) }
        tap(s.findViewById(R.id.tv_setting_exit))
        // The exit confirmation must be the only dialog.
        val confirm = dialogs(s).single()
        assertTrue("确定退出当前账号吗?" in texts(confirm.dialog!!.window!!.decorView))
        tap(confirm.dialog!!.findViewById(R.id.tv_cancel))
        // Cancel closes the dialog and keeps the session.
        assertTrue(dialogs(s).isEmpty() && UserInfoManager.instance.isLogin())
        tap(s.findViewById(R.id.tv_setting_exit))
        tap(dialogs(s).single().dialog!!.findViewById(R.id.tv_confirm))
        assertFalse(UserInfoManager.instance.isLogin())
        // Confirm logs out and closes settings.
        assertTrue(s.isFinishing)
    }

    @Test
    fun personInfo() {
        val u = loginAs("13900000906")
        val p = open(PersonInfoActivity::class.java)
        // With no nickname, the name row shows the mobile.
        assertEquals("13900000906", sub(p, R.id.mil_person_name))
        tap(p.findViewById(R.id.mil_person_sex))
        tap(dialogs(p).single().dialog!!.findViewById(R.id.tv_female))
        assertTrue(idleUntil { sub(p, R.id.mil_person_sex) == "女" })
        // Female is stored on the server as sex 2.
        assertEquals(2, user(u.mobile!!)!!.sex)
        // Plays a startActivityForResult round trip by hand. The request code must match, and the
        // editor opens with the exact intent and saves through its title-bar button. Its result
        // code and intent are then delivered back to the person screen.
        fun edit(row: Int, c: Class<out Activity>, request: Int, field: Int, text: String) {
            tap(p.findViewById(row))
            val started = shadowOf(p).nextStartedActivityForResult
            assertEquals(request, started.requestCode)
            val e = open(c, started.intent)
            type(e, field, text)
            tap(e.findViewById(R.id.tv_right_name))
            assertTrue(idleUntil { e.isFinishing })
            shadowOf(p).receiveResult(started.intent, shadowOf(e).resultCode, shadowOf(e).resultIntent)
        }
        edit(R.id.mil_person_name, ChangeNameActivity::class.java, 10000, R.id.et_nick_name, "小明")
        assertEquals("小明", sub(p, R.id.mil_person_name))
        edit(R.id.mil_person_sign, ChangSignActivity::class.java, 10001, R.id.et_personal_sign, "天天向上")
        assertEquals("天天向上", sub(p, R.id.mil_person_sign))
        // Both edits reached the server record.
        assertEquals("小明" to "天天向上", user(u.mobile!!)!!.let { it.nickname to it.signature })
        // avatar from the gallery
        tap(p.findViewById(R.id.mil_person_avatar))
        // The latest dialog is the avatar picker, and tv_update_pics starts the gallery pick.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_pics))
        val pick = shadowOf(p).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val img = File(app.cacheDir, "face.png")
        // A real 600×400 PNG is written so the picked Uri points at decodable image data.
        img.outputStream().use { Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(p).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(img)))
        // The upload is done when the stored user gets a face, which must equal the server's.
        assertTrue(idleUntil { UserInfoManager.instance.getUserInfo()!!.face != null })
        assertEquals(user(u.mobile!!)!!.face, UserInfoManager.instance.getUserInfo()!!.face)
    }

    @Test
    fun phoneChange() {
        val old = "13900000907"
        val new = "13900000917"
        loginAs(old)
        val a = open(IdentityAuthActivity::class.java)
        // The current number is prefilled and masked as three digits, four stars and the last
        // four.
        assertEquals("139****0907", a.findViewById<EditText>(R.id.et_phone).text.toString())
        tap(a.findViewById(R.id.tv_next))
        // Checks run in order: empty captcha, wrong captcha, then missing SMS code, and each stops
        // at its own toast.
        assertEquals("请输入验证码", toast())
        type(a, R.id.et_verifyCode, "0000")
        tap(a.findViewById(R.id.tv_next))
        assertEquals("请输入正确验证码", toast())
        // The lowercased captcha is accepted, so the comparison ignores case.
        type(a, R.id.et_verifyCode, CaptchaManager.getInstance().code.lowercase())
        tap(a.findViewById(R.id.tv_next))
        assertEquals("请输入动态码", toast())
        tap(a.findViewById(R.id.tv_sms_code))
        assertTrue(idleUntil { code(old) != null && toast() == "验证码已发送" })
        // Sending starts the countdown, which makes the button unclickable.
        assertFalse(a.findViewById<View>(R.id.tv_sms_code).isClickable)
        type(a, R.id.et_smsCode, code(old)!!)
        tap(a.findViewById(R.id.tv_next))
        assertTrue(idleUntil { a.isFinishing })
        // Verifying the old number finishes the screen and starts BindPhoneActivity, which is
        // opened here with that intent.
        val b = open(BindPhoneActivity::class.java, next(a)!!)
        type(b, R.id.et_phone, new)
        tap(b.findViewById(R.id.tv_sms_code))
        assertTrue(idleUntil { code(new) != null })
        type(b, R.id.et_verifyCode, CaptchaManager.getInstance().code)
        type(b, R.id.et_smsCode, code(new)!!)
        tap(b.findViewById(R.id.tv_next))
        assertTrue(idleUntil { b.isFinishing })
        assertEquals(new, UserInfoManager.instance.getUserInfo()!!.mobile)
        // The server moved the account: the new number finds a user and the old one finds none.
        assertTrue(user(new) != null && user(old) == null)
    }

    @Test
    fun cancelAccount() {
        val u = loginAs("13900000908")
        val posts = ArrayList<String?>()
        val bus = LiveDataBus.get().with("exit_login", String::class.java)
        val watch = androidx.lifecycle.Observer<String> { posts.add(it) }
        // observeForever needs no lifecycle, so the observer sees every post until it is removed
        // at the end.
        bus.observeForever(watch)
        // Drops anything delivered on registration, so only posts made by the cancel screen are
        // counted.
        posts.clear()
        val a = open(LogoutAccountActivity::class.java)
        tap(a.findViewById(R.id.tv_logout))
        idle()
        // Without the agreement box, the first tap leaves the account on the server.
        assertTrue(synchronized(Store) { Store.users.containsKey(u.id) })
        a.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        tap(a.findViewById(R.id.tv_logout))
        assertTrue(idleUntil { a.isFinishing })
        assertFalse(synchronized(Store) { Store.users.containsKey(u.id) })
        assertNull(UserInfoManager.instance.getUserInfo())
        bus.removeObserver(watch)
        // Exactly one logout event was posted.
        assertEquals(listOf("exit_login"), posts)
    }

    @Test
    fun feedback() {
        val u = loginAs("13900000909")
        val a = open(SuggestFeedbackActivity::class.java)
        tap(a.findViewById(R.id.tv_submit_feed))
        assertEquals("请输入要反馈的内容", toast())
        // Leading and trailing spaces are typed here, and the server must receive the trimmed
        // text.
        type(a, R.id.et_feed, "  希望增加夜间模式 ")
        // Does tap's clock step by hand and clicks directly, so the loading dialog can be checked
        // before anything idles.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        a.findViewById<View>(R.id.tv_submit_feed).performClick()
        assertTrue(a.loadingDialog in ShadowDialog.getShownDialogs())
        assertTrue(idleUntil { a.isFinishing })
        assertEquals("意见反馈成功！", toast())
        assertTrue(synchronized(Store) { feedbacks.contains(u.id to "希望增加夜间模式") })
    }

    @Test
    fun aboutAndUpgrade() {
        // Storage permissions are granted so the update download can run.
        shadowOf(app)
            .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val a = open(AboutActivity::class.java)
        // The contact fields come from the server, so the test waits for them.
        assertTrue(idleUntil { sub(a, R.id.mil_about_email) == "service@example.com" })
        assertEquals("123456789", sub(a, R.id.mil_about_qq))
        assertEquals("1.0.0", sub(a, R.id.mil_about_versions))
        tap(a.findViewById(R.id.mil_about_email))
        // Tapping the email row copies it as the clipboard's first item.
        assertEquals("service@example.com", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        tap(a.findViewById(R.id.mil_about_website))
        // The website row opens a screen with the address in the web_url extra.
        assertEquals("http://127.0.0.1", next(a)!!.getStringExtra("web_url"))
        tap(a.findViewById(R.id.tv_check_version))
        assertTrue(idleUntil { dialogs(a).isNotEmpty() })
        val up = dialogs(a).single().dialog!!
        // Lets a second pass so the dialog's text is bound before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(texts(up.window!!.decorView).toString(), "最新版本：1.1.0" in texts(up.window!!.decorView))
        // Tapping the progress bar starts the download, and on completion the label switches to
        // the install text.
        tap(up.findViewById(R.id.pb_update))
        assertTrue(idleUntil { up.findViewById<TextView>(R.id.tv_updata).text == "安装" })
        val install = next(a)!!
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The package is handed over through a content Uri, since Android refuses file Uris shared
        // with other apps.
        assertEquals("content", install.data!!.scheme)
    }

    /** Input rules and gates of the login screens and the account screens. */
    @Test
    fun loginAndAccountRules() {
        val login = open(LoginActivity::class.java)
        // Ten digits fail the number check before any code dialog opens.
        type(login, R.id.et_phone, "1390000091")
        tap(login.findViewById(R.id.tv_login_btn))
        assertEquals("请输入正确的手机号", toast())
        assertTrue(dialogs(login).isEmpty())
        val main = open(LoginMainActivity::class.java)
        tap(main.findViewById(R.id.tv_other_login))
        idle()
        // The main screen's phone entry applies the same check.
        type(main, R.id.et_phone, "12345")
        tap(main.findViewById(R.id.tv_login_btn))
        assertEquals("请输入正确的手机号", toast())
        // A valid number still needs the agreement box.
        type(main, R.id.et_phone, "13900000910")
        tap(main.findViewById(R.id.tv_login_btn))
        assertEquals("请先勾选下方的选择框才能进行登录操作", toast())
        // logged out, the settings entries ask for login and there is no exit button
        val s = open(SettingActivity::class.java)
        // As a guest, the exit button is hidden and the phone row leads to login.
        assertEquals(View.GONE, s.findViewById<View>(R.id.tv_setting_exit).visibility)
        tap(s.findViewById(R.id.mil_setting_phone))
        assertEquals(LoginLucencyActivity::class.java.name, nextName(s))
        // empty nickname and signature are refused before the server
        loginAs("13900000911")
        val nameScreen = open(ChangeNameActivity::class.java)
        // Spaces alone count as empty, so the nickname is trimmed before the check.
        type(nameScreen, R.id.et_nick_name, "  ")
        tap(nameScreen.findViewById(R.id.tv_right_name))
        assertEquals("昵称不能为空...", toast())
        val signScreen = open(ChangSignActivity::class.java)
        type(signScreen, R.id.et_personal_sign, "")
        tap(signScreen.findViewById(R.id.tv_right_name))
        assertEquals("个性签名不能为空...", toast())
    }

    /** Server refusals reach the user: a wrong SMS code when verifying, a number bound to another account. */
    @Test
    fun phoneChangeServerErrors() {
        // Registers a second user directly in Store so its number is already taken.
        val taken = synchronized(Store) { Store.login("13900000913") }.mobile!!
        loginAs("13900000912")
        val a = open(IdentityAuthActivity::class.java)
        type(a, R.id.et_verifyCode, CaptchaManager.getInstance().code)
        // A correct captcha with a wrong SMS code gets past the local checks and is refused by the
        // server.
        type(a, R.id.et_smsCode, "000000")
        tap(a.findViewById(R.id.tv_next))
        assertTrue(idleUntil { toast() == "验证码错误" })
        // The screen stays open and the latest dialog is no longer showing.
        assertFalse(a.isFinishing || ShadowDialog.getLatestDialog().isShowing)
        val b = open(BindPhoneActivity::class.java)
        // Binding a number that belongs to another account is refused, and the screen stays open.
        type(b, R.id.et_phone, taken)
        tap(b.findViewById(R.id.tv_sms_code))
        assertTrue(idleUntil { code(taken) != null })
        type(b, R.id.et_verifyCode, CaptchaManager.getInstance().code)
        type(b, R.id.et_smsCode, code(taken)!!)
        tap(b.findViewById(R.id.tv_next))
        assertTrue(idleUntil { toast() == "该手机号已被绑定" })
        assertFalse(b.isFinishing)
    }
}
