/*
 * Wraps PayModel calls in launchRequest, so each call posts Loading and then a PayResponse or an
 * Error on the single payState stream. Catalogs, new orders, order lists and deletions all share
 * that stream, and observers branch on the PayResponse type.
 */
package yc.com.securitiesIndustry.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import yc.com.securitiesIndustry.model.remote.PayModel
import yc.com.securitiesIndustry.state.PayResponse
import yc.com.securitiesIndustry.state.RequestState

/** Membership on sale, creating orders, the user's orders. */
class PayViewModel : BaseViewModel<PayModel, PayResponse>() {
    private val model = PayModel()
    val payState = MutableLiveData<RequestState<PayResponse>>()

    fun getRequestState(): LiveData<RequestState<PayResponse>> = payState

    fun requestCatalog(catalogId: String?, parentId: String?) =
        launchRequest(payState) { PayResponse.CatalogData(model.catalogs(catalogId, parentId)) }

    /** payType: 1 = WeChat, 2 = Alipay. */
    fun requestPay(catalogIds: String, memberId: Int?, payType: Int) =
        launchRequest(payState) { PayResponse.Success(model.createOrder(catalogIds, memberId, payType)) }

    fun loadOrders(page: Int, pageSize: Int) = launchRequest(payState) { PayResponse.Orders(model.orders(page, pageSize)) }

    /**
     * OrderDeleted carries the order number. It is posted only when deleteOrder returns without
     * throwing a CoroutineException.
     */
    fun deleteOrder(orderno: String?) =
        launchRequest(payState) { model.deleteOrder(orderno); PayResponse.OrderDeleted(orderno) }
}
