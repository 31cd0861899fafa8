// Stands in for the maker's dimension helpers (DimensionUtils in several libraries, ScreenUtils, DensityUtils).
package yc.com.base.utils

import android.content.Context
import android.content.res.Resources

object DimensionUtils {
    private fun metrics(context: Context?) = (context?.resources ?: Resources.getSystem()).displayMetrics

    @JvmStatic fun dp2px(context: Context?, dp: Number): Int = (dp.toFloat() * metrics(context).density + 0.5f).toInt()
    @JvmStatic fun dip2px(context: Context?, dp: Number) = dp2px(context, dp)
    @JvmStatic fun spToPx(context: Context?, sp: Float): Float = sp * metrics(context).scaledDensity
    @JvmStatic fun getScreenWidth(context: Context?): Int = metrics(context).widthPixels
    @JvmStatic fun screenWidth(context: Context?) = getScreenWidth(context)
}
