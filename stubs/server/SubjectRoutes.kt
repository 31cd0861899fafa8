// Stands in for the app's content server: the subject routes (chapters, papers, the user's answers with the records,
// wrong answers, collections and notes computed from them, study time) and the answer page the app shows
// (data/answerlist.html, served at vlue/answerlist) with the routes it calls.
package server

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import yc.com.securitiesIndustry.model.bean.*
import java.text.SimpleDateFormat
import java.util.Date

/** A question a user met: [log] 1 chapter, 2/3 paper of that type, 6 free practice; [group] its chapter or paper;
 * [type] 1 practice, 2 exam. [right] is null once its record was reset; [wrong] keeps it in the wrong-answer book. */
private class Ans(val uid: Int, val cat: Int, val log: Int, val group: Int, val type: Int, val topicId: Int) {
    val id = Store.nextId()
    var right: Boolean? = null
    var wrong = false
    var collect = false
    var note: String? = null
    var time = now()
}

private object Subj {
    val answers = ArrayList<Ans>()
    /** (user, subject) -> seconds studied. */
    val study = HashMap<Pair<Int, Int>, Long>()
    val seeded = HashSet<Int>()
}

private fun now() = System.currentTimeMillis() / 1000
private fun list(name: String) = Store.seed("subject").getJSONArray(name).map { it as JSONObject }
private fun JSONObject.id() = getIntValue("id")
private fun chapter(id: Int) = list("chapters").firstOrNull { it.id() == id }
private fun paper(id: Int) = list("papers").firstOrNull { it.id() == id }
private fun question(id: Int) = list("questions").firstOrNull { it.id() == id }
private fun title(log: Int, group: Int) = (if (log == 1) chapter(group) else paper(group))?.getString("title")
private fun groupQs(log: Int, group: Int) = list("questions").filter { it.getIntValue(if (log == 1) "tags_id" else "exam_id") == group }
private fun startNum(done: Int, total: Int) = if (done == 0) 0 else minOf(done + 1, total)
private fun time(t: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(t * 1000))
private fun <T> page(r: Req, all: List<T>): List<T> {
    val size = r.int("size", 10).coerceAtLeast(1)
    return all.drop((r.int("page", 1).coerceAtLeast(1) - 1) * size).take(size)
}

/** The subjects of the index seed's categories, of category [parent] (0: all). */
private fun subjects(parent: Int) = Store.seed("index").getJSONArray("categories").map { it as JSONObject }.flatMap { c ->
    c.getJSONArray("last_catalog").mapIndexed { i, s -> (s as JSONObject).run { SubjectInfo(id(), getString("catalogname"), getString("icon"), getString("model"), c.id(), i) } }
}.filter { parent == 0 || it.parent_id == parent }

/** [uid]'s answers; the seed's answers of the user's phone number are added the first time. */
private fun mine(uid: Int?): List<Ans> {
    uid ?: return emptyList()
    if (Subj.seeded.add(uid)) list("answers").filter { it.getString("mobile") == Store.users[uid]?.mobile }.forEach { a ->
        Subj.answers += Ans(uid, a.getIntValue("catalog_id"), a.getIntValue("log"), a.getIntValue("group"), a.getIntValue("type"), a.getIntValue("q"))
            .apply { right = a.getBoolean("right"); wrong = right == false; collect = a.getBooleanValue("collect"); note = a.getString("note") }
    }
    return Subj.answers.filter { it.uid == uid }
}

private fun member(r: Req) = Store.memberEnd(r.userId, r.int("catalog_id")) > 0
private fun free(o: JSONObject?, r: Req) = member(r) || o?.getIntValue("is_free") == 1
private fun takers(paper: Int) = Subj.answers.filter { it.group == paper && it.log != 1 }.map { it.uid }.distinct().size
private fun freeToday(ans: List<Ans>) = ans.count { it.log == 6 && it.right != null && time(it.time).take(10) == time(now()).take(10) }

/** What the page shows: 3 wrong answers (a wrong-answer book entry), 4 collections, 5 a note, 6 free practice, else 0:
 * a chapter or paper (records pass their log type as answer type). */
private fun kind(r: Req) = r.int("answer_type").let { if (it in 4..6) it else if (r["wrongItemId"] != null) 3 else 0 }

/** The chapter or paper the page's parameters name: (log, group, exam type). */
private fun context(r: Req): Triple<Int, Int, Int> = when {
    kind(r) == 6 -> Triple(6, 0, 1)
    paper(r.int("exam_id")) != null -> Triple(paper(r.int("exam_id"))!!.getIntValue("type"), r.int("exam_id"), r.int("exam_type", 1).coerceIn(1, 2))
    else -> Triple(1, r.int("tags_id"), 1)
}

