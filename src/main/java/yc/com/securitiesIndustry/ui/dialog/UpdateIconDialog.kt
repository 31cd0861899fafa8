/*
 * An avatar-source dialog that runs the camera or pics callback for the matching button and then
 * dismisses; cancel only dismisses.
 */
package yc.com.securitiesIndustry.ui.dialog

import android.content.Context
import android.widget.TextView
import yc.com.base.utils.click
import yc.com.securitiesIndustry.base.ui.dialog.BaseDialog
import yc.com.securitiesIndustry.R

class UpdateIconDialog(
    context: Context,
    val camera: () -> Unit,
    val pics: () -> Unit
) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_update_icon
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_update_camera).click {
            // The callback runs before dismiss, so anything it starts begins while the dialog is
            // still open.
            camera()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_update_pics).click {
            pics()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_update_cancel).click {
            dismiss()
        }
    }
}
