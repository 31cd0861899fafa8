/*
 * A WebView that passes its chrome and page clients' callbacks to one optional listener: progress
 * on each change, and one call when a page finishes. loadHtml loads HTML text directly, optionally
 * wrapped in a page head suited to phones. The listener can be set at any time; callbacks that
 * fire before then are dropped.
 */
package yc.com.securitiesIndustry.ui.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/** WebView for the app's HTML texts and web pages, reporting progress and the end of loading. */
class TextWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    interface GameWebViewListener {
        fun onProgressChanged(progress: Int)
        fun onLoadFinished()
    }

    private var listener: GameWebViewListener? = null

    init {
        // Scripts in the loaded HTML run only because this is on.
        settings.javaScriptEnabled = true
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // newProgress runs from 0 to 100.
                listener?.onProgressChanged(newProgress)
            }
        }
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                listener?.onLoadFinished()
            }
        }
    }

    /**
     * Passing null stops further callbacks.
     */
    fun setGameWebViewListener(listener: GameWebViewListener?) {
        this.listener = listener
    }

    /** Shows [content] as HTML; [isAddHeader] wraps it in a page that fits it to the screen width. */
    fun loadHtml(content: String?, isAddHeader: Boolean = false) {
        // The viewport meta fits the page to the device width, and the img rule shrinks wide
        // images to that width while keeping their proportions. Null content becomes an empty body
        // either way.
        val html = if (isAddHeader) "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">" +
                "<style>img{max-width:100%;height:auto}</style></head><body>${content ?: ""}</body></html>" else content ?: ""
        // The text is loaded as UTF-8 HTML with no base URL.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }
}
