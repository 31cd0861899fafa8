/*
 * Suspend wrappers: each builds one call and unwraps it with result(), so callers run them in a
 * coroutine and get the parsed data directly. Lists come either plain (orders) or inside
 * ListWrapper (invitees, rewards).
 */
package yc.com.securitiesIndustry.model.remote

import library.core.http.result
import library.core.mvp.model.BaseModel
import library.core.mvp.model.call
import yc.com.securitiesIndustry.model.bean.InviteInfo
import yc.com.securitiesIndustry.model.bean.ListWrapper
import yc.com.securitiesIndustry.model.bean.OrderInfo
import yc.com.securitiesIndustry.model.bean.PayCatalogInfo
import yc.com.securitiesIndustry.model.bean.PayOrder
import yc.com.securitiesIndustry.model.bean.RewardInfo
import yc.com.securitiesIndustry.model.bean.RewardPersonInfo

/** Server calls of paying, orders, invitations and rewards. */
class PayModel : BaseModel() {
    /**
     * Both ids may be null and are sent as given.
     */
    suspend fun catalogs(catalogId: String?, parentId: String?) =
        call<PayCatalogInfo>("pay/catalogs", "catalog_id" to catalogId, "parent_id" to parentId).result()

    /** payType: 1 = WeChat, 2 = Alipay. */
    suspend fun createOrder(catalogIds: String, memberId: Any?, payType: Int) =
        call<PayOrder>("pay/order", "catalog_ids" to catalogIds, "member_id" to memberId, "pay_type" to payType).result()

    suspend fun orders(page: Int, size: Int) = call<List<OrderInfo>>("order/list", "page" to page, "size" to size).result()
    /**
     * Orders are addressed by orderno, not by a numeric id.
     */
    suspend fun deleteOrder(orderno: String?) = call<String>("order/delete", "orderno" to orderno).result()

    suspend fun inviteInfo() = call<InviteInfo>("invite/info").result()
    suspend fun invited(page: Int, size: Int) =
        call<ListWrapper<RewardPersonInfo>>("invite/list", "page" to page, "size" to size).result()
    suspend fun reportShare(code: String?, flag: Int) = call<String>("invite/share", "invite_code" to code, "flag" to flag).result()

    suspend fun rewards(page: Int, size: Int) =
        call<ListWrapper<RewardInfo>>("reward/list", "page" to page, "size" to size).result()
    /**
     * Spends one award (awardId) on the subject catalogId.
     */
    suspend fun useReward(awardId: Int, catalogId: Int) =
        call<String>("reward/use", "award_id" to awardId, "catalog_id" to catalogId).result()
}
