/*
 * Extends the app-compat EditText to paint a character counter, such as 12/63, along its
 * bottom-right edge. A TextWatcher stores the trimmed text length in num and invalidates the view.
 * onDraw then draws the grey limit label flush right, with the blue count just before it.
 * onMeasure replaces the measured size: a non-exact width becomes the screen width minus the
 * horizontal margins, and a non-exact height becomes defaultHeight.
 */
package yc.com.securitiesIndustry.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import yc.com.base.utils.DimensionUtils as DensityUtils
import yc.com.securitiesIndustry.R

/**
 * The default style attribute editTextStyle keeps the normal EditText look when the view is built
 * from code through the generated overloads.
 */
class NumEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                            defStyleAttr: Int = android.R.attr.editTextStyle) : AppCompatEditText(context, attrs, defStyleAttr) {
  //总数字绘制
  private var totalPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
  //用户输入后数字绘制
  private var countPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
  //默认高度
  private val defaultHeight = 100
  //最大限制
  private val maxNum = 63
  //输入一个字符添加一个
  var num = 0
  var screenWidth=0
  init {
    totalPaint.color = ContextCompat.getColor(context, R.color.gray_999)
    countPaint.color = ContextCompat.getColor(context, R.color.blue_3A84EE)

    totalPaint.textSize = DensityUtils.spToPx(context, 14f)
    countPaint.textSize = DensityUtils.spToPx(context, 14f)
    screenWidth= DensityUtils.screenWidth(context)
    setupTextWatcher()
  }

  //在控件底部绘制文字
  private fun drawBottomText(text: String, startX: Float, canvas: Canvas?, paint: Paint) {
    val fontMetrics = paint.fontMetrics
    // ascent is negative, so the baseline sits above the bottom edge, e.g. height 100, ascent -40,
    // descent 10 gives baseline 70. The scroll offset keeps the text at the view's visible bottom
    // edge when the content scrolls.
    val baseLine = height + (fontMetrics.descent + fontMetrics.ascent)
    canvas?.drawText(text, startX + scrollX, baseLine + scrollY, paint)
  }

  private fun setupTextWatcher() {
    addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        //获取去除首位空格的长度
        num = s.toString().trim().length
        //重绘
        invalidate()
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // super.onMeasure runs first so the EditText sets up its layout; both dimensions are then
    // overwritten.
    setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec))
  }

  /**
   * 测量宽度
   */
  private fun measureWidth(widthMeasureSpec: Int): Int {
    val specModeWidth = MeasureSpec.getMode(widthMeasureSpec)
    val specSizeWidth = MeasureSpec.getSize(widthMeasureSpec)
    return when (specModeWidth) {
      // An exact size is kept as given; the padding lies inside it.
      MeasureSpec.EXACTLY -> specSizeWidth
      MeasureSpec.AT_MOST -> {
        // The layout params must support margins, otherwise this cast throws. For example, a
        // screen width of 1080 with 16px margins on each side gives 1048.
        val lp = layoutParams as ViewGroup.MarginLayoutParams
        screenWidth - lp.leftMargin - lp.rightMargin
      }
      MeasureSpec.UNSPECIFIED -> {
        val lp = layoutParams as ViewGroup.MarginLayoutParams
        screenWidth - lp.leftMargin - lp.rightMargin
      }
      else ->{
        0
      }
    }
  }

  /**
   * 测量高度
   */
  private fun measureHeight(heightMeasureSpec: Int): Int {
    val specModeHeight = MeasureSpec.getMode(heightMeasureSpec)
    val specSizeHeight = MeasureSpec.getSize(heightMeasureSpec)
    return when (specModeHeight) {
      MeasureSpec.EXACTLY -> specSizeHeight
      // Any non-exact height becomes 100 pixels, whatever the text size or line count.
      MeasureSpec.AT_MOST -> defaultHeight
      MeasureSpec.UNSPECIFIED -> defaultHeight
      else ->{
        0
      }
    }
  }
  override fun onDraw(canvas: Canvas) {
    // The EditText draws its own text first, so the counter is painted over it.
    super.onDraw(canvas)

    /**
     * 画总的字数数字
     */
    val text = "/$maxNum"
    val textBaseWidth: Float = totalPaint.measureText(text)
    val startDrawBase = width - textBaseWidth
    //画textBase
    drawBottomText(text, startDrawBase - 15f, canvas, totalPaint)

    /**
     * 画用户输入的字数数字
     */
    val textUser = "" + num
    val countUserWidth = countPaint.measureText(textUser)
    // The count ends where the limit label starts. For example, width 600, a label 40 wide and a
    // count 30 wide put the label at 545 and the count at 515.
    val startDrawUser = width - textBaseWidth - countUserWidth - 15f
    //画userNum
    drawBottomText(textUser, startDrawUser, canvas, countPaint)
  }
}
