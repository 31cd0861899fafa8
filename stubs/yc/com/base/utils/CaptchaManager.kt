// Stands in for the maker's captcha helper (CaptchaManager / CaptchaHolder): a random code and the image of it.
package yc.com.base.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import kotlin.random.Random

class CaptchaManager private constructor() {
    /** The code drawn by the last [bitmap]. */
    var code: String = ""
        private set

    /** Draws a new 4-character code (the user types it back; compared case-insensitively). */
    val bitmap: Bitmap
        get() {
            code = (1..4).map { CHARS[Random.nextInt(CHARS.length)] }.joinToString("")
            val bmp = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bmp)
            canvas.drawColor(Color.rgb(230, 240, 250))
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 48f; color = Color.rgb(24, 133, 254) }
            code.forEachIndexed { i, c -> canvas.drawText(c.toString(), 20f + i * 44f, 58f, paint) }
            repeat(3) { canvas.drawLine(Random.nextFloat() * 200, Random.nextFloat() * 80, Random.nextFloat() * 200, Random.nextFloat() * 80, paint) }
            return bmp
        }

    companion object {
        private const val CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private val instance = CaptchaManager()
        @JvmStatic fun getInstance() = instance
    }
}
