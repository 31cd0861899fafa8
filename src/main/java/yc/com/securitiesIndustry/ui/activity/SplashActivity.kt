/*
 * Shows the launch screen and decides whether the user goes on at once or must first accept the
 * privacy policy. When the stored consent flag is already true, a 500 ms delayed post on the
 * splash image opens the next screen. Otherwise a PrivacyPolicyFragment dialog is shown, and its
 * agree callback stores the flag, configures analytics and sharing, runs initSdks and then
 * navigates. initSdks reads a channel JSON from the installed APK and hands it to
 * uploadChannelInfo, which builds and sends the report parameters. openActivity sets the jumped
 * flag, and onStop uses it to finish this screen once the next one has started.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.tencent.mmkv.MMKV
import com.tencent.smtt.sdk.QbSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import java.io.InputStream
import java.util.HashMap
import java.util.zip.ZipFile

import yc.com.securitiesIndustry.share.ShareConfig
import yc.com.base.utils.AppUtils as AppNameUtils
import yc.com.sdk.core.GlobalInfo
import yc.com.sdk.core.ReportClient
import yc.com.sdk.utils.FileUtils
import yc.com.core.log.Logger

import org.json.JSONObject

import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.APP
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivitySplashBinding as SplashBinding
import yc.com.securitiesIndustry.state.PolicyResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.ui.fragment.PrivacyPolicyFragment
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.MineViewModel

class SplashActivity : BaseActivity<MineViewModel, SplashBinding>() {

    /**
     * Set only after startActivity in openActivity; onStop checks it so the splash finishes only
     * after a real navigation, not when the app is merely sent to the background.
     */
    private var jumped = false
    /**
     * Persisted through the Preference delegate under "is_agree_privacy", so it survives restarts;
     * it reads false until onAgree writes true.
     */
    private var isAgree by Preference("is_agree_privacy", false)
    /**
     * Persisted choice read by jumpToMain to pick MainActivity over SelectSubjectActivity; this
     * class only reads it and never writes it.
     */
    private var isSelectSubject by Preference("select_subject", false)

    override fun isTopViewVisible(): Boolean = false

    override fun createViewModel(): MineViewModel {
        return ViewModelProvider(this, BaseViewModel.ViewModelFactory(MineViewModel::class.java)).get(
            MineViewModel::class.java
        )

    }

    /**
     * Reads the UMENG_CHANNEL meta-data entry from the manifest; the "Umeng" fallback is used only
     * when channel stays null, which here happens when the package lookup throws
     * NameNotFoundException.
     */
    fun getUmengChannel(): String {
        var channel: String? = null
        try {
            val appInfo = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA
            )
            channel = appInfo.metaData.getString("UMENG_CHANNEL").toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return (channel ?: "Umeng")
    }

    /**
     * 初始化各SDK，并从apk包中读取渠道配置后上报
     */
    private fun initSdks(isAgree: Boolean) {
        val globalInfo = GlobalInfo.get()
        globalInfo.init(applicationContext, isAgree)
        val sourceDir = applicationInfo.sourceDir
        var inputStream: InputStream
        try {
            // The APK is a zip archive, and use closes it after the entry is read. If the entry is
            // missing, getEntry returns null, getInputStream throws, and control lands in the
            // catch below.
            val text = ZipFile(sourceDir).use { zipFile ->
                inputStream =
                    zipFile.getInputStream(zipFile.getEntry("META-INF/" + "channelconfig.json"))
                FileUtils.readString(inputStream)
            }
            uploadChannelInfo(JSONObject(text))
            Logger.log("渠道->$text")
        } catch (e: Exception) {
            // Any failure still sends a report, only without site_id and soft_id. This includes a
            // JSONException thrown by getString inside the first uploadChannelInfo call, so that
            // case reports twice.
            uploadChannelInfo(null)
        }

        ReportClient.setPublicKey("-----BEGIN PUBLIC KEY-----\nMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxTHzwDKmbZVlkodWxlW6\nSr2rlCDGhYWCcQ8XZihQwUth5OYfZ7fPfEQYogwNA6xon6FObolVpQoOc7fqVgRP\nVtF4GROL01p2cpYu4HJ0L4xxfJtPyhZWreU9u+UVzt08CvLFDqH7hbxdq08BOnW2\nuuxCvQiM8bjGhZZjkp3vyb/yyktq4WFESqfZiWQBKN/9mEMU6jBi58WNa8xviY6I\nnVcFTWeu/G2Uz3eO6p2AYBANgRm6fd/vRWIxycE/XDl7v7z4dOto92/rhinthgnC\nzeskdgcF7YClBJq9Av1xeWbZ56H90nRLAl+jKfw8S06XzEyfKJk0H69FT3s6dn7j\nwQIDAQAB\n-----END PUBLIC KEY-----")
        //mmkv
        MMKV.initialize(this)
        //X5
        QbSdk.setDownloadWithoutWifi(true)
        // Both callbacks are empty, so nothing here waits for the X5 core; the flow goes on to
        // jumpToMain whether or not X5 finished loading.
        QbSdk.initX5Environment(applicationContext, object : QbSdk.PreInitCallback {
            override fun onCoreInitFinished() {

            }

            override fun onViewInitFinished(isX5: Boolean) {
            }
        })
        // 在调用TBS初始化、创建WebView之前进行如下配置
        val map = HashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        QbSdk.initTbsSettings(map)
    }

    /**
     * Filled as a side effect in uploadChannelInfo only when isAgree is true, and used there only
     * for logging; otherwise it stays empty.
     */
    private var uuid: String = ""

    /**
     * Builds the flat string map passed to ReportClient.report. agent_id defaults to "1"; from_id
     * and author are added only when the global channel info has a non-null agent_id. The device
     * id goes under "imeil" only after consent, otherwise an empty string is sent. sys_version
     * skips the brand when the model already contains it, and the check is case-sensitive: brand
     * "google" with model "Pixel 7" on 14 gives "google Pixel 7 14", while brand "Redmi" with
     * model "Redmi Note 8" on 10 gives "Redmi Note 8 10".
     */
    private fun uploadChannelInfo(jsonObject: JSONObject?) {
        val params = HashMap<String, String>()
        val globalInfo = GlobalInfo.get()
        var agentId = "1"
        val channelInfo = globalInfo.channelInfo
        if (null != channelInfo && null != channelInfo.agent_id) {
            params["from_id"] = "" + channelInfo.from_id
            params["author"] = "" + channelInfo.author
            agentId = channelInfo.agent_id
        }
        params["agent_id"] = agentId
        params["ts"] = System.currentTimeMillis().toString()
        params["device_type"] = "2"
        if (isAgree) {
            params["imeil"] = globalInfo.uuid.also { uuid = it }
        } else {
            params["imeil"] = ""
        }
        Logger.log("uuid=" + uuid + " agree=" + isAgree)
        params["app_id"] = "15"
        // getString throws if either key is absent, and the caller's catch then sends a second
        // report with null.
        if (jsonObject != null) {
            params["site_id"] = jsonObject.getString("site_id")
            params["soft_id"] = jsonObject.getString("soft_id")
        }
        val model: String = Build.MODEL
        val brand: String = Build.BRAND
        val sysInfo = StringBuilder()
        if (!model.contains(brand)) {
            sysInfo.append(Build.BRAND).append(" ")
        }
        sysInfo.append(Build.MODEL).append(" ").append(Build.VERSION.RELEASE)
        params["sys_version"] = sysInfo.toString()

        val appInfo = globalInfo.appInfo
        // app_version is left out when GlobalInfo has no appInfo.
        appInfo?.let { params["app_version"] = it.versionCode.toString() }
        ReportClient.report(params)
    }

    /**
     * Starts the target with a fade transition and marks jumped; the splash itself is finished
     * later, in onStop.
     */
    private fun openActivity(clazz: Class<*>) {
        startActivity(Intent(this, clazz))
        overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_out
        )
        jumped = true
    }

    override fun getLayoutId() = R.layout.activity_splash

    private fun jumpToMain() {
        openActivity(if (isSelectSubject) MainActivity::class.java else SelectSubjectActivity::class.java)
    }

    /**
     * Observer for the view model's policyState; only Success states reach handleResult, and all
     * other states are ignored.
     */
    fun update(state: RequestState<PolicyResult>) {
        if (state is RequestState.Success) {
            handleResult(state.data)
        }
    }

    private fun handleResult(result: PolicyResult) {
        if (result is PolicyResult.Accepted) {
        }
    }

    override fun initViews() {
        hideDivider()
        viewModel?.policyState?.observe(this, Observer(::update))
        val textView = findViewById<TextView>(R.id.tv_app_name)
        textView.text = (AppNameUtils.getAppName(this@SplashActivity))
        if (isAgree) {
            val imageView = findViewById<ImageView>(R.id.iv_splash)
            // On this path none of the SDK setup from onAgree runs from this class; after 500 ms
            // jumpToMain is called.
            imageView.postDelayed({
                jumpToMain()
            }, 500)
        } else {
            val fragment = PrivacyPolicyFragment()
            fragment.show(supportFragmentManager, "")

            fragment.setPolicyListener(object : PrivacyPolicyFragment.PolicyListener {
                override fun onAgree() {
                    // Written first so the persisted flag is already true when initSdks runs;
                    // uploadChannelInfo reads this property, not the parameter, so the device id
                    // is included in the report.
                    isAgree = true
                    UMConfigure.setLogEnabled(false)
                    // preInit takes the channel from the manifest, while UMConfigure.init below
                    // takes it from the app config, so the two values can differ.
                    UMConfigure.preInit(
                        applicationContext,
                        "YOUR_UMENG_APP_KEY",
                        getUmengChannel()
                    )
                    ShareConfig.ShareConfigBuilder().apply {
                        setQq("YOUR_QQ_APP_ID", "YOUR_QQ_APP_SECRET")
                        setWx("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
                        setFileProvider("${this@SplashActivity.packageName}.fileprovider")
                        init(applicationContext)
                    }

                    UMConfigure.init(
                        this@SplashActivity,
                        "YOUR_UMENG_APP_KEY",
                        APP.appConfig.get().channel(),
                        UMConfigure.DEVICE_TYPE_PHONE,
                        null
                    )
                    initSdks(isAgree)
                    // jumpToMain is called last, so navigation starts only after every setup call
                    // above has returned.
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
                    jumpToMain()
                }
            })
        }
    }

    /**
     * Finishes only after a navigation; a splash stopped without jumping stays alive and is shown
     * again when the user returns.
     */
    override fun onStop() {
        super.onStop()
        if (jumped) {
            finish()
        }
    }

    /**
     * Starts the policy request, whose results reach update through the policyState observer
     * registered in initViews.
     */
    override fun loadData() {
        super.loadData()
        viewModel?.loadPolicy()
    }
}
