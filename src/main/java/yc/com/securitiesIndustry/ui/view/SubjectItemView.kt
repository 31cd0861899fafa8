/*
 * Shows an icon and a title read from the SubjectItemView attributes, after inflating
 * layout_subject_item_view into itself. Child views are reached through findCachedView, which
 * memoises findViewById per id.
 */
package yc.com.securitiesIndustry.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import yc.com.securitiesIndustry.R

class SubjectItemView : ConstraintLayout {
  /**
   * Only this constructor inflates the layout and reads the attributes.
   */
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0) {
    inflateLayout()
    val typedArray = context.obtainStyledAttributes(
      attrs,
      R.styleable.SubjectItemView
    )
    val icon = typedArray.getDrawable(R.styleable.SubjectItemView_milIcon)
    val title = typedArray.getText(R.styleable.SubjectItemView_milTitle)
    (findCachedView(R.id.iv_subject_icon) as ImageView).apply {
      this.setImageDrawable(icon)
    }
    (findCachedView(R.id.tv_subject_title) as TextView).apply {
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

  private val layoutId: Int
    get() = R.layout.layout_subject_item_view


  /**
   * The delegated super constructor and the property initialisers run first, so this map exists
   * before the two-argument constructor body calls findCachedView.
   */
  private var viewCache = HashMap<Int,View>()

  /**
   * Returns the stored view when there is one; otherwise it searches the tree and stores the
   * result under that id.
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
