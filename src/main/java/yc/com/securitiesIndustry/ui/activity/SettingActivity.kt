/*
 * A settings screen that shows the masked phone number, the cache size and a logout button that
 * appears only while logged in. initViews subscribes to three LiveDataBus channels, renders once
 * and then wires the click handlers. One channel closes the screen, and the other two re-render it
 * through updateUserInfoView. The account-removal, phone and personal-info rows each call
 * doActionWithNotLogin first and open their screen only when that returns false. Logout asks for
 * confirmation, then clears the user and posts "exit_login" for every observer.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import kotlinx.android.synthetic.main.activity_seting.*
import yc.com.base.utils.CacheUtils
import yc.com.base.utils.click
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.data.login.LoginHelper
import app.core.common.databinding.ActivitySetingBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.ui.dialog.ExitExamFragment
import app.installer.ToastUtils
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

class SettingActivity : BaseActivity<BaseViewModel<*, *>, ActivitySetingBinding>() {
    override fun createViewModel(): BaseViewModel<*, *>? = null

    override fun getLayoutId(): Int = R.layout.activity_seting

    override fun initViews() {
        setTitle("设置")
        // Every "exit_login" event closes this screen, including the one posted by its own logout
        // confirmation.
        LiveDataBus.get().with("exit_login", String::class.java).observe(this,
            Observer<String> { finish() })

        // Always re-renders as logged in, whatever LoginHelper currently reports.
        LiveDataBus.get().with("user_info_change", UserInfo::class.java).observe(this,
            Observer<UserInfo> { updateUserInfoView(true) })

        LiveDataBus.get().with("code_login_success", String::class.java).observe(this,
            Observer<String> { updateUserInfoView(LoginHelper.isLogin()) })
        updateUserInfoView(LoginHelper.isLogin())
        initListener()
    }

    /**
     * Builds the masked number from the first 3 and last 2 digits. For example, "13812345678"
     * becomes "138" + "******" + "78". A null number or one shorter than 4 characters leaves the
     * text empty.
     */
    fun updateUserInfoView(isLogin: Boolean) {
        var mobile = ""
        if (isLogin) {
            var userInfo = UserInfoManager.get().getInfo()
            if (userInfo != null) {
                //手机号中间部分打码显示
                userInfo.mobile?.let {
                    if (it.length >= 4) {
                        mobile = it.substring(0, 3) + "******" + it.substring(
                            it.length - 2,
                            it.length
                        )
                    }
                }
                mil_setting_phone.setSubName(mobile)
            }
        } else {
            mil_setting_phone.setSubName(mobile)
        }
        mil_setting_cache.setSubName(CacheUtils.getTotalCacheSize(this))

        // Visibility follows UserInfoManager.isLogin(), not the isLogin argument, so a call with
        // true can still hide the button.
        tv_setting_exit.visibility =
            if (UserInfoManager.get().isLogin()) View.VISIBLE else View.GONE
    }

    fun initListener() {
        tv_setting_exit.click {
            // A new dialog is made for each click, and its listener is attached right after it is
            // shown.
            val dialog = ExitExamFragment("确定退出当前账号吗?")
            dialog.show(supportFragmentManager, "")
            dialog.setListener(object : ExitExamFragment.ExitExamListener {
                override fun onConfirm(view: View) {
                    UserInfoManager.get().logout()
                    // Posting here reaches this activity's own observer as well as the others, so
                    // finish() may run more than once.
                    LiveDataBus.get().with("exit_login", String::class.java)
                        .value = "exit_login"
                    finish()
                }

                override fun onCancel(view: View) {
                    dialog.dismiss()
                }
            })
        }
        mil_setting_cache.click {
            CacheUtils.clearAllCache(this)
            // The label is set directly to "0M" instead of being measured again after clearing.
            mil_setting_cache.setSubName("0M")
            ToastUtils.showToast("缓存已清除")
        }
        mil_setting_logout.click {
            // A true result means the action is skipped, and return@click leaves only this lambda.
            if (UserInfoManager.get().doActionWithNotLogin(this)) {
                return@click
            }
            startActivity(Intent(this, LogoutAccountActivity::class.java))
        }
        mil_setting_phone.click {
            if (UserInfoManager.get().doActionWithNotLogin(this)) {
                return@click
            }
            startActivity(Intent(this, IdentityAuthActivity::class.java))
        }

        mil_setting_info.click {
            if (UserInfoManager.get().doActionWithNotLogin(this)) {
                return@click
            }
            PersonInfoActivity.launcher(this)
        }
    }

    override fun onNetworkChanged(isConnected: Boolean) {
        super.onNetworkChanged(isConnected)
        // Re-renders the phone, cache and logout state after each connectivity change.
        updateUserInfoView(LoginHelper.isLogin())
    }

}
