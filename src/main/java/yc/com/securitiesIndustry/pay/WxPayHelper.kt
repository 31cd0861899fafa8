/*
 * Builds a WeChat PayReq from the server's order parameters and hands it to the WeChat app.
 */
package yc.com.securitiesIndustry.pay

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import yc.com.securitiesIndustry.model.bean.WxOrderInfo

/** Sends a WeChat pay request; WeChat answers through wxapi.WXPayEntryActivity on the "wx_pay_success" bus. */
class WxPayHelper(private val activity: Activity, private val callback: PayCallback) {
    fun sendPayRequest(info: WxOrderInfo?) {
        // A null order reports failure and sends nothing.
        if (info == null) return callback.onPayFailed("订单信息有误")
        // Stored in the companion, so it is shared by all instances and overwritten by each
        // request.
        appId = info.appid
        val api = WXAPIFactory.createWXAPI(activity, appId)
        api.registerApp(appId)
        val req = PayReq().apply {
            // Inside apply, appId is PayReq's own field, not the companion's.
            appId = info.appid; partnerId = info.partnerid; prepayId = info.prepayid; packageValue = info.packageValue
            nonceStr = info.noncestr; timeStamp = info.timestamp; sign = info.sign
        }
        if (!api.sendReq(req)) callback.onPayFailed("微信支付启动失败")
    }

    companion object {
        var appId: String? = null
    }
}
