// Stands in for the app's content server: catalogs and price plans, orders (paid only on the payment provider's
// notice, see billing.PayProvider), invitations (the share page's sign-up included) and rewards (free member days).
package server

import billing.PayProvider
import com.alibaba.fastjson.JSONObject
import yc.com.securitiesIndustry.model.bean.*
import java.text.SimpleDateFormat
import java.util.Date

private class Order(val no: String, val userId: Int, val catalogs: List<Catalog>, val plan: PayMember, val money: Double) {
    var payTime = 0L
    var deleted = false
}

private class Reward(val userId: Int, val info: RewardInfo)

private object Pay {
    val orders = ArrayList<Order>()
    val rewards = ArrayList<Reward>()
    val codes = HashMap<Int, String>()
    val shares = ArrayList<Pair<String?, Int>>()
}

private fun now() = System.currentTimeMillis() / 1000

private fun <T> page(r: Req, all: List<T>): List<T> {
    val size = r.int("size", 10).coerceAtLeast(1)
    return all.drop((r.int("page", 1).coerceAtLeast(1) - 1) * size).take(size)
}

/** The subjects (from the index seed) of category [parentId], or of the one holding [catalogId], else all. */
private fun catalogs(catalogId: Int?, parentId: Int?): List<Catalog> {
    val cats = Store.seed("index").getJSONArray("categories").map { it as JSONObject }
    val cat = cats.firstOrNull { it.getInteger("id") == parentId }
        ?: cats.firstOrNull { c -> c.getJSONArray("last_catalog").any { (it as JSONObject).getInteger("id") == catalogId } }
    return (cat?.let { listOf(it) } ?: cats).flatMap { it.getJSONArray("last_catalog") }
        .map { (it as JSONObject).let { s -> Catalog(s.getInteger("id"), s.getString("catalogname")) } }
}

/** Adds [days] member days on [catalogId] for [userId], from the current end if still running. */
private fun addMember(userId: Int, catalogId: Int, days: Int) {
    val m = Store.members.getOrPut(userId) { HashMap() }
    m[catalogId] = maxOf(m[catalogId] ?: 0, now()) + days * 86400L
}

private fun reward(userId: Int, type: Int) {
    val seed = Store.seed("pay").getJSONObject("reward")
    val days = seed.getIntValue(if (type == 1) "register_day" else "buy_day")
    Pay.rewards += Reward(userId, RewardInfo(Store.nextId(), days, type, 0, now() + seed.getIntValue("valid_day") * 86400L, now()))
}

private fun bought(userId: Int) = Pay.orders.any { it.userId == userId && it.payTime > 0 }

/** The provider took the money for order [no]: the order is paid and the user a member of its catalogs. */
private fun settle(no: String): Unit = synchronized(Store) {
    val o = Pay.orders.firstOrNull { it.no == no && it.payTime == 0L } ?: return
    val firstBuy = !bought(o.userId)
    o.payTime = now()
    o.catalogs.forEach { addMember(o.userId, it.catalog_id, o.plan.time_day) }
    if (firstBuy) Store.invitedBy[o.userId]?.let { reward(it, 2) }
}

private fun invited(uid: Int) = Store.invitedBy.filterValues { it == uid }.keys.mapNotNull { Store.users[it] }.map {
    RewardPersonInfo(it.face, it.nickname, it.mobile?.replaceRange(3, 7, "****"), if (bought(it.id)) 2 else 1)
}

