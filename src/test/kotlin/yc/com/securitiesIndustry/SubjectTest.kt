/*
 * Drives the subject home and the screens it opens against the local server, with each user's past
 * answers added to the server's seed before that user logs in. Screens are built through
 * controller() when a test later moves them through pause, stop or destroy, and through screen()
 * when they need the extras subject 101 of exam 1 is opened with. opened() and web claim screen
 * openings from Robolectric's queue in order. The answer page's parameters are taken from the
 * JavaScript the activity runs once the page is reported loaded, and page() then sends them to the
 * server to show that the page would get the right questions. LiveDataBus events (pay_success,
 * h5_back) stand in for the answer page and the payment returning.
 */
package yc.com.securitiesIndustry

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.*
import android.webkit.WebView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import server.Store
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.*
import yc.com.securitiesIndustry.net.ApiConfig
import yc.com.securitiesIndustry.ui.activity.*
import java.net.*
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import kotlin.reflect.KClass

/** The subject home and what it opens (practice, papers, records, wrong answers, collections, notes, answer page). */
@RunWith(RobolectricTestRunner::class)
class SubjectTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun server() = TestServer.use()

    /**
     * This returns the controller rather than the activity, so a test can later pause, stop,
     * destroy or recreate the same screen.
     */
    private fun <T : Activity> controller(c: KClass<T>, i: Intent?) = Robolectric.buildActivity(c.java, i).setup()
    private fun <T : Activity> launch(c: KClass<T>, i: Intent?): T = controller(c, i).get()
    /** Screen [c] with the extras its start() puts, for subject 101 of exam 1. */
    private fun <T : Activity> screen(c: KClass<T>, vararg x: Pair<String, Any?>) =
        launch(c, Intent(app, c.java).putExtras(bundleOf("catalog_id" to "101", "parent_id" to "1", *x)))

    /** The intent of the next screen of class [c] opened (others are passed over). */
    private fun opened(c: KClass<*>, ms: Long = 5000): Intent? {
        var found: Intent? = null
        // Openings before the first one of class [c] are used up, and later ones stay queued. The
        // result is null if none comes within [ms].
        idleUntil(ms) { generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == c.java.name }?.also { found = it } != null }
        return found
    }
    /**
     * Every read claims the next opening of the answer page. It throws if there is none, so
     * reading it twice expects two openings.
     */
    private val web get() = opened(WebSubjectActivity::class)!!
    /**
     * The values come back in the order of the keys, with null for any key that is missing.
     */
    private fun Intent.extraValues(vararg keys: String) = keys.map { extras!!.get(it) }

    private fun tap(v: View) { ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); v.performClick(); idle(50) }
    private fun tap(a: Activity, id: Int) = tap(a.findViewById<View>(id))
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun shown(a: Activity, id: Int) = a.findViewById<View>(id).isShown
    private fun Activity.list(id: Int = R.id.recyclerView_common): RecyclerView = findViewById(id)
    @Suppress("UNCHECKED_CAST")
    private fun <T> data(rv: RecyclerView) = (rv.adapter as BaseQuickAdapter<T, *>).data
    /**
     * Measuring and laying out at a fixed 800×1600 gives lists their rows without any real window.
     */
    private fun lay(v: View) { v.measure(800, 1600); v.layout(0, 0, 800, 1600) }
    /**
     * Expects exactly one dialog fragment on [a]; single() throws if there are none or more than
     * one.
     */
    private fun choice(a: FragmentActivity, id: Int) = tap(dialogs(a).single().dialog!!.findViewById<View>(id))
    /**
     * Stands for a payment just finished. Screens that watch pay_success load again, and a member
     * then sees unlocked content.
     */
    private fun paySuccess() { LiveDataBus.get().with("pay_success", String::class.java).value = "pay_success" }

    /** Row [pos] of [rv] (the empty view if empty), laid out. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // itemCount counts an empty or error view as a row, so row 0 can be that view. PayTest
        // instead waits on the data.
        assertTrue("row $pos", idleUntil { rv.adapter!!.itemCount > pos })
        idleUntil { rv.findViewHolderForAdapterPosition(pos) != null || run { lay(rv); false } }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** The list of [a]'s tab page of log type [log]. */
    private fun tab(a: FragmentActivity, log: Int): RecyclerView {
        var rv: RecyclerView? = null
        // The tab page is the fragment whose arguments hold log_type [log]. The window is laid out
        // on every try so the fragment's view and its list get created.
        assertTrue(idleUntil { lay(a.window.decorView); rv = a.supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("log_type") == log }?.view?.findViewById(R.id.recyclerView_common); rv != null })
        return rv!!
    }

    /** Logs in new user [phone] with [answers] on the server (seed entries; default subject 101, chapter 111, practice). */
    private fun user(phone: String, vararg answers: String): UserInfo {
        // Each entry takes the defaults first and its own keys after them in the text. The parsed
        // object keeps the later value, so an entry such as "catalog_id:102,group:211" replaces
        // those defaults.
        synchronized(Store) { Store.seed("subject").getJSONArray("answers").addAll(answers.map { JSON.parseObject("{catalog_id:101,log:1,group:111,type:1,mobile:'$phone',$it}") }) }
        return loginAs(phone)
    }

    /** [u] becomes a member of subject 101 for 30 days; the end time. */
    private fun member(u: UserInfo) = (System.currentTimeMillis() / 1000 + 30 * 86400L).also { synchronized(Store) { Store.members.getOrPut(u.id) { HashMap() }[101] = it } }

    /** Calls the server as the answer page does, with its parameters (but "und"). */
    private fun page(path: String, p: Map<String, Any?>): JSONObject = JSON.parseObject(URL(ApiConfig.baseUrl + path + "?" +
        p.filter { it.value != null && it.value != "und" }.entries.joinToString("&") { "${it.key}=" + URLEncoder.encode("${it.value}", "UTF-8") }).readText())
    /**
     * The "id" of each item in the answer's data array, in order.
     */
    private fun ids(r: JSONObject) = r.getJSONArray("data").map { (it as JSONObject)["id"] }

    /** The page has loaded (Robolectric loads nothing); the parameters the app then gives it. */
    private fun loaded(w: ShadowWebView): JSONObject {
        w.webViewClient.onPageFinished(null, w.lastLoadedUrl); idle(50)
        // The JSON argument is cut out of the last getMobileData call: everything after its
        // opening "('" and before the last "')".
        return JSON.parseObject(w.lastEvaluatedJavascript.substringAfter("javascript:getMobileData('").substringBeforeLast("')"))
    }
    private fun params(i: Intent) = loaded(shadowOf(launch(WebSubjectActivity::class, i).findViewById<WebView>(R.id.twbWeb)))

    /** The home screen's first subject, opened from the home screen. */
    private fun subjectHome() = run {
        // A subject home is opened by tapping the first subject of the first page in
        // MainActivity's pager. The pager is laid out until its pages exist.
        SubjectDetailActivity.start(null, "101", "金融市场基础知识") // a detached caller starts nothing
        val pager = launch(MainActivity::class, Intent(app, MainActivity::class.java)).findViewById<ViewGroup>(R.id.subject_viewpager)
        assertTrue(idleUntil { pager.childCount > 0 || run { lay(pager); false } })
        tap(row(pager.getChildAt(0) as RecyclerView, 0))
        controller(SubjectDetailActivity::class, opened(SubjectDetailActivity::class))
    }

    /** [rv] lists 12 entries, 10 a page: the second page, once scrolled to the end. */
    private fun secondPage(rv: RecyclerView) {
        // Twelve entries fill one page of ten. Asking for more then adds the last two, and the
        // list reaches 12.
        assertTrue(idleUntil { data<Any>(rv).size == 10 })
        (rv.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreToLoading()
        assertTrue(idleUntil { data<Any>(rv).size == 12 })
    }

    /** Coming back from the answer page after the second page lists the first page again. */
    private fun backFromTheAnswerPageListsTheFirstPage(rv: RecyclerView) {
        // Posting h5_back, as happens when the answer page closes, makes the list load again from
        // its first page, so it drops back to 10.
        LiveDataBus.get().with("h5_back", String::class.java).value = "h5_back"
        assertTrue(idleUntil { data<Any>(rv).size == 10 })
    }

    @Suppress("UNCHECKED_CAST")
    private fun studied(uid: Int) = synchronized(Store) { (Class.forName("server.Subj").getDeclaredField("study").apply { isAccessible = true }.get(null) as Map<Pair<Int, Int>, Long>)[uid to 101] ?: 0L }

    @Test
    fun subjectHomeShowsTheFiguresMembershipAndOpensItsTiles() {
        // With three practice answers, two of them right, the home shows 3 done and a rate of 2/3
        // ≈ 66.7, shown as 67.
        val u = user("13807000001", "q:1001,right:true", "q:1002,right:false", "q:1007,right:true")
        val c = subjectHome()
        val home = c.get()
        assertTrue(idleUntil { text(home, R.id.tv_done_num) == "3" })
        assertEquals(listOf("金融市场基础知识", "67", "0.0", "题库更新公告", "立刻体验"),
            listOf(R.id.sub_tv_title, R.id.tv_rate, R.id.tv_hours, R.id.tv_notice_title, R.id.tv_experience_btn).map { text(home, it) })
        assertTrue(Regex("超过\\d+%的学习伙伴").matches(text(home, R.id.tv_study_people)))
        assertTrue(shown(home, R.id.center_constraintLayout) && !shown(home, R.id.vip_container))

        val tiles = listOf(R.id.subject_exercise to SubjectExerciseActivity::class, R.id.subject_test to SubjectTestActivity::class,
            R.id.subject_history to SubjectTestActivity::class, R.id.subject_do to SubjectRecordActivity::class,
            R.id.subject_like to CollectCategoryActivity::class, R.id.subject_record to SubjectNoteActivity::class,
            R.id.subject_wrong to SubjectErrorActivity::class, R.id.tv_experience_btn to WebSubjectActivity::class)
        // Tiles are tapped one at a time and each opening is claimed straight away, so sent[i] is
        // the intent that tile i opened.
        val sent = tiles.map { (id, c) -> tap(home, id); opened(c)!! }
        sent.forEach { assertEquals(listOf("101", "1"), it.extraValues("catalog_id", "parent_id")) }
        // Index 1 is the test tile with type 2, index 2 is the history tile with type 3, and index
        // 7 is the trial button with answer_type 6.
        assertEquals(listOf(2, 3, 6), listOf(sent[1].extraValues("type"), sent[2].extraValues("type"), sent[7].extraValues("answer_type")).flatten())
        tap(home, R.id.tv_notice_more)
        assertNotNull(opened(OfficialMessageActivity::class))

        val end = member(u) // paid: the VIP box with the end date instead of the trial box
        paySuccess()
        assertTrue(idleUntil { shown(home, R.id.vip_container) && !shown(home, R.id.center_constraintLayout) })
        // The expiry date is the end time from member() turned into milliseconds and formatted as
        // yyyy/MM/dd.
        assertEquals("该科目的题库资源将于${SimpleDateFormat("yyyy/MM/dd").format(Date(end * 1000))}到期", text(home, R.id.tv_expire_time))
        tap(home, R.id.subject_wrong)
        // Once a member, the wrong-answer tile passes member_status 1.
        assertEquals(listOf(1), opened(SubjectErrorActivity::class)!!.extraValues("member_status"))
        // Over a second of real time passes before the screen is torn down, so the time the server
        // records can reach 1.
        Thread.sleep(1100)
        c.pause().stop().destroy() // the time spent is reported
        assertTrue(idleUntil { studied(u.id) >= 1 })
    }

    @Test
    fun switchingSubjectMarksTheCurrentOneAndShowsTheChosen() {
        // Subject 101 has one answer. Subject 102 has two, one right in practice and one wrong in
        // a paper, which gives 2 done and 1/2 = 50 once the home switches to 102.
        user("13807000002", "q:1001,right:true", "catalog_id:102,group:211,q:1003,right:true", "catalog_id:102,log:2,group:502,type:2,q:1103,right:false")
        val home = subjectHome().get()
        assertTrue(idleUntil { text(home, R.id.tv_done_num) == "1" })
        tap(home, R.id.tv_exchange_flow)
        val more = home.list()
        assertTrue(idleUntil { data<SubjectInfo>(more).size == 3 })
        assertEquals(listOf("金融市场基础知识", "证券市场基本法律法规", "证券投资顾问业务"), data<SubjectInfo>(more).map { it.catalogname })
        // Only the subject now shown is marked in the list that opens.
        assertEquals(listOf(true, false, false), (0..2).map { row(more, it).isSelected })
        tap(row(more, 1))
        assertTrue(row(more, 1).isSelected && !row(more, 0).isSelected)
        // Runs the main looper's tasks posted up to 300 ms ahead, so work delayed after the choice
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(idleUntil { text(home, R.id.tv_done_num) == "2" })
        idle(500) // no late answer for the former subject
        assertEquals(listOf("2", "50", "证券市场基本法律法规"), listOf(R.id.tv_done_num, R.id.tv_rate, R.id.sub_tv_title).map { text(home, it) })
        tap(home, R.id.subject_exercise)
        assertEquals(listOf("102"), opened(SubjectExerciseActivity::class)!!.extraValues("catalog_id"))
        tap(home, R.id.tv_exchange_flow)
        // Opening the list again marks 102, now the current subject, at row 1.
        assertTrue(row(home.list(), 1).isSelected)
        tap(home, R.id.rl_sub_back) // back to the subject home, then out
        assertTrue(idleUntil { home.findViewById<View>(R.id.tv_done_num)?.isShown == true })
        tap(home, R.id.rl_sub_back)
        assertTrue(home.isFinishing)
    }

    @Test
    fun chapterPracticeOpensTheLevelsAndContinuesOrRestarts() {
        user("13807000003", "q:1001,right:true", "q:1002,right:false")
        val chapters = screen(SubjectExerciseActivity::class).list()
        // Chapter one has 2 of its 4 questions answered: 1001 and 1002 from section 111, which
        // holds 1001, 1002 and 1007, while section 112 holds 1005.
        assertEquals(listOf("第一章 金融市场体系", "2/4"), texts(row(chapters, 0)).take(2))
        assertEquals("第二章 中国的金融体系", data<SubjectExerciseInfo>(chapters)[1].title)
        tap(row(chapters, 0))
        val detail = launch(SubjectExerciseDetailActivity::class, opened(SubjectExerciseDetailActivity::class))
        val rv = detail.list()
        assertEquals(listOf("第一节 金融市场概述", "第二节 金融市场参与者"), (0..1).map { texts(row(rv, it))[0] })

        tap(row(rv, 0)) // 2 of 3 done: continue at 3
        choice(detail, R.id.tv_continue_exercise)
        assertEquals(listOf(1, "111", 3), web.extraValues("answer_type", "tags_id", "start_num"))
        tap(row(rv, 0))
        choice(detail, R.id.tv_re_start) // the server forgets the chapter's answers, then it opens afresh
        val fresh = web
        // A restart sends no start_num, so the page opens from its first question.
        assertEquals(listOf("111", null), fresh.extraValues("tags_id", "start_num"))
        controller(WebSubjectActivity::class, fresh).destroy() // closing it reloads the list
        // Closing the answer page reloads the sections, and section 111 now shows 0 done because
        // the server has forgotten its answers.
        assertTrue(idleUntil { data<SubjectExerciseInfo>(rv)[0].finish_num == 0 })
        tap(row(rv, 0))
        // With nothing done, the section opens the answer page at once, with no
        // continue-or-restart dialog.
        assertTrue(dialogs(detail).isEmpty())
        assertNotNull(web)
    }

    @Test
    fun papersOpenTheirDetailAndContinueOrRestart() {
        // Paper 501 has one answer for question 1101 in each of its two kinds: type 2 is a wrong
        // exam answer and type 1 is a right practice answer.
        user("13807000004", "log:2,group:501,type:2,q:1101,right:false", "log:2,group:501,type:1,q:1101,right:true")
        val mock = screen(SubjectTestActivity::class, "type" to 2)
        assertTrue(texts(mock).contains("模拟试卷"))
        assertEquals("金融市场基础知识模拟试卷（一）", texts(row(mock.list(), 0))[0])

        tap(row(mock.list(), 0))
        val exam = launch(ExamDetailActivity::class, opened(ExamDetailActivity::class))
        assertTrue(idleUntil { text(exam, R.id.tv_subject_title) == "金融市场基础知识模拟试卷（一）" })
        assertEquals(listOf("模拟题", "100分", "120分钟"), listOf(R.id.tv_type, R.id.tv_total_score, R.id.tv_answer).map { text(exam, it) })
        // Paper 501 holds two questions, so one answered means continuing at 2.
        assertEquals(2, exam.list(R.id.recyclerView).adapter!!.itemCount)
        tap(exam, R.id.tv_go_exam) // 1 of 2 answered: continue at 2
        choice(exam, R.id.tv_continue_exercise)
        // Continuing the exam goes on from question 2 with exam_type "2".
        assertEquals(listOf(2, "501", 2, "2"), web.extraValues("answer_type", "exam_id", "start_num", "exam_type"))
        tap(exam, R.id.tv_go_exam)
        choice(exam, R.id.tv_re_start)
        val fresh = web
        assertEquals(listOf("501", null, "2"), fresh.extraValues("exam_id", "start_num", "exam_type"))
        controller(WebSubjectActivity::class, fresh).destroy() // reloads the paper: no record left
        idle()
        tap(exam, R.id.tv_go_exam)
        assertTrue(dialogs(exam).isEmpty())
        assertNotNull(web)
        // Only the type-1 practice answer is left after the restart, so the practice button offers
        // to continue it from question 2 with exam_type "1".
        tap(exam, R.id.tv_go_experience) // only the practice record is left: continue practising at 2
        choice(exam, R.id.tv_continue_exercise)
        assertEquals(listOf("501", 2, "1"), web.extraValues("exam_id", "start_num", "exam_type"))
    }

    @Test
    fun recordsContinueOrRestart() {
        user("13807000005", "q:1001,right:true", "q:1002,right:false")
        val rec = screen(SubjectRecordActivity::class, "member_status" to 0)
        val rv = tab(rec, 1)
        assertEquals("第一节 金融市场概述", texts(row(rv, 0))[0])
        tap(row(rv, 0))
        choice(rec, R.id.tv_continue_exercise)
        assertEquals(listOf(1, "111", 3), web.extraValues("answer_type", "tags_id", "start_num"))
        tap(row(rv, 0))
        choice(rec, R.id.tv_re_start)
        val fresh = web
        assertEquals(listOf("111", null), fresh.extraValues("tags_id", "start_num"))
        controller(WebSubjectActivity::class, fresh).destroy()
        assertTrue(idleUntil { texts(row(rv, 0)) == listOf("暂无任何内容") }) // the record was reset on the server

        // Twelve groups, 9101 to 9112, each with one answer, give twelve records: two pages.
        user("13807000015", *(9101..9112).map { "group:$it,q:$it,right:true" }.toTypedArray())
        val records = tab(screen(SubjectRecordActivity::class, "member_status" to 0), 1)
        secondPage(records)
        backFromTheAnswerPageListsTheFirstPage(records)
    }

    @Test
    fun wrongAnswersPageOnAndOpenOnlyForMembers() {
        val more = (9001..9011).map { "group:$it,q:$it,right:false" }.toTypedArray()
        // Wrong answers: 1 for q1002, 11 for 9001 to 9011, and 1 for the paper, which makes the 13
        // shown. In the practice tab they form 12 groups: 111 plus the eleven others.
        val u = user("13807000006", "q:1002,right:false", *more, "log:2,group:501,type:2,q:1101,right:false")
        val err = screen(SubjectErrorActivity::class, "member_status" to 0)
        val rv = tab(err, 1)
        assertTrue(idleUntil { data<SubjectErrorInfo>(rv).size == 10 })
        assertEquals("13", text(err, R.id.tv_num))
        assertEquals(listOf("第一节 金融市场概述", "错题：1"), texts(row(rv, 0)).take(2))
        (rv.adapter as BaseQuickAdapter<*, *>).loadMoreModule.loadMoreToLoading() // scrolled to the end: page 2
        // The wait is for at least 12, and the idle that follows then confirms that no further
        // page arrives to make it more.
        assertTrue(idleUntil { data<SubjectErrorInfo>(rv).size >= 12 })
        idle()
        assertEquals(12, data<SubjectErrorInfo>(rv).size)
        backFromTheAnswerPageListsTheFirstPage(rv)
        tap(row(rv, 0))
        // Non-members tapping a wrong-answer group are sent to pay.
        assertNotNull(opened(PayActivity::class))

        member(u)
        tap(row(tab(screen(SubjectErrorActivity::class, "member_status" to 1), 1), 0))
        // A member opens group 111's wrong answers with answer_type 3, using the group id "111" as
        // wrongItemId, tags_id and exam_id.
        assertEquals(listOf(3, "111", "111", "111", "1"), web.extraValues("answer_type", "wrongItemId", "tags_id", "exam_id", "log_type"))
    }

    @Test
    fun collectionsTabLeadsToTheCollectedGroupsOpenOnlyForMembers() {
        // Two collections are in subject 101 (q1001 and paper question 1101) and one is in 102.
        // That gives two subjects in the list, with 101 showing 2.
        val u = user("13807000007", "q:1001,right:true,collect:true", "log:2,group:501,type:2,q:1101,right:false,collect:true",
            "catalog_id:102,group:211,q:1003,collect:true")
        val main = launch(MainActivity::class, Intent(app, MainActivity::class.java))
        tap(main, R.id.ll_integral_container)
        val subjects = main.list(R.id.recyclerView_collect)
        assertTrue(idleUntil { data<SubjectRecordInfo>(subjects).size == 2 })
        assertEquals(listOf("金融市场基础知识", "2题"), texts(row(subjects, 0)))
        tap(row(subjects, 0))
        val i = opened(CollectCategoryActivity::class)!!
        assertEquals(listOf("101"), i.extraValues("catalog_id"))
        val rv = tab(launch(CollectCategoryActivity::class, i), 1)
        assertEquals(listOf("第一节 金融市场概述", "收藏数量：1题"), texts(row(rv, 0)).take(2))
        tap(row(rv, 0))
        assertNotNull(opened(PayActivity::class))

        member(u)
        val list = tab(launch(CollectCategoryActivity::class, i), 1)
        // The list is made to show row 0 and then left idle until its loading has settled, before
        // the row is tapped.
        row(list, 0); idle()
        tap(row(list, 0))
        assertEquals(listOf(4, "111", "111", "1"), web.extraValues("answer_type", "tags_id", "exam_id", "log_type"))

        user("13807000016", *(9201..9212).map { "group:$it,q:$it,collect:true" }.toTypedArray())
        val groups = tab(screen(CollectCategoryActivity::class), 1)
        secondPage(groups)
        backFromTheAnswerPageListsTheFirstPage(groups)
    }

    @Test
    fun notesOpenDeleteAfterConfirmingAndLookOnlyForMembers() {
        // Row 0 is the note on 1002 even though the note on 1001 is saved second.
        val u = user("13807000008", "q:1002,right:false,note:'要选全'", "q:1001,right:true,note:'筹资投资'")
        val notes = screen(SubjectNoteActivity::class, "member_status" to 0)
        val rv = notes.list()
        assertTrue(texts(row(rv, 0)).containsAll(listOf("债券按发行主体可分为哪几类", "要选全")))
        tap(row(rv, 0))
        // The answer page gets the question as topic_id and the note's own id as exam_id.
        assertEquals(listOf(5, "1002", "${data<SubjectNoteInfo>(rv)[0].id}"), web.extraValues("answer_type", "topic_id", "exam_id"))
        tap(row(rv, 0).findViewById(R.id.tv_look))
        assertNotNull(opened(PayActivity::class))

        tap(row(rv, 0).findViewById(R.id.iv_delete))
        assertTrue(texts(dialogs(notes).single().dialog!!.window!!.decorView).contains("确定要删除吗？"))
        choice(notes, R.id.tv_cancel)
        assertTrue(dialogs(notes).isEmpty())
        assertEquals(2, data<SubjectNoteInfo>(rv).size)
        tap(row(rv, 0).findViewById(R.id.iv_delete))
        choice(notes, R.id.tv_confirm)
        assertTrue(idleUntil { data<SubjectNoteInfo>(rv).size == 1 })
        assertEquals("筹资投资", data<SubjectNoteInfo>(rv)[0].content)
        // The server is asked directly, to check that the deleted note is gone there as well as
        // from the list.
        assertEquals(1, page("subject/notes", mapOf("token" to u.token, "catalog_id" to 101)).getJSONArray("data").size)

        member(u)
        tap(row(screen(SubjectNoteActivity::class, "member_status" to 1).list(), 0).findViewById(R.id.tv_look))
        assertEquals(listOf("1001"), web.extraValues("topic_id"))
    }

    @Test
    fun answerPageLoadsFromTheSettingGetsTheParametersAndTalksBack() {
        val u = user("13807000009")
        val rv = screen(SubjectExerciseDetailActivity::class, "id" to "11").list()
        tap(row(rv, 0)) // nothing done yet: opens at once
        val c = controller(WebSubjectActivity::class, web)
        val act = c.get()
        val view = shadowOf(act.findViewById<WebView>(R.id.twbWeb))
        // The page comes from the server's vlue/answerlist, and its script defines the
        // getMobileData function that the activity calls.
        assertEquals(ApiConfig.baseUrl + "vlue/answerlist", view.lastLoadedUrl)
        assertTrue(URL(view.lastLoadedUrl).readText().contains("function getMobileData"))
        val d = loaded(view)
        // exam_id is "und" for a chapter, and page() leaves it out when the parameters are reused.
        // firstInfo is 1 for the first post.
        assertEquals(listOf(u.token, 1, "101", "1", "111", "und", 1, "15"),
            listOf("token", "answer_type", "catalog_id", "log_type", "tags_id", "exam_id", "firstInfo", "appid").map { d[it] })
        // Once the page's callback has answered, firstInfo drops to 0 on the next post.
        view.lastEvaluatedJavascriptCallback.onReceiveValue("ok") // the page answered: later posts say it is not the first
        assertEquals(0, loaded(view)["firstInfo"])

        // the page works with these parameters: the chapter's questions, an answer kept on the server
        assertEquals(listOf(1001, 1002, 1007), ids(page("subject/questions", d)))
        assertEquals(true, page("subject/answer", d + mapOf("topic_id" to 1001, "answer" to "A")).getJSONObject("data")["right"])

        // Back is sent to the page's backFn and does not close the activity. Only the bridge's
        // mobileBack does that.
        act.onBackPressed(); idle(50)
        assertEquals("javascript:backFn()", view.lastEvaluatedJavascript)
        assertFalse(act.isFinishing)
        val bridge = view.getJavascriptInterface("android") as WebSubjectActivity.JsBridge
        bridge.mobileBuyvip("101")
        assertEquals(listOf("101", "1"), opened(PayActivity::class)!!.extraValues("catalog_id", "parent_id"))
        bridge.mobileBack(1)
        assertTrue(act.isFinishing)
        c.pause().stop().destroy() // "h5_back": the chapter list shows the answer
        // Destroying the answer page sends h5_back, and the list shows the answer just kept for
        // 1001.
        assertTrue(idleUntil { data<SubjectExerciseInfo>(rv)[0].finish_num == 1 })
    }

    @Test
    fun lockedChaptersAndPapersSendNonMembersToPayAndOpenForMembersWithTheirParameters() {
        val u = user("13807000010")
        val rv = screen(SubjectExerciseDetailActivity::class, "id" to "11").list()
        // Row 1 is section 112, which is locked for a user who is not a member, as is past paper
        // 0.
        tap(row(rv, 1))
        assertNotNull(opened(PayActivity::class))
        val past = screen(SubjectTestActivity::class, "type" to 3).list()
        tap(row(past, 0))
        assertNotNull(opened(PayActivity::class))
        assertNull(opened(ExamDetailActivity::class, 100))
        val locked = mapOf("token" to u.token, "answer_type" to 1, "catalog_id" to "101", "tags_id" to "112")
        // Asking the server with a locked section's parameters returns this message instead of
        // questions.
        assertEquals("开通会员后即可练习", page("subject/questions", locked)["msg"]) // the page then offers mobileBuyvip

        member(u)
        paySuccess()
        // A single pay_success must reload both the section list and the paper list.
        assertTrue(idleUntil { data<SubjectExerciseInfo>(rv)[1].is_free == 1 && data<SubjectTestInfo>(past)[0].is_free == 1 })
        tap(row(rv, 1))
        val chapter = params(web)
        assertEquals(listOf(1, "112"), listOf(chapter["answer_type"], chapter["tags_id"]))
        // Section 112 holds only question 1005.
        assertEquals(listOf(1005), ids(page("subject/questions", chapter)))

        tap(row(past, 0))
        val exam = launch(ExamDetailActivity::class, opened(ExamDetailActivity::class))
        assertTrue(idleUntil { text(exam, R.id.tv_type) == "历年真题" })
        tap(exam, R.id.tv_go_experience)
        val paper = params(web)
        // The past paper is 504, practised with exam_type "1", and it holds only question 1105.
        assertEquals(listOf(2, "504", "1"), listOf(paper["answer_type"], paper["exam_id"], paper["exam_type"]))
        assertEquals(listOf(1105), ids(page("subject/questions", paper)))
    }

    @Test
    fun serverErrorsShowInTheListsAndANetworkErrorRetries() {
        // not logged in: the server's answer asks for a login
        val login = row(tab(screen(SubjectRecordActivity::class, "member_status" to 0), 1), 0).findViewById<TextView>(R.id.tv_no_login_btn)
        assertTrue(login.isShown)
        assertEquals("请先登录", login.text.toString())

        // no network: the error view's tap asks again
        val u = user("13807000011", "q:1002,right:false,note:'要选全'")
        // The working address is kept before the client is pointed at one where requests fail, and
        // it is put back once the error view has been seen.
        val url = ApiConfig.baseUrl.also { ApiConfig.baseUrl = "http://127.0.0.1:1/" }
        val notes = screen(SubjectNoteActivity::class, "member_status" to 1)
        val rv = notes.list()
        assertTrue(idleUntil { texts(row(rv, 0)) == listOf("网络不给力，点击重试") })
        ApiConfig.baseUrl = url
        // Tapping the error view's first child asks the server again.
        tap((row(rv, 0) as ViewGroup).getChildAt(0))
        assertTrue(idleUntil { data<SubjectNoteInfo>(rv).size == 1 })

        // a note already deleted elsewhere: the server's message, the row stays
        page("subject/note_delete", mapOf("token" to u.token, "id" to data<SubjectNoteInfo>(rv)[0].id))
        tap(row(rv, 0).findViewById(R.id.iv_delete))
        choice(notes, R.id.tv_confirm)
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "笔记不存在" })
        assertEquals(1, data<SubjectNoteInfo>(rv).size)

        // a later page that fails can be asked again
        user("13807000017", *((1001..1007) + (1101..1103)).map { "q:$it,note:'n$it'" }.toTypedArray())
        val full = screen(SubjectNoteActivity::class, "member_status" to 1).list()
        assertTrue(idleUntil { data<SubjectNoteInfo>(full).size == 10 })
        ApiConfig.baseUrl = "http://127.0.0.1:1/"
        val more = (full.adapter as BaseQuickAdapter<*, *>).loadMoreModule
        more.loadMoreToLoading()
        assertTrue(idleUntil { more.loadMoreStatus == LoadMoreStatus.Fail })
        // Puts back the address the other tests rely on.
        ApiConfig.baseUrl = url
    }
}
