// Stands in for the maker's app-info helpers (AppUtils in several libraries, AppNameUtils, PackageUtils).
package yc.com.base.utils

import android.content.Context
import android.content.pm.PackageInfo

object AppUtils {
    /** The app's label, e.g. for titles. */
    @JvmStatic
    fun getAppName(context: Context?): String = context?.run { applicationInfo.loadLabel(packageManager).toString() } ?: ""

    @JvmStatic
    fun getInstance() = this

    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
}
