/*
 * Shows an agreement prompt dialog whose text carries coloured, clickable ranges that open
 * agreement pages in WebActivity. Cancel only dismisses the dialog. Agree runs the onAgree
 * callback supplied by the caller and then dismisses. Each link span carries a type number, and
 * openAgreement maps that number to a URL from AboutInfoManager. The dialog dims the background to
 * 0.8 and uses no gravity.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import yc.com.securitiesIndustry.base.ui.dialog.BaseDialogFragment
import app.core.common.databinding.FragmentLoginTintBinding
import yc.com.base.utils.onClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.ui.activity.WebActivity
import yc.com.securitiesIndustry.utils.AboutInfoManager

/**
 * 协议提示
 */
class LoginTintFragment(val onAgree: () -> Unit) :
    BaseDialogFragment<FragmentLoginTintBinding>() {
    /** The framework's constructor on a restore: the callback is gone, so the dialog closes. */
    constructor() : this({})
    override fun closesWhenRestored() = true

    override fun getLayoutId(): Int = R.layout.fragment_login_tint

    override fun initContent() {
        // Span ranges come from indexOf on this text, and "《用户协议》" is 6 characters, so start+6
        // covers exactly the bracketed title. A searched string missing from the text yields -1,
        // and setSpan then throws.
        val rawStr = "请您认真阅读我们的《用户协议》和的内容，同意后可以开始体验我们的题库。"
        val spannableString = SpannableStringBuilder(rawStr).apply {
            setSpan(
                ForegroundColorSpan(Color.parseColor("")),
                rawStr.indexOf("《用户协议》"),
                rawStr.indexOf("《用户协议》") + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(Color.parseColor("")),
                rawStr.indexOf(""),
                rawStr.indexOf("") + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Type 2 takes openAgreement's non-1 branch and reads about?.yonghu. It shares its
            // range with the first colour span, so the coloured text is the tappable text.
            setSpan(
                LinkSpan(2),
                rawStr.indexOf("《用户协议》"),
                rawStr.indexOf("《用户协议》") + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Type 1 takes openAgreement's first branch and reads about?.yinsi.
            setSpan(
                LinkSpan(1),
                rawStr.indexOf(""),
                rawStr.indexOf("") + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        requireView().findViewById<TextView>(R.id.tv_tint_content).apply {
            // Without LinkMovementMethod the TextView does not route taps to
            // ClickableSpan.onClick, so the links would do nothing.
            movementMethod = LinkMovementMethod.getInstance()
            text = spannableString
        }

        requireView().findViewById<TextView>(R.id.tv_cancel).onClick {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_agree).onClick {
            // The callback runs before dismiss, while the dialog is still attached.
            onAgree.invoke()
            dismiss()
        }
    }
    override fun getDimAmount(): Float = 0.8f
    override fun getGravity(): Int = Gravity.NO_GRAVITY

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Declared inner so onClick can call the enclosing fragment's private openAgreement.
     */
    inner class LinkSpan(val agreementType: Int) : ClickableSpan() {
        override fun onClick(widget: View) {
            openAgreement(agreementType)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Keeps the paint settings from super but drops the underline.
            ds.isUnderlineText = false
        }

    }

    //1表示隐私政策 其他表示用户协议
    private fun openAgreement(agreementType: Int) {
        // getAbout may return null. The safe calls below then give a null uri, which the isEmpty
        // checks replace.
        val about = AboutInfoManager.instance.getAbout()
        var uri: String?
        if (agreementType == 1) {
            uri = about?.yinsi
            // TextUtils.isEmpty is true for null as well, so uri is never null after either
            // branch.
            if (TextUtils.isEmpty(uri)) {
                uri = ""
            }
        } else {
            uri = about?.yonghu
            if (TextUtils.isEmpty(uri)) {
                uri = ""
            }
        }

        // Opened from the host activity with the uri chosen above.
        WebActivity.launcher.start(
            requireActivity(),
            "",
            uri
        )
    }
}
