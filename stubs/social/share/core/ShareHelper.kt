// Stands in for the maker's share library (over the umeng share SDK): shares a web link to a platform.
// This stand-in hands the link to an in-memory outbox (read by tests) and reports the outcome to the listener.
package social.share.core

import android.app.Activity
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareHelper private constructor() {
    class Shared(val media: SHARE_MEDIA, val title: String?, val url: String?, val desc: String?, val thumbRes: Int)

    private var listener: UMShareListener? = null

    fun init(activity: Activity, listener: UMShareListener?) = apply { this.listener = listener }

    /** Shares the page [url] with its [title], [desc] and thumbnail; a null target or url is an error. */
    fun shareWeb(title: String?, url: String?, desc: String?, thumbRes: Int, media: SHARE_MEDIA?) {
        listener?.onStart(media)
        if (media == null || url.isNullOrEmpty()) {
            listener?.onError(media, IllegalArgumentException("no share target"))
        } else {
            outbox.add(Shared(media, title, url, desc, thumbRes))
            listener?.onResult(media)
        }
    }

    companion object {
        /** Everything shared, oldest first. */
        @JvmStatic val outbox = ArrayList<Shared>()
        @JvmStatic fun get() = ShareHelper()
    }
}
