/*
 * Each instance holds one permission list and at most one pending callback; requestPermissions,
 * onRequestResult and onPermissionsResult are plain aliases.
 */
package yc.com.securitiesIndustry.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for runtime permissions: [request] answers at once when all are granted, else asks the
 * system; the host activity forwards its onRequestPermissionsResult to [onPermissionResult].
 */
open class PermissionHelper {
    interface Callback {
        fun onGranted()
        fun onDenied() {}
    }
    interface PermissionCallback : Callback
    interface OnPermissionListener : Callback

    /**
     * Empty by default, and all on an empty array is true, so request without setPermissions calls
     * onGranted at once.
     */
    private var permissions: Array<String> = emptyArray()
    /**
     * A second request before the answer replaces this, and the first callback is then never
     * called.
     */
    private var pending: Callback? = null

    fun setPermissions(permissions: Array<String>) { this.permissions = permissions }

    fun request(activity: Activity, callback: Callback) {
        if (granted(activity)) return callback.onGranted()
        pending = callback
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE)
    }
    fun requestPermissions(activity: Activity, callback: Callback) = request(activity, callback)

    /** Reports the pending request's outcome once the system has answered. */
    fun onPermissionResult(activity: Activity, requestCode: Int) {
        val callback = pending ?: return
        // Results with another code leave the pending callback in place.
        if (requestCode != REQUEST_CODE) return
        pending = null
        // Re-checks every permission instead of reading grant results, so granting two of three
        // counts as denied.
        if (granted(activity)) callback.onGranted() else callback.onDenied()
    }
    fun onRequestResult(activity: Activity, requestCode: Int) = onPermissionResult(activity, requestCode)
    fun onPermissionsResult(activity: Activity, requestCode: Int) = onPermissionResult(activity, requestCode)

    private fun granted(activity: Activity) =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }

    companion object {
        const val REQUEST_CODE = 0x5e
    }
}
