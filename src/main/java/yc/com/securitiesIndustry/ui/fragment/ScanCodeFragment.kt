/*
 * Shows a dialog with a QR code for the link it was given and lets the user save the code as a
 * picture. initViews draws the code once the image view can run posted work and keeps the bitmap
 * in qrBitmap. The save button hands that bitmap to saveQrCode, which writes a JPEG on a worker
 * thread. writeImageFile then adds the file to the gallery, by copying it into MediaStore on
 * Android 10 and above or by a media scan on older versions. Last, it shows a toast and dismisses
 * on the UI thread.
 */
package yc.com.securitiesIndustry.ui.fragment

import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.content.ContentResolver
import android.content.ContentValues
import android.widget.ImageView
import android.widget.TextView
import app.installer.ToastUtils
import yc.com.base.utils.ClickUtils
import yc.com.base.utils.DimensionUtils
import yc.com.common.utils.QrCodeUtils
import yc.com.common.utils.ThreadUtils
import yc.com.securitiesIndustry.base.ui.dialog.BaseDialogFragment
import app.core.common.databinding.FragmentScanCodeBinding
import yc.com.securitiesIndustry.R
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class ScanCodeFragment constructor(private val shareUrl: String) :
    BaseDialogFragment<FragmentScanCodeBinding>() {
    /** The framework's constructor on a restore: the link is gone, so the dialog closes. */
    constructor() : this("")
    override fun closesWhenRestored() = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_scan_code
    }



    override fun initViews() {
        rootView?.findViewById<ImageView>(R.id.iv_code)?.let { it ->
            it.post {
                qrBitmap = QrCodeUtils.createQrCode(
                    shareUrl, DimensionUtils.dp2px(
                        requireActivity(),
                        200f
                    ), DimensionUtils.dp2px(requireActivity(), 200f), null
                )
                it.setImageBitmap(qrBitmap)
            }
        }

        initListeners()
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    /**
     * Stays null until the posted task in initViews has run, so tapping save before then does
     * nothing.
     */
    private var qrBitmap: Bitmap? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Throws(IOException::class)
    private fun copyStream(input: FileInputStream, output: OutputStream?) {
        val buf = ByteArray(1024)
        var bytesRead: Int
        // Copies in 1024-byte chunks until read returns -1. A null output reads the input through
        // without writing. A failed write stops the copy and reaches the caller.
        while (input.read(buf).also { bytesRead = it } != -1) {
            try {
                output?.write(buf, 0, bytesRead)
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }
        }
    }

    private fun initListeners() {
        val scanCodeIVClose: ImageView? = rootView?.findViewById<ImageView>(R.id.iv_close)
       scanCodeIVClose?.let {
            ClickUtils.singleClick(it) {
                dismiss()
            }
        }

       val scanCodeTVSave: TextView? = rootView?.findViewById<TextView>(R.id.tv_save)
        scanCodeTVSave?.let {
            ClickUtils.singleClick(it) {
                qrBitmap?.let { it1 ->
                    saveQrCode(it1)
                }
            }
        }
    }

    private fun saveQrCode(bitmap: Bitmap) {
        // Runs the file work off the UI thread, so compressing and copying do not block it.
        ThreadUtils(0, 1).execute {
            try {
                // The name starts with the current time in milliseconds, so separate saves get
                // separate files in the app's external Pictures folder.
                val file = File(context?.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis().toString() + "_code.jpg")
                if (!file.exists()) {
                    file.createNewFile()
                }
                // Writes an immutable ARGB_8888 copy, not qrBitmap itself. writeImageFile can then
                // recycle its bitmap while qrBitmap is still shown in the image view.
                writeImageFile(bitmap.copy(Bitmap.Config.ARGB_8888, false), file)
                // 文件不存在时新建文件，并还将文件刷新到相册中
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun writeImageFile(bitmap: Bitmap, file: File) {
        try {
            val bufferedOutputStream = BufferedOutputStream(FileOutputStream(file))
            // Quality 100 is the highest JPEG setting. An IOException in this block returns before
            // the gallery step and the toast.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream)
            bufferedOutputStream.close()
            // 回收
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        // 通知相册DCIM文件夹下有图片更新
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
            val resolver: ContentResolver = requireActivity().contentResolver
            val insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: return
            try {
                val outputStream = resolver.openOutputStream(insertUri)
                val inputStream = FileInputStream(file)
                try {
                    copyStream(inputStream, outputStream)
                } finally {
                    inputStream.close()
                    outputStream?.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }
        } else {
            // On older versions the file is scanned where it lies, and the scan result is ignored.
            MediaScannerConnection.scanFile(
                context?.applicationContext
                , arrayOf(file.absolutePath)
                , arrayOf("image/jpeg")
                , MediaScannerConnection.OnScanCompletedListener { _, _ -> }
            )
        }
        // Called from the worker thread, so the toast and dismiss are posted to the UI thread. A
        // failed write or copy returns before it.
        requireActivity().runOnUiThread(Runnable {
            ToastUtils.show("二维码已保存在相册中")
            dismiss()
        })
    }

}
