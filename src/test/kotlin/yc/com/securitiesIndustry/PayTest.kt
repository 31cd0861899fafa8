/*
 * Drives the pay, subject-picking, order, invite and reward screens end to end under Robolectric,
 * with each test starting from TestServer.use() and a cleared login. Screens are built with
 * launch(), and the screens they open are found through opened(), which drains Robolectric's queue
 * of started activities, so each opening can be claimed only once and in order. Results are
 * checked on screen and in the server's Store, which is always read under a lock on Store.
 * PayProvider.answerPaid decides whether a payment comes back paid and is set back to unpaid after
 * every test. The helpers tap with the shadow clock moved on, lay lists out so their rows exist,
 * and post forms the way the share page does.
 */
package yc.com.securitiesIndustry

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.PayProvider
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import app.subject.adapter.RewardAdapter
import app.subject.adapter.RewardPersonAdapter
import org.junit.After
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import server.Store
import social.share.core.ShareHelper
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.Catalog
import yc.com.securitiesIndustry.model.bean.RewardInfo
import yc.com.securitiesIndustry.model.bean.RewardPersonInfo
import yc.com.securitiesIndustry.model.bean.SubjectInfo
import yc.com.securitiesIndustry.model.bean.SubjectTestInfo
import yc.com.securitiesIndustry.net.ApiConfig
import yc.com.securitiesIndustry.permission.PermissionHelper
import yc.com.securitiesIndustry.ui.activity.*
import yc.com.securitiesIndustry.ui.fragment.ExperienceFragment
import yc.com.securitiesIndustry.ui.fragment.InviteNewFragment
import yc.com.securitiesIndustry.ui.fragment.ScanCodeFragment
import yc.com.securitiesIndustry.ui.fragment.ShareFragment
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.wxapi.WXPayEntryActivity
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import kotlin.reflect.KClass

/** Paying, choosing subjects, orders, invitations and rewards. */
@RunWith(RobolectricTestRunner::class)
class PayTest {
    /**
     * A getter rather than a stored value, so every use reads the application of the test now
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test so each one sees a fresh server and no logged-in user; a login left
     * over from an earlier test would change what the pay and order screens show.
     */
    @Before fun server() { TestServer.use(); UserInfoManager.instance.clearUserInfo() }
    /** The billing stand-in answers unpaid again after the tests that set it paid. */
    @After fun unpaid() { PayProvider.answerPaid = false }

    /**
     * buildActivity(...).setup() takes the activity through create, start and resume before it is
     * returned. The default intent simply names the class; callers pass the intent that opened()
     * caught so the screen gets the same extras the app sent.
     */
    private fun <T : Activity> launch(c: KClass<T>, i: Intent? = Intent(app, c.java)): T = Robolectric.buildActivity(c.java, i).setup().get()

