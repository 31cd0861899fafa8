/*
 * Result types for the payment, invite and reward requests, told apart by type checks in observers
 * of RequestState.Success. OrderActivity gets Orders for one page of orders, and OrderDeleted
 * after a delete, which it uses to find the row to remove by order number.
 */
package yc.com.securitiesIndustry.state

import yc.com.securitiesIndustry.model.bean.InviteInfo
import yc.com.securitiesIndustry.model.bean.ListWrapper
import yc.com.securitiesIndustry.model.bean.PayCatalogInfo
import yc.com.securitiesIndustry.model.bean.PayOrder
import yc.com.securitiesIndustry.model.bean.RewardInfo
import yc.com.securitiesIndustry.model.bean.RewardPersonInfo
import yc.com.securitiesIndustry.model.bean.OrderInfo

sealed class PayResponse {
    class Success(val data: PayOrder?) : PayResponse()
    class CatalogData(val data: PayCatalogInfo?) : PayResponse()
    class Orders(val list: List<OrderInfo>?) : PayResponse()
    /**
     * orderno names the deleted order; OrderActivity removes the first row with that number and
     * does nothing if no row matches.
     */
    class OrderDeleted(val orderno: String?) : PayResponse()
}

sealed class InviteResult {
    class Info(val info: InviteInfo?) : InviteResult()
    class RewardList(val wrapper: ListWrapper<RewardPersonInfo>?) : InviteResult()
}

sealed class RewardResult {
    class Wrapped(val wrapper: ListWrapper<RewardInfo>?) : RewardResult()
}
