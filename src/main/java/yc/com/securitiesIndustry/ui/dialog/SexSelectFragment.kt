/*
 * A gender picker that reports the choice through block as a code, 1 for male, 2 for female and 0
 * for the secret option, then dismisses itself; cancel only dismisses.
 */
package yc.com.securitiesIndustry.ui.dialog

import android.widget.TextView
import yc.com.base.utils.click
import yc.com.securitiesIndustry.base.ui.dialog.SimpleDialogFragment
import yc.com.securitiesIndustry.R

/**
 * 选择性别
 */
class SexSelectFragment(
    val block: (Int) -> Unit
) : SimpleDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_sex_select
    }

    override fun initView() {
        super.initView()
        // rootView and each lookup may be null, and the safe calls then skip wiring that button
        // instead of failing.
        val male = rootView?.findViewById<TextView>(R.id.tv_male)
        val female = rootView?.findViewById<TextView>(R.id.tv_female)
        val secret = rootView?.findViewById<TextView>(R.id.tv_secret)
        val cancel = rootView?.findViewById<TextView>(R.id.tv_cancel)
        male?.click {
            block(1)
            dismiss()
        }
        female?.click {
            block(2)
            dismiss()
        }
        secret?.click {
            block(0)
            dismiss()
        }
        cancel?.click {
            dismiss()
        }
    }

}
