/*
 * Forwards the login check to UserInfoManager's shared instance and adds no logic of its own.
 */
package yc.com.securitiesIndustry.data.login

import yc.com.securitiesIndustry.utils.UserInfoManager

/** The login state as SettingActivity reads it: the same as UserInfoManager's. */
object LoginHelper {
    fun isLogin() = UserInfoManager.instance.isLogin()
}
