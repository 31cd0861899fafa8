package yc.com.securitiesIndustry.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import yc.com.securitiesIndustry.R.id as ViewIds
import yc.com.securitiesIndustry.R.styleable as ViewStyleable
import yc.com.securitiesIndustry.R

class MineItemLayout : ConstraintLayout {
  /**
   * Only this constructor inflates the layout and applies the XML attributes, and it inflates
   * before any lookup so findCachedView finds the children.
   */
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0) {
    inflateLayout()
    val typedArray = context.obtainStyledAttributes(
      attrs,
      ViewStyleable.MineItemLayout
    )

    // Indexes 0 to 7 are positions in the ViewStyleable.MineItemLayout array, so they must follow
    // that array's order.
    val hasDivider =
      typedArray.getBoolean(2, true)
    val hasIcon = typedArray.getBoolean(0, true)
    val isShowIcon = typedArray.getBoolean(1, true)
    val title = typedArray.getText(7)
    val subTitle = typedArray.getText(5)
    val icon = typedArray.getDrawable(3)
    val subIcon = typedArray.getDrawable(4)
    val subColor =
      typedArray.getColor(6, resources.getColor(R.color.gray_999))
    /*
    * set visible
    * */
    findCachedView(ViewIds.view_main_item_line).apply {
      this.visibility = if (hasDivider) View.VISIBLE else View.GONE
    }
    (findCachedView(ViewIds.tv_mine_item_arrow) as ImageView).apply {
      // The arrow is only ever hidden here; when hasIcon is true it keeps the visibility set in
      // the layout file.
      if (!hasIcon) {
        this.visibility = View.GONE
      }
    }
    (findCachedView(ViewIds.iv_mine_item_icon) as ImageView).apply {
      if (isShowIcon) {
        this.setImageDrawable(icon)
      } else {
        // When hidden, the icon drawable is not set at all.
        this.visibility = View.GONE
      }
    }
    (findCachedView(ViewIds.tv_mine_item_name) as TextView).apply {
      this.text = title
    }
    (findCachedView(ViewIds.tv_mine_item_sub) as TextView).apply {
      this.text = subTitle
    }
    (findCachedView(ViewIds.tv_mine_item_sub) as TextView).setTextColor(subColor)
    (findCachedView(ViewIds.iv_mine_item_sub) as ImageView).setImageDrawable(subIcon)
    typedArray.recycle()
  }

  /**
   * Used on its own this constructor adds no children, so later findCachedView lookups have
   * nothing to find.
   */
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
  )

  fun setName(name: String) {
    (findCachedView(ViewIds.tv_mine_item_name) as TextView).apply {
      this.text = name
    }
  }
  fun setSubName(subText: String?) {
    (findCachedView(ViewIds.tv_mine_item_sub) as TextView).apply {
      this.text = subText
    }
  }

  private val layoutId: Int
    get() = R.layout.layout_mine_item

  val subIv: ImageView
    get() = findCachedView(ViewIds.iv_mine_item_sub) as ImageView


  private var viewCache = HashMap<Int,View>()

  /**
   * Each id is looked up once and then served from viewCache.
   */
  fun findCachedView(resId:Int): View {
    return viewCache[resId]?:findViewById<View>(resId).apply {
      viewCache[resId] = this
    }
  }

  private fun inflateLayout() {
    inflate(context, layoutId, this)
  }


}
