/*
 * Receives the pay SDK's callback intent, maps the response code to the app's three-way result,
 * posts it on the LiveDataBus and closes.
 */
package yc.com.securitiesIndustry.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.pay.WxPayHelper
import yc.com.securitiesIndustry.pay.WxPayResult

/** WeChat returns the pay answer here; it goes on as WxPayResult (0 paid, 1 failed, 2 cancelled) on "wx_pay_success". */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent the SDK does not handle brings no callback, so the screen closes at once.
        if (!WXAPIFactory.createWXAPI(this, WxPayHelper.appId).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Example: errCode -1, or a null resp, maps to 1.
        val type = when (resp?.errCode) { 0 -> 0; -2 -> 2; else -> 1 }
        LiveDataBus.get().with("wx_pay_success", WxPayResult::class.java).setValue(WxPayResult(type, resp?.errStr))
        finish()
    }
}
