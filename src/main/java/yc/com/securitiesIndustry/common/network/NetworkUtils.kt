/*
 * Answers whether the device is online, using the application context.
 */
package yc.com.securitiesIndustry.common.network

import android.content.Context
import android.net.ConnectivityManager
import yc.com.securitiesIndustry.base.APP

/**
 * When there is no active network, the check yields false.
 */
object NetworkUtils {
    /** True when the device has a connected network. */
    @JvmStatic
    fun isConnected(): Boolean =
        (APP.instance.context().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo?.isConnected == true
}
