/*
 * Runs Alipay's blocking payV2 off the main thread and reports back through the activity.
 */
package yc.com.securitiesIndustry.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import yc.com.securitiesIndustry.model.bean.PayOrder
import kotlin.concurrent.thread

/** Pays an order with Alipay; the activity is the PayCallback told of the outcome (on the main thread). */
class AliPayHelper(private val activity: Activity) {
    fun pay(order: PayOrder?) {
        // Cast before the thread starts, so an activity without PayCallback throws here.
        val callback = activity as PayCallback
        thread {
            val payResult = PayTask(activity).payV2(order?.pay_info, true)
            activity.runOnUiThread {
                // Any status other than 9000 and 6001, including a missing one, counts as failure.
                when (payResult["resultStatus"]) {
                    "9000" -> callback.onPaySuccess(payResult["result"])
                    "6001" -> callback.onPayCancel()
                    else -> callback.onPayFailed(payResult["memo"])
                }
            }
        }
    }
}
