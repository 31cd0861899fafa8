/*
 * Shows either a remote page or an inline HTML string in a TextWebView above a progress bar.
 * loadContent uses the web_url extra when it is non-empty and otherwise loads the data extra as
 * HTML, passing the isAddHeader flag. The activity registers itself as the view's listener so that
 * progress callbacks drive the bar.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import kotlinx.android.synthetic.main.activity_web.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityWebBinding
import yc.com.securitiesIndustry.ui.view.TextWebView
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

class WebActivity : BaseActivity<BaseViewModel<*, *>, ActivityWebBinding>(), TextWebView.GameWebViewListener {
    override fun getLayoutId(): Int = R.layout.activity_web

    /**
     * No view model is needed, since everything comes from intent extras.
     */
    override fun createViewModel(): BaseViewModel<*, *>? = null

    override fun initViews() {
        setPageTitle(intent.getStringExtra("web_title"))

        twbWeb.setGameWebViewListener(this)

        loadContent()

    }

    private fun loadContent() {
        val webUrl = intent.getStringExtra("web_url")
        val webContent = intent.getStringExtra("data")
        val isAddHeader = intent.getBooleanExtra("isAddHeader", false)

        // TextUtils.isEmpty treats null and "" alike, so a start with no URL falls back to the
        // HTML content.
        if (!TextUtils.isEmpty(webUrl)) {
            twbWeb.loadUrl(webUrl)
        } else {
            twbWeb.loadHtml(webContent, isAddHeader)
        }
    }


    override fun onProgressChanged(progress: Int) {
        // runOnUiThread makes the bar update run on the main thread, whichever thread the callback
        // comes from.
        runOnUiThread {
            pbWeb.progress = progress
            // The bar hides once progress passes 70, for example at 71, and nothing here shows it
            // again.
            if (progress > 70) {
                pbWeb.visibility = View.GONE
            }
        }
    }

    override fun onLoadFinished() {
    }

    companion object launcher {
        /**
         * data and isAddHeader have defaults, so callers that only pass a URL can leave them out.
         */
        fun start(context: Context?, title: String?, url: String?, data: String? = null, isAddHeader: Boolean = false) {
            val starter = Intent(context, WebActivity::class.java)
                .putExtra("web_title", title)
                .putExtra("web_url", url)
                .putExtra("data", data)
                .putExtra("isAddHeader", isAddHeader)
            context?.startActivity(starter)
        }
    }
}