    /** Waits until a screen of class [c] is opened and gives its intent (other openings are passed over). */
    private fun opened(c: KClass<*>, ms: Long = 5000): Intent? {
        var found: Intent? = null
        // generateSequence keeps pulling the next started activity until there is none left, and
        // firstOrNull stops at the first one whose component is [c]. Openings before it are used
        // up and lost, while later ones stay queued for the next call. If nothing matches within
        // [ms], found stays null.
        idleUntil(ms) { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == c.java.name }?.also { found = it } != null }
        return found
    }

    /**
     * Each tap first moves the shadowed clock on by one second, so taps that follow one another
     * are always at least a second apart on the app's clock.
     */
    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick(); idle(50) }
    private fun tap(a: Activity, id: Int) = tap(a.findViewById<View>(id))
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun Activity.list(id: Int = R.id.recyclerView_common): RecyclerView = findViewById(id)
    /**
     * The cast is unchecked: T is only what the caller claims, so a wrong T fails when an element
     * is used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<T, *>).data

    /** Row [pos] of [rv], once the list holds it, laid out. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // This waits on the adapter's data, not on itemCount, so an empty view never counts as a
        // row.
        assertTrue("row $pos", idleUntil { data<Any>(rv).size > pos })
        // A row gets a view holder only after layout. The run block measures and lays the list out
        // at 800×1600 and then returns false, so the wait goes on until the holder exists.
        idleUntil { rv.findViewHolderForAdapterPosition(pos) != null || run { rv.measure(800, 1600); rv.layout(0, 0, 800, 1600); false } }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * The first dialog fragment of type [c]. With Any::class, that is whichever dialog fragment
     * comes first. A missing fragment or dialog throws here rather than giving null.
     */
    private fun dialog(a: Activity, c: KClass<*>) = dialogs(a as androidx.fragment.app.FragmentActivity).first { c.isInstance(it) }.dialog!!

    /** The past papers of subject [cat], as the subject screen opens them. */
    private fun papers(cat: String) = launch(SubjectTestActivity::class,
        Intent(app, SubjectTestActivity::class.java).putExtra("catalog_id", cat).putExtra("type", 3).putExtra("parent_id", null as String?))

    /**
     * This carries only catalog_id, with no parent_id, unlike the intent the subject screen
     * builds.
     */
    private fun payIntent(cat: String) = Intent(app, PayActivity::class.java).putExtra("catalog_id", cat)

    /** PayActivity opened by [i], once the plans from the server show. */
    private fun payScreen(i: Intent?) = launch(PayActivity::class, i).also { row(it.list(R.id.recyclerView_interval), 2) }

    /** WeChat answers: its answer comes to WXPayEntryActivity, which tells the pay screen. */
    private fun wxAnswers() { launch(WXPayEntryActivity::class, opened(WXPayEntryActivity::class)); idle() }

    /** Calls the server as the share page does (form post); the answer's data. */
    private fun page(path: String, vararg f: Pair<String, Any?>): JSONObject? {
        // The path is added to ApiConfig.baseUrl as it is read at call time, so changing baseUrl
        // in a test redirects these calls as well.
        val c = URL(ApiConfig.baseUrl + path).openConnection() as HttpURLConnection
        c.doOutput = true
        // The body is form-encoded as key=value pairs joined by "&", with each value made into a
        // string first; a null value is sent as the text "null".
        c.outputStream.use { o -> o.write(f.joinToString("&") { "${it.first}=" + URLEncoder.encode("${it.second}", "UTF-8") }.toByteArray()) }
        // This gives null when the answer has no "data" object, and the callers that need the
        // object assert it is not null.
        return JSON.parseObject(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }).getJSONObject("data")
    }

    /** A friend signs up on the share page under invite code [code]. */
    private fun friendSignsUp(code: String, phone: String) {
        // The code is taken straight from Store under its lock, standing for the SMS the friend
        // would receive; the sign-up then uses it together with the inviter's code.
        val sms = synchronized(Store) { Store.sendCode(phone) }
        assertNotNull(page("invite/register", "mobile" to phone, "code" to sms, "invite_code" to code))
    }

    /** The share reports the server has taken (invite code, flag). */
    @Suppress("UNCHECKED_CAST")
    private fun shares() = synchronized(Store) {
        (Class.forName("server.Pay").getDeclaredField("shares").apply { isAccessible = true }.get(null) as List<Pair<String?, Int>>).toList()
    }

    /**
     * Row 0 of subject 101's past papers is locked, so the tap goes to PayActivity. The figures
     * checked there fit 68 spread over 30 days: 68/30 ≈ 2.27, shown as 2.3.
     */
    @Test
    fun unpaidAnswerLeavesTheSubjectLocked() {
        loginAs("13710100001")
        val list = papers("101")
        tap(row(list.list(), 0))
        val pay = payScreen(opened(PayActivity::class))
        assertTrue(texts(pay).containsAll(listOf("（已选择1个科目）", "金融市场基础知识", "68", "2.3元/天")))
        tap(pay, R.id.tv_pay) // WeChat, the default
        wxAnswers()
        // With an unpaid answer the pay screen stays open, no success screen appears, and the
        // paper is still locked: tapping it opens PayActivity again and not the exam.
        assertFalse(pay.isFinishing)
        assertNull(opened(PaySuccessActivity::class, 300))
        tap(row(list.list(), 0))
        assertNotNull(opened(PayActivity::class))
        assertNull(opened(ExamDetailActivity::class, 100))
    }

    @Test
    fun paidWeChatAnswerOpensPaySuccessAndTheServerReportsTheMember() {
        loginAs("13710100002")
        val list = papers("101")
        tap(row(list.list(), 0))
        val pay = payScreen(opened(PayActivity::class))
        // This is set only after the pay screen has loaded, so only the payment that the next tap
        // starts comes back paid.
        PayProvider.answerPaid = true
        tap(pay, R.id.tv_pay)
        wxAnswers()
        assertNotNull(opened(PaySuccessActivity::class))
        assertTrue(pay.isFinishing)
        // pay_success reloads the papers: the server now counts the user a member and the paper opens
        assertTrue(idleUntil { data<SubjectTestInfo>(list.list()).firstOrNull()?.is_free == 1 })
        tap(row(list.list(), 0))
        assertNotNull(opened(ExamDetailActivity::class))
    }

    @Test
    fun paidAlipayAnswerPaysTheChosenPlanAndUnlocksTheSubject() {
        loginAs("13710100003")
        val list = papers("201")
        tap(row(list.list(), 0))
        val pay = payScreen(opened(PayActivity::class))
        // Row 2 is the longest plan. For one subject, 298 over a year gives 298/365 ≈ 0.82, shown
        // as 0.8. The server check below expects the membership to end more than 360 days from
        // now, in seconds (360 × 86400).
        tap(row(pay.list(R.id.recyclerView_interval), 2))
        assertEquals("298", text(pay, R.id.tv_total_price))
        assertEquals("0.8元/天", (pay.findViewById<View>(R.id.tv_total_price).parent as View).findViewById<TextView>(R.id.tv_day_price).text.toString())
        tap(pay, R.id.alipay_constraintLayout)
        // Choosing Alipay must select its mark and clear WeChat's. Unlike the WeChat flow, no
        // WXPayEntryActivity answer is needed before PaySuccessActivity opens.
        assertTrue(pay.findViewById<View>(R.id.iv_ali_sel).isSelected && !pay.findViewById<View>(R.id.iv_wx_sel).isSelected)
        PayProvider.answerPaid = true
        tap(pay, R.id.tv_pay)
        assertNotNull(opened(PaySuccessActivity::class))
        assertTrue(pay.isFinishing)
        val uid = UserInfoManager.instance.getUserInfo()!!.id
        assertTrue(synchronized(Store) { Store.memberEnd(uid, 201) } > System.currentTimeMillis() / 1000 + 360 * 86400L)
        assertTrue(idleUntil { data<SubjectTestInfo>(list.list()).firstOrNull()?.is_free == 1 })
        tap(row(list.list(), 0))
        assertNotNull(opened(ExamDetailActivity::class))
    }

    @Test
    fun choosingSubjectsReturnsTheTickedOnesWithoutTheUntickedPreselectedOne() {
        loginAs("13710100004")
        val pay = payScreen(payIntent("101"))
        val plans = pay.list(R.id.recyclerView_interval)
        // Row 1 is picked before going to the picker, to check that the choice survives the round
        // trip.
        tap(row(plans, 1)) // 3个月, 128
        tap(pay, R.id.tv_more_subject)
        val ask = opened(PaySelectActivity::class)
        val pick = launch(PaySelectActivity::class, ask)
        // The picker opens with the pay screen's subject 101 already ticked, which is why the
        // count starts at 1.
        assertEquals("已选择1个科目", text(pick, R.id.tv_select_subject))
        val rv = pick.list(R.id.recyclerView_pay_select)
        assertEquals(listOf(101, 102, 103), data<Catalog>(rv).map { it.catalog_id })
        assertTrue(row(rv, 0).isSelected)
        // Tapping a row toggles it. After these three taps, 102 and 103 are ticked and 101 is not,
        // so the count is 2.
        tap(row(rv, 1)); tap(row(rv, 2)); tap(row(rv, 0)) // tick 102 and 103, untick the preselected 101
        assertEquals("已选择2个科目", text(pick, R.id.tv_select_subject))
        assertFalse(row(rv, 0).isSelected)
        tap(pick, R.id.tv_next)
        val result = shadowOf(pick).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        // Only the ticked subjects come back, in list order. The untapped-back 101 must be absent
        // even though it came in preselected.
        assertEquals(listOf(102, 103), result.getParcelableArrayListExtra<Catalog>("catalog_list")!!.map { it.catalog_id })
        // The picker's result is handed to the pay screen as if it had returned for the request
        // that opened it.
        shadowOf(pay).receiveResult(ask, Activity.RESULT_OK, result)
        idle()
        assertEquals("（已选择2个科目）", text(pay, R.id.tv_select_subject_num))
        // Two subjects on the 3-month plan: 2 × 128 = 256.
        assertEquals("256", text(pay, R.id.tv_total_price))
        assertTrue(row(plans, 1).isSelected && !row(plans, 0).isSelected) // the chosen plan stays marked
        // The subject list under the price now holds the names of 102 and 103, and 101 is gone.
        assertEquals(listOf("证券市场基本法律法规", "证券投资顾问业务"), texts(pay.list(R.id.recyclerView_item)))
    }

    @Test
    fun ordersListDeleteAndBuyAgain() {
        loginAs("13710100005")
        val pay = payScreen(payIntent("101"))
        tap(pay, R.id.alipay_constraintLayout)
        PayProvider.answerPaid = true
        tap(pay, R.id.tv_pay)
        // The success screen is built from the intent that the paid Alipay answer opened; its
        // order button leads to the order list.
        tap(launch(PaySuccessActivity::class, opened(PaySuccessActivity::class)), R.id.tv_look_order)
        val orders = launch(OrderActivity::class, opened(OrderActivity::class))
        val card = row(orders.list(), 0)
        // The card shows the one-month plan of subject 101 and the 68 paid. The texts are passed
        // as the failure message so a mismatch shows what the card really held.
        assertTrue(texts(card).toString(), texts(card).containsAll(listOf("金融市场基础知识（1个月）", "实付  ¥68.00")))
        tap(card.findViewById(R.id.tv_buy_again))
        // Buying again opens the pay screen for the same subject. The card stays in the list, so
        // its delete button is used next.
        assertEquals("101", opened(PayActivity::class)!!.getStringExtra("catalog_id"))
        tap(card.findViewById(R.id.tv_delete_order))
        // The delete button asks first. Cancelling must close the dialog and keep the one order.
        assertTrue(texts(dialog(orders, Any::class).window!!.decorView).contains("确定要删除此订单吗？"))
        tap(dialog(orders, Any::class).findViewById(R.id.tv_cancel))
        assertTrue(dialogs(orders).isEmpty())
        assertEquals(1, data<Any>(orders.list()).size)
        // The second delete is confirmed. The list then falls back to its empty text and no dialog
        // is left.
        tap(card.findViewById(R.id.tv_delete_order))
        tap(dialog(orders, Any::class).findViewById(R.id.tv_confirm))
        assertTrue(idleUntil { texts(orders).contains("暂无订单") })
        assertTrue(dialogs(orders).isEmpty())
        // the server has dropped it too
        assertTrue(idleUntil { texts(launch(OrderActivity::class)).contains("暂无订单") })
    }

    @Test
    fun inviteFriendsFromTheHomeShareRecordAndSaveTheQrCode() {
        // The saved registration time is moved back three days (86400 seconds each) before
        // MainActivity opens. With that, the home shows the invite dialog.
        loginAs("13710100010").also { it.reg_time -= 3 * 86400; UserInfoManager.instance.saveUserInfo(it) }
        val main = launch(MainActivity::class)
        assertTrue(idleUntil { dialogs(main).any { it is InviteNewFragment } })
        tap(dialog(main, InviteNewFragment::class).findViewById(R.id.tv_look))
        val inv = launch(InviteActivity::class, opened(InviteActivity::class))
        // A user with no sign-ups yet shows 0 invited friends.
        assertTrue(idleUntil { text(inv, R.id.tv_invited_num) == "0" })
        assertEquals("邀请好友，得题库会员免费体验", text(inv, R.id.tv_reward_content))
        tap(inv, R.id.tv_rule)
        assertTrue(opened(WebActivity::class)!!.getStringExtra("data")!!.contains("邀请好友注册"))

        // share to WeChat: the link carries the invite code; the server records the share
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Sharing goes ahead because the storage permission was granted just above. Compare the
        // later case where it is denied and nothing is shared.
        tap(inv, R.id.tv_invite)
        tap(dialog(inv, ShareFragment::class).findViewById(R.id.iv_share_wx))
        assertEquals("分享成功", toast())
        assertFalse(dialogs(inv).any { it is ShareFragment })
        // The invite code is read from the last link ShareHelper sent out. Every later check of
        // the server's share records and sign-ups uses this code.
        val code = Regex("invitecode=(\\w+)").find(ShareHelper.outbox.last().url!!)!!.groupValues[1]
        // The server has to hold a record for this code with each of the flags 1, 2 and 4.
        assertTrue(idleUntil { shares().containsAll(listOf(code to 1, code to 2, code to 4)) })

        // eleven friends sign up through the link: the counts, 10 a page, expand and collapse
        (11..21).forEach { friendSignsUp(code, "137101000$it") }
        tap(inv, R.id.iv_refresh)
        assertTrue(idleUntil { text(inv, R.id.tv_invited_num) == "11" })
        val rv = inv.list(R.id.reward_recyclerview)
        // Row 9 fills the first page. The loop below keeps laying the list out until all eleven
        // friends are in it.
        row(rv, 9)
        assertTrue(idleUntil { rv.measure(800, 1600); rv.layout(0, 0, 800, 1600); data<Any>(rv).size == 11 })
        val expand = row(rv, 0).findViewById<TextView>(R.id.tv_expand)
        // The row's expand text switches between its two labels, and the second reward line shows
        // only while the row is expanded.
        tap(expand)
        assertEquals("收起", expand.text.toString())
        assertTrue(row(rv, 0).findViewById<View>(R.id.tv_reward2).isShown)
        tap(expand)
        assertEquals("展开", expand.text.toString())
        assertFalse(row(rv, 0).findViewById<View>(R.id.tv_reward2).isShown)
        // refreshing starts again from the first page
        tap(inv, R.id.iv_refresh)
        idle()
        // After a refresh the list must hold no duplicates, which would appear if the new first
        // page were added to the old rows.
        assertEquals(data<Any>(rv).distinct(), data<Any>(rv))

        // the QR code of the link, saved as a JPEG image
        tap(inv, R.id.tv_invite)
        tap(dialog(inv, ShareFragment::class).findViewById(R.id.iv_share_code))
        idle()
        // The bitmap is held before saving so that, afterwards, the test can check the on-screen
        // code was not recycled.
        val qr = (dialog(inv, ScanCodeFragment::class).findViewById<ImageView>(R.id.iv_code).drawable as BitmapDrawable).bitmap
        tap(dialog(inv, ScanCodeFragment::class).findViewById(R.id.tv_save))
        assertTrue(idleUntil { toast() == "二维码已保存在相册中" })
        assertFalse(qr.isRecycled) // the code on screen stays drawable
        val jpg = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.listFiles()!!.single { it.name.endsWith("_code.jpg") }.readBytes()
        // A saved JPEG must start with the bytes 0xFF 0xD8 and be larger than 100 bytes. The file
        // is looked up by its "_code.jpg" suffix in the app's external Pictures folder.
        assertTrue(jpg.size > 100 && jpg[0] == 0xFF.toByte() && jpg[1] == 0xD8.toByte())
        assertFalse(dialogs(inv).any { it is ScanCodeFragment })

        // the eleven registration rewards: a later page that fails can be asked again
        val rewards = launch(MyRewardActivity::class).list()
        // Each sign-up gives the inviter one reward, so the eleven rewards fill a first page of
        // ten.
        assertTrue(idleUntil { data<Any>(rewards).size == 10 })
        // From here on the client uses an address where its requests fail, as the expected Fail
        // status shows. TestServer.use() at the end points it back at the server.
        ApiConfig.baseUrl = "http://127.0.0.1:1/"
        val more = (rewards.adapter as BaseQuickAdapter<*, *>).loadMoreModule
        // Loading more is started by hand, as if the list had been scrolled to its end.
        more.loadMoreToLoading()
        assertTrue(idleUntil { more.loadMoreStatus == LoadMoreStatus.Fail })
        TestServer.use()
    }

    @Test
    fun rewardUsedOnASubjectGivesItsFreeTrial() {
        // invite/info, called with the new user's token, gives that user's own invite code. The
        // friend then signs up under it.
        val code = page("invite/info", "token" to loginAs("13710100030").token)!!.getString("invite_code")
        friendSignsUp(code, "13710100031")
        loginAs("13710100031")
        // the home tells the friend who invited them; 去使用 opens the rewards
        val main = launch(MainActivity::class)
        assertTrue(idleUntil { dialogs(main).any { it is ExperienceFragment } })
        tap(dialog(main, ExperienceFragment::class).findViewById(R.id.tv_use))
        val rewards = launch(MyRewardActivity::class, opened(MyRewardActivity::class))
        // The friend's first reward is the 3-day free trial for a sign-up.
        assertTrue(texts(row(rewards.list(), 0)).containsAll(listOf("题库会员3天免费体验", "好友注册奖励")))
        tap(row(rewards.list(), 0))
        val select = launch(RewardSubjectSelectActivity::class, opened(RewardSubjectSelectActivity::class))
        row(select.list(), 0) // the home exam's subjects only
        // The choice offered is subjects 101, 102 and 103 in that order, the same three the pay
        // picker lists.
        assertEquals(listOf(101, 102, 103), data<SubjectInfo>(select.list()).map { it.id })
        tap(row(select.list(), 0))
        assertTrue(row(select.list(), 0).isSelected)
        tap(select, R.id.tv_sure)
        // Using the reward opens the chosen subject's home with its catalog_id and closes the
        // picker.
        assertEquals("101", opened(SubjectDetailActivity::class)!!.getStringExtra("catalog_id"))
        assertEquals("使用成功", toast())
        assertTrue(select.isFinishing)
        // reward_success reloads the rewards: this one is used and opens nothing more
        assertTrue(idleUntil { texts(row(rewards.list(), 0)).contains("已使用") })
        tap(row(rewards.list(), 0))
        // A used reward no longer opens the subject picker, even when tapped.
        assertNull(opened(RewardSubjectSelectActivity::class, 300))
        // the free trial: the subject's locked paper now opens
        val list = papers("101")
        tap(row(list.list(), 0))
        assertNotNull(opened(ExamDetailActivity::class))
    }

    @Test
    fun payNeedsLoginAndASubjectAndThePickerKeepsItsRules() {
        // A guest's tap on pay leads to the login screen, and no WeChat payment is started.
        tap(payScreen(payIntent("101")), R.id.tv_pay) // a guest is sent to log in; no order
        assertNotNull(opened(LoginLucencyActivity::class))
        assertNull(opened(WXPayEntryActivity::class, 300))
        loginAs("13710100040")
        val none = payScreen(payIntent("999")) // not on sale: nothing chosen, nothing asked
        assertEquals("（已选择0个科目）", text(none, R.id.tv_select_subject_num))
        tap(none, R.id.tv_pay)
        assertNull(opened(WXPayEntryActivity::class, 300))

        val pay = payScreen(payIntent("101"))
        tap(pay, R.id.tv_more_subject)
        val ask = opened(PaySelectActivity::class)
        val pick = launch(PaySelectActivity::class, ask)
        // Row 0 is the preselected subject, so this tap leaves nothing ticked.
        tap(row(pick.list(R.id.recyclerView_pay_select), 0))
        tap(pick, R.id.tv_next) // nothing ticked: a message, no result
        assertEquals("请先选择要购买的科目", toast())
        assertFalse(pick.isFinishing)
        shadowOf(pay).receiveResult(ask, Activity.RESULT_CANCELED, null) // backing out keeps the choice
        assertEquals("（已选择1个科目）", text(pay, R.id.tv_select_subject_num))
        // Posting pay_success on the bus closes the picker that is still open.
        LiveDataBus.get().with("pay_success", String::class.java).value = "pay_success"
        assertTrue(pick.isFinishing)
        assertFalse(launch(PaySelectActivity::class, ask).isFinishing) // an old pay_success is not replayed
    }

    @Test
    fun ordersRewardsAndSharingHaveTheirGates() {
        // A guest sees the login prompt in place of orders and rewards. A freshly logged-in user
        // with no rewards sees the empty text.
        assertTrue(idleUntil { texts(launch(OrderActivity::class)).contains("请先登录") })
        assertTrue(idleUntil { texts(launch(MyRewardActivity::class)).contains("请先登录") })
        loginAs("13710100050")
        assertTrue(idleUntil { texts(launch(MyRewardActivity::class)).contains("暂无奖励") })

        // 确定 before a subject is chosen does nothing; a reward the server refuses keeps the screen
        val select = launch(RewardSubjectSelectActivity::class, Intent(app, RewardSubjectSelectActivity::class.java).putExtra("award_id", 1))
        // A first tap on confirm with no subject chosen must do nothing. The second tap, after row
        // 0 is chosen, does reach the server.
        tap(select, R.id.tv_sure)
        tap(row(select.list(), 0))
        tap(select, R.id.tv_sure)
        idle(500)
        assertFalse(select.isFinishing)
        assertNull(opened(SubjectDetailActivity::class, 100))

        // sharing without the storage permission: a message, nothing shared
        val inv = launch(InviteActivity::class)
        idle()
        val before = ShareHelper.outbox.size
        tap(inv, R.id.tv_invite)
        tap(dialog(inv, ShareFragment::class).findViewById(R.id.iv_share_qq))
        // The permission answer is delivered by hand as denied, under PermissionHelper's request
        // code.
        inv.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("分享功能需要存储权限，请打开后在进行分享", toast())
        // The number of shares sent must not change.
        assertEquals(before, ShareHelper.outbox.size)

        // the screen rebuilt (a turn of the device) while the share dialog is up: it closes instead of crashing
        val turned = Robolectric.buildActivity(InviteActivity::class.java, Intent(app, InviteActivity::class.java)).setup()
        tap(turned.get(), R.id.tv_invite)
        assertTrue(dialogs(turned.get()).any { it is ShareFragment })
        turned.recreate()
        idle()
        assertFalse(dialogs(turned.get()).any { it is ShareFragment })
    }

    /** A row bound again for another reward or friend shows that one's status, not the last one's. */
    @Test
    fun reusedRewardRowsShowTheirOwnStatus() {
        // A bare RecyclerView is enough here, since the holders are created and bound by hand and
        // never laid out.
        val rv = RecyclerView(app).apply { layoutManager = LinearLayoutManager(app) }
        val rewards = RewardAdapter(mutableListOf(RewardInfo(1, 3, 1, 1), RewardInfo(2, 3, 1, 0)))
        rv.adapter = rewards
        // One holder is bound to row 0 and then to row 1, the way a recycled row is. What it shows
        // afterwards must come from row 1 only.
        val reward = rewards.createViewHolder(rv, 0)
        (0..1).forEach { rewards.bindViewHolder(reward, it) }
        assertEquals("立即使用", reward.getView<TextView>(R.id.tv_btn).text.toString())
        // The same is done for the friends adapter: status 2 first, then status 1. The text
        // checked belongs to the second one bound.
        val friends = RewardPersonAdapter(mutableListOf(RewardPersonInfo(status = 2), RewardPersonInfo(status = 1)))
        rv.adapter = friends
        val friend = friends.createViewHolder(rv, 0)
        (0..1).forEach { friends.bindViewHolder(friend, it) }
        assertEquals("注册成功 奖励已到账", friend.getView<TextView>(R.id.tv_reward2).text.toString())
    }
}
