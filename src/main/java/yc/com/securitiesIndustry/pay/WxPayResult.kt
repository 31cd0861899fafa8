/*
 * type stays private, so readers use getResultType(); msg is public.
 */
package yc.com.securitiesIndustry.pay

/** WeChat's answer on the "wx_pay_success" bus: type 0 = paid, 1 = failed, 2 = cancelled. */
class WxPayResult(private val type: Int, val msg: String?) {
    fun getResultType() = type
}
