/*
 * Payment data. AliPayHelper reads pay_info and WxPayHelper reads orderInfo, so each field matters
 * only for its own pay type.
 */
package yc.com.securitiesIndustry.model.bean

/** A created order: Alipay's signed order string (pay_info) or WeChat's pay parameters (orderInfo). */
class PayOrder(var orderno: String? = null, var pay_info: String? = null, var orderInfo: WxOrderInfo? = null)

/**
 * Copied field by field into WeChat's PayReq; appid also selects the WeChat API instance.
 */
class WxOrderInfo(
    var appid: String? = null, var partnerid: String? = null, var prepayid: String? = null,
    var packageValue: String? = null, var noncestr: String? = null, var timestamp: String? = null, var sign: String? = null
)

/** The pay screen's data: the catalogs on sale and the price plans. */
class PayCatalogInfo(var catalog_list: List<Catalog>? = null, var pay_member: List<PayMember>? = null)

/** One page of a list. */
class ListWrapper<T>(var list: List<T>? = null)
