// Stands in for the maker's mine model: the user's and the app's info from the server.
package lib.android.main.model.remote

import library.core.mvp.model.BaseModel
import library.core.mvp.model.call
import yc.com.securitiesIndustry.model.bean.AboutInfo
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.model.bean.VersionInfo

class MineModel : BaseModel() {
    fun getUserInfo() = call<UserInfo>("user/info")
    /** The about info (named "version" by its callers). */
    fun getVersionInfo() = call<AboutInfo>("index/about")
    fun checkVersion() = call<VersionInfo>("index/version")
}
