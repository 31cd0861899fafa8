/*
 * Robolectric tests of the news screens and their neighbours: the headline tabs and lists, news
 * and notice detail with likes, official messages, search with its result tabs and history, the
 * help centre, the web page, and how each behaves when the server cannot be reached. Before and
 * after every test the test server is chosen again and the user logged out, so a base URL aimed at
 * a dead port or a login cannot leak into another test. Helpers walk the whole fragment tree, find
 * a list by its fragment's arguments or by its pager tag, and tap only after the clock has moved a
 * second so the click throttle lets every tap through.
 */
package yc.com.securitiesIndustry

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.net.ApiConfig
import yc.com.securitiesIndustry.ui.activity.AfficheDetailActivity
import yc.com.securitiesIndustry.ui.activity.ExamDetailActivity
import yc.com.securitiesIndustry.ui.activity.InformationDetailActivity
import yc.com.securitiesIndustry.ui.activity.LoginLucencyActivity
import yc.com.securitiesIndustry.ui.activity.MainActivity
import yc.com.securitiesIndustry.ui.activity.OfficialMessageActivity
import yc.com.securitiesIndustry.ui.activity.SearchActivity
import yc.com.securitiesIndustry.ui.activity.ServiceCenterActivity
import yc.com.securitiesIndustry.ui.activity.WebActivity
import yc.com.securitiesIndustry.ui.activity.WebSubjectActivity
import yc.com.securitiesIndustry.ui.fragment.HeadlineFragment
import yc.com.securitiesIndustry.ui.fragment.HeadlineMainFragment
import yc.com.securitiesIndustry.utils.UserInfoManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun server() { TestServer.use(); UserInfoManager.instance.logout() }
    @After fun reset() { TestServer.use(); UserInfoManager.instance.logout() }

    private fun serverDown() { ApiConfig.baseUrl = "http://127.0.0.1:1/" }

    /**
     * reified lets the activity class come from the type argument; the controller is returned
     * rather than the activity so tests can deliver a new intent later.
     */
    private inline fun <reified A : Activity> open(intent: Intent = Intent(app, A::class.java)) =
        Robolectric.buildActivity(A::class.java, intent).setup()

    /** Taps [v] a second after the last tap (the click throttles). */
    private fun tap(v: View) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); v.performClick() }

    /**
     * Anything that is not a RecyclerView with a BaseQuickAdapter gives null, and rows() then
     * gives an empty list, so polling loops keep waiting while a list does not exist yet.
     */
    private fun adapter(rv: View?) = (rv as? RecyclerView)?.adapter as? BaseQuickAdapter<*, *>
    private fun rows(rv: View?) = adapter(rv)?.data.orEmpty()
    /**
     * Throws when the row is not bound yet, so it is used only after rows() has shown the data.
     */
    private fun row(rv: View?, i: Int): View = (rv as RecyclerView).findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Depth first: each fragment is followed by all the fragments nested under it, so fragments
     * inside pagers are found too.
     */
    private fun frags(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + frags(it.childFragmentManager.fragments) }
    /**
     * A fragment counts only once it has a view, since the tests read its views.
     */
    private inline fun <reified F : Fragment> FragmentActivity.frag(ok: (F) -> Boolean = { true }) =
        frags(supportFragmentManager.fragments).filterIsInstance<F>().firstOrNull { ok(it) && it.view != null }

    private fun started(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * Empty when nothing has been loaded into the WebView yet.
     */
    private fun html(a: Activity, id: Int) = shadowOf(a.findViewById<WebView>(id)).lastLoadDataWithBaseURL?.data ?: ""
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Picks the headline page whose "id" argument is the category and returns its list.
     */
    private fun headlineList(a: FragmentActivity, category: Int) =
        a.frag<HeadlineFragment> { it.arguments?.getInt("id") == category }?.view?.findViewById<View>(R.id.recyclerView_common)

    @Test
    fun headlinesShowCategoryTabsAndTheNewsOfOne() {
        val main = open<MainActivity>().get()
        // The study container opens the headlines tab, which then loads its categories.
        tap(main.findViewById(R.id.ll_study_container))
        val tabs = { main.frag<HeadlineMainFragment>()?.view?.findViewById<TabLayout>(R.id.tabLayout) }
        // One tab per category sent by the server.
        assertTrue(idleUntil { tabs()?.tabCount == 3 })
        assertEquals(listOf("考试动态", "备考指南", "行业资讯"), (0 until 3).map { tabs()!!.getTabAt(it)!!.text.toString() })
        // category 1, newest first; fewer than a page: loading more ends
        assertTrue(idleUntil { rows(headlineList(main, 1)).size == 2 })
        val list = headlineList(main, 1)
        assertTrue(texts(list).containsAll(listOf("基金从业考试科目说明", "2027年证券从业资格考试报名时间公布")))
        // Two items are fewer than a page, so loading more ends instead of asking again.
        assertEquals(LoadMoreStatus.End, adapter(list)!!.loadMoreModule.loadMoreStatus)
        row(list, 0).performClick()
        val detail = started(main)
        assertEquals(InformationDetailActivity::class.java.name, detail.component!!.className)
        // Newest first, so row 0 is the news with id 3.
        assertEquals(3, detail.getIntExtra("id", 0))
    }

    @Test
    fun newsDetailLikesWithLoginAndShowsTheNextNews() {
        // The controller is kept so a new intent can be delivered to this same activity later.
        val c = open<InformationDetailActivity>(Intent(app, InformationDetailActivity::class.java).putExtra("id", 3))
        val a = c.get()
        assertTrue(idleUntil { text(a, R.id.tv_affiche_title) == "基金从业考试科目说明" })
        assertEquals("考试动态", text(a, R.id.tv_pub_from))
        assertTrue(text(a, R.id.tv_pub_date).isNotBlank())
        assertTrue(text(a, R.id.tv_read_num), text(a, R.id.tv_read_num).matches(Regex("阅读 \\d+")))
        assertTrue(html(a, R.id.affiche_webview).contains("基金从业资格考试共三个科目"))
        // The like count as loaded, used to check that a like and an unlike each move it by one.
        val zan = text(a, R.id.tv_praise_num).toInt()
        // a like needs login: the login screen opens
        tap(a.findViewById(R.id.tv_praise_num))
        // As a guest, the like tap only opens the login screen.
        assertEquals(LoginLucencyActivity::class.java.name, started(a).component!!.className)
        // logging in reloads the news (one more read)
        val reads = text(a, R.id.tv_read_num).removePrefix("阅读 ").toInt()
        loginAs("13800000801")
        // Posting to "code_login_success" is what the screen listens for; it then reloads the
        // news, and the reload counts a read, so 10 reads would become 11.
        LiveDataBus.get().with("code_login_success", String::class.java).value = "code_login_success"
        assertTrue(idleUntil { text(a, R.id.tv_read_num) == "阅读 ${reads + 1}" })
        // Liking raises the count by one and marks the view selected; the next tap takes both
        // back.
        tap(a.findViewById(R.id.tv_praise_num))
        assertTrue(idleUntil { text(a, R.id.tv_praise_num) == "${zan + 1}" && a.findViewById<View>(R.id.tv_praise_num).isSelected })
        tap(a.findViewById(R.id.tv_praise_num))
        assertTrue(idleUntil { text(a, R.id.tv_praise_num) == "$zan" && !a.findViewById<View>(R.id.tv_praise_num).isSelected })
        // the next news of the category arrives through onNewIntent (singleTop)
        tap(a.findViewById(R.id.tv_last_page))
        // The next news of the category is the one with id 1.
        val next = started(a)
        assertEquals(1, next.getIntExtra("id", 0))
        c.newIntent(next)
        assertTrue(idleUntil { text(a, R.id.tv_affiche_title) == "2027年证券从业资格考试报名时间公布" })
        assertTrue(html(a, R.id.affiche_webview).contains("报名将于3月开始"))
    }

    @Test
    fun officialMessagesListOpensTheMessage() {
        val a = open<OfficialMessageActivity>().get()
        val list = a.findViewById<View>(R.id.recyclerView_message)
        // Three messages come from the server.
        assertTrue(idleUntil { rows(list).size == 3 })
        // Only the known titles are kept, to check that they come in the server's order.
        val titles = texts(list).filter { it in listOf("题库更新公告", "系统维护通知", "新用户体验活动") }
        assertEquals(listOf("题库更新公告", "系统维护通知", "新用户体验活动"), titles)
        // Only the first message carries the pinned label.
        assertTrue(texts(row(list, 0)).contains("置顶"))
        assertFalse(texts(row(list, 1)).contains("置顶"))
        row(list, 0).performClick()
        val intent = started(a)
        assertEquals(AfficheDetailActivity::class.java.name, intent.component!!.className)
        AfficheDetailActivity.start(null, 1) // a detached caller starts nothing
        val d = open<AfficheDetailActivity>(intent).get()
        assertTrue(idleUntil { text(d, R.id.tv_affiche_title) == "题库更新公告" })
        // The browse count and the time are checked by pattern: a year of four digits, then month,
        // day and time in two digits each.
        assertTrue(text(d, R.id.tv_browse_num).matches(Regex("浏览人数：\\d+")))
        assertTrue(text(d, R.id.tv_affiche_time).matches(Regex("\\d{4}年\\d{2}月\\d{2}日\\d{2}:\\d{2}:\\d{2}")))
        assertTrue(html(d, R.id.affiche_webview).contains("题库已更新至最新考纲"))
    }

    private fun search(a: SearchActivity, keyword: String) {
        a.findViewById<EditText>(R.id.et_search_keyword).setText(keyword)
        // tap() waits a second first, so searches in quick succession are not throttled away.
        tap(a.findViewById(R.id.tv_search))
        idle(100)
    }

    /** The rows of result tab [tab] (selected first). */
    private fun resultList(a: SearchActivity, tab: Int): View? {
        // Null until a search has shown the result pager.
        val pager = a.findViewById<ViewPager>(R.id.viewpager) ?: return null
        // Switching to the page makes its fragment exist; idling lets it be created and load.
        if (pager.currentItem != tab) { pager.currentItem = tab; idle(100) }
        // FragmentPagerAdapter tags its pages "android:switcher:" followed by the pager id and the
        // position, which finds the page for a tab.
        val page = frags(a.supportFragmentManager.fragments).firstOrNull { it.tag == "android:switcher:${pager.id}:$tab" }
        return page?.view?.findViewById(R.id.recyclerView_common)
    }

    @Test
    fun searchShowsResultTabsWhoseRowsOpenTheirPages() {
        val a = open<SearchActivity>().get()
        // Five hot words load before any search.
        assertTrue(idleUntil { rows(a.findViewById(R.id.recyclerView_hot)).size == 5 })
        search(a, "证券")
        val tabs = { a.findViewById<TabLayout>(R.id.tabLayout) }
        assertTrue(idleUntil { tabs()?.tabCount == 3 })
        // Three result tabs in a fixed order.
        assertEquals(listOf("题库", "试卷", "资讯"), (0 until 3).map { tabs().getTabAt(it)!!.text.toString() })
        // question bank: keyword highlighted, login checked, then the answer page
        assertTrue(idleUntil { rows(resultList(a, 0)).size == 3 })
        val title = row(resultList(a, 0), 0).findViewById<TextView>(R.id.tv_bank_title).text as Spanned
        // Exactly one span colours the keyword where it occurs in the title.
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        assertEquals("证券", title.subSequence(title.getSpanStart(span), title.getSpanEnd(span)).toString())
        row(resultList(a, 0), 0).performClick()
        // Question results check the login first, so a guest gets the login screen.
        assertEquals(LoginLucencyActivity::class.java.name, started(a).component!!.className)
        // papers: login checked too, then the exam detail
        assertTrue(idleUntil { rows(resultList(a, 1)).size == 1 })
        assertTrue(texts(resultList(a, 1)).contains("证券市场基本法律法规模拟试卷（一）"))
        row(resultList(a, 1), 0).performClick()
        assertEquals(LoginLucencyActivity::class.java.name, started(a).component!!.className)
        loginAs("13800000802")
        row(resultList(a, 1), 0).performClick()
        // Logged in, a paper opens its exam detail and a question opens its answer page.
        assertEquals(ExamDetailActivity::class.java.name, started(a).component!!.className)
        row(resultList(a, 0), 0).performClick()
        assertEquals(WebSubjectActivity::class.java.name, started(a).component!!.className)
        // news -> the news detail
        assertTrue(idleUntil { rows(resultList(a, 2)).size == 3 })
        row(resultList(a, 2), 0).performClick()
        val news = started(a)
        assertEquals(InformationDetailActivity::class.java.name, news.component!!.className)
        // The first news result is the news with id 5.
        assertEquals(5, news.getIntExtra("id", 0))
    }

    @Test
    fun searchNeedsAKeywordTrimsItAndKeepsAHistoryNewestFirst() {
        val a = open<SearchActivity>().get()
        val field = a.findViewById<EditText>(R.id.et_search_keyword)
        // Enter on an empty field only toasts, and the first fragment stays the one entry on the
        // back stack.
        field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        assertEquals("请输入要搜索的词", ShadowToast.getTextOfLatestToast())
        assertEquals(1, a.supportFragmentManager.backStackEntryCount)
        // The keyword is trimmed, so this and the later search store the same word: after the
        // three searches the history holds it once, at the front, then the other word.
        search(a, "  基金 ")
        search(a, "股票")
        search(a, "基金")
        val prefs = a.getSharedPreferences("app_preference", 0)
        // The history is saved as a JSON array in the app_preference file under history_list.
        assertEquals("[\"基金\",\"股票\"]", prefs.getString("history_list", ""))
        // clearing the text goes back to the history, which shows the words newest first
        tap(a.findViewById(R.id.iv_delete_search))
        // Clearing the text brings back the history view, which needs a moment to bind.
        idle(100)
        val history = a.findViewById<View>(R.id.recyclerView_history)
        assertTrue(idleUntil { rows(history) == listOf("基金", "股票") })
        // a hot word searches it
        assertTrue(idleUntil { rows(a.findViewById(R.id.recyclerView_hot)).size == 5 })
        // A hot word is put in the field and searched, and goes to the front of the history.
        row(a.findViewById(R.id.recyclerView_hot), 0).performClick()
        assertTrue(idleUntil { a.findViewById<TabLayout>(R.id.tabLayout)?.isShown == true })
        assertEquals("证券市场", field.text.toString())
        assertTrue(prefs.getString("history_list", "")!!.startsWith("[\"证券市场\""))
    }

    @Test
    fun helpCentreListOpensAnAnswerAndQqRowToastsWithoutQq() {
        val a = open<ServiceCenterActivity>().get()
        assertEquals("帮助中心", text(a, R.id.tv_title))
        val list = { a.findViewById<View>(R.id.question_recyclerview) }
        assertTrue(idleUntil { rows(list()).size == 3 })
        assertTrue(texts(list()).contains("做题记录在哪里查看？"))
        // A question opens its answer inside the same screen, not a new activity.
        row(list(), 1).performClick()
        assertTrue(idleUntil { a.findViewById<TextView>(R.id.tv_question_title)?.text?.toString() == "做题记录在哪里查看？" })
        assertTrue(html(a, R.id.textWebView).contains("科目首页点击做题记录"))
        // Nothing here can handle the group link, so the tap only shows the toast.
        tap(a.findViewById(R.id.tv_qq_group))
        assertEquals("未安装手Q或安装的版本不支持", ShadowToast.getTextOfLatestToast())
        // back returns to the question list
        tap(a.findViewById(R.id.rl_back))
        // Back goes from the answer to the list and keeps the screen open.
        assertTrue(idleUntil { rows(list()).size == 3 })
        assertFalse(a.isFinishing)
    }

    @Test
    fun webPageShowsTitleAndUrlOrHtml() {
        // A bare activity is enough as the caller; its shadow records the intent that start sends.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebActivity.start(caller, "活动规则", null, "<p>邀请好友得会员</p>", true)
        val html = open<WebActivity>(started(caller)).get()
        assertEquals("活动规则", text(html, R.id.tv_title))
        // The HTML passed in is wrapped in a page that adds a viewport setting.
        assertTrue(html(html, R.id.twbWeb).let { it.contains("<p>邀请好友得会员</p>") && it.contains("viewport") })
        val url = ApiConfig.baseUrl + "zqyonghu.html"
        // With a URL instead of HTML, the page loads that address.
        WebActivity.launcher.start(caller, "用户协议", url)
        val page = open<WebActivity>(started(caller)).get()
        assertEquals("用户协议", text(page, R.id.tv_title))
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.twbWeb)).lastLoadedUrl)
    }

    @Test
    fun headlineCategoriesComeFromTheCacheWhenTheServerFails() {
        val first = open<MainActivity>().get()
        // The first home loads the categories while the server is up, which lets them be cached.
        assertTrue(idleUntil { first.frag<HeadlineMainFragment>()?.view?.findViewById<TabLayout>(R.id.tabLayout)?.tabCount == 3 })
        serverDown()
        val main = open<MainActivity>().get()
        val tabs = { main.frag<HeadlineMainFragment>()?.view?.findViewById<TabLayout>(R.id.tabLayout) }
        // With the server down, the second home still gets its three tabs from that cache.
        assertTrue(idleUntil { tabs()?.tabCount == 3 })
        assertEquals("考试动态", tabs()!!.getTabAt(0)!!.text.toString())
        // the category's news can't be fetched: the network error view
        assertTrue(idleUntil { texts(headlineList(main, 1)).contains("网络不给力，点击重试") })
    }

    @Test
    fun networkErrorsShowTheErrorViewAndRefusedLikesToast() {
        serverDown()
        // With the server down the notice screen shows the error view and hides its content.
        val affiche = open<AfficheDetailActivity>(Intent(app, AfficheDetailActivity::class.java).putExtra("id", 2)).get()
        assertTrue(idleUntil { affiche.findViewById<View>(R.id.network_err_view).isShown })
        assertFalse(affiche.findViewById<View>(R.id.content_constraintLayout).isShown)
        val news = open<InformationDetailActivity>(Intent(app, InformationDetailActivity::class.java).putExtra("id", 2)).get()
        assertTrue(idleUntil { news.findViewById<View>(R.id.network_err_view).isShown })
        val messages = open<OfficialMessageActivity>().get()
        val list = messages.findViewById<View>(R.id.recyclerView_message)
        // The message list shows the adapter's error view in place of rows.
        assertTrue(idleUntil { texts(list).contains("网络不给力，点击重试") })
        // the server is back: a tap on the error view reloads
        TestServer.use()
        // The error view is the first child of the adapter's empty layout; a tap on it loads
        // again, now from the working server.
        tap(adapter(list)!!.emptyLayout!!.getChildAt(0))
        assertTrue(idleUntil { rows(list).size == 3 })
        // a like the server refuses (the token it doesn't know) shows its message
        val d = open<InformationDetailActivity>(Intent(app, InformationDetailActivity::class.java).putExtra("id", 2)).get()
        assertTrue(idleUntil { text(d, R.id.tv_affiche_title).isNotEmpty() })
        // The saved token is one the server does not know, so it refuses the like and the app
        // shows the server's message as a toast.
        UserInfoManager.instance.saveUserInfo(loginAs("13800000803").copy(token = "unknown"))
        tap(d.findViewById(R.id.tv_praise_num))
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "请先登录" })
    }
}
