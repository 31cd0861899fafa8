// Stands in for the WeChat open SDK's request/response bases (not served).
package com.tencent.mm.opensdk.modelbase

open class BaseReq

/** errCode: 0 = ok, -1 = failed, -2 = cancelled by the user. */
open class BaseResp {
    @JvmField var errCode = 0
    @JvmField var errStr: String? = null
}
