/*
 * Binds a new phone number to the cached user in two steps. The user first requests an SMS code
 * through the view model, then submits the phone and that code once a locally generated image
 * captcha has been matched. Both requests report back through the single state observer:
 * PhoneResult.SmsSent shows the message and starts the resend countdown, and PhoneResult.Saved
 * writes the number into the cached user info and closes the screen. captchaCode holds the answer
 * to the image on screen, and loadCaptcha refreshes both together.
 */
package yc.com.securitiesIndustry.ui.activity

import android.graphics.Bitmap
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import kotlinx.android.synthetic.main.activity_bind_phone.*
import yc.com.base.utils.CaptchaManager as CaptchaHolder
import yc.com.base.utils.singleClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import app.core.common.databinding.ActivityBindPhoneBinding as BindPhoneBinding
import app.installer.ToastUtils
import yc.com.securitiesIndustry.state.PhoneResult
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.utils.UserInfoManager
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.UserActionViewModel

class BindPhoneActivity : BaseActivity<UserActionViewModel, BindPhoneBinding>() {


    /**
     * Answer to the captcha currently shown in iv. It is empty until initViews calls loadCaptcha.
     */
    private var captchaCode: String = ""

    override fun getLayoutId() = R.layout.activity_bind_phone

    override fun createViewModel(): UserActionViewModel {
        return ViewModelProvider(
            this,
            BaseViewModel.ViewModelFactory(UserActionViewModel::class.java)
        )[UserActionViewModel::class.java]
    }


    override fun initViews() {
        setTitle("绑定新手机")
        viewModel?.state?.observe(
            this,
            Observer(::update))
        iv.setImageBitmap(loadCaptcha())
        initListeners()
    }


    private fun initListeners() {
        tv_next.singleClick {
            val phone = et_phone.text.toString().trim()
            val verifyCode = et_verifyCode.text.toString().trim()
            val smsCode = et_smsCode.text.toString().trim()
            // Checks run in this order: captcha empty, captcha wrong, SMS code empty. The first
            // failure shows a toast and stops. The phone number itself is not validated here.
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtils.show("请输入验证码")
                return@singleClick
            }

            // Both sides are upper-cased, so the comparison ignores case; for example, "a3Bx"
            // matches "A3BX".
            if (!TextUtils.equals(verifyCode.toUpperCase(), captchaCode.toUpperCase())) {
                ToastUtils.show("请输入正确验证码")
                return@singleClick
            }
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.show("请输入动态码")
                return@singleClick
            }
            viewModel?.bindPhone(phone, smsCode)
        }
        iv.singleClick {
            // Tapping the image draws a new captcha and replaces captchaCode, so an answer typed
            // for the old image no longer passes.
            iv.setImageBitmap(loadCaptcha())
        }
        tv_sms_code.singleClick {
            val phone = et_phone.text.toString().trim()
            // Requesting the SMS code does not require the captcha. "newmobile" is passed as the
            // second argument of sendSms.
            viewModel?.sendSms(phone, "newmobile")
        }
    }

    /**
     * Takes both the image and the code from one getInstance() result, keeping the stored answer
     * paired with the returned bitmap.
     */
    private fun loadCaptcha(): Bitmap {
        val instance = CaptchaHolder.getInstance()
        val bitmap = instance.bitmap
        captchaCode = instance.code
        return bitmap
    }

    private fun update(state: RequestState<PhoneResult>) {
        // Errors from either request, sending the SMS or binding the phone, are shown as a toast.
        // Loading states are ignored.
        when (state) {
            is RequestState.Error -> ToastUtils.show(state.message)
            is RequestState.Success -> handlePhoneResult(state.data)
            else -> Unit
        }
    }

    private fun handlePhoneResult(result: PhoneResult) {
        when (result) {
            is PhoneResult.SmsSent -> showSmsSent(result.value)
            is PhoneResult.Saved -> saveMobile(result.value)
            else -> Unit
        }
    }

    private fun showSmsSent(message: String) {
        ToastUtils.show(message)
        // The countdown on tv_sms_code starts only after a successful SmsSent result, not when the
        // button is tapped.
        startCountDown(tv_sms_code)
    }

    private fun saveMobile(phone: String) {
        // When no user info is cached, it is null. In that case mobile is not set and saveUserInfo
        // receives null.
        UserInfoManager.instance.getUserInfo().also {
            it?.mobile = phone
        }.let {
            UserInfoManager.instance.saveUserInfo(it)
        }
        // The screen closes after the save step, even when there was no cached user to update.
        finish()
    }

}