fun installPayRoutes(s: StubServer) {
    val seed = Store.seed("pay")
    PayProvider.notify = ::settle
    s.route("pay/catalogs") { r ->
        PayCatalogInfo(catalogs(r["catalog_id"]?.toIntOrNull(), r["parent_id"]?.toIntOrNull()),
            seed.getJSONArray("pay_member").toJavaList(PayMember::class.java))
    }
    // Creates an unpaid order and what the chosen provider needs to take it: 1 = WeChat, 2 = Alipay.
    s.route("pay/order") { r ->
        val uid = r.user()
        val all = catalogs(null, null)
        val chosen = r["catalog_ids"].orEmpty().split(',').mapNotNull { id -> all.firstOrNull { it.catalog_id.toString() == id.trim() } }
        if (chosen.isEmpty()) throw ApiError(0, "请先选择要购买的科目")
        val plan = seed.getJSONArray("pay_member").toJavaList(PayMember::class.java).firstOrNull { it.id == r.int("member_id") }
            ?: throw ApiError(0, "请选择购买时长")
        val no = SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + Store.nextId()
        val o = Order(no, uid, chosen, plan, plan.price * chosen.size).also { Pay.orders += it }
        when (r.int("pay_type")) {
            1 -> seed.getJSONObject("wx").let {
                // In this stub the prepay id is the order number itself, and the sign is only a
                // hash of that number. WeChat Pay works differently: the prepay id comes from
                // WeChat's order API, and the sign is computed over the request fields with the
                // merchant key.
                PayOrder(no, orderInfo = WxOrderInfo(it.getString("appid"), it.getString("partnerid"), no, "Sign=WXPay",
                    no.takeLast(8), now().toString(), Integer.toHexString(no.hashCode())))
            }
            // This stub's order string has no sign or sign_type field. Alipay's app payment takes
            // only an order string that the merchant has signed.
            2 -> PayOrder(no, "app_id=${seed.getJSONObject("alipay").getString("app_id")}&out_trade_no=$no" +
                    "&total_amount=${o.money}&subject=题库会员${plan.time_month}")
            else -> throw ApiError(0, "请选择支付方式")
        }
    }
    s.route("order/list") { r ->
        val uid = r.user()
        page(r, Pay.orders.filter { it.userId == uid && it.payTime > 0 && !it.deleted }.sortedByDescending { it.payTime }).map { o ->
            OrderInfo(o.no, o.payTime, "%.2f".format(o.money), o.catalogs.map {
                OrderItemInfo("${it.catalogname}（${o.plan.time_month}）", "%.2f".format(o.plan.price), it.catalog_id)
            }.toMutableList())
        }
    }
    s.route("order/delete") { r ->
        val uid = r.user()
        (Pay.orders.firstOrNull { it.no == r["orderno"] && it.userId == uid && !it.deleted } ?: throw ApiError(0, "订单不存在")).deleted = true
        "删除成功"
    }
    s.route("invite/info") { r ->
        val uid = r.user()
        val code = Pay.codes.getOrPut(uid) { Integer.toString(uid * 7919 + 100000, 36).uppercase() }
        val list = invited(uid)
        JSONObject().fluentPut("buy_num", list.count { it.status == 2 }).fluentPut("invite", seed["invite"])
            .fluentPut("invite_code", code).fluentPut("invite_list", list.take(10)).fluentPut("total", list.size)
    }
    s.route("invite/list") { r -> ListWrapper(page(r, invited(r.user()))) }
    s.route("invite/share") { r -> Pay.shares += r["invite_code"] to r.int("flag"); "" }
    // The share page's sign-up: a new user under an invite code; both get a registration reward.
    s.route("invite/register") { r ->
        val m = r["mobile"].orEmpty()
        if (r["code"].isNullOrEmpty() || Store.sms[m] != r["code"]) throw ApiError(2, "验证码错误")
        Store.sms.remove(m)
        val inviter = Pay.codes.entries.firstOrNull { it.value == r["invite_code"] }?.key ?: throw ApiError(0, "邀请码无效")
        if (Store.users.values.any { it.mobile == m }) throw ApiError(0, "该手机号已注册")
        Store.login(m).also { Store.invitedBy[it.id] = inviter; reward(inviter, 1); reward(it.id, 1) }
    }
    s.route("reward/list") { r ->
        val uid = r.user()
        ListWrapper(page(r, Pay.rewards.filter { it.userId == uid }.map { it.info }.onEach {
            if (it.status == 0 && it.end_time < now()) it.status = 2
        }.sortedByDescending { it.id }))
    }
    // A reward used on a subject: its days of membership (a free trial).
    s.route("reward/use") { r ->
        val uid = r.user()
        val w = Pay.rewards.firstOrNull { it.userId == uid && it.info.id == r.int("award_id") }?.info ?: throw ApiError(0, "奖励不存在")
        if (w.status != 0 || w.end_time < now()) throw ApiError(0, "奖励已使用或已失效")
        val c = catalogs(null, null).firstOrNull { it.catalog_id == r.int("catalog_id") } ?: throw ApiError(0, "科目不存在")
        addMember(uid, c.catalog_id, w.award_day)
        w.status = 1; w.add_time = now()
        "使用成功"
    }
}
