// Stands in for the app's content server: the account routes (SMS codes, login, profile, phone, cancel, feedback).
package server

import java.util.Base64

/** Feedback received: (user id or null, text). */
val feedbacks = ArrayList<Pair<Int?, String>>()

private fun phone(r: Req) = r["mobile"]?.takeIf { Regex("1\\d{10}").matches(it) } ?: throw ApiError(2, "请输入正确的手机号")

/** The code last sent to [mobile] must match; it is used up. */
private fun checkCode(mobile: String, code: String?) {
    if (code.isNullOrEmpty() || Store.sms[mobile] != code) throw ApiError(2, "验证码错误")
    Store.sms.remove(mobile)
}

private fun me(r: Req) = Store.users[r.user()] ?: throw ApiError(0, "请先登录")

fun installAccountRoutes(s: StubServer) {
    s.route("account/send_code") { r ->
        val m = phone(r)
        if (r["type"] == "verify" && me(r).mobile != m) throw ApiError(2, "手机号不一致")
        Store.sendCode(m)
        "验证码已发送"
    }
    s.route("account/login") { r -> phone(r).let { checkCode(it, r["code"]); Store.login(it) } }
    s.route("account/one_key_login") { r ->
        val m = try { String(Base64.getDecoder().decode(r["login_token"] ?: "")) } catch (e: IllegalArgumentException) { "" }
        if (!Regex("1\\d{10}").matches(m)) throw ApiError(2, "一键登录失败")
        Store.login(m)
    }
    s.route("account/update") { r ->
        me(r).apply {
            r["face"]?.let { face = it }
            r["sex"]?.toIntOrNull()?.let { sex = it }
            r["nickname"]?.let { nickname = it }
            r["qq"]?.let { qq = it }
            r["signature"]?.let { signature = it }
        }
    }
    s.route("account/upload_face") { r ->
        val u = me(r)
        val bytes = try { Base64.getDecoder().decode(r["image"] ?: "") } catch (e: IllegalArgumentException) { ByteArray(0) }
        if (bytes.isEmpty()) throw ApiError(2, "图片上传失败")
        val path = "account/face/${u.id}_${System.nanoTime()}.jpg"
        s.file(path, "image/jpeg") { bytes }
        u.apply { face = s.baseUrl + path }
    }
    s.route("account/verify_phone") { r ->
        val m = phone(r)
        if (me(r).mobile != m) throw ApiError(2, "手机号不一致")
        checkCode(m, r["code"])
        "验证成功"
    }
    s.route("account/bind_phone") { r ->
        val u = me(r)
        val m = phone(r)
        checkCode(m, r["code"])
        if (Store.users.values.any { it.mobile == m && it.id != u.id }) throw ApiError(2, "该手机号已被绑定")
        u.apply { mobile = m }
    }
    s.route("account/cancel") { r ->
        val id = r.user()
        Store.users.remove(id)
        Store.tokens.values.removeAll { it == id }
        "注销成功"
    }
    s.route("account/feedback") { r ->
        val text = r["content"]?.trim()
        if (text.isNullOrEmpty()) throw ApiError(2, "请输入要反馈的内容")
        feedbacks.add(r.userId to text)
        "感谢反馈"
    }
}
