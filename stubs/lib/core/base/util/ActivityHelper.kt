// Stands in for the maker's activity helper: lets a full-screen web page resize above the soft keyboard.
package lib.core.base.util

import android.app.Activity
import android.view.WindowManager

object ActivityHelper {
    @JvmStatic
    fun setup(activity: Activity) = activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
}
