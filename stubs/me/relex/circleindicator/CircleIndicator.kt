// Stands in for the circle page indicator of the home screen's subject pager (one dot per page, the current one marked).
package me.relex.circleindicator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/**
 * Fixed 6 dp dots, blue when current, else light grey, without animation; relex's indicator reads
 * its ci_ attributes and animates changes.
 */
class CircleIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var pager: ViewPager? = null
    private val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = mark(position)
    }

    fun setViewPager(viewPager: ViewPager) {
        pager?.removeOnPageChangeListener(listener)
        pager = viewPager
        viewPager.addOnPageChangeListener(listener)
        removeAllViews()
        val n = viewPager.adapter?.count ?: 0
        val size = (6 * resources.displayMetrics.density).toInt()
        repeat(n) {
            addView(View(context), LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) })
        }
        mark(viewPager.currentItem)
    }

    private fun mark(position: Int) {
        for (i in 0 until childCount) {
            getChildAt(i).isSelected = i == position
            getChildAt(i).background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (i == position) Color.parseColor("#3A84EE") else Color.LTGRAY)
            }
        }
    }
}
