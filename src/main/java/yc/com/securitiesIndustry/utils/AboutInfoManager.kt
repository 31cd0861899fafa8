/*
 * Holds the server's about info in memory and as Gson JSON under the "about_info" preference. The
 * first read parses the stored JSON into the memory copy, and later reads return that copy;
 * saveAboutInfo updates both at once. One shared instance is reached through instance,
 * getInstance() or get().
 */
package yc.com.securitiesIndustry.utils

import com.google.gson.Gson
import yc.com.securitiesIndustry.model.bean.AboutInfo

/** The server's about info (links, contacts, switches), kept in the app's preferences. */
class AboutInfoManager private constructor() {
    private var info: AboutInfo? = null
    private var json: String by Preference("about_info", "")

    val aboutInfo: AboutInfo? @JvmName("aboutInfo") get() = getAboutInfo()

    fun getAboutInfo(): AboutInfo? {
        // A parse failure gives null and leaves info null, so the next read tries again.
        if (info == null && json.isNotEmpty()) info = runCatching { Gson().fromJson(json, AboutInfo::class.java) }.getOrNull()
        return info
    }
    fun getAbout() = getAboutInfo()

    fun saveAboutInfo(about: AboutInfo?) {
        info = about
        // A null about stores the default text, which getAboutInfo skips.
        json = if (about == null) "" else Gson().toJson(about)
    }

    companion object {
        @JvmField
        val instance = AboutInfoManager()
        @JvmStatic fun getInstance() = instance
        @JvmStatic fun get() = instance
    }
}
