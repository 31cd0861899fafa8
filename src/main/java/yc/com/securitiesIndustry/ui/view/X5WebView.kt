/*
 * A Tencent X5 WebView with JavaScript and DOM storage turned on, reporting to one listener:
 * progress while a page loads, and postMobileData when it finishes. The listener is set after
 * construction, so callbacks that fire before setGameWebViewListener are lost.
 */
package yc.com.securitiesIndustry.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/** The answer page's web view (Tencent X5): scripts on, reports progress, and asks for the page's data once loaded. */
@SuppressLint("SetJavaScriptEnabled")
class X5WebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    interface GameWebViewListener {
        fun onProgressChanged(progress: Int)
        fun postMobileData()
    }

    private var listener: GameWebViewListener? = null

    /**
     * Takes a non-null listener; there is no call that clears it.
     */
    fun setGameWebViewListener(listener: GameWebViewListener) {
        this.listener = listener
    }

    init {
        settings.setJavaScriptEnabled(true)
        // DOM storage lets the page keep data in localStorage and sessionStorage.
        settings.setDomStorageEnabled(true)
        setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, progress: Int) {
                listener?.onProgressChanged(progress)
            }
        })
        setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Fires on every finished page load, so the listener may be called more than once.
                listener?.postMobileData()
            }
        })
    }
}
