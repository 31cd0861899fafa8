// Stands in for the maker's QR-code helper, drawing the code with zxing.
package yc.com.common.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeUtils {
    /** A [width] x [height] QR code of [content], with [logo] drawn in the middle when given. */
    @JvmStatic
    fun createQrCode(content: String, width: Int, height: Int, logo: Bitmap?): Bitmap {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, mapOf(EncodeHintType.CHARACTER_SET to "utf-8", EncodeHintType.MARGIN to 1))
        val pixels = IntArray(width * height) { if (matrix[it % width, it / width]) Color.BLACK else Color.WHITE }
        val bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true)
        logo?.let { Canvas(bmp).drawBitmap(it, null, Rect(width * 2 / 5, height * 2 / 5, width * 3 / 5, height * 3 / 5), null) }
        return bmp
    }
}
