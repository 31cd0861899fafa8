/*
 * A dialog that tells the user their invitation of the given nickname is complete. Its close and
 * reward buttons each run the matching callback and then dismiss. The width ratio of 0.85F is
 * passed to the base dialog.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import yc.com.base.utils.clicks
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.dialog.BaseDialogFragment
import app.core.common.databinding.FragmentExperienceBinding
import yc.com.securitiesIndustry.ui.activity.MyRewardActivity
import yc.com.securitiesIndustry.utils.UserInfoManager

class ExperienceFragment(
    private val nickname: String?,
    val onSeeReward: () -> Unit,
    val onCancel: () -> Unit
) : BaseDialogFragment<FragmentExperienceBinding>() {
    override fun getLayoutId() = R.layout.fragment_experience

    override fun getWidthRatio() = 0.85F

    override fun initViews() {
        rootView?.findViewById<TextView>(R.id.tv_experience_title)?.text = "你已完成用户${nickname}的邀请"
        initListeners()
    }

    private fun initListeners() {
        // Close runs onCancel before dismiss, so the caller reacts while the dialog is still
        // attached.
        rootView?.findViewById<ImageView>(R.id.iv_close)?.clicks {
            onCancel.invoke()
            dismiss()
        }
        rootView?.findViewById<TextView>(R.id.tv_use)?.clicks {
            // MyRewardActivity opens only when needLogin(...) returns false; onSeeReward still runs either
            // way before dismiss.
            if (!UserInfoManager.get().needLogin(requireActivity())) {
                startActivity(Intent(activity, MyRewardActivity::class.java))
            }
            onSeeReward.invoke()
            dismiss()
        }
    }
}
