/*
 * Keeps the logged-in user in memory and as Gson JSON under "user_info", with the token copied
 * under "token". getUserInfo parses the stored JSON on first use; saveUserInfo and clearUserInfo
 * keep memory and both keys in step. Every login check rests on getUserInfo returning non-null.
 * One shared instance is reached through instance, getInstance() or get().
 */
package yc.com.securitiesIndustry.utils

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import yc.com.securitiesIndustry.base.APP
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.ui.activity.LoginLucencyActivity

/**
 * The logged-in user, kept in the app's preferences (the token also under "token", which the web
 * screens read). The login checks under their several names all answer "needs login": true means
 * no user is logged in and the login screen was opened.
 */
class UserInfoManager private constructor() {
    /**
     * Memory copy; once it is set, reads no longer look at userJson.
     */
    private var user: UserInfo? = null
    private var tokenPref: String by Preference("token", "")
    private var userJson: String by Preference("user_info", "")

    val userInfo: UserInfo? @JvmName("userInfo") get() = getUserInfo()

    fun getUserInfo(): UserInfo? {
        // A parse failure gives null, so the user counts as logged out and the next read tries
        // again.
        if (user == null && userJson.isNotEmpty()) user = runCatching { Gson().fromJson(userJson, UserInfo::class.java) }.getOrNull()
        return user
    }
    fun getInfo() = getUserInfo()
    /**
     * Taken from the parsed user, not from the token preference.
     */
    val token: String? get() = getUserInfo()?.token
    fun getUserId(): String? = getUserInfo()?.id?.toString()

    fun saveUserInfo(info: UserInfo?) {
        // Saving null is the same as logging out.
        if (info == null) return clearUserInfo()
        user = info
        userJson = Gson().toJson(info)
        // A user with no token leaves the token key empty.
        tokenPref = info.token ?: ""
    }

    fun clearUserInfo() {
        user = null
        userJson = ""
        tokenPref = ""
    }
    fun logout() = clearUserInfo()

    /** Is a user logged in (no side effect). */
    fun isLogin(): Boolean = getUserInfo() != null

    /** Needs login: with no user, opens the login screen and answers true. */
    fun needLogin(context: Context?): Boolean {
        // A logged-in user gets false and nothing is opened.
        if (isLogin()) return false
        refreshToken(context)
        return true
    }
    /**
     * Both aliases behave exactly like needLogin.
     */
    fun checkNeedLogin(context: Context?) = needLogin(context)
    fun doActionWithNotLogin(context: Context?) = needLogin(context)

    /** Opens one-key login to get a new token; without it, that screen hands over to LoginActivity. */
    fun refreshToken(context: Context?) {
        // With no context, the application instance is used.
        val ctx = context ?: APP.instance
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        ctx.startActivity(Intent(ctx, LoginLucencyActivity::class.java).apply { if (ctx !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
    }

    companion object {
        @JvmField
        val instance = UserInfoManager()
        @JvmStatic fun getInstance() = instance
        @JvmStatic fun get() = instance
    }
}
