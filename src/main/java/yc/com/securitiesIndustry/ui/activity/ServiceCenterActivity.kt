/*
 * A help screen that shows a highlighted prompt and opens a QQ group from a key held by
 * AboutInfoManager. It has no view model. initViews fetches the manager before wiring the
 * listeners that read it. The back control and up-navigation share one path: they pop the
 * navigation host's stack first and close the activity only when nothing is left to pop.
 */
package yc.com.securitiesIndustry.ui.activity

import android.annotation.SuppressLint
import androidx.core.text.HtmlCompat
import androidx.navigation.findNavController
import kotlinx.android.synthetic.main.activity_service_center.*
import yc.com.base.utils.click
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityServiceCenterBinding
import yc.com.securitiesIndustry.utils.AboutInfoManager
import yc.com.securitiesIndustry.utils.QqUtils
import app.installer.ToastUtils
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

class ServiceCenterActivity : BaseActivity<BaseViewModel<*, *>, ActivityServiceCenterBinding>() {
    /**
     * Assigned in initViews before initListener runs. The QQ click handler reads it, so that order
     * must be kept.
     */
    lateinit var aboutInfoManager: AboutInfoManager

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        setTitle("帮助中心")

        aboutInfoManager = AboutInfoManager.get()

        tv_first_tint.text =
            HtmlCompat.fromHtml(
                "<font color='#1885FE'> 问题没有解决？</font>请联系下方人工在线客服协助处理-",
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )

        initListener()
    }

    override fun loadData() {

    }

    fun initListener() {
        tv_qq_group.click {
            // The key is null when no about info is stored and is passed on as is. Any false
            // result from joinQQGroup shows the not-installed toast.
            val joinKey = aboutInfoManager.getAboutInfo()?.qq_key
            if (!QqUtils.joinQQGroup(this, joinKey)) {
                ToastUtils.showToast("未安装手Q或安装的版本不支持")
            }
        }
        rl_back.click {
            onSupportNavigateUp()
        }
    }

    /**
     * Returning null tells the base class this screen needs no view model.
     */
    override fun createViewModel(): BaseViewModel<*, *>? = null

    override fun getLayoutId() = R.layout.activity_service_center

    override fun onSupportNavigateUp(): Boolean {
        val controller = findNavController(R.id.navHostFragment)
        // navigateUp pops the navHostFragment back stack when it can. Otherwise the activity
        // finishes and the superclass result is returned.
        return if (controller.navigateUp()) {
            true
        } else {
            finish()
            super.onSupportNavigateUp()
        }
    }
}
