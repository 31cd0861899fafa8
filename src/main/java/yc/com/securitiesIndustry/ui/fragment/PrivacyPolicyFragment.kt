/*
 * Shows a dialog that cannot be cancelled and asks the user to accept the app's policies before
 * going on. initViews calls setupViews. setupViews fills in the description with the app name and
 * gives each link a single-click handler that opens a page in WebActivity; for the two policy
 * links it picks the address through selectPolicyText. Agreeing calls the registered
 * PolicyListener's onAgree and then dismisses. Declining dismisses, finishes the activity and ends
 * the process.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.TextView
import yc.com.base.utils.AppUtils
import yc.com.base.utils.ClickUtils
import yc.com.securitiesIndustry.base.ui.dialog.BaseDialogFragment
import app.core.common.databinding.FragmentPrivacyPolicyBinding
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.model.bean.AboutInfo
import yc.com.securitiesIndustry.ui.activity.WebActivity
import yc.com.securitiesIndustry.utils.AboutInfoManager

class PrivacyPolicyFragment : BaseDialogFragment<FragmentPrivacyPolicyBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_privacy_policy
    }

    override fun initViews() {
        setupViews()
    }

    /**
     * Set from outside through setPolicyListener. While it is null, agreeing only dismisses the
     * dialog and notifies no one.
     */
    private var listener: PolicyListener? = null

    fun setPolicyListener(listener: PolicyListener?) {
        this.listener = listener
    }

    /**
     * Its only caller is the agree button, which calls onAgree before dismiss, so the dialog is
     * still showing when the callback runs.
     */
    interface PolicyListener {
        fun onAgree()
    }

    override fun getDialogStyle(): Int {
        return 0
    }

    override fun getDialogWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Uses the given url when it is not empty, otherwise the one from AboutInfo
    private fun selectPolicyText(givenUrl: String?, index: Int): String? {
        val aboutInfo: AboutInfo? = AboutInfoManager.getInstance().aboutInfo
        var url: String? = null
        // Index 1 falls back to yinsi and every other index to getYonghu(). The result is null
        // only when givenUrl is empty and there is no AboutInfo.
        if (index == 1) {
            if (aboutInfo != null) {
                url = aboutInfo.yinsi
            }
            if (!TextUtils.isEmpty(givenUrl)) {
                url = givenUrl
            }
        } else {
            if (aboutInfo != null) {
                url = aboutInfo.getYonghu()
            }
            if (!TextUtils.isEmpty(givenUrl)) {
                url = givenUrl
            }
        }
        return url
    }


    private fun setupViews() {
        // Turns off back-press and outside-touch dismissal, so only the agree and decline buttons
        // close the dialog.
        isCancelable = false
        // Every lookup is nullable, so a view missing from the layout gets no handler and causes
        // no crash.
        val serviceClauseTextView: TextView? = rootView?.findViewById<TextView>(R.id.tv_service_clause)
        val privacyTextView: TextView? = rootView?.findViewById<TextView>(R.id.tv_privacy)
        val unmengPrivacyTextView: TextView? = rootView?.findViewById<TextView>(R.id.tv_unmeng_privacy)
        val btnAgree: TextView? = rootView?.findViewById<TextView>(R.id.tv_agree)
        val btnNotAgree: TextView? = rootView?.findViewById<TextView>(R.id.tv_not_agree)
        val descTextView: TextView? = rootView?.findViewById<TextView>(R.id.tv_desc)
        val privacyDescFormat: String = getString(R.string.privacy_desc)
        // The privacy_desc resource is used as a format string, and the app name fills its first
        // placeholder.
        val privacyDesc: String = String.format(privacyDescFormat, AppUtils.getAppName(activity))
        descTextView?.setText(privacyDesc)

        serviceClauseTextView?.let {
            ClickUtils.singleClick(it) {
                // Passes index 1 with a non-empty address, so selectPolicyText returns that
                // address here and never falls back to yinsi.
                WebActivity.start(activity,"隐私政策",selectPolicyText("http://www.securities-app.example/zqyinsi.html", 1))
            }
        }
        privacyTextView?.let {
            ClickUtils.singleClick(it) {
                // Index 2 takes the getYonghu() branch of selectPolicyText. The address given here
                // is not empty, so it still wins.
                WebActivity.start(activity,"用户协议",selectPolicyText("http://www.securities-app.example/zqyonghu.html", 2))

            }
        }
        unmengPrivacyTextView?.let {
            ClickUtils.singleClick(it) {
                WebActivity.start(activity ,"友盟隐私政策",
                    "https://www.umeng.com/page/policy")
            }
        }

        rootView?.findViewById<TextView>(R.id.tv_user_info_intro)?.let {
            ClickUtils.singleClick(it) {
                // Opens a page bundled in the app's assets, with an empty title.
                WebActivity.start(activity, "", "file:android_asset/user.html")
            }
        }

        btnAgree?.let {
            ClickUtils.singleClick(it) {
                listener?.onAgree()
                dismiss()
            }
        }
        // This is a plain click listener, not singleClick. Finishing the activity and then exiting
        // ends the whole process, so a decline leaves nothing running.
        btnNotAgree?.setOnClickListener {
            dismiss()
            activity?.finish()
            System.exit(0)
        }
    }
}
