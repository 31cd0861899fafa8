/*
 * Shows the quick-login screen for the number held in the activity-shared LoginViewModel, masking
 * it for display and styling the login button by the agreement flag. The button's tag carries the
 * current agreement state. updateLoginButton writes it and the click handler reads it, so
 * updateLoginButton must run before any click can happen. initData does this with false right
 * after registering the observers. A click either navigates to the phone-entry screen or asks the
 * view model for a quick login.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.text.TextUtils
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import app.core.common.databinding.FragmentLoginMainBinding
import yc.com.securitiesIndustry.utils.showToast
import yc.com.base.utils.onClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.fragment.BaseFragment
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.LoginViewModel

/**
 * 主页面
 */
class LoginMainFragment : BaseFragment<LoginViewModel, FragmentLoginMainBinding>() {
    override fun getLayoutId(): Int = R.layout.fragment_login_main

    /**
     * Scoped to the activity, so this fragment and LoginPhoneFragment get the same LoginViewModel
     * instance and see the same phone number and agreement flag.
     */
    override fun createViewModel(): LoginViewModel = ViewModelProvider(
        requireActivity(),
        BaseViewModel.ViewModelFactory(LoginViewModel::class.java)
    ).get(LoginViewModel::class.java)

    override fun initData() {
        getViewModel()?.phoneNum()?.observe(this, Observer {
            if (!TextUtils.isEmpty(it)) {
                // 隐藏倒数第 8 到第 5 位
                val formatPhone = it.replaceRange(it.length - 8, it.length - 4, "****")
                requireView().findViewById<TextView>(R.id.tv_phone_num)
                    .text = formatPhone
            }
        })
        getViewModel()?.isAgreed()?.observe(this, Observer {
            updateLoginButton(it)
        })
        // Gives the button its unagreed style and a Boolean tag before any observer delivers, so
        // the cast in the click handler always finds a value.
        updateLoginButton(false)
        initListeners()
    }

    private fun initListeners() {
        requireView().findViewById<TextView>(R.id.tv_other_login)
            .onClick {
                findNavController().navigate(R.id.action_mainFragment_to_phoneFragment)
            }
        requireView().findViewById<TextView>(R.id.tv_login_btn)
            .onClick {
                // The tag is only ever set by updateLoginButton, so it reflects the last agreement
                // value observed.
                val agreeService = it.tag as Boolean
                if (!agreeService) {
                    "请先勾选下方的选择框才能进行登录操作".showToast()
                    return@onClick
                }
                getViewModel()?.loginQuick()
            }
    }

    private fun updateLoginButton(agreeService: Boolean) {
        requireView().findViewById<TextView>(R.id.tv_login_btn)
            .background = ContextCompat.getDrawable(
            requireContext(),
            if (agreeService) R.drawable.blue_round_rect_bg else R.drawable.baby_blue_round_rect_bg
        )
        // Stored on the view so the click handler can decide without querying the view model
        // again.
        requireView().findViewById<TextView>(R.id.tv_login_btn)
            .tag = agreeService
    }

    override fun initViews() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
