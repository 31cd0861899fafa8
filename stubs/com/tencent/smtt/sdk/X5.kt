// Stands in for Tencent's X5 web SDK (com.tencent.smtt.sdk). The served tbssdk jar fetches its configuration
// from the maker's hosts when it starts, which this machine must not reach; the system WebView does the work.
package com.tencent.smtt.sdk

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet

object QbSdk {
    interface PreInitCallback {
        fun onCoreInitFinished()
        fun onViewInitFinished(isX5: Boolean)
    }

    @JvmStatic fun setDownloadWithoutWifi(allow: Boolean) {}

    /** No X5 core here: reports the system WebView at once. */
    @JvmStatic fun initX5Environment(context: Context, callback: PreInitCallback?) {
        // Both callbacks run at once on the calling thread with isX5 false, while QbSdk calls them
        // later, after it tries to load the X5 core.
        callback?.onCoreInitFinished()
        callback?.onViewInitFinished(false)
    }

    @JvmStatic fun initTbsSettings(settings: Map<String, Any>) {}
}

/** Told a script's result (evaluateJavascript). */
interface ValueCallback<T> : android.webkit.ValueCallback<T>

open class WebViewClient {
    open fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {}
    open fun onPageFinished(view: WebView?, url: String?) {}
}

open class WebChromeClient {
    open fun onProgressChanged(view: WebView?, progress: Int) {}
}

open class WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : android.webkit.WebView(context, attrs) {
    fun setWebViewClient(client: WebViewClient) = super.setWebViewClient(object : android.webkit.WebViewClient() {
        override fun onPageStarted(view: android.webkit.WebView?, url: String?, favicon: Bitmap?) = client.onPageStarted(this@WebView, url, favicon)
        override fun onPageFinished(view: android.webkit.WebView?, url: String?) = client.onPageFinished(this@WebView, url)
    })

    fun setWebChromeClient(client: WebChromeClient) = super.setWebChromeClient(object : android.webkit.WebChromeClient() {
        override fun onProgressChanged(view: android.webkit.WebView?, progress: Int) = client.onProgressChanged(this@WebView, progress)
    })
}
