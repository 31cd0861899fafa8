/*
 * Robolectric tests of the data layer against a local test server whose seed data lives in Store.
 * They cover the index repository and its stored subjects, the user and account calls, how server
 * and network errors reach the caller, and what a restart reads back. setUp gives every test the
 * same start: the test server in use, no saved user and the app online. Calls that go over the
 * network run through call(), which runs the suspend block on the IO dispatcher while the main
 * looper turns, so work the code posts to the main thread can finish. Tests that change the shared
 * seed or the base URL put them back in finally blocks, so later tests see the original data.
 */
package yc.com.securitiesIndustry

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import library.core.http.result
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
import yc.com.securitiesIndustry.base.APP
import yc.com.securitiesIndustry.database.SubjectDatabase
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.remote.AccountModel
import yc.com.securitiesIndustry.net.ApiConfig
import yc.com.securitiesIndustry.repository.IndexRepository
import yc.com.securitiesIndustry.repository.MineRepository
import yc.com.securitiesIndustry.ui.activity.LoginLucencyActivity
import yc.com.securitiesIndustry.ui.activity.SettingActivity
import yc.com.securitiesIndustry.utils.AboutInfoManager
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.utils.UserInfoManager
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class DataTest {
    /**
     * The order matters: the server is chosen first, then the saved user is cleared so each test
     * begins logged out, then the offline flag that a lost login sets is reset.
     */
    @Before fun setUp() { TestServer.use(); UserInfoManager.instance.clearUserInfo(); APP.setOffline(false) }

    /**
     * The cast fails unless the test application is APP; APP's own broadcasts and flags are
     * checked through this value.
     */
    private val app get() = RuntimeEnvironment.getApplication() as APP

    /** Runs [block] off the main thread while the main looper turns; its result, or what it threw. */
    private fun <T> call(ms: Long = 5000, block: suspend CoroutineScope.() -> T): Result<T>? {
        // runCatching inside async keeps a thrown exception as a failed Result, so the Deferred
        // completes normally and await below never rethrows.
        val d = CoroutineScope(Dispatchers.IO).async { runCatching { block() } }
        // The main looper keeps turning until the block finishes or ms runs out, so code that hops
        // to the main thread cannot deadlock the test.
        idleUntil(ms) { d.isCompleted }
        // A timeout returns null and cancels the job so it cannot run into the next test; callers
        // use !!, so a timeout fails the test at once.
        return if (d.isCompleted) runBlocking { d.await() } else null.also { d.cancel() }
    }

    /**
     * Reads the stored subject row straight from the database; !! fails the test when no row with
     * that id was saved.
     */
    private fun stored(id: Int) = runBlocking { SubjectDatabase.instance.getDatabase(app).subjectDao().findById(id) }!!

    @Test
    fun indexComesFromTheSeedAndItsSubjectsAreStoredOnce() {
        val repo = IndexRepository()
        // withTimeout turns a hung request into a failure after 5 s instead of blocking the test
        // thread.
        val first = runBlocking { withTimeout(5000) { repo.getIndex(this) } }
        assertEquals(listOf("证券从业资格", "基金从业资格"), first.childCatalog!!.map { it.catalogname })
        assertEquals(listOf(101, 102, 103), first.childCatalog!![0].lastCatalog!!.map { it.id })
        // Subject 103 is the third entry of the first category, so it is stored with parent 1 and
        // sort 2 (ids 101, 102 and 103 get sorts 0, 1 and 2).
        assertEquals(listOf(1, 2), stored(103).let { listOf(it.parent_id, it.sort) })
        // the server now lists subject 103 first under category 2
        val cats = Store.seed("index").getJSONArray("categories")
        // The seed's lists are edited in place: 103 is taken from index 2 of the first category
        // and put at index 0 of the second, so the server's next answer lists it there.
        val moved = cats.getJSONObject(0).getJSONArray("last_catalog").removeAt(2) as JSONObject
        cats.getJSONObject(1).getJSONArray("last_catalog").add(0, moved)
        try {
            val second = runBlocking { withTimeout(5000) { repo.getIndex(this) } }
            assertEquals(103, second.childCatalog!![1].lastCatalog!![0].id)
            // The stored row still says parent 1 and sort 2 although the server now sends parent 2
            // and sort 0, which shows that a second fetch does not overwrite rows that are already
            // stored.
            assertEquals(listOf(1, 2), stored(103).let { listOf(it.parent_id, it.sort) })
            assertEquals("金融市场基础知识", stored(101).catalogname)
        } finally {
            // The seed is restored: 103 leaves the head of the second category and is appended to
            // the first, where it lands at index 2 again because that list is back to two items.
            cats.getJSONObject(1).getJSONArray("last_catalog").removeAt(0)
            cats.getJSONObject(0).getJSONArray("last_catalog").add(moved)
        }
    }

    @Test
    fun userInfoIsTheLoggedInUser() {
        val me = loginAs("13800050001")
        // getOrThrow rethrows a failed call, so a server error fails the test with its own
        // exception.
        val got = call { MineRepository().getUserInfo() }!!.getOrThrow()
        assertEquals(me.id, got.id)
        assertEquals("13800050001", got.mobile)
    }

    /** Server errors: a code reaches the caller as CoroutineException; a lost login flags offline, logs out and fails the call; no server is -110. */
    @Test
    fun serverErrorsReachTheCaller() {
        loginAs("13800050002")
        // A content of only a space counts as empty, so the server refuses it with code 2 and
        // result() turns that answer into a CoroutineException carrying the code and the message.
        val e = call { AccountModel().feedback(" ").result() }!!.exceptionOrNull() as CoroutineException
        assertEquals(2 to "请输入要反馈的内容", e.code to e.msg)

        UserInfoManager.instance.clearUserInfo()
        // With no saved user the server answers code 0; the shorter 1000 ms limit is enough
        // because the answer arrives without waiting on the main thread.
        assertEquals(0, (call(1000) { MineRepository().getUserInfo() }!!.exceptionOrNull() as CoroutineException).code)
        assertTrue(APP.loginExpired)
        // The shadow application records every broadcast sent, so the offline broadcast can be
        // found by its action.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "yc.com.building.online" })

        // The settings screen is opened before the login is lost, so that the later start of the
        // login screen can be read from its shadow.
        val a = Robolectric.buildActivity(SettingActivity::class.java, Intent(app, SettingActivity::class.java)).setup().get()
        // copy() saves a separate object, not the one loginAs returned.
        UserInfoManager.instance.saveUserInfo(loginAs("13800050003").copy())
        // Synchronized because the server thread reads Store while the test changes it; logging
        // the same number in again leaves the saved token one the server refuses.
        synchronized(Store) { Store.login("13800050003") } // on another device
        // Refused tokens fail the call with code 0, exactly as a missing login does.
        assertEquals(0, (call(1000) { IndexRepository().getIndex(this) }!!.exceptionOrNull() as CoroutineException).code)
        // The logout runs on the main thread after the failed call returns, so the test waits for
        // it instead of checking at once.
        assertTrue(idleUntil { !UserInfoManager.instance.isLogin() })
        assertEquals("账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast())
        assertEquals(LoginLucencyActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)

        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so the connection is refused and the error code is -110.
        val port = ServerSocket(0).use { it.localPort }
        ApiConfig.baseUrl = "http://127.0.0.1:$port/"
        try {
            val net = call { IndexRepository().getIndex(this) }!!.exceptionOrNull() as CoroutineException
            assertEquals(-110, net.code)
        } finally { TestServer.use() }
    }

    /** What a restart reads back: the login (and the token the web pages read), the about info, MMKV values; then logout. */
    @Test
    fun savedStateSurvivesARestartAndLogoutClearsIt() {
        val u = loginAs("13800050004")
        // Fetching the about info also saves it, which a freshly built AboutInfoManager must read
        // back further down.
        call { MineRepository().getAboutInfo(this) }!!.getOrThrow()
        // MMKV needs initialize before defaultMMKV can be used.
        MMKV.initialize(app)
        MMKV.defaultMMKV()!!.putInt("MAX_VERSION_CODE", 2)
        // Reflection calls the private constructor, so each manager is a new instance that has to
        // load from storage, the way it would after a restart, rather than the singleton with its
        // in-memory copy.
        fun <T> fresh(c: Class<T>) = c.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        val users = fresh(UserInfoManager::class.java)
        assertEquals(u.id to u.token, users.getUserInfo()?.let { it.id to it.token })
        // The delegate reads the "token" preference with "" as its default each time it is read,
        // so the same value later shows the cleared state.
        val token by Preference("token", "")
        assertEquals(u.token, token)
        assertEquals("123456789", fresh(AboutInfoManager::class.java).getAboutInfo()?.qq_group)
        // Initialising again and reading back shows that the value was written to storage and not
        // just kept in memory.
        MMKV.initialize(app)
        assertEquals(2, MMKV.defaultMMKV()!!.getInt("MAX_VERSION_CODE", 0))
        // The key is removed so that later tests do not start with a stored version code.
        MMKV.defaultMMKV()!!.removeValueForKey("MAX_VERSION_CODE")

        UserInfoManager.instance.clearUserInfo()
        assertFalse(UserInfoManager.instance.isLogin())
        assertNull(fresh(UserInfoManager::class.java).getUserInfo())
        assertEquals("", token)
        // needLogin answers true with no user and also starts the login screen, which the
        // application's shadow records.
        assertTrue(UserInfoManager.instance.needLogin(app))
        assertEquals(LoginLucencyActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
