// Stands in for the app's content server: index, reward, user info, about and version routes.
package server

import com.alibaba.fastjson.JSONObject
import yc.com.securitiesIndustry.model.bean.BeInfo
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun installIndexRoutes(s: StubServer) {
    val seed = Store.seed("index")
    // The home page: exam categories (child_catalog), each with its subjects, exam dates, banners and news.
    s.route("index/index") {
        JSONObject().fluentPut("today", SimpleDateFormat("yyyyMMdd").format(Date()))
            .fluentPut("calendar_list", emptyList<Any>()).fluentPut("news_list", emptyList<Any>())
            .fluentPut("scoreline_list", emptyList<Any>()).fluentPut("child_catalog", seed["categories"])
    }
    // Who invited the user, and whom the user invited.
    s.route("index/reward") { r ->
        val uid = r.userId
        JSONObject().fluentPut("is_open", 1)
            .fluentPut("be_info", Store.invitedBy[uid]?.let { Store.users[it] }?.let { BeInfo(it.id, it.nickname) })
            .fluentPut("invite_list", Store.invitedBy.filterValues { uid != null && it == uid }.keys
                .mapNotNull { Store.users[it] }.map { BeInfo(it.id, it.nickname) })
    }
    s.route("user/info") { r -> Store.users[r.user()] }
    s.route("index/about") { seed["about"] }
    s.route("index/version") {
        JSONObject(LinkedHashMap(seed.getJSONObject("version"))).fluentPut("download_url", s.baseUrl + "download/app.apk")
    }
    s.file("download/app.apk", "application/vnd.android.package-archive") {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            z.putNextEntry(ZipEntry("version.txt"))
            z.write(seed.getJSONObject("version").toJSONString().toByteArray())
            z.closeEntry()
        }
        out.toByteArray()
    }
}
