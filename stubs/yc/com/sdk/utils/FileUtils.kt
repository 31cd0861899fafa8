// Stands in for the maker's SDK file helper: reading a stream as UTF-8 text.
package yc.com.sdk.utils

import java.io.InputStream

object FileUtils {
    @JvmStatic fun readString(input: InputStream): String = input.bufferedReader(Charsets.UTF_8).use { it.readText() }
}
