/*
 * Lets a signed-in user cancel their account only after ticking a confirmation checkbox. The
 * screen shows a masked form of the stored mobile number and enables the logout button while the
 * box is checked. A tap on that button asks LoginViewModel to logoutAccount. The view model's
 * requestState shows the loading indicator, and a LogoutSuccess event clears the stored user info,
 * posts "exit_login" on LiveDataBus and closes the screen, while ShowMessage shows a toast.
 */
package yc.com.securitiesIndustry.ui.activity

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_logout_account.*
import yc.com.base.utils.clickNoRepeat
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityLogoutAccountBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.state.LoginEvent
import yc.com.securitiesIndustry.state.RequestState
import app.installer.ToastUtils
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.LoginViewModel

class LogoutAccountActivity : BaseActivity<LoginViewModel, ActivityLogoutAccountBinding>() {
    /**
     * Mirrors the checkbox; the click handler tests it, so no logout request is sent while the box
     * is unchecked.
     */
    private var agreed = false

    override fun getLayoutId(): Int {
        return R.layout.activity_logout_account
    }

    override fun createViewModel(): LoginViewModel {
        return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(LoginViewModel::class.java)
        ).get(LoginViewModel::class.java)
    }

    override fun initViews() {
        setTitle("")

        viewModel?.requestState?.observe(this, Observer(::update))

        // Skipped entirely when no user info is stored, leaving the hint text as it is in the
        // layout.
        UserInfoManager.getInstance().getUserInfo()?.let {
            var maskedMobile = ""
            // mask the middle digits of the phone number
            if (!it.mobile.isNullOrEmpty() && it.mobile?.length!! >= 4)
                // Keeps the first three and last four digits, for example 13812345678 becomes
                // 138****5678.
                maskedMobile =
                    it.mobile?.substring(0, 3) + "****" + it.mobile?.substring(
                        it.mobile?.length!! - 4,
                        it.mobile?.length!!
                    )
            tv_info_tint.text = "${maskedMobile}后，以下信息将无法恢复"
        }
        initListeners()
    }

    private fun initListeners() {
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                // When checked, the button gets the active blue background and is clickable; when
                // unchecked, it gets the pale background and clicks are disabled.
                tv_logout.background = ContextCompat.getDrawable(this,R.drawable.blue_round_rect_bg)
                tv_logout.isClickable = true
                agreed = true
            }else{
                tv_logout.background = ContextCompat.getDrawable(this,R.drawable.baby_blue_round_rect_bg)
                tv_logout.isClickable = false
                agreed = false
            }
        }
        tv_logout.clickNoRepeat {
            if (agreed)
                viewModel?.logoutAccount()
        }
    }

    fun showToast(msg: String) {
        ToastUtils.show(msg)
    }

    fun logout() {
        // User info is cleared first, then "exit_login" is posted for other screens, then this
        // screen finishes.
        UserInfoManager.getInstance().clearUserInfo()
        LiveDataBus.getInstance()
            .with("exit_login", String::class.java)
            .setValue("exit_login")
        finish()
    }

    fun handleLogoutEvent(event: LoginEvent) {
        when (event) {
            is LoginEvent.LogoutSuccess -> {
                // Both branches dismiss the loading indicator shown for RequestState.Loading
                // before acting on the event.
                dismissLoading()
                logout()
            }
            is LoginEvent.ShowMessage -> {
                dismissLoading()
                showToast(event.message)
            }
            else -> {}
        }
    }

    private fun update(state: RequestState<out LoginEvent>) {
        // Loading shows the indicator, Success passes its event to handleLogoutEvent, and every
        // other state is ignored.
        when (state) {
            is RequestState.Loading -> showLoading()
            is RequestState.Success<out LoginEvent> -> handleLogoutEvent(state.data)
            else -> {}
        }
    }
}
