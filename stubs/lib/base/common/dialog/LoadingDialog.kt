// Stands in for the maker's loading dialog: a spinner with a line of text, shown over a screen.
package lib.base.common.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class LoadingDialog(private val activity: Activity) : Dialog(activity) {
    private val text = TextView(activity).apply { setTextColor(Color.WHITE); setPadding(0, 24, 0, 0) }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(60, 48, 60, 48)
            setBackgroundColor(Color.parseColor("#99000000"))
            addView(ProgressBar(activity))
            addView(text)
        })
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }

    fun showWithText(content: String?) {
        text.text = content ?: "加载中..."
        if (!isShowing && !activity.isFinishing) show()
    }
    fun showDefault() = showWithText(null)
    fun showLoading(content: String?) = showWithText(content)
    fun show(content: String?) = showWithText(content)
    fun close() { if (isShowing) dismiss() }
    fun hideLoading() = close()
}
