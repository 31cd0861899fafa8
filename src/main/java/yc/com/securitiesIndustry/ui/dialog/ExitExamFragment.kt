/*
 * A confirm-or-cancel dialog built on data binding that shows the title, confirm and cancel texts
 * and hands each button click, with the clicked view, to an ExitExamListener. It never dismisses
 * itself, so closing it is left to the listener.
 */
package yc.com.securitiesIndustry.ui.dialog

import android.view.Gravity
import android.view.View
import yc.com.base.utils.click
import yc.com.securitiesIndustry.base.ui.dialog.BaseDialogFragment
import app.core.common.databinding.FragmentExitExamBinding
import yc.com.securitiesIndustry.R

class ExitExamFragment(
    private var title: String? = "",
    private var cancel: String? = "取消",
    private var confirm: String? = "确定"
) :
    BaseDialogFragment<FragmentExitExamBinding>() {

    /**
     * Stays null until setListener is called, and clicks before then are ignored by the safe
     * calls.
     */
    private var listener: ExitExamListener? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_exit_exam
    }

    override fun initViews() {
        mDataBinding.tvCancel.click {
            listener?.onCancel(it)
        }
        mDataBinding.tvConfirm.click {
            listener?.onConfirm(it)
        }
        mDataBinding.tvTintContent.text = title
        mDataBinding.tvConfirm.text = confirm
        mDataBinding.tvCancel.text = cancel
    }

    override fun getGravity(): Int = Gravity.NO_GRAVITY
    override fun getDimAmount(): Float = 0.8F

    interface ExitExamListener {
        fun onConfirm(view: View)
        fun onCancel(view: View)
    }

    fun setListener(listener: ExitExamListener) {
        this.listener = listener
    }

}