/** The user's entry of question [q] in the page's context (the note itself when a note is shown). */
private fun entry(uid: Int, r: Req, topicId: Int): Ans {
    if (kind(r) == 5) return mine(uid).firstOrNull { it.id == r.int("exam_id") } ?: throw ApiError(0, "笔记不存在")
    val (log, group, type) = context(r)
    return mine(uid).firstOrNull { it.topicId == topicId && it.log == log && it.group == group && (it.type == type || kind(r) in 3..4) }
        ?: Ans(uid, r.int("catalog_id"), log, group, type, topicId).also { Subj.answers += it }
}

private fun exercise(c: JSONObject, ans: List<Ans>, r: Req): SubjectExerciseInfo {
    val kids = list("chapters").filter { it.getIntValue("pid") == c.id() }.map { exercise(it, ans, r) }
    val qs = if (kids.isEmpty()) groupQs(1, c.id()).size else kids.sumOf { it.topic_num }
    val done = if (kids.isEmpty()) ans.filter { it.log == 1 && it.group == c.id() && it.right != null } else emptyList()
    val finished = if (kids.isEmpty()) done.size else kids.sumOf { it.finish_num }
    return SubjectExerciseInfo(c.id(), c.getString("title"), finished, qs, if (kids.isEmpty()) done.count { it.right == true } else kids.sumOf { it.right_num },
        if (qs > 0 && finished >= qs) 1 else 0, if (free(c, r)) 1 else 0, kids)
}

/** As JSON (fastjson skips the getter of an "is_" property). */
private fun SubjectExerciseInfo.json(): JSONObject = (JSON.toJSON(this) as JSONObject).fluentPut("is_free", is_free).fluentPut("children", children?.map { it.json() })

private fun record(log: Int, group: Int, l: List<Ans>) = SubjectRecordInfo(group, title(log, group), l.size, time(l.maxOf { it.time }), null,
    startNum(l.count { it.right != null }, groupQs(log, group).size), if (log == 1) group else 0, if (log == 1) 0 else group)

