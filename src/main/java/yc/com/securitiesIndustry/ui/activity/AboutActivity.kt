/*
 * Runs the about screen. loadData asks the view model for about info, and update routes each
 * request state, sending Success data by MineState kind. About data fills the rows and stores the
 * email, site, QQ key and policy URLs in fields that the click listeners read later through
 * chooseNonEmpty. A version result compares the server version code with the installed one and
 * either opens the upgrade dialog or reports the app as current. The server code is saved to MMKV,
 * where the next initViews reads it to label the version row before any check.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tencent.mmkv.MMKV
import yc.com.base.utils.AppUtils
import yc.com.base.utils.setDebouncedOnClickListener
import app.core.common.databinding.ActivityAboutBinding
import yc.com.securitiesIndustry.permission.PermissionHelper
import yc.com.securitiesIndustry.state.MineState
import yc.com.securitiesIndustry.state.RequestState
import app.installer.ApkUtils
import yc.com.securitiesIndustry.utils.QqUtils
import app.installer.ToastUtils
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.APP
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.model.bean.AboutInfo
import yc.com.securitiesIndustry.model.bean.VersionInfo
import yc.com.securitiesIndustry.ui.dialog.UpgradeAppFragment
import yc.com.securitiesIndustry.ui.view.MineItemLayout
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.MineViewModel

/**
 * 关于页面
 */
class AboutActivity : BaseActivity<MineViewModel, ActivityAboutBinding>() {
    /**
     * 邮箱
     */
    private var email: String? = null
    private var websiteUrl :String ?= null
    private var qqKey :String ?= null

    /**
     * Both URLs come from the about info and are opened through WebActivity by the two text links.
     */
    private var privacyPolicy:String ?= null
    private var userProtocol:String ?= null

    /**
     * 处理权限的辅助类
     */
    private val permissionHelper: PermissionHelper  by lazy { PermissionHelper() }

    /**
     * ViewModelProvider keeps the view model across configuration changes, so the observer set in
     * initViews stays attached to the same instance.
     */
    override fun createViewModel(): MineViewModel {
        return ViewModelProvider(this, BaseViewModel.ViewModelFactory(MineViewModel::class.java))[MineViewModel::class.java]
    }

    override fun getLayoutId(): Int = R.layout.activity_about

    private fun chooseNonEmpty(str: String?, def: String?): String? {
        // Null and zero-length input both fall back. For example, (null, d) and ("", d) return d,
        // while ("x", d) returns "x".
        return if (str.isNullOrEmpty()) def else str
    }

    override fun initViews() {
        setTitle("")
        // Every request state the view model emits reaches update while this activity is at least
        // started.
        viewModel?.getRequestState()?.observe(this, Observer(::update))
        val versionName = findViewById<TextView>(R.id.tv_about_name)
        versionName.text = AppUtils.getAppName(this)
        // This key is written by showVersionInfo, and a missing key reads as 0. For example,
        // stored 12 against installed 10 labels the row as upgradable instead of showing the
        // installed version name.
        val maxVersion= MMKV.defaultMMKV()?.getInt("MAX_VERSION_CODE",0)
        if (maxVersion!=null && maxVersion> AppUtils.getInstance().getPackageInfo(this).versionCode){
            findViewById<MineItemLayout>(R.id.mil_about_versions).setSubName("")
        }else{
            findViewById<MineItemLayout>(R.id.mil_about_versions).setSubName("" + AppUtils.getInstance().getPackageInfo(this).versionName)
        }
        findViewById<TextView>(R.id.tv_private_policy).setDebouncedOnClickListener {
            WebActivity.launcher.start(this, "", chooseNonEmpty(privacyPolicy,""))
        }
        findViewById<TextView>(R.id.tv_user_protocol).setDebouncedOnClickListener {
            WebActivity.launcher.start(this, "", chooseNonEmpty(userProtocol, ""))
        }

        findViewById<MineItemLayout>(R.id.mil_about_versions).setDebouncedOnClickListener {
            viewModel?.checkVersion()
        }
        findViewById<MineItemLayout>(R.id.mil_about_website).setDebouncedOnClickListener {
            WebActivity.launcher.start(this, "", chooseNonEmpty(websiteUrl, ""))
        }
        findViewById<TextView>(R.id.tv_check_version).setDebouncedOnClickListener {
            viewModel?.checkVersion()
        }
        findViewById<MineItemLayout>(R.id.mil_about_qq).setDebouncedOnClickListener {
            // A false result from joinQQGroup means the group page could not be opened, so the
            // user gets a toast instead.
            if (!QqUtils.joinQQGroup(this, chooseNonEmpty(qqKey, ""))) {
                ToastUtils.show("未安装手Q或安装的版本不支持")
            }
        }
        findViewById<MineItemLayout>(R.id.mil_about_email).setDebouncedOnClickListener {
            //获取剪贴板管理器：
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val clipData = ClipData.newPlainText("email", chooseNonEmpty(email,""))
            // 将ClipData内容放到系统剪贴板里。
            clipboard.setPrimaryClip(clipData)
            ToastUtils.show("邮箱复制成功")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The helper receives the request code here, and it is the same instance handed to the
        // upgrade dialog.
        permissionHelper.onPermissionResult(this, requestCode)
    }

    /**
     * 设置信息
     */
    private fun showAboutInfo(info: AboutInfo?) {
        if (info != null) {
            findViewById<MineItemLayout>(R.id.mil_about_website).setSubName(info.website)
            findViewById<MineItemLayout>(R.id.mil_about_qq).setSubName(info.qq_group)
            findViewById<MineItemLayout>(R.id.mil_about_email).setSubName(info.email)
            email = info.email
            // The row shows the bare site, while the stored URL gets the scheme that WebActivity
            // opens.
            websiteUrl = "http://${info.website}"
            qqKey = info.qq_key
            privacyPolicy = info.yinsi
            userProtocol = info.yonghu

        }
    }

    private fun showVersionInfo(info: VersionInfo?) {
        if (info != null) {
            val packageInfo = ApkUtils.getPackageInfo(this, APP.getInstance().packageName)
            // For example, server code 15 against installed 14 opens UpgradeAppFragment, while 14
            // or lower shows the up-to-date label.
            if (info.version_code > packageInfo.versionCode) {
                findViewById<MineItemLayout>(R.id.mil_about_versions).setSubName("")
                UpgradeAppFragment(info, permissionHelper).show(supportFragmentManager, "")
            } else {
                findViewById<MineItemLayout>(R.id.mil_about_versions).setSubName("已是最新版本")
                ToastUtils.show("")
            }
            // The code is saved in both branches, so the next visit's version row matches the
            // latest server answer.
            MMKV.defaultMMKV()?.putInt("MAX_VERSION_CODE",info.version_code)
        }
    }

    override fun loadData() {
        viewModel?.loadAboutInfo()
    }

    private fun update(requestState: RequestState<MineState>) {
        when (requestState) {
            is RequestState.Success -> {
                // Only Success carries data. Error just hides the loading indicator and shows no
                // message.
                handleAboutState(requestState.data)
            }
            is RequestState.Loading -> {
                showLoading()
            }
            is RequestState.Error -> {
                dismissLoading()
            }
        }
    }

    private fun handleAboutState(response: MineState) {
        when (response) {
            is MineState.About -> {
                showAboutInfo(response.aboutInfo)
            }
            is MineState.Version -> {
                // A version result ends the loading shown for the check before the dialog or toast
                // appears, while an About result leaves loading untouched.
                dismissLoading()
                showVersionInfo(response.versionInfo)
            }
            else -> {
            }
        }
    }
}
