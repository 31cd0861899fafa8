// Stands in for the WeChat open SDK's API (not served): no WeChat app; a pay request is answered by
// billing.PayProvider and, as WeChat does, the answer comes back to <package>.wxapi.WXPayEntryActivity.
package com.tencent.mm.opensdk.openapi

import android.content.Context
import android.content.Intent
import billing.PayProvider
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq

interface IWXAPIEventHandler {
    fun onReq(req: BaseReq?)
    fun onResp(resp: BaseResp?)
}

class IWXAPI internal constructor(private val context: Context) {
    fun registerApp(appId: String?) = true

    fun sendReq(req: BaseReq?): Boolean {
        // Only a PayReq is handled; any other request gives false here, while the WeChat SDK sends
        // many request types on to WeChat.
        val pay = req as? PayReq ?: return false
        val code = if (PayProvider.pay(pay.prepayId)) 0 else -2
        context.startActivity(Intent().setClassName(context, context.packageName + ".wxapi.WXPayEntryActivity")
            .putExtra(ERR_CODE, code).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return true
    }

    fun handleIntent(intent: Intent?, handler: IWXAPIEventHandler?): Boolean {
        if (intent?.hasExtra(ERR_CODE) != true) return false
        handler?.onResp(BaseResp().apply { errCode = intent.getIntExtra(ERR_CODE, -1) })
        return true
    }

    private companion object { const val ERR_CODE = "_wxapi_baseresp_errcode" }
}

object WXAPIFactory {
    @JvmStatic
    fun createWXAPI(context: Context, appId: String?): IWXAPI = IWXAPI(context.applicationContext)
}
