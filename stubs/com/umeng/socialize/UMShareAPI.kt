// Stands in for the umeng share SDK (not served): the per-activity entry that gets activity results.
package com.umeng.socialize

import android.content.Context
import android.content.Intent

class UMShareAPI private constructor() {
    /** The stand-in launches no platform screens, so there is no result to take. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    fun release() {}

    companion object {
        private val instance = UMShareAPI()
        @JvmStatic fun get(context: Context?) = instance
    }
}
