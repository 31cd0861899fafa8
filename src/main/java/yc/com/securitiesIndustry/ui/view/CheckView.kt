/*
 * Draws a blue panel with the four digits of checkNum spaced across it, then two lines and a
 * hundred dots of radius 1, all with one anti-aliased paint. CheckUtils supplies the text baseline
 * and the coordinates of every line and dot.
 */
package yc.com.securitiesIndustry.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import lib.common.app.util.CheckUtils

class CheckView(var mContext: Context, attrs: AttributeSet?)
    : View(mContext, attrs) {

    //用于作画
    var mTempPaint: Paint = Paint()
    var checkNum: IntArray? = null
    init {
        mTempPaint.isAntiAlias = true
        mTempPaint.textSize = 30f
        mTempPaint.strokeWidth = 3f
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.BLUE)
        val h:Int = height
        val w:Int = width

        //四位数字
        var startX = 40
        // Each digit starts w/5 to the right of the one before, e.g. width 500 puts them at x 40,
        // 140, 240 and 340. checkNum needs at least four entries, and a null array prints the text
        // null.
        for (i in 0..3){
            canvas.drawText("${checkNum?.get(i)}",startX.toFloat(),CheckUtils.textY(h).toFloat(),mTempPaint)
            startX += w/5
        }

        //线
        for (i in 0..1){
            val points = CheckUtils.randomLine(h,w)
            canvas.drawLine(points[0].toFloat(),points[1].toFloat(),points[2].toFloat(),points[3].toFloat(),mTempPaint)
        }

        // 点
        for (i in 0..99) {
            val points = CheckUtils.randomPoint(h, w)
            canvas.drawCircle(points[0].toFloat(), points[1].toFloat(), 1f, mTempPaint)
        }
    }
}
