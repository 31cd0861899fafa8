// Stands in for the maker's cache helper: size of the app's cache folders and clearing them.
package yc.com.base.utils

import android.content.Context
import java.io.File

object CacheUtils {
    private fun dirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)
    private fun size(f: File): Long = if (f.isDirectory) f.listFiles()?.sumOf { size(it) } ?: 0 else f.length()

    /** Total size in megabytes, e.g. "1.25M" ("0M" when empty). */
    @JvmStatic
    fun getTotalCacheSize(context: Context): String {
        val bytes = dirs(context).sumOf { size(it) }
        return if (bytes == 0L) "0M" else String.format("%.2fM", bytes / 1024.0 / 1024.0)
    }

    @JvmStatic
    fun clearAllCache(context: Context) = dirs(context).forEach { d -> d.listFiles()?.forEach { it.deleteRecursively() } }
}
