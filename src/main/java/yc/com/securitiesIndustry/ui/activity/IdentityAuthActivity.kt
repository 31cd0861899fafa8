/*
 * Verifies the logged-in user's identity before the phone binding screen opens. The stored mobile
 * is shown masked and cannot be edited. The user must match a locally drawn captcha and then
 * submit an SMS code through UserActionViewModel. initViews fills the phone field and subscribes
 * to verifyState and state. It then loads the first captcha so captchaCode is set before the
 * listeners are attached.
 */
package yc.com.securitiesIndustry.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import yc.com.base.utils.CaptchaManager
import yc.com.base.utils.ClickUtils
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityBindPhoneBinding as AuthBinding
import yc.com.securitiesIndustry.state.PhoneResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.state.VerifyResult
import app.installer.ToastUtils
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.UserActionViewModel

class IdentityAuthActivity : BaseActivity<UserActionViewModel, AuthBinding>() {

    /**
     * Expected answer for the captcha image currently shown. It is replaced each time loadCaptcha
     * runs.
     */
    private var captchaCode: String = ""

    /**
     * Unmasked number taken from UserInfoManager and sent with sendSms and verify. It stays empty
     * when there is no user info or mobile.
     */
    private var mobile: String = ""

    override fun createViewModel(): UserActionViewModel {
        return ViewModelProvider(this, BaseViewModel.ViewModelFactory(UserActionViewModel::class.java))
            .get(UserActionViewModel::class.java)
    }

    /**
     * 加载验证码
     */
    private fun loadCaptcha(): Bitmap {
        val captchaManager = CaptchaManager.getInstance()
        val bitmap = captchaManager.bitmap
        captchaCode = captchaManager.code
        return bitmap
    }

    private fun initListeners() {
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_next)) {
            val verifyCode = findViewById<EditText>(R.id.et_verifyCode).text.toString().trim()
            val smsCode = findViewById<EditText>(R.id.et_smsCode).text.toString().trim()
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.show("请输入验证码")
                return@setClickListener
            }
            // The comparison ignores case, so typing "ab3x" passes against a captcha of "AB3X".
            if (!TextUtils.equals(verifyCode.uppercase(), captchaCode.uppercase())) {
                ToastUtils.show("请输入正确验证码")
                return@setClickListener
            }
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.show("请输入动态码")
                return@setClickListener
            }
            // The SMS code is sent for verification with the full mobile only after all three
            // checks pass.
            viewModel?.verify(mobile, smsCode)
        }

        ClickUtils.setClickListener(findViewById<ImageView>(R.id.iv)) {
            // Tapping the image draws a new captcha and replaces captchaCode, so an answer to the
            // old image is then rejected.
            findViewById<ImageView>(R.id.iv).setImageBitmap(loadCaptcha())
        }

        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_sms_code)) {
            viewModel?.sendSms(mobile, "verify")
        }
    }

    private fun handleVerifyResult(result: VerifyResult) {
        when (result) {
            is VerifyResult.Success -> {
                // A successful verification opens BindPhoneActivity and finishes this screen.
                navigateToBindPhone()
                dismissLoading()
            }

            is VerifyResult.Failure -> {
                dismissLoading()
                showMessage(result.message)
            }
        }
    }

    /**
     * Called both when the SMS code is sent and when verification fails. Each call shows the
     * message and restarts the countdown on the SMS button.
     */
    private fun showMessage(message: String) {
        ToastUtils.show(message)
        val tvSmsCode = findViewById<TextView>(R.id.tv_sms_code)
        startCountDown(tvSmsCode)
    }

    private fun update(state: RequestState<VerifyResult>) {
        when (state) {
            is RequestState.Loading -> {
                showLoading()
            }

            is RequestState.Success -> handleVerifyResult(state.data)
            is RequestState.Error -> {
                // Errors only close the loading indicator; no toast is shown on this path.
                dismissLoading()
            }
        }
    }

    private fun navigateToBindPhone() {
        val intent = Intent(this, BindPhoneActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun initViews() {
        setTitle("身份验证")

        val userInfo = UserInfoManager.getInstance().userInfo
        userInfo?.run {
            val maskedMobile = StringBuilder()
            mobile?.let {
                // The qualifier is needed because, inside userInfo.run, a bare mobile refers to
                // the user's property and not this activity's field.
                this@IdentityAuthActivity.mobile = it
                // Keeps the first three and last four characters, so 13812345678 becomes
                // 138****5678. A number shorter than four characters leaves the field empty.
                if (it.length >= 4) {
                    maskedMobile.append(it.substring(0, 3)).append("****")
                        .append(it.substring(it.length - 4, it.length))
                }
            }
            findViewById<EditText>(R.id.et_phone).setText(maskedMobile.toString())
            findViewById<EditText>(R.id.et_phone).isEnabled = false
            findViewById<EditText>(R.id.et_phone).isFocusable = false
        }

        viewModel?.verifyState?.observe(this, { update(it) })
        // The SMS code request: its message and the resend countdown, or the server's refusal.
        viewModel?.state?.observe(this) { if (it is RequestState.Success) showMessage((it.data as PhoneResult.SmsSent).value) else if (it is RequestState.Error) ToastUtils.show(it.message) }

        findViewById<ImageView>(R.id.iv).setImageBitmap(loadCaptcha())

        initListeners()
    }

}
