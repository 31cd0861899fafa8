/*
 * Shows an invite prompt as a dialog. Its close icon dismisses it, and its look button opens
 * InviteActivity once the user is logged in.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import yc.com.base.utils.singleClick
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.dialog.BaseDialogFragment
import app.core.common.databinding.FragmentInviteNewBinding
import yc.com.securitiesIndustry.ui.activity.InviteActivity
import yc.com.securitiesIndustry.utils.UserInfoManager

class InviteNewFragment : BaseDialogFragment<FragmentInviteNewBinding>() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_invite_new
    }

    override fun initViews() {

        initListeners()
    }

    override fun getHeightRatio(): Float {
        // Height ratio read by BaseDialogFragment, set to 0.8 here.
        return 0.8f
    }

    private fun initListeners() {
        // When rootView or the view is null, no listener is attached.
        rootView?.findViewById<ImageView>(R.id.iv_close)?.let {
            it.singleClick {
                dismiss()
            }
        }
        rootView?.findViewById<TextView>(R.id.tv_look)?.let {
            it.singleClick {
                // When checkNeedLogin returns true, the dialog stays open and nothing starts.
                // Otherwise InviteActivity opens and the dialog closes.
                if (!UserInfoManager.getInstance().checkNeedLogin(activity)) {
                    startActivity(Intent(requireActivity(), InviteActivity::class.java))
                    dismiss()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
