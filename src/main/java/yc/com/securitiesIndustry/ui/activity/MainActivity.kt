/*
 * Hosts the app's main screen: a ViewPager of pages with a bottom tab bar, plus
 * double-back-to-exit handling. `initData` reads the `close_news` flag once, hides the second tab
 * when it is set, and then builds the pager and listeners. Both of those read the flag, so the
 * tab-to-page mapping shifts: with the flag set there are three tabs, mapped to pages 0, 1 and 2.
 * Every page change, whether from a swipe or a tab click, goes through `onPageSelected` into
 * `updateTabSelection`. One `PermissionHelper` is shared with the pages and receives this
 * activity's permission results.
 */
package yc.com.securitiesIndustry.ui.activity

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_main.*
import lib.base.common.utils.ActivityStackManager as AppManager
import yc.com.base.utils.onSingleClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityMainBinding
import yc.com.securitiesIndustry.main.pager.adapter.MainPagerAdapter
import yc.com.securitiesIndustry.pages.MainPages
import yc.com.securitiesIndustry.permission.PermissionHelper
import app.installer.ToastUtils
import yc.com.securitiesIndustry.utils.AboutInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel

class MainActivity : BaseActivity<BaseViewModel<*, *>, ActivityMainBinding>() {
    /**
     * Time in milliseconds of the back press that last showed the exit toast; starting at 0 means
     * the first press shows the toast.
     */
    private var lastBackPressTime = 0L
    /**
     * Created on first use. The same instance goes into `MainPages` and into
     * `onRequestPermissionsResult`, so the pages and this activity share it.
     */
    private val permissionHelper by lazy { PermissionHelper() }
    private var closeNews = false

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun isTopViewVisible(): Boolean {
        return false
    }

    override fun initData() {
        // True only when the about info exists and `close_news` is 1; null info gives false. This
        // must be set before `initViewPager` and `initListeners`, because both read it.
        closeNews = AboutInfoManager.getInstance().getAboutInfo()?.close_news == 1
        if (closeNews) {
            ll_study_container.visibility = View.GONE
        } else {
            ll_study_container.visibility = View.VISIBLE
        }
        // Marks the first tab by hand, since the pager already starts at item 0 and
        // `onPageSelected` is not called for it.
        updateTabSelection(0)
        initViewPager()
        initListeners()
    }

    override fun createViewModel(): BaseViewModel<*, *>? {
        return null
    }

    private fun initViewPager() {
        val adapter = MainPagerAdapter(MainPages(closeNews, permissionHelper), fragmentManager = supportFragmentManager)
        viewPager.adapter = adapter
    }

    private fun initListeners() {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Tab clicks also land here through `setCurrentPage`, so this one callback keeps the
            // tab highlight in sync for both swipes and clicks.
            override fun onPageSelected(position: Int) {
                updateTabSelection(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // 首页
        ll_index_container.onSingleClick {
            setCurrentPage(0)
        }

        // 头条
        ll_study_container.onSingleClick {
            setCurrentPage(1)
        }

        // 收藏
        ll_integral_container.onSingleClick {
            // With `closeNews` true the second tab is hidden, so this tab is page 1 instead of
            // page 2.
            setCurrentPage(if (closeNews) 1 else 2)
        }

        // 我的
        ll_mine_container.onSingleClick {
            setCurrentPage(if (closeNews) 2 else 3)
        }
    }

    fun setCurrentPage(index: Int) {
        viewPager.setCurrentItem(index)
    }

    /**
     * Maps a page position to a tab, depending on `closeNews`. For example, with `closeNews` true,
     * index 2 selects the mine tab. Index 3 occurs only when `closeNews` is false, and any other
     * index leaves every tab cleared.
     */
    private fun updateTabSelection(index: Int) {
        // Clears all four tabs first, so at most one tab stays selected.
        resetTabIcons()

        when (index) {
            0 -> {
                iv_index_icon.isSelected = true
                tv_index_title.isSelected = true
            }
            1 -> {
                if (!closeNews) {
                    iv_headline_icon.isSelected = true
                    tv_headline_title.isSelected = true
                } else {
                    iv_collect_icon.isSelected = true
                    tv_collect_title.isSelected = true
                }
            }
            2 -> {
                if (!closeNews) {
                    iv_collect_icon.isSelected = true
                    tv_collect_title.isSelected = true
                } else {
                    iv_mine_icon.isSelected = true
                    tv_mine_title.isSelected = true
                }

            }
            3 -> {
                iv_mine_icon.isSelected = true
                tv_mine_title.isSelected = true
            }
        }
    }

    private fun resetTabIcons() {
        iv_index_icon.isSelected = false
        tv_index_title.isSelected = false
        iv_headline_icon.isSelected = false
        tv_headline_title.isSelected = false
        iv_collect_icon.isSelected = false
        tv_collect_title.isSelected = false
        iv_mine_icon.isSelected = false
        tv_mine_title.isSelected = false
    }

    override fun onBackPressed() {
        // For example, a press at 10000 ms shows the toast. A second press at 12500 ms (gap 2500,
        // not over 3000) exits, while one at 13500 ms (gap 3500) shows the toast again.
        if (System.currentTimeMillis() - lastBackPressTime > 3000) {
            ToastUtils.showToast("再按一次退出应用")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            // Reports the process kill to Umeng analytics before the app's activities are
            // finished.
            MobclickAgent.onKillProcess(applicationContext)
            AppManager.exitApp()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes only the request code on to the shared helper, after the default handling.
        permissionHelper.onPermissionResult(this, requestCode)
    }
}