fun installSubjectRoutes(s: StubServer) {
    val answerPage = Store::class.java.getResourceAsStream("/server/data/answerlist.html")!!.use { it.readBytes() }
    s.file("vlue/answerlist", "text/html; charset=utf-8") { answerPage }
    s.route("subject/catalogs") { r -> subjects(r.int("parent_id")) }
    s.route("subject/detail") { r ->
        val cat = r.int("catalog_id")
        val ans = mine(r.userId).filter { it.cat == cat }
        val done = ans.filter { it.right != null }.distinctBy { it.topicId }
        val others = Subj.answers.filter { it.cat == cat && it.right != null && it.uid != r.userId }.groupBy { it.uid }.values.map { l -> l.distinctBy { it.topicId }.size }
        val end = Store.memberEnd(r.userId, cat)
        val total = Store.seed("subject").getIntValue("total_free")
        val info = SubjectDetailIndexInfo(done.size, done.count { it.right == true }, (if (others.isEmpty()) 0 else others.count { it < done.size } * 100 / others.size).toString(),
            "%.1f".format((r.userId?.let { Subj.study[it to cat] } ?: 0L) / 3600.0), minOf(freeToday(ans), total), total,
            if (end > 0) 1 else 0, end)
        (JSON.toJSON(info) as JSONObject).fluentPut("notice_list", Store.seed("news").getJSONArray("messages").map { it as JSONObject }
            .sortedWith(compareBy({ -it.getIntValue("isTop") }, { -it.getLongValue("add_time") })))
    }
    s.route("subject/chapters") { r ->
        list("chapters").filter { it.getIntValue("catalog_id") == r.int("catalog_id") && it.getIntValue("pid") == r.int("pid") }.map { exercise(it, mine(r.userId), r).json() }
    }
    s.route("subject/papers") { r ->
        page(r, list("papers").filter { it.getIntValue("catalog_id") == r.int("catalog_id") && it.getIntValue("type") == r.int("type") }
            .map { (JSON.toJSON(SubjectTestInfo(it.id(), it.getString("title"), it.getIntValue("sub_num") + takers(it.id()))) as JSONObject).fluentPut("is_free", if (free(it, r)) 1 else 0) })
    }
    s.route("subject/exam") { r ->
        val p = paper(r.int("exam_id")) ?: throw ApiError(0, "试卷不存在")
        val type = p.getIntValue("type")
        fun rec(examType: Int) = ExamRecordInfo().apply {
            val l = mine(r.userId).filter { it.log == type && it.group == p.id() && it.type == examType && it.right != null }
            if (l.isNotEmpty()) {
                exam_id = p.id(); exam_type = examType; id = p.id(); user_id = r.userId; upd_time = l.maxOf { it.time }
                start_num = startNum(l.size, groupQs(type, p.id()).size); tags_finish = if (l.size >= groupQs(type, p.id()).size) 1 else 0
            }
        }
        ExamInfoWrapper(ExamInfo(p.getIntValue("catalog_id"), p.id(), p.getIntValue("score"), p.getIntValue("sub_num") + takers(p.id()),
            p.getIntValue("time_min"), p.getString("title"), type), rec(2), rec(1), p.getJSONArray("topics").toJavaList(TopicInfo::class.java))
    }
    // Forgets the user's answers of a chapter or a paper's exam/practice: its record starts again (collections, notes
    // and the wrong-answer book stay).
    s.route("subject/reset") { r ->
        val uid = r.user()
        val p = paper(r.int("exam_id"))
        val (log, group, type) = if (p != null) Triple(p.getIntValue("type"), p.id(), r.int("exam_type", 1)) else Triple(1, r.int("tags_id"), 1)
        mine(uid).filter { it.log == log && it.group == group && it.type == type }.forEach { it.right = null }
        Subj.answers.removeIf { it.right == null && !it.wrong && !it.collect && it.note == null }
        "重置成功"
    }
    s.route("subject/records") { r ->
        val log = r.int("log_type")
        page(r, mine(r.user()).filter { it.cat == r.int("catalog_id") && it.log == log && it.right != null }.groupBy { it.group to it.type }
            .map { (k, l) -> record(log, k.first, l) }.sortedByDescending { it.upd_time })
    }
    s.route("subject/errors") { r ->
        val log = r.int("log_type")
        val all = mine(r.user()).filter { it.cat == r.int("catalog_id") && it.wrong }
        SubjectErrorInfoWrapper(all.distinctBy { it.topicId }.size,
            page(r, all.filter { it.log == log }.groupBy { it.group }.map { (g, l) -> SubjectErrorInfo(g, title(log, g), l.distinctBy { it.topicId }.size) }))
    }
    s.route("subject/collects") { r ->
        val log = r.int("log_type")
        page(r, mine(r.user()).filter { it.cat == r.int("catalog_id") && it.log == log && it.collect }.groupBy { it.group }.map { (g, l) -> record(log, g, l) })
    }
    s.route("subject/collect_subjects") { r ->
        val subs = subjects(r.int("parent_id"))
        page(r, mine(r.user()).filter { it.collect }.groupBy { it.cat }.mapNotNull { (c, l) ->
            subs.firstOrNull { it.id == c }?.let { SubjectRecordInfo(c, it.catalogname, l.distinctBy { a -> a.topicId }.size, icon = it.icon) }
        })
    }
    s.route("subject/notes") { r ->
        page(r, mine(r.user()).filter { it.cat == r.int("catalog_id") && it.note != null }.sortedByDescending { it.time }
            .map { SubjectNoteInfo(it.id, it.topicId, question(it.topicId)?.getString("title"), it.note, it.time) })
    }
    s.route("subject/note_delete") { r ->
        (mine(r.user()).firstOrNull { it.id == r.int("id") && it.note != null } ?: throw ApiError(0, "笔记不存在")).note = null
        "删除成功"
    }
    s.route("subject/read_time") { r ->
        val k = r.user() to r.int("catalog_id")
        Subj.study[k] = (Subj.study[k] ?: 0L) + r.int("seconds").coerceAtLeast(0)
        ""
    }
    // The answer page's calls: its questions (without answers), an answer, a collection, a note.
    s.route("subject/questions") { r ->
        val (log, group, _) = context(r)
        val ans = mine(r.userId)
        val qs = when (kind(r)) {
            5 -> list("questions").filter { it.id() == r.int("topic_id") }
            6 -> list("questions").filter { q -> q.getIntValue("catalog_id") == r.int("catalog_id") && q.containsKey("tags_id") && ans.none { it.log == 6 && it.topicId == q.id() } }
                .take((Store.seed("subject").getIntValue("total_free") - freeToday(ans.filter { it.cat == r.int("catalog_id") })).coerceAtLeast(0))
            3 -> groupQs(log, group).filter { q -> ans.any { it.topicId == q.id() && it.wrong } }
            4 -> groupQs(log, group).filter { q -> ans.any { it.topicId == q.id() && it.collect } }
            else -> if (free(if (log == 1) chapter(group) else paper(group), r)) groupQs(log, group) else throw ApiError(0, "开通会员后即可练习")
        }
        qs.map { q -> JSONObject(LinkedHashMap(q)).fluentPut("answer", null).fluentPut("collect", ans.any { it.topicId == q.id() && it.collect })
            .fluentPut("note", ans.firstOrNull { it.topicId == q.id() && it.note != null }?.note) }
    }
    s.route("subject/answer") { r ->
        val q = question(r.int("topic_id")) ?: throw ApiError(0, "题目不存在")
        val right = q.getString("answer") == r["answer"]
        if (kind(r) != 5) entry(r.user(), r, q.id()).apply { this.right = right; wrong = wrong || !right; time = now() }
        JSONObject().fluentPut("right", right).fluentPut("answer", q["answer"])
    }
    s.route("subject/collect") { r -> entry(r.user(), r, r.int("topic_id")).run { collect = !collect; time = now(); collect } }
    s.route("subject/note") { r -> entry(r.user(), r, r.int("topic_id")).apply { note = r["content"]?.takeIf { it.isNotBlank() }; time = now() }; "保存成功" }
}
