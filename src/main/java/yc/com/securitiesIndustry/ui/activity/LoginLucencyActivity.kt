/*
 * Starts one-key login as soon as it opens and reacts to the shared LoginViewModel's loginState
 * stream. The boolean flags record which outcome arrived. Success publishes user info and closes
 * the screen. A Failed event or a FAILED phone state hands off to LoginActivity. onResume uses the
 * flags and a resume counter to close the screen when the user comes back with no outcome
 * reported.
 */
package yc.com.securitiesIndustry.ui.activity

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityLoginLucencyBinding
import yc.com.securitiesIndustry.utils.toast
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.PhoneNumLoginState
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.state.LoginEvent
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.LoginViewModel

class LoginLucencyActivity : BaseActivity<LoginViewModel, ActivityLoginLucencyBinding>() {
    /**
     * Returning false hides the base top view for this screen.
     */
    override fun isTopViewVisible(): Boolean {
        return false
    }

    override fun createViewModel():LoginViewModel {
        return ViewModelProvider(this, BaseViewModel.ViewModelFactory(LoginViewModel::class.java))
                .get(LoginViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_lucency
    }

    /**
     * Counts onResume calls. The first count comes from the initial launch.
     */
    var resumeCount = 0
    var phoneStateReceived = false
    var loginSucceeded = false
    var loginFailed = false

    override fun initViews() {
        hideDivider()
        viewModel?.loginState()?.observe(this, Observer(::update))
        // The observer is attached before the login starts, so the first emitted states are not
        // missed.
        viewModel?.oneKeyLogin()
    }

    private fun update(requestState: RequestState<LoginEvent>) {
        when (requestState) {
            is RequestState.Success -> handleLoginEvent(requestState.data)
            is RequestState.Error -> showToast(requestState.message)
        }
    }

    private fun showToast(message: String) {
        toast(message)
    }

    /**
     * Each branch sets its flag before acting, so onResume can tell which outcome already arrived.
     */
    private fun handleLoginEvent(loginEvent: LoginEvent?) {
        when (loginEvent) {
            is LoginEvent.Success -> {
                loginSucceeded = true
                finishWithUserInfo()
            }

            is LoginEvent.PhoneNumLogin -> {
                phoneStateReceived = true
                showLoginState(loginEvent.state)
            }

            is LoginEvent.Failed -> {
                loginFailed = true
                returnToLogin()
            }
        }
    }

    private fun showLoginState(loginState: PhoneNumLoginState?) {
        when (loginState) {
            is PhoneNumLoginState.CHECKING -> {
                loadingDialog?.showLoading("检查环境中...")
            }

            is PhoneNumLoginState.WAITING -> {
                loadingDialog?.showLoading("开启一键登录...")
            }

            is PhoneNumLoginState.EVOKESUCCESS -> {
                loadingDialog?.hideLoading()
            }

            is PhoneNumLoginState.FAILED -> {
                loadingDialog?.hideLoading()
                // On this path the screen returns to the login screen without setting loginFailed.
                // returnToLogin still finishes the activity.
                returnToLogin()
            }
        }
    }

    private fun finishWithUserInfo() {
        LiveDataBus.get()
                .with("user_info_change", UserInfo::class.java)
                .setValue(UserInfoManager.get().getUserInfo())

        finish()
    }

    override fun onResume() {
        super.onResume()
        // For example, the launch resume makes the count 1. Returning from the one-key page makes
        // it 2, and if a PhoneNumLogin event arrived but no outcome did, the screen closes.
        resumeCount++
        // Back from the one-key login page with neither success nor failure reported
        if (resumeCount > 1 && phoneStateReceived && !loginSucceeded && !loginFailed) {
            finish()
        }
    }

    private fun returnToLogin() {
        // A null mobile leaves LoginActivity to prefill from its stored phone instead.
        LoginActivity.start(this, false, UserInfoManager.get().getUserInfo()?.mobile)
        finish()
    }
}
