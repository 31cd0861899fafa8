// Stands in for the Alipay SDK's PayTask (not served): the payment is answered by billing.PayProvider.
package com.alipay.sdk.app

import android.app.Activity
import billing.PayProvider

class PayTask(private val activity: Activity) {
    /** Pays the signed order string; resultStatus "9000" = paid, "6001" = cancelled by the payer. */
    fun payV2(orderInfo: String?, showPayLoading: Boolean): Map<String, String> {
        // showPayLoading is ignored here, while the Alipay PayTask uses it to show a loading view
        // while paying.
        val orderNo = orderInfo?.split('&')?.map { it.split('=', limit = 2) }
            ?.firstOrNull { it[0] == "out_trade_no" }?.getOrNull(1)
        return if (PayProvider.pay(orderNo)) mapOf("resultStatus" to "9000", "result" to orderInfo!!, "memo" to "")
        else mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")
    }
}
