/*
 * Robolectric UI tests of the start and home screens: the splash consent, choosing an exam, the
 * main tabs, the home content, the exam calendar, the region picker, reading the index from cache
 * when requests fail, and the upgrade and reward dialogs. Before each test the test server is
 * chosen and both the about info and the user are cleared, so that close_news or a login from an
 * earlier test cannot change the tabs or the dialogs. row() and page() measure and lay out a list
 * or pager in a loop until the wanted child exists, because the tests need real item views to
 * click and read. Tests that change the shared Store seed do it under synchronized(Store) and undo
 * it in finally.
 */
package yc.com.securitiesIndustry

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Store
import yc.com.securitiesIndustry.model.bean.AboutInfo
import yc.com.securitiesIndustry.net.ApiConfig
import yc.com.securitiesIndustry.ui.activity.CityLocationActivity
import yc.com.securitiesIndustry.ui.activity.ExamCalendarActivity
import yc.com.securitiesIndustry.ui.activity.InformationDetailActivity
import yc.com.securitiesIndustry.ui.activity.MainActivity
import yc.com.securitiesIndustry.ui.activity.SelectSubjectActivity
import yc.com.securitiesIndustry.ui.activity.SplashActivity
import yc.com.securitiesIndustry.ui.activity.SubjectDetailActivity
import yc.com.securitiesIndustry.ui.dialog.UpgradeAppFragment
import yc.com.securitiesIndustry.ui.fragment.ExperienceFragment
import yc.com.securitiesIndustry.ui.fragment.InviteNewFragment
import yc.com.securitiesIndustry.ui.fragment.PrivacyPolicyFragment
import yc.com.securitiesIndustry.utils.AboutInfoManager
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.utils.UserInfoManager
import java.time.Duration
import java.time.LocalDate
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before fun server() {
        // Saving null clears the stored about info, so a close_news value from an earlier test
        // cannot hide the headlines tab.
        TestServer.use(); AboutInfoManager.getInstance().saveAboutInfo(null); UserInfoManager.instance.clearUserInfo()
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * first requests are on their way when this returns.
     */
    private fun <T : Activity> launch(c: Class<T>, i: Intent? = null): T = Robolectric.buildActivity(c, i).setup().get()
    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next start, or
     * null once none is left.
     */
    private fun next(a: Activity): Intent? = shadowOf(a).nextStartedActivity
    private fun prefs() = Preference.prefs()
    /**
     * idleFor moves the main looper's clock forward by ms and runs whatever falls due, which is
     * how the splash delay is timed.
     */
    private fun later(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    /**
     * A getter reads the seed each time, so the edits a test makes are what the server sends.
     */
    private val index get() = Store.seed("index")
    private val categories get() = index.getJSONArray("categories")

    /** Lays [rv] out until row [pos] exists, then returns that row. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // While the holder is missing, the run block measures and lays the list out at 800 by 1600
        // and returns false, so idleUntil keeps turning the looper until the adapter has bound
        // that row.
        idleUntil { rv.findViewHolderForAdapterPosition(pos) != null || run { rv.measure(800, 1600); rv.layout(0, 0, 800, 1600); false } }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Lays the pager [vp] out until its first page exists, then returns that page. */
    private fun page(vp: ViewGroup): View {
        // Like row() but for a pager at 800 by 800; the assert fails the test if no page appears.
        assertTrue(idleUntil { vp.childCount > 0 || run { vp.measure(800, 800); vp.layout(0, 0, 800, 800); false } })
        return vp.getChildAt(0)
    }

    /**
     * The home's title view shows the name of the chosen exam, so it stays empty until the index
     * has loaded.
     */
    private fun homeTitle(main: MainActivity) = main.v<TextView>(R.id.tv_app_name).text.toString()

    /** Opens MainActivity and waits for the home screen to show an exam from the server. */
    private fun openHome(): MainActivity = launch(MainActivity::class.java).also { m ->
        assertTrue(idleUntil { homeTitle(m).isNotEmpty() })
        later(300) // the upgrade dialog fills in its texts
    }

    @Test
    fun splashAsksConsentOnceThenGoesOnAfter500ms() {
        // On a first run consent is not stored, so exactly one dialog is showing, the privacy
        // policy.
        val splash = launch(SplashActivity::class.java)
        val dialog = dialogs(splash).single() as PrivacyPolicyFragment
        // The about info is loaded along with the policy, and its website field matches the local
        // server.
        assertTrue(idleUntil { AboutInfoManager.getInstance().aboutInfo?.website == "127.0.0.1" }) // loadPolicy saved the about info
        dialog.dialog!!.findViewById<View>(R.id.tv_agree).performClick()
        // The agree click posts its work, so the looper is run before the stored flag and the next
        // screen are checked.
        idle()
        assertTrue(prefs().getBoolean("is_agree_privacy", false))
        // With no exam chosen yet, agreeing leads to the exam choice.
        assertEquals(SelectSubjectActivity::class.java.name, next(splash)?.component?.className)
        assertTrue(dialogs(splash).isEmpty())

        // later runs: no dialog, the next screen after 500 ms (the home once an exam was chosen)
        prefs().edit().putBoolean("select_subject", true).commit()
        // select_subject is now true and consent is stored, so the splash shows no dialog and,
        // after its delay, goes to the home.
        val again = launch(SplashActivity::class.java)
        assertTrue(dialogs(again).isEmpty())
        // Nothing has started at 300 ms but MainActivity has at 600 ms, so the delay lies between
        // the two, as a 500 ms delay does.
        later(300); assertNull(next(again))
        later(300); assertEquals(MainActivity::class.java.name, next(again)?.component?.className)
    }

    @Test
    fun choosingAnExamStoresItAndOpensTheHome() {
        val choose = launch(SelectSubjectActivity::class.java)
        val list = choose.v<RecyclerView>(R.id.subject_recyclerview)
        // Two rows, one per named category in the seed.
        assertTrue(idleUntil { list.adapter!!.itemCount == 2 })
        assertTrue(texts(row(list, 1)).contains("基金从业资格"))
        // The back button stays hidden unless the screen was opened from the home with
        // isFromIndex.
        assertEquals(View.GONE, choose.v<View>(R.id.rl_back).visibility)
        // A tap stores both that an exam was chosen and its position, opens the home and finishes
        // this screen.
        row(list, 1).performClick()
        assertTrue(prefs().getBoolean("select_subject", false))
        assertEquals(1, prefs().getInt("select_subject_pos", -1))
        assertEquals(MainActivity::class.java.name, next(choose)?.component?.className)
        assertTrue(choose.isFinishing)
        // A newly opened home reads position 1 and so shows the second exam.
        assertEquals("基金从业资格", homeTitle(openHome()))
    }

    @Test
    fun mainTabsKeepTheHighlightInStepAndBackTwiceExits() {
        val main = openHome()
        val pager = main.v<ViewPager>(R.id.viewPager)
        // Four pages, and the index tab starts out highlighted.
        assertEquals(4, pager.adapter!!.count)
        assertTrue(main.v<View>(R.id.iv_index_icon).isSelected)
        // A tap on the mine container moves the pager to its last page, 3, and moves the highlight
        // from index to mine.
        main.v<View>(R.id.ll_mine_container).performClick(); idle()
        assertEquals(3, pager.currentItem)
        assertTrue(main.v<View>(R.id.tv_mine_title).isSelected && !main.v<View>(R.id.tv_index_title).isSelected)
        // Setting currentItem directly stands for a swipe; the bar follows the pager, so the
        // headline icon is now the selected one.
        pager.currentItem = 1; idle() // a swipe
        assertTrue(main.v<View>(R.id.iv_headline_icon).isSelected && !main.v<View>(R.id.iv_mine_icon).isSelected)

        // The first back press only shows the toast; a second press soon after finishes the
        // activity.
        main.onBackPressed()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun closedNewsLeaveOutTheHeadlinesTab() {
        // With close_news set to 1 the headlines page and its tab are left out, so later pages
        // move down by one: integral becomes page 1 and mine page 2.
        AboutInfoManager.getInstance().saveAboutInfo(AboutInfo().apply { close_news = 1 })
        try {
            val main = openHome()
            val pager = main.v<ViewPager>(R.id.viewPager)
            assertEquals(3, pager.adapter!!.count)
            assertEquals(View.GONE, main.v<View>(R.id.ll_study_container).visibility)
            assertFalse(main.v<View>(R.id.rl_news_container).isShown)
            main.v<View>(R.id.ll_integral_container).performClick(); idle()
            assertEquals(1, pager.currentItem)
            assertTrue(main.v<View>(R.id.iv_collect_icon).isSelected)
            main.v<View>(R.id.ll_mine_container).performClick(); idle()
            assertEquals(2, pager.currentItem)
            assertTrue(main.v<View>(R.id.iv_mine_icon).isSelected && !main.v<View>(R.id.iv_collect_icon).isSelected)
        } finally {
            AboutInfoManager.getInstance().saveAboutInfo(null)
        }
    }

    @Test
    fun homeShowsTheExamFromTheServerAndOpensSubjectsNewsAndUpgrade() {
        val main = openHome()
        assertEquals("证券从业资格", homeTitle(main))
        // The expected number of days is counted from today to the exam date in the seed, so the
        // text stays right whenever the test runs; note the space before the last word in the
        // format.
        val days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2027, 4, 17))
        assertEquals("距离考试还有${days} 天！", main.v<TextView>(R.id.tv_calendar).text.toString())

        // The refresh spinner has stopped once the index has loaded.
        assertFalse(main.v<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)
        // The first page of the subject pager is a list of the first exam's three subjects, 101 to
        // 103.
        val subjects = page(main.v(R.id.subject_viewpager)) as RecyclerView
        assertEquals(3, subjects.adapter!!.itemCount)
        // Row 1 is subject 102; its id goes into the intent as a string, along with its title.
        row(subjects, 1).performClick()
        val subject = next(main)!!
        assertEquals(SubjectDetailActivity::class.java.name, subject.component?.className)
        assertEquals("102", subject.getStringExtra("catalog_id"))
        assertEquals("证券市场基本法律法规", subject.getStringExtra("catalog_title"))

        val news = main.v<RecyclerView>(R.id.recyclerview_news)
        // Row 1 of the news list is the news with id 2, which is passed as an int extra.
        assertTrue(texts(row(news, 1)).contains("金融市场基础知识高频考点汇总"))
        row(news, 1).performClick()
        val info = next(main)!!
        assertEquals(InformationDetailActivity::class.java.name, info.component?.className)
        assertEquals(2, info.getIntExtra("id", 0))

        // The first banner page is the pass-mark one; it opens a web page with its own title and
        // the HTML passed in the data extra.
        page(main.v(R.id.banner)).performClick() // the scoreline banner
        val web = next(main)!!
        assertEquals("历年合格标准", web.getStringExtra("web_title"))
        assertTrue(web.getStringExtra("data")!!.contains("60分合格"))

        // the stand-in offers version_code 2, newer than the installed 1
        assertTrue(idleUntil { dialogs(main).any { it is UpgradeAppFragment } }); later(300)
        // Exactly one upgrade dialog may be showing.
        val upgrade = dialogs(main).filterIsInstance<UpgradeAppFragment>().single()
        assertTrue(texts(upgrade.dialog!!.window!!.decorView).contains("最新版本：1.1.0"))
        // The version code the server offered is kept in MMKV under MAX_VERSION_CODE.
        assertEquals(2, MMKV.defaultMMKV()!!.getInt("MAX_VERSION_CODE", 0))
    }

    @Test
    fun examCalendarShowsTheCountdownAndOpensTheRegionPicker() {
        val main = openHome()
        // The calendar card opens the calendar screen; its intent is launched in turn so the
        // screen gets the same extras.
        main.v<View>(R.id.calendar_constraintLayout).performClick()
        val intent = next(main)!!
        assertEquals(ExamCalendarActivity::class.java.name, intent.component?.className)
        val cal = launch(ExamCalendarActivity::class.java, intent)
        val days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.of(2027, 4, 17))
        assertEquals("证券从业资格考试", cal.v<TextView>(R.id.tv_build_title).text.toString())
        assertEquals("距离2027年考试还有", cal.v<TextView>(R.id.tv_count_down).text.toString())
        // The count is spread over three digit views and joined back together; %03d pads the day
        // count, so 45 days shows as 0, 4 and 5.
        val digits = listOf(R.id.tv_first_num, R.id.tv_second_num, R.id.tv_three_num).joinToString("") { cal.v<TextView>(it).text }
        assertEquals("%03d".format(days), digits)
        // The shadow WebView records the HTML last passed to loadDataWithBaseURL.
        assertTrue(shadowOf(cal.v<android.webkit.WebView>(R.id.calendar_webView)).lastLoadDataWithBaseURL.data.contains("全国统一考试"))
        cal.v<View>(R.id.tv_location).performClick()
        assertEquals(CityLocationActivity::class.java.name, next(cal)?.component?.className)
    }

    @Test
    fun regionPickerSearchesAndSelectsOneProvince() {
        val pick = launch(CityLocationActivity::class.java)
        val hot = pick.v<RecyclerView>(R.id.hot_location_recyclerView)
        // Eight hot regions are listed before any search.
        assertEquals(8, hot.adapter!!.itemCount)
        val search = pick.v<View>(R.id.tv_search)
        // A search with an empty field only shows a toast.
        search.performClick()
        assertEquals("请输入要搜索的地区", ShadowToast.getTextOfLatestToast())

        val input = pick.v<TextView>(R.id.et_search_content)
        val results = pick.v<RecyclerView>(R.id.search_result_recyclerView)
        // The search result list replaces the hot list while results are shown.
        input.text = "山东"; later(1000); search.performClick()
        assertTrue(results.isShown && !hot.isShown)
        assertEquals(listOf("山东"), texts(row(results, 0)))
        input.text = "西藏"; later(1000); search.performClick()
        // A search with no match shows the adapter's empty view as row 0 rather than leaving the
        // previous result.
        assertTrue(texts(row(results, 0)).contains("暂无任何内容")) // the empty view, no stale result

        pick.v<View>(R.id.iv_search_cancel).performClick()
        assertTrue(hot.isShown)
        // Picking 2 and then 5 leaves only 5 selected, so the hot list allows one choice at a
        // time.
        row(hot, 2).performClick(); row(hot, 5).performClick(); idle()
        // Every one of the eight rows is laid out and checked, and the selected positions
        // collected.
        val selected = (0 until 8).filter { row(hot, it).findViewById<View>(R.id.tv_location_name).isSelected }
        assertEquals(listOf(5), selected)
    }

    @Test
    fun indexIsReadBackFromTheCacheWhenTheRequestFails() {
        // no cache yet: a failing request leaves the list empty
        ApiConfig.baseUrl = "http://127.0.0.1:1/"
        // Port 1 on the local host does not answer, and nothing is cached yet, so the list is
        // still empty after 500 ms.
        val empty = launch(SelectSubjectActivity::class.java)
        idle(500)
        assertEquals(0, empty.v<RecyclerView>(R.id.subject_recyclerview).adapter!!.itemCount)

        TestServer.use()
        openHome() // a good answer is cached under "index_info"
        idle(500)
        // The server is gone again, but now the cached index is there to read back.
        ApiConfig.baseUrl = "http://127.0.0.1:1/"
        try {
            val choose = launch(SelectSubjectActivity::class.java)
            val list = choose.v<RecyclerView>(R.id.subject_recyclerview)
            assertTrue(idleUntil { list.adapter!!.itemCount == 2 })
            // The home also falls back to the cache and shows the first exam.
            val main = launch(MainActivity::class.java)
            assertTrue(idleUntil { homeTitle(main) == "证券从业资格" })
        } finally {
            TestServer.use()
        }
    }

    @Test
    fun storedPositionIsTheExamTheHomeShows() {
        // a category without a name is left out of the choice; the home must count the same way
        synchronized(Store) { categories.add(0, JSONObject().fluentPut("id", 9).fluentPut("calendar_list", JSONArray())
            .fluentPut("news_list", JSONArray()).fluentPut("scoreline_list", JSONArray())) }
        // The added category has no catalogname, so the choice list still has two rows and stored
        // position 1 must mean the second named exam.
        try {
            // The home skips the nameless category too, so it still shows the first named exam.
            val main = openHome()
            assertEquals("证券从业资格", homeTitle(main))
            // Opened from the home, the choice screen gets isFromIndex true and shows its back
            // button.
            main.v<View>(R.id.iv_select_subject).performClick()
            val intent = next(main)!!
            assertTrue(intent.getBooleanExtra("isFromIndex", false))
            val choose = launch(SelectSubjectActivity::class.java, intent)
            assertEquals(View.VISIBLE, choose.v<View>(R.id.rl_back).visibility)
            val list = choose.v<RecyclerView>(R.id.subject_recyclerview)
            assertTrue(idleUntil { list.adapter!!.itemCount == 2 })
            row(list, 1).performClick()
            assertEquals(1, prefs().getInt("select_subject_pos", -1))
            // Running the looper lets the open home receive the new choice.
            idle()
            assertEquals("基金从业资格", homeTitle(main)) // the open home followed "select_subject_item"
            assertEquals("基金从业资格", homeTitle(openHome()))
        } finally {
            // Removes the nameless category added at index 0, restoring the seed.
            synchronized(Store) { categories.removeAt(0) }
        }
    }

    @Test
    fun upgradeAndRewardDialogsFollowTheirRules() {
        // The version object is edited in place, so the server offers version_code 1, the same as
        // the installed build, until the finally block sets it back to 2.
        val version = index.getJSONObject("version")
        synchronized(Store) { version["version_code"] = 1 }
        try {
            val main = openHome(); idle(500)
            assertFalse(dialogs(main).any { it is UpgradeAppFragment }) // not newer: no dialog
            // MAX_VERSION_CODE follows what the server sent, even when no dialog is shown.
            assertEquals(1, MMKV.defaultMMKV()!!.getInt("MAX_VERSION_CODE", 0))
            // A guest gets neither the invite nor the experience dialog.
            assertFalse(dialogs(main).any { it is InviteNewFragment || it is ExperienceFragment }) // guest

            // a user registered before today gets the invite dialog, once a day
            loginAs("13800006001").also { it.reg_time -= 3 * 86400; UserInfoManager.instance.saveUserInfo(it) }
            // reg_time is moved back 3 * 86400, three days in seconds, which makes this an older
            // user; the invite dialog appears on the first home of the day.
            assertTrue(idleUntil { dialogs(openHome()).any { it is InviteNewFragment } })
            // A second home on the same day shows no invite dialog.
            assertFalse(dialogs(openHome().also { idle(500) }).any { it is InviteNewFragment })

            // a user invited by another and registered today sees who invited them, once
            val inviter = loginAs("13800006002")
            // The second login makes the invited user the current one.
            val invited = loginAs("13800006003")
            // The server records who invited whom, so the invited user's info names the inviter.
            synchronized(Store) { Store.invitedBy[invited.id] = inviter.id }
            val shown = openHome().let { m -> idleUntil { dialogs(m).any { it is ExperienceFragment } }; dialogs(m) }
            // The experience dialog's texts must contain the inviter's number.
            assertTrue(shown.filterIsInstance<ExperienceFragment>().single().dialog!!.window!!.decorView.let(::texts).any { "13800006002" in it })
            // The experience dialog is shown only once.
            assertFalse(dialogs(openHome().also { idle(500) }).any { it is ExperienceFragment })
        } finally {
            // Puts the seed's version_code back to 2, the value the other tests expect.
            synchronized(Store) { version["version_code"] = 2 }
        }
    }
}
