/*
 * Runs a login screen whose outcome is decided by LoginViewModel: the activity observes the view
 * model's requestState, sends errors to a toast and routes successful LoginEvents either to
 * closing the screen or to showing and closing a loading dialog for each PhoneNumLoginState.
 * During setup it also listens on the LiveDataBus "code_login_success" channel and forwards that
 * signal to the view model. It then requests READ_PHONE_STATE so the device's own number can be
 * stored in the phone preference and passed to the view model. Last, it wires the agreement links,
 * the agreement checkbox and the back button.
 */
package yc.com.securitiesIndustry.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import kotlinx.android.synthetic.main.activity_login_new.*
import yc.com.base.utils.AppUtils
import yc.com.base.utils.clickNoRepeat
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityLoginNewBinding
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.PhoneNumLoginState
import yc.com.securitiesIndustry.permission.PermissionHelper
import yc.com.securitiesIndustry.state.LoginEvent
import yc.com.securitiesIndustry.state.RequestState
import app.installer.ToastUtils
import yc.com.securitiesIndustry.utils.AboutInfoManager
import yc.com.securitiesIndustry.utils.Preference
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.LoginViewModel

/**
 * 登录页面
 */
class LoginMainActivity : BaseActivity<LoginViewModel, ActivityLoginNewBinding>() {

    /**
     * Backed by the Preference delegate under the key "phone"; it is assigned when the device
     * number is read after the permission is granted.
     */
    private var phone by Preference("phone", "")

    /**
     * Created once, so the helper that issues the request in readPhoneNumber is the same one that
     * receives the result in onRequestPermissionsResult.
     */
    private val permissionHelper by lazy { PermissionHelper() }
    override fun isTopViewVisible() = true

    override fun getLayoutId(): Int {
        return R.layout.activity_login_new
    }

    override fun createViewModel(): LoginViewModel {
        // ViewModelProvider scoped to this activity returns the same LoginViewModel instance
        // across configuration changes; the factory only supplies the class to build.
        return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(LoginViewModel::class.java)
        ).get(LoginViewModel::class.java)
    }

    override fun initViews() {
        hideDivider()

        // Registered before readPhoneNumber and initListeners run, so each RequestState the view
        // model emits for those calls goes through update; the observer is bound to this
        // activity's lifecycle.
        viewModel?.requestState?.observe(this, Observer(::update))

        tv_app_name.text = AppUtils.getAppName(this@LoginMainActivity)

        // Another screen posting on "code_login_success" is how this activity learns that a code
        // login finished; it then tells the view model.
        LiveDataBus.getInstance()
            .with("code_login_success", String::class.java)
            .observeEvent(this@LoginMainActivity, Observer {
                ToastUtils.show("")
                viewModel?.onCodeLoginSuccess()
            })
        readPhoneNumber()
        initListeners()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded to the helper that issued the READ_PHONE_STATE request, so it can act on the
        // outcome for this requestCode.
        permissionHelper.onRequestResult(this, requestCode)
    }


    /**
     * Lint flags line1Number as a hardware identifier, hence the suppression.
     */
    @SuppressLint("HardwareIds")
    fun readPhoneNumber() {
        permissionHelper.setPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE))
        permissionHelper.request(this, object : PermissionHelper.PermissionCallback {
            override fun onGranted() {
                val telephonyManager =
                    getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val line1Number = telephonyManager.line1Number
                // line1Number can be null, for example when the SIM does not report a number; then
                // nothing is stored or sent to the view model.
                line1Number?.run {
                    val number = replace(Regex(""), "")
                    // The same cleaned number is both saved to the preference and handed to the
                    // view model.
                    phone = number
                    Log.e("TAG", "initViews: $line1Number")
                    viewModel?.setPhoneNumber(number)
                }
            }

            override fun onDenied() {
            }

        })
    }


    override fun onSupportNavigateUp(): Boolean {
        // The nav graph in navHostFragment pops its own back stack first; the activity finishes
        // only when there is nothing left to pop.
        val navController = Navigation.findNavController(this, R.id.navHostFragment)
        val canNavigateUp = navController.navigateUp()
        if (canNavigateUp) {
            return canNavigateUp
        }
        finish()
        return super.onSupportNavigateUp()
    }

    private fun initListeners() {
        tv_user_protocol.clickNoRepeat {
            // Type 2 falls to the user-agreement branch of pickAgreementText, while type 1 below
            // selects the privacy policy.
            WebActivity.start(this, "", pickAgreementText("", 2))
        }
        tv_private_policy.clickNoRepeat {
            WebActivity.start(this, "", pickAgreementText("", 1))
        }
        // The checkbox state is mirrored into the view model, which holds the agreement flag.
        cb.setOnCheckedChangeListener { _, isChecked ->
            viewModel?.setAgreementChecked(isChecked)
        }
        // The back arrow uses the same up logic as the system, so inner fragments are popped
        // before the activity closes.
        rl_back.clickNoRepeat {
            onSupportNavigateUp()
        }
    }

    private fun showLoginState(state: PhoneNumLoginState) {
        // Checking and waiting show the shared loading dialog, evoke success and failure close it,
        // and any other state leaves it as it is.
        when (state) {
            is PhoneNumLoginState.CHECKING -> {
                loadingDialog?.show("")
            }
            is PhoneNumLoginState.WAITING -> {
                loadingDialog?.show("开启一键登录...")
            }
            is PhoneNumLoginState.EVOKESUCCESS -> {
                loadingDialog?.close()
            }
            is PhoneNumLoginState.FAILED -> {
                loadingDialog?.close()
            }
            else -> {
            }
        }
    }

    fun hideKeyboard() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        currentFocus?.let {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    // type 1: privacy policy, otherwise: user agreement; a non-empty url wins
    private fun pickAgreementText(url: String, type: Int): String? {
        // Looked up on every call; if no about info is available, the result is null and
        // WebActivity receives null.
        val aboutInfo = AboutInfoManager.getInstance().getAboutInfo()
        return if (type == 1) {
            if (TextUtils.isEmpty(url)) aboutInfo?.yinsi else url
        } else {
            if (TextUtils.isEmpty(url)) aboutInfo?.yonghu else url
        }
    }

    fun showToast(msg: String) {
        ToastUtils.show(msg)
    }

    fun closeScreen() {
        finish()
    }

    fun handleLoginEvent(event: LoginEvent) {
        // Close finishes the activity, StateChanged updates the loading dialog, and every other
        // event is ignored.
        when (event) {
            is LoginEvent.Close -> closeScreen()
            is LoginEvent.StateChanged -> showLoginState(event.state)
            else -> {}
        }
    }

    private fun update(state: RequestState<out LoginEvent>) {
        // Only Error and Success are acted on; Loading and other states are dropped here, so the
        // dialog is driven only by showLoginState.
        when (state) {
            is RequestState.Error -> showToast(state.errorMsg)
            is RequestState.Success<out LoginEvent> -> handleLoginEvent(state.data)
            else -> {}
        }
    }
}
