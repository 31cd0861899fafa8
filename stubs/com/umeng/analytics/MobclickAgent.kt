// Stands in for Umeng's analytics (MobclickAgent). The served umeng common AAR sends its logs to the maker's
// hosts, which this machine must not reach; this plain stand-in keeps the app's calls and sends nothing.
package com.umeng.analytics

import android.content.Context

/**
 * Empty methods record no pages, sessions or events, unlike Umeng's.
 */
object MobclickAgent {
    enum class PageMode { AUTO, MANUAL }

    @JvmStatic fun setPageCollectionMode(mode: PageMode) {}
    @JvmStatic fun onResume(context: Context) {}
    @JvmStatic fun onPause(context: Context) {}
    @JvmStatic fun onPageStart(page: String) {}
    @JvmStatic fun onPageEnd(page: String) {}
    @JvmStatic fun onEvent(context: Context, eventId: String, label: String) {}
    @JvmStatic fun onKillProcess(context: Context) {}
}
