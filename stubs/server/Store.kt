// Stands in for the app's content server's storage: in-memory state plus the seed files (server/data/<name>.json).
package server

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import yc.com.securitiesIndustry.model.bean.UserInfo
import java.util.concurrent.atomic.AtomicInteger

object Store {
    /** Users by id. */
    val users = HashMap<Int, UserInfo>()
    /** token -> user id. */
    val tokens = HashMap<String, Int>()
    /** Tokens dropped by a later login of their user (answered "Token不同"). */
    val replaced = HashSet<String>()
    /** SMS inbox: phone -> last code sent. */
    val sms = HashMap<String, String>()
    /** Invitations: invited user id -> inviting user id. */
    val invitedBy = HashMap<Int, Int>()
    /** Memberships (paid orders, used rewards): user id -> (catalog id -> end time in seconds). */
    val members = HashMap<Int, HashMap<Int, Long>>()
    /** End time (seconds) of [userId]'s running membership of [catalogId], else 0. */
    fun memberEnd(userId: Int?, catalogId: Int?): Long = members[userId]?.get(catalogId)?.takeIf { it * 1000 > System.currentTimeMillis() } ?: 0
    private val ids = AtomicInteger(1000)
    private val seeds = HashMap<String, JSONObject>()

    fun nextId() = ids.incrementAndGet()

    /** stubs/server/data/<name>.json from the class path. */
    fun seed(name: String): JSONObject = synchronized(seeds) {
        seeds.getOrPut(name) {
            val text = Store::class.java.getResourceAsStream("/server/data/$name.json")!!.use { it.readBytes().toString(Charsets.UTF_8) }
            JSON.parseObject(text)
        }
    }

    /** The user logged in under [phone] (created on first login) with a new token. */
    fun login(phone: String): UserInfo {
        val u = users.values.firstOrNull { it.mobile == phone } ?: UserInfo().also {
            it.id = nextId(); it.mobile = phone; it.nickname = phone; it.reg_time = System.currentTimeMillis() / 1000; users[it.id] = it
        }
        val t = java.util.UUID.randomUUID().toString()
        tokens.entries.removeIf { it.value == u.id && replaced.add(it.key) }
        tokens[t] = u.id
        u.token = t
        return u
    }

    /** Sends (keeps) a new six-digit code for [phone]. */
    fun sendCode(phone: String): String = (100000 + java.util.Random().nextInt(900000)).toString().also { sms[phone] = it }
}
