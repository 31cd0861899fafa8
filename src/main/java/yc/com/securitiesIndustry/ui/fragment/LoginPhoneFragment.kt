/*
 * Collects a phone number and sends it to the verification-code dialog, using the activity-shared
 * LoginViewModel only for the agreement flag. A local copy of that flag is refreshed by the
 * observer and read by both the text watcher and the click handler. The button style is recomputed
 * whenever either the flag or the text changes, and it turns blue only when PhoneUtils accepts the
 * trimmed number and the flag is true. A click checks the number first and the agreement second.
 * It then hides the keyboard through the host LoginMainActivity and shows AuthCodeFragment.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.core.common.databinding.FragmentLoginPhoneBinding
import yc.com.securitiesIndustry.utils.showToast
import yc.com.common.utils.PhoneUtils
import yc.com.base.utils.onClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import yc.com.securitiesIndustry.ui.activity.LoginMainActivity
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.LoginViewModel

/**
 * 输入手机号
 */
class LoginPhoneFragment : BaseFragment<LoginViewModel, FragmentLoginPhoneBinding>() {
    /**
     * Starts false, so the button stays in its pale style and clicks are refused until the
     * observer delivers true.
     */
    private var isAgreed = false
    override fun getLayoutId(): Int = R.layout.fragment_login_phone

    /**
     * Same activity-scoped instance as LoginMainFragment, so an agreement change made elsewhere in
     * the activity reaches this screen.
     */
    override fun createViewModel(): LoginViewModel = ViewModelProvider(
        requireActivity(),
        BaseViewModel.ViewModelFactory(LoginViewModel::class.java)
    ).get(LoginViewModel::class.java)

    override fun initData() {
        getViewModel()?.isAgreed()?.observe(this, Observer {
            // Stored before restyling, so later text changes and clicks use the newest value.
            isAgreed = it
            updateLoginButton(
                requireView().findViewById<EditText>(R.id.et_phone)
                    .text.toString().trim(),
                it
            )
        })
        initListeners()
    }

    private fun initListeners() {
        requireView().findViewById<EditText>(R.id.et_phone)
            .run {
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Trimmed so surrounding spaces do not make a valid number fail
                        // PhoneUtils.isPhoneNumber.
                        val phone = s.toString().trim()
                        updateLoginButton(phone, isAgreed)
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {

                    }
                })
            }
        requireView().findViewById<TextView>(R.id.tv_login_btn)
            .onClick {
                // Read fresh from the field at click time rather than cached from the text
                // watcher.
                val phone = requireView().findViewById<EditText>(R.id.et_phone)
                    .text.toString().trim()
                // When both checks fail, the phone message wins because it is tested first.
                if (!PhoneUtils.isPhoneNumber(phone)) {
                    "请输入正确的手机号".showToast()
                    return@onClick
                }
                if (!isAgreed) {
                    "请先勾选下方的选择框才能进行登录操作".showToast()
                    return@onClick
                }
                (activity as LoginMainActivity).hideKeyboard()
                // The dialog receives the trimmed number that has just passed both checks.
                AuthCodeFragment.newInstance(phone).show(childFragmentManager, "")
            }
    }

    /**
     * Unlike the LoginMainFragment version, this one sets no tag, because the click handler
     * repeats both checks itself.
     */
    private fun updateLoginButton(phone: String, agreeService: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_login_btn)
            .background = ContextCompat.getDrawable(
            requireContext(),
            if (PhoneUtils.isPhoneNumber(phone) && agreeService) R.drawable.blue_round_rect_bg else R.drawable.baby_blue_round_rect_bg
        )
    }

    override fun initViews() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
