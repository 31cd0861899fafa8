// Stands in for the maker's status-bar helper: transparent status bar, dark (light-background) icons.
package lib.base.app.utils

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarUtil {
    @JvmStatic
    fun setTranslucent(activity: Activity) = activity.window.run {
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        statusBarColor = Color.TRANSPARENT
    }

    @JvmStatic
    fun setDarkMode(dark: Boolean, activity: Activity) = activity.window.decorView.run {
        systemUiVisibility = if (dark) systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}
