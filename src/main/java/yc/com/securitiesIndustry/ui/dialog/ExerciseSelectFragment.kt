/*
 * A selection dialog that shows the constructor texts on its continue and restart buttons and
 * reports the choice through block as a code, 1 for continue and 2 for restart, then dismisses
 * itself; cancel only dismisses and never calls block.
 */
package yc.com.securitiesIndustry.ui.dialog

import android.widget.TextView
import yc.com.base.utils.click
import yc.com.securitiesIndustry.base.ui.dialog.SimpleDialogFragment
import yc.com.securitiesIndustry.R

/**
 * 学习选择
 */
class ExerciseSelectFragment(
    private var continueText: String? = "继续练习",
    private var restartText: String? = "重新开始",
    val block: (Int) -> Unit,
) : SimpleDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_exercise_select
    }

    override fun initView() {
        super.initView()
        val continueExercise = rootView?.findViewById<TextView>(R.id.tv_continue_exercise)
        val restart = rootView?.findViewById<TextView>(R.id.tv_re_start)
        val cancel = rootView?.findViewById<TextView>(R.id.tv_cancel)
        continueExercise?.let {
            it.text = continueText
        }
        restart?.let {
            it.text = restartText
        }
        // block runs before dismiss, so the caller acts on the choice while the dialog is still
        // showing.
        continueExercise?.click {
            block(1)
            dismiss()
        }
        restart?.click {
            block(2)
            dismiss()
        }
        cancel?.click {
            dismiss()
        }
    }
}
