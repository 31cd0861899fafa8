/*
 * Receives app bar collapse offsets as one shared object; it reads the scroll range and the
 * offset's size but changes nothing.
 */
package yc.com.securitiesIndustry.ui.fragment

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

object OffsetListener : AppBarLayout.OnOffsetChangedListener {


    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val totalScrollRange = appBarLayout.totalScrollRange
        //滑动偏移量，暂未使用
        val scrollOffset: Double = abs(verticalOffset * 1.0)
    }
}
