/*
 * Inflates layout_mine_view into a ConstraintLayout and sets its icon and title from the
 * MineViewLayout attributes; setName and setSubName change the texts later. As in the other row
 * layouts, only the two-argument constructor inflates and reads attributes. Child lookups go
 * through a per-id cache that is filled on first use.
 */
package yc.com.securitiesIndustry.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import yc.com.securitiesIndustry.R

class MineViewLayout : ConstraintLayout {
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0) {
    inflateLayout()
    val typedArray = context.obtainStyledAttributes(
      attrs,
      R.styleable.MineViewLayout
    )
    val title = typedArray.getText(R.styleable.MineViewLayout_milTitle)
    val icon = typedArray.getDrawable(R.styleable.MineViewLayout_milIcon)
    (findCachedView(R.id.iv_mine_item_icon) as ImageView).apply {
      this.setImageDrawable(icon)
    }
    (findCachedView(R.id.tv_mine_item_name) as TextView).apply {
      this.text = title
    }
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
  /**
   * tv_mine_item_sub is not set at construction, so its text stays as the layout gives it until
   * this is called; passing null clears it.
   */
  fun setSubName(subName: String?) {
    (findCachedView(R.id.tv_mine_item_sub) as TextView).apply {
      this.text = subName
    }
  }

  private val layoutId: Int
    get() = R.layout.layout_mine_view

  val subIv: ImageView
    get() = findCachedView(R.id.iv_mine_item_sub) as ImageView


  /**
   * Keyed by view id; entries are never removed.
   */
  private var viewCache = HashMap<Int,View>()

  fun findCachedView(resId:Int): View {
    return viewCache[resId]?:findViewById<View>(resId).apply {
      viewCache[resId] = this
    }
  }

  private fun inflateLayout() {
    inflate(context, layoutId, this)
  }


}
