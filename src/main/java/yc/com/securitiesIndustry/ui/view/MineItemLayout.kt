/*
 * Builds one settings-style row by inflating layout_mine_item into itself, then filling its
 * divider, arrow, icon, title, subtitle and sub-icon from the MineItemLayout XML attributes. The
 * two-argument constructor first delegates to the four-argument one, and only then inflates and
 * styles the row; the four-argument one on its own inflates nothing. Children are fetched through
 * findCachedView, which memoises findViewById per id. setName, setSubName and subIv reuse that
 * cache after construction.
 */
package yc.com.securitiesIndustry.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import yc.com.securitiesIndustry.R

class MineItemLayout : ConstraintLayout {
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0) {
    inflateLayout()
    val typedArray = context.obtainStyledAttributes(
      attrs,
      R.styleable.MineItemLayout
    )

    // All three flags default to true, so leaving an attribute out shows the divider, the arrow
    // and the icon. The sub text colour falls back to gray_999.
    val hasDivider =
      typedArray.getBoolean(R.styleable.MineItemLayout_milHasDivider, true)
    val hasIcon = typedArray.getBoolean(R.styleable.MineItemLayout_milHasIcon, true)
    val isShowIcon = typedArray.getBoolean(R.styleable.MineItemLayout_milShowIcon, true)
    val title = typedArray.getText(R.styleable.MineItemLayout_milTitle)
    val subTitle = typedArray.getText(R.styleable.MineItemLayout_milSubTitle)
    val icon = typedArray.getDrawable(R.styleable.MineItemLayout_milIcon)
    val subIcon = typedArray.getDrawable(R.styleable.MineItemLayout_milSubIcon)
    val subColor =
      typedArray.getColor(R.styleable.MineItemLayout_milSubColor, resources.getColor(R.color.gray_999))
    /*
    * set visible
    * */
    findCachedView(R.id.view_main_item_line).apply {
      this.visibility = if (hasDivider) View.VISIBLE else View.GONE
    }
    (findCachedView(R.id.tv_mine_item_arrow) as ImageView).apply {
      if (!hasIcon) {
        this.visibility = View.GONE
      }
    }
    (findCachedView(R.id.iv_mine_item_icon) as ImageView).apply {
      // When the icon is hidden, the icon attribute is read but never set on the view.
      if (isShowIcon) {
        this.setImageDrawable(icon)
      } else {
        this.visibility = View.GONE
      }
    }
    (findCachedView(R.id.tv_mine_item_name) as TextView).apply {
      this.text = title
    }
    (findCachedView(R.id.tv_mine_item_sub) as TextView).apply {
      this.text = subTitle
    }
    (findCachedView(R.id.tv_mine_item_sub) as TextView).setTextColor(subColor)
    (findCachedView(R.id.iv_mine_item_sub) as ImageView).setImageDrawable(subIcon)
    typedArray.recycle()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
  )

  fun setName(name: String) {
    (findCachedView(R.id.tv_mine_item_name) as TextView).apply {
      this.text = name
    }
  }
  fun setSubName(subText: String?) {
    (findCachedView(R.id.tv_mine_item_sub) as TextView).apply {
      this.text = subText
    }
  }

  private val layoutId: Int
    get() = R.layout.layout_mine_item

  val subIv: ImageView
    get() = findCachedView(R.id.iv_mine_item_sub) as ImageView


  /**
   * The delegated constructor runs the property initialisers before it returns, so this map
   * already exists when the two-argument constructor body runs.
   */
  private var viewCache = HashMap<Int,View>()

  /**
   * The first call for an id stores the view that is found; later calls return that stored view
   * without searching the tree again.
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
