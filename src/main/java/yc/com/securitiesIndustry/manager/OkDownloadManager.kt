/*
 * Downloads an upgrade APK on a background thread and reports progress to the main thread as
 * copies of VersionInfo. It installs the file once the download completes. A finished download is
 * remembered by version code in MMKV, so a later call installs straight away. Only one download
 * runs at a time.
 */
package yc.com.securitiesIndustry.manager

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.installer.ApkUtils
import com.tencent.mmkv.MMKV
import library.core.mvp.model.BaseModel
import okhttp3.Request
import yc.com.securitiesIndustry.model.bean.VersionInfo
import yc.com.securitiesIndustry.net.ApiConfig
import java.io.File

/**
 * Downloads the server's APK of [VersionInfo] with progress (status 1 while running, 0 after a
 * failure), keeps it under files/apk and installs it; MMKV "upgrade" holds the version code of
 * the package already downloaded.
 */
object OkDownloadManager {
    private val main = Handler(Looper.getMainLooper())
    /**
     * While this is true, further calls that need a download return without any callback.
     */
    private var running = false

    fun download(activity: FragmentActivity, info: VersionInfo, onProgress: (VersionInfo) -> Unit) {
        // Example: a version_code of 25 gives files/apk/app_25.apk.
        val file = File(File(activity.filesDir, "apk").apply { mkdirs() }, "app_${info.version_code}.apk")
        if (MMKV.defaultMMKV()?.getString("upgrade", "") == "${info.version_code}" && file.exists()) {
            return ApkUtils.installApk(activity, file)
        }
        if (running) return
        running = true
        Thread {
            // Bytes are written to a .part file, which is renamed only after the whole stream has
            // been read.
            val part = File(file.path + ".part")
            val ok = try {
                val url = info.download_url ?: ""
                // A relative url is joined to baseUrl with exactly one slash: "/apk/a.apk" with a
                // base of "B/" gives "B/apk/a.apk".
                val full = if (url.startsWith("http")) url else ApiConfig.baseUrl.trimEnd('/') + "/" + url.trimStart('/')
                BaseModel.client.newCall(Request.Builder().url(full).build()).execute().use { resp ->
                    val body = resp.body
                    if (!resp.isSuccessful || body == null) throw java.io.IOException("HTTP ${resp.code}")
                    // An unknown or zero length becomes 1, so the percentage below never divides
                    // by zero.
                    info.totalSize = body.contentLength().takeIf { it > 0 } ?: 1
                    info.offsetSize = 0
                    info.status = 1
                    body.byteStream().use { input ->
                        part.outputStream().use { out ->
                            val buf = ByteArray(8192)
                            var last = -1L
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                                info.offsetSize += n
                                // Example: 2,500,000 of 10,000,000 bytes gives 25.
                                val pct = info.offsetSize * 100 / info.totalSize
                                // Posts only when the percentage changes, and each post carries a
                                // snapshot that the download thread no longer changes.
                                if (pct != last) { last = pct; post(info.copy(), onProgress) }
                            }
                        }
                    }
                    info.totalSize = info.offsetSize
                    part.renameTo(file)
                }
            } catch (e: Exception) {
                // Any failure, including a non-success HTTP status, ends with status 0 and no
                // install.
                info.status = 0
                false
            }
            main.post {
                // The flag is reset on the main thread together with the final callback, which
                // runs on both success and failure.
                running = false
                onProgress(info.copy())
                if (ok) {
                    // The version is recorded only after a complete download, so the shortcut at
                    // the top never installs a partial file.
                    MMKV.defaultMMKV()?.putString("upgrade", "${info.version_code}")
                    ApkUtils.installApk(activity, file)
                }
            }
        }.start()
    }

    private fun post(info: VersionInfo, onProgress: (VersionInfo) -> Unit) = main.post { onProgress(info) }
}
