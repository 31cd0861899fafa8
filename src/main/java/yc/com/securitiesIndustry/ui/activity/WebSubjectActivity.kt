/*
 * Hosts an X5 web view that loads the server's answer-list page and supplies it with the exam
 * context this screen was started with. start() packs the values into intent extras, and initData
 * reads them into fields, registers this activity as the web view listener and loads the page.
 * When the listener calls postMobileData, those fields plus the stored token and first-run flag
 * are turned into JSON and handed to the page's getMobileData function. The page calls back
 * through the JsBridge registered as "android" to close the screen or open PayActivity, and
 * closing posts "success" on the "h5_back" LiveDataBus channel.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import com.alibaba.fastjson.JSON
import kotlinx.android.synthetic.main.activity_sub_web.*
import lib.core.base.util.ActivityHelper
import yc.com.core.log.Logger
import app.core.common.databinding.ActivitySubWebBinding
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.net.ApiConfig
import yc.com.securitiesIndustry.ui.view.X5WebView
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

class WebSubjectActivity : BaseActivity<BaseViewModel<*, *>, ActivitySubWebBinding>(), X5WebView.GameWebViewListener {

    override fun isTopViewVisible() = false

    /**
     * Backed by the Preference delegate under the key "token", so it is read each time the page
     * data is built.
     */
    private var token: String by Preference("token", "")

    /**
     * Starts true and is set to false after the page first accepts the data, so later sessions
     * send firstInfo 0.
     */
    private var isFirstDone: Boolean by Preference("IS_FIRST_DONE", true)

    private var catalogId: String? = null
    private var answerType: Int? = null
    private var logType: String? = null
    private var tagsId: String? = null
    private var startNum: Int? = null
    private var examId: String? = null
    private var examType: String? = null
    private var wrongItemId: String? = null
    private var topicId: String? = null
    private var parentId: String? = null

    private fun initWebView() {

        // Registered before loadUrl so the page's scripts can reach this bridge as window.android
        // once the page loads.
        twbWeb.addJavascriptInterface(JsBridge(), "android")
        // The answer page's path on the server this app is set to (ApiConfig.baseUrl).
        twbWeb.loadUrl(ApiConfig.baseUrl.trimEnd('/') + java.net.URL("https://test.kaowang.cn/vlue/answerlist").path)

    }

    /**
     * runOnUiThread keeps the progress-bar updates on the main thread whatever thread reports
     * progress; the bar is hidden for good once progress passes 70, for example at 71.
     */
    override fun onProgressChanged(progress: Int) {
        runOnUiThread { //更新组件
            pbWeb.progress = progress
            if (progress > 70) {
                pbWeb.visibility = View.GONE
            }
        }
    }

    /**
     * Absent optional values are sent as the text "und", so a null tagsId becomes "tags_id":"und",
     * and firstInfo is 1 until the first delivery succeeds.
     */
    override fun postMobileData() {
        val params = mutableMapOf<String, Any?>(
                "token" to token,
                "answer_type" to answerType,
                "catalog_id" to catalogId,
                "log_type" to logType,
                "tags_id" to (tagsId ?: "und"),
                "start_num" to (startNum ?: "und"),
                "exam_id" to (examId ?: "und"),
                "exam_type" to (examType ?: "und"),
                "wrongItemId" to (wrongItemId ?: "und"),
                "topic_id" to (topicId ?: "und"),
                "firstInfo" to (if (isFirstDone) 1 else 0),
                "appid" to "15"
        )
        // Posting queues the script call on the web view's own message queue.
        twbWeb.post {
            // backslashes and single quotes are escaped so the JSON stays inside the JS string literal
            val json = JSON.toJSON(params).toString().replace("\\", "\\\\").replace("'", "\\'")
            twbWeb.evaluateJavascript("javascript:getMobileData('$json')", object : com.tencent.smtt.sdk.ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                    isFirstDone = false
                    Logger.log("onReceiveValue: $value")
                }
            })
        }

    }

    override fun getLayoutResId(): Int = R.layout.activity_sub_web

    override fun getViewModel(): BaseViewModel<*, *>? = null

    override fun initData() {
        hideDivider()
        ActivityHelper.setup(this@WebSubjectActivity)

        //网页标题
        val webTitle = intent.getStringExtra("web_title")

        catalogId = intent.getStringExtra("catalog_id")
        // A missing extra reads as 0 here and for start_num, so these two are never sent as "und".
        answerType = intent.getIntExtra("answer_type", 0)
        logType = intent.getStringExtra("log_type")
        tagsId = intent.getStringExtra("tags_id")
        startNum = intent.getIntExtra("start_num", 0)
        examId = intent.getStringExtra("exam_id")
        examType = intent.getStringExtra("exam_type")
        wrongItemId = intent.getStringExtra("wrongItemId")
        topicId = intent.getStringExtra("topic_id")

        // Read only for mobileBuyvip, which passes it on to PayActivity.
        parentId = intent.getStringExtra("parent_id")

        setTitle(webTitle)

        twbWeb.setGameWebViewListener(this)
        initWebView()
    }

    /**
     * super is not called, so back does not close the screen directly; the page's backFn handles
     * it, and the page can call mobileBack to finish.
     */
    override fun onBackPressed() {

        twbWeb.post {
            twbWeb.evaluateJavascript("javascript:backFn()") { value ->
                Logger.log("onReceiveValue: $value")
            }
        }

    }

    override fun onDestroy() {

        // Detaches the bridge before teardown, then tells "h5_back" observers that this screen is
        // closing.
        twbWeb.removeJavascriptInterface("android")
        LiveDataBus.get().with("h5_back", String::class.java).value = "success"

        super.onDestroy()
    }

    /**
     * WebView JS 接口， 固定方法
     */
    inner class JsBridge {

        @JavascriptInterface
        fun mobileBack(isReturn: Int) {
            Log.e("TAG", "mobileBack: $isReturn")
            finish()
        }

        @JavascriptInterface
        fun mobileBuyvip(catalogId: String) {
            // The catalog id comes from the page, while parentId comes from the intent this
            // activity was started with.
            PayActivity.start(this@WebSubjectActivity, catalogId, parentId)
        }

    }

    companion object {
        fun start(context: Context?,
                  webTitle: String?,
                  answerType: Int?,
                  catalogId: String?,
                  logType: String?,
                  tagsId: String?,
                  startNum: Int?,
                  examId: String?,
                  examType: String?,
                  wrongItemId: String?,
                  topicId: String?,
                  parentId: String?) {

            // With a null context the intent is built but nothing is started.
            Intent(context, WebSubjectActivity::class.java)
                    .putExtra("web_title", webTitle)
                    .putExtra("answer_type", answerType)
                    .putExtra("catalog_id", catalogId)
                    .putExtra("log_type", logType)
                    .putExtra("tags_id", tagsId)
                    .putExtra("start_num", startNum)
                    .putExtra("exam_id", examId)
                    .putExtra("exam_type", examType)
                    .putExtra("wrongItemId", wrongItemId)
                    .putExtra("topic_id", topicId)
                    .putExtra("parent_id", parentId).apply {
                        context?.startActivity(this)
                    }
        }
    }
}
