// Stands in for the app's content server: news, official messages, search and help-centre routes.
package server

import com.alibaba.fastjson.JSONObject

fun installNewsRoutes(s: StubServer) {
    val seed = Store.seed("news")
    fun list(name: String): List<JSONObject> = seed.getJSONArray(name).map { it as JSONObject }
    val news = list("news").sortedByDescending { it.getLongValue("add_time") }
    val reads = HashMap<Int, Int>()        // news id -> reads since start
    val views = HashMap<Int, Int>()        // message id -> views since start
    val likes = HashSet<Pair<Int, Int>>()  // (user id, news id)
    fun page(r: Req, items: List<JSONObject>): List<JSONObject> {
        val size = r.int("size", 10).coerceAtLeast(1)
        return items.drop((r.int("page", 1).coerceAtLeast(1) - 1) * size).take(size)
    }
    fun copy(o: JSONObject) = JSONObject(LinkedHashMap(o))
    fun byId(items: List<JSONObject>, r: Req, what: String) =
        items.firstOrNull { it.getString("id") == r["id"] } ?: throw ApiError(2, "${what}不存在")

    s.route("news/category") { seed["categories"] }
    s.route("news/list") { r -> page(r, news.filter { r["catalog_id"] in listOf(null, "", "0", "null", it.getString("catalog_id")) }) }
    // The item with reads counted, likes (is_zan for the caller) and the next item of its category (0: none).
    s.route("news/detail") { r ->
        val n = byId(news, r, "资讯")
        val id = n.getIntValue("id")
        val same = news.filter { it["catalog_id"] == n["catalog_id"] }
        reads[id] = (reads[id] ?: 0) + 1
        copy(n).fluentPut("hits", n.getIntValue("hits") + reads[id]!!)
            .fluentPut("zan", n.getIntValue("zan") + likes.count { it.second == id })
            .fluentPut("is_zan", if (r.userId != null && (r.userId to id) in likes) 1 else 0)
            .fluentPut("next_news", same.getOrNull(same.indexOf(n) + 1)?.getIntValue("id") ?: 0)
    }
    s.route("news/praise") { r ->
        val like = r.user() to byId(news, r, "资讯").getIntValue("id")
        if (likes.remove(like)) "已取消点赞" else { likes.add(like); "点赞成功" }
    }
    // Pinned messages first, then the newest.
    s.route("message/list") {
        list("messages").sortedWith(compareBy({ -it.getIntValue("isTop") }, { -it.getLongValue("add_time") }))
    }
    s.route("message/detail") { r ->
        val m = byId(list("messages"), r, "消息")
        val id = m.getIntValue("id")
        views[id] = (views[id] ?: 0) + 1
        copy(m).fluentPut("view", m.getIntValue("view") + views[id]!!)
    }
    s.route("search/hot") { seed.getJSONArray("hot").map { JSONObject().fluentPut("keyword", it) } }
    // Hits whose title holds the keyword: type 1 chapter questions and 2 papers (of the subject seed), 3 news.
    s.route("search/list") { r ->
        fun subject(name: String) = Store.seed("subject").getJSONArray(name).map { it as JSONObject }
        val items = when (r.int("type")) {
            1 -> subject("questions").filter { it.containsKey("tags_id") }
            2 -> subject("papers")
            3 -> news
            else -> emptyList()
        }
        page(r, items.filter { it.getString("title").contains(r["keyword"]?.trim() ?: "") }).map { o ->
            JSONObject().also { j -> listOf("id", "catalog_id", "catalogname", "title", "add_time", "sub_num", "smallimg").forEach { k -> o[k]?.let { j[k] = it } } }
        }
    }
    s.route("service/list") { list("faq").map { JSONObject().fluentPut("id", it["id"]).fluentPut("title", it["title"]) } }
    s.route("service/detail") { r -> byId(list("faq"), r, "问题") }
}
