/*
 * Opens QQ's join-group screen through a view intent and reports whether any app could handle it.
 */
package yc.com.securitiesIndustry.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

object QqUtils {
    /** Opens QQ's join-group page for [key]; false when no installed app handles it (QQ missing or too old). */
    @JvmStatic
    fun joinQQGroup(context: Context, key: String?): Boolean {
        // The group key goes into an inner address that is URL-encoded as one parameter of the
        // outer scheme; a null key becomes empty.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=" +
                Uri.encode("http://qm.qq.com/cgi-bin/qm/qr?from=app&p=android&k=${key ?: ""}")))
        if (intent.resolveActivity(context.packageManager) == null) return false
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the screen.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }
}
