/*
 * Shows the user's "mine" page: it binds an activity-scoped MineViewModel to the layout, wires the
 * avatar, name and menu rows to their screens, and keeps the displayed user in step with app-wide
 * events. User data arrives on three paths: a same-day JSON snapshot read from MMKV in loadData, a
 * fetch through the view model in refreshData, and LiveDataBus messages for profile changes, code
 * login and logout. Order, reward, invite, question and profile entries first ask
 * UserInfoManager.needLogin and open nothing when it returns true, while the notice, setting,
 * about and service rows open directly.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import yc.com.base.utils.ClickUtils
import app.core.common.databinding.FragmentMineBinding
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.ui.activity.AboutActivity
import yc.com.securitiesIndustry.ui.activity.InviteActivity
import yc.com.securitiesIndustry.ui.activity.MyRewardActivity
import yc.com.securitiesIndustry.ui.activity.OfficialMessageActivity
import yc.com.securitiesIndustry.ui.activity.OrderActivity
import yc.com.securitiesIndustry.ui.activity.PersonInfoActivity
import yc.com.securitiesIndustry.ui.activity.ServiceCenterActivity
import yc.com.securitiesIndustry.ui.activity.SettingActivity
import yc.com.securitiesIndustry.ui.activity.SuggestFeedbackActivity
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.MineViewModel

class MineFragment : BaseFragment<MineViewModel, FragmentMineBinding>() {

    override fun createViewModel(): MineViewModel {
        // Because the provider is scoped to the activity, any other fragment of the same activity
        // that asks for MineViewModel this way gets this same instance and its user state.
        return ViewModelProvider(
            requireActivity(),
            BaseViewModel.ViewModelFactory(MineViewModel::class.java)
        ).get(MineViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initData() {
        // Sets the view model as the layout's data binding variable, so layout expressions can
        // read from it.
        binding?.viewModel = viewModel
        initListeners()
        // 监听用户信息变化
        LiveDataBus.getInstance().with("user_info_change", UserInfo::class.java)
            .observe(this, Observer { userInfo ->
                viewModel?.setUserInfo(userInfo)
                // A changed profile is shown through the view model and also handed to
                // UserInfoManager to save.
                UserInfoManager.getInstance().saveUserInfo(userInfo)
            })
        // A code login only triggers a refetch, and the string payload is ignored.
        LiveDataBus.getInstance().with("code_login_success", String::class.java)
            .observe(this, Observer { result ->
                refreshData()
            })

        // Logout clears the displayed user by setting null on the view model, and nothing is
        // removed from MMKV here.
        LiveDataBus.getInstance().with("exit_login", String::class.java)
            .observe(this, Observer { result ->
                viewModel?.setUserInfo(null)
            })

    }

    override fun refreshData() {
        // 加载用户信息
        viewModel?.fetchUserInfo()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 初始化点击监听器
     */
    private fun initListeners() {

        // The avatar, nickname and description all route to openProfile, so the login check for
        // the profile screen sits in one place.
        ClickUtils.onClick(view?.findViewById<ImageView>(R.id.iv_mine_avtor)) {
            openProfile()
        }
        // 我的资料（昵称、简介）
        ClickUtils.onClick(view?.findViewById<TextView>(R.id.tv_nick_name)) {
            openProfile()
        }

        ClickUtils.onClick(view?.findViewById<TextView>(R.id.tv_desc)) {
            openProfile()
        }
        ClickUtils.onClick(view?.findViewById<yc.com.securitiesIndustry.ui.view.MineItemLayout>(R.id.mineItemLayout_notice)) {
            startActivity(Intent(activity, OfficialMessageActivity::class.java))
        }

        // 问答跳转
        ClickUtils.onClick(view?.findViewById<yc.com.securitiesIndustry.ui.view.MineItemLayout>(R.id.mineItemLayout_question)) {
            // When needLogin returns true the handler stops here, so the question screen opens
            // only when it returns false. The order, invite and reward rows repeat the same guard.
            if (UserInfoManager.getInstance().needLogin(activity)) {
                return@onClick
            }
            startActivity(Intent(activity, SuggestFeedbackActivity::class.java))
        }

        ClickUtils.onClick(view?.findViewById<yc.com.securitiesIndustry.ui.view.MineItemLayout>(R.id.mineItemLayout_setting)) {
            startActivity(Intent(activity, SettingActivity::class.java))
        }

        ClickUtils.onClick(view?.findViewById<yc.com.securitiesIndustry.ui.view.MineItemLayout>(R.id.mineItemLayout_about)) {
            startActivity(Intent(activity, AboutActivity::class.java))
        }

        ClickUtils.onClick(view?.findViewById<yc.com.securitiesIndustry.ui.view.MineItemLayout>(R.id.mineItemLayout_service)) {
            startActivity(Intent(activity, ServiceCenterActivity::class.java))
        }

        ClickUtils.onClick(view?.findViewById<yc.com.securitiesIndustry.ui.view.MineItemLayout>(R.id.mineItemLayout_order)) {
            if (UserInfoManager.getInstance().needLogin(activity)) {
                return@onClick
            }
            startActivity(Intent(activity, OrderActivity::class.java))
        }

        ClickUtils.onClick(view?.findViewById<yc.com.securitiesIndustry.ui.view.MineItemLayout>(R.id.mineItemLayout_invite)) {
            if (UserInfoManager.getInstance().needLogin(activity)) {
                return@onClick
            }
            startActivity(Intent(activity, InviteActivity::class.java))
        }

        ClickUtils.onClick(view?.findViewById<yc.com.securitiesIndustry.ui.view.MineItemLayout>(R.id.mineItemLayout_reward)) {
            if (UserInfoManager.getInstance().needLogin(activity)) {
                return@onClick
            }
            startActivity(Intent(activity, MyRewardActivity::class.java))
        }
    }

    private fun openProfile() {
        if (UserInfoManager.getInstance().needLogin(activity)) {
            return
        }
        PersonInfoActivity.start(activity)
    }

    private fun updateUserInfo(userInfo: UserInfo) {
        viewModel?.setUserInfo(userInfo)
    }

    override fun loadData() {
        // The cached JSON is looked up under the user id joined to the string formatToday returns,
        // for example user id "42" followed by today's formatted date. An entry saved on another
        // day produces a different key and is not found.
        val settings = MMKV.defaultMMKV()
        val storedUserJson =
            settings?.getString(
                UserInfoManager.getInstance().getUserId() + formatToday(),
                ""
            )
        // If defaultMMKV yields null, the safe call makes storedUserJson null as well.
        // TextUtils.isEmpty treats that like an empty string, so the cached snapshot is skipped.
        if (!TextUtils.isEmpty(storedUserJson)) {
            val userInfo = Gson().fromJson(storedUserJson, UserInfo::class.java)
            updateUserInfo(userInfo)
        }

        // The fetch runs whether or not a cached copy was shown, so the snapshot appears first and
        // fetchUserInfo is still asked for fresh data.
        refreshData()
    }


    private fun formatToday(): String {
        // The pattern holds only year, month and day, so every call within one day in the default
        // time zone returns the same key suffix.
        val sdf = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        return sdf.format(Date(System.currentTimeMillis()))
    }
}
