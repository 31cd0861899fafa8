/*
 * Runs the phone-number login screen. A number kept through Preference under "phone", or one
 * passed in the "login_mobile" extra, fills the input field. The login button looks active only
 * when the number passes PhoneUtils.isMobile and the agreement box is ticked. Tapping it opens
 * AuthCodeFragment, after a LoginTintFragment prompt if the box is not ticked. When a code login
 * succeeds on the LiveDataBus, the screen fetches user info. The view model's loginState stream
 * then drives the loading dialog, and on success the screen publishes user info and finishes.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_login.*
import yc.com.base.utils.AppUtils
import yc.com.common.utils.PhoneUtils
import yc.com.base.utils.clickWithTrigger
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityLoginBinding
import yc.com.securitiesIndustry.utils.toast
import yc.com.securitiesIndustry.permission.PermissionHelper
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.PhoneNumLoginState
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.state.LoginEvent
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.ui.fragment.AuthCodeFragment
import yc.com.securitiesIndustry.ui.fragment.LoginTintFragment
import yc.com.securitiesIndustry.utils.AboutInfoManager
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.LoginViewModel

class LoginActivity : BaseActivity<LoginViewModel, ActivityLoginBinding>() {
    /**
     * Read and written through Preference under key "phone", with an empty-string default.
     */
    var phone: String by Preference("phone", "")

    val permissionHelper: PermissionHelper by lazy {
        PermissionHelper()
    }
    /**
     * Set from the "is_logout" extra in initViews. It decides whether finishWithUserInfo opens
     * MainActivity before closing.
     */
    private var isLogout = false

    fun initListeners() {
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This local shadows the phone property, so typing never writes the stored number;
                // only a login tap does.
                val phone = s.toString().trim()

                updateLoginButton(phone, cb.isChecked)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after:
                    Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        tv_login_btn.clickWithTrigger {
            // Assigning the delegated property stores the number before it is validated, so a
            // rejected number is still kept.
            phone = et_phone.text.toString().trim()
            if (PhoneUtils.isMobile(phone)) {
                if (cb.isChecked) {
                    hideKeyboard()
                    AuthCodeFragment.newInstance(phone).show(supportFragmentManager, "")
                } else LoginTintFragment {
                    cb.isChecked = true
                    hideKeyboard()
                    AuthCodeFragment.newInstance(phone).show(supportFragmentManager, "")
                }.show(supportFragmentManager, "")
            } else
                toast("请输入正确的手机号")
        }

        tv_user_protocol.clickWithTrigger {
            WebActivity.start(this, "用户协议", pickAgreementText("http://www.portal.example/zqyonghu.html", 2))
        }

        tv_private_policy.clickWithTrigger {
            WebActivity.start(this, "隐私政策", pickAgreementText("http://www.portal.example/zqyinsi.html", 1))
        }

        // Both this listener and the TextWatcher route through updateLoginButton, so either input
        // change restyles the button.
        cb.setOnCheckedChangeListener { buttonView, isChecked ->
            val phone = et_phone.text.toString().trim()
            updateLoginButton(phone, isChecked)
        }

        tv_fast_login.clickWithTrigger {
            // A null view model makes the tap do nothing.
            viewModel?.oneKeyLogin()
        }

        tv_user_info_intro.clickWithTrigger {
            WebActivity.start(this, "", "file:android_asset/user.html")
        }
    }

    private fun updateLoginButton(phone: String, isChecked: Boolean) {
        // Both conditions must hold. A valid number with the box unticked, or a ticked box with an
        // invalid number, gets the baby_blue background.
        tv_login_btn.background = if (PhoneUtils.isMobile(phone) && isChecked)
            ContextCompat.getDrawable(this, R.drawable.blue_round_rect_bg) else
            ContextCompat.getDrawable(this, R.drawable.baby_blue_round_rect_bg)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initViews() {
        hideDivider()

        // Every RequestState the view model emits goes to update for as long as this activity's
        // lifecycle is active.
        viewModel?.loginState()?.observe(this, Observer(::update))

        tv_app_name.text = AppUtils.getAppName(this)

        // On each delivery on the "code_login_success" channel, the screen shows a toast and asks
        // the view model for user info.
        LiveDataBus.get()
                .with("code_login_success", String::class.java)
                .observeEvent(this, Observer<String> {
                    toast("登录成功")
                    viewModel?.fetchUserInfo()
                })

        // extendSelection(phone.length) moves the selection end to the end of the prefilled text.
        if (!TextUtils.isEmpty(phone)) {
            et_phone.setText(phone)
            et_phone.extendSelection(phone.length)
        }

        val mobile = intent.getStringExtra("login_mobile")

        isLogout = intent.getBooleanExtra("is_logout", false)

        // The extra is set after the stored phone, so a non-null "login_mobile" replaces it. A
        // null extra keeps the stored value.
        if (null != mobile) {
            et_phone.setText(mobile)
        }

        initListeners()
    }

    private fun update(requestState: RequestState<LoginEvent>) {
        // Only Success and Error are acted on. A Success carries a nullable LoginEvent that
        // handleLoginEvent dispatches.
        when (requestState) {
            is RequestState.Success -> handleLoginEvent(requestState.data)
            is RequestState.Error -> showToast(requestState.message)
        }
    }

    private fun showToast(message: String) {
        toast(message)
    }

    /**
     * Any other or null state leaves the dialog as it is.
     */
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
            }
        }
    }

    private fun handleLoginEvent(loginEvent: LoginEvent?) {
        when (loginEvent) {
            is LoginEvent.Success -> finishWithUserInfo()

            is LoginEvent.PhoneNumLogin -> showLoginState(loginEvent.state)
        }
    }

    /**
     * The user info is published on "user_info_change" before finish() is called.
     */
    private fun finishWithUserInfo() {
        LiveDataBus.get()
                .with("user_info_change", UserInfo::class.java)
                .setValue(UserInfoManager.get().getUserInfo())

        if (isLogout) startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    // Uses the given link if set, otherwise the one from the about info
    fun pickAgreementText(url: String?, type: Int): String? {
        val aboutInfo = AboutInfoManager.get().getAboutInfo()
        return if (type == 1) {
            if (!TextUtils.isEmpty(url)) {
                url
            } else {
                aboutInfo?.yinsi
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                url
            } else {
                aboutInfo?.yonghu
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults:
    IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The result is forwarded to permissionHelper after the framework handling, with only the
        // request code.
        permissionHelper.onPermissionsResult(this, requestCode)
    }

    private fun hideKeyboard() {
        // When no view has focus, nothing is hidden.
        val focusView = currentFocus
        if (null != focusView) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(focusView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun createViewModel(): LoginViewModel {
        // The factory builds LoginViewModel. ViewModelProvider keeps that instance across
        // configuration changes of this activity.
        return ViewModelProvider(this, BaseViewModel.ViewModelFactory(LoginViewModel::class.java))
                .get(LoginViewModel::class.java)
    }

    companion object {
        /**
         * The extras set here are the ones initViews reads. A null context means nothing is
         * started.
         */
        fun start(context: Context?, isLogout: Boolean, phone: String?) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtra("is_logout", isLogout)
            intent.putExtra("login_mobile", phone)
            context?.startActivity(intent)
        }
    }
}
