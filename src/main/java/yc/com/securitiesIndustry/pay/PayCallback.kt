/*
 * AliPayHelper calls these on the UI thread; WxPayHelper calls only onPayFailed.
 */
package yc.com.securitiesIndustry.pay

/** What a payment came to. */
interface PayCallback {
    fun onPaySuccess(result: String?)
    fun onPayFailed(errMsg: String?)
    fun onPayCancel()
}
