// Stands in for the banner widget of the home screen (image pages that can be swiped and tapped).
package com.youth.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide

fun interface OnBannerListener {
    fun OnBannerClick(position: Int)
}

/**
 * Shows pages as soon as setImages runs, with no auto-play, looping or indicator, unlike youth's
 * Banner, which needs an image loader and start() first.
 */
class Banner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var images: List<String> = emptyList()
    private var listener: OnBannerListener? = null

    /** Shows one page per image url. */
    fun setImages(urls: List<String>) {
        images = ArrayList(urls)
        adapter = object : PagerAdapter() {
            override fun getCount() = images.size
            override fun isViewFromObject(view: View, obj: Any) = view === obj
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val iv = ImageView(container.context)
                iv.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(iv).load(images[position]).into(iv)
                iv.setOnClickListener { listener?.OnBannerClick(position) }
                container.addView(iv)
                return iv
            }
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
        }
    }

    /** Told the position of a tapped image. */
    fun setOnBannerListener(listener: OnBannerListener?) {
        this.listener = listener
    }
}
