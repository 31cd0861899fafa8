/*
 * Shows the user's orders page by page through PayViewModel. loadData asks for page pageIndex of
 * pageSize rows, and every answer comes back through payState into update. pageIndex is the shared
 * cursor: pull-to-refresh and a pay_success event reset it to 1, and showOrders moves it forward
 * after each full page. A delete needs confirmation first, and the row is removed only when the
 * OrderDeleted answer arrives.
 */
package yc.com.securitiesIndustry.ui.activity

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.common.databinding.FragmentCommonViewBinding
import kotlinx.android.synthetic.main.fragment_common_view.*
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.activity.BaseActivity
import yc.com.securitiesIndustry.livedata.LiveDataBus
import yc.com.securitiesIndustry.model.bean.OrderInfo
import yc.com.securitiesIndustry.state.PayResponse
import yc.com.securitiesIndustry.state.RequestState
import yc.com.securitiesIndustry.ui.adapter.OrderAdapter
import yc.com.securitiesIndustry.ui.dialog.ExitExamFragment
import yc.com.securitiesIndustry.viewmodel.BaseViewModel
import yc.com.securitiesIndustry.viewmodel.PayViewModel

/** 我的订单: the user's paid orders, paged; delete an order, or buy its subject again. */
class OrderActivity : BaseActivity<PayViewModel, FragmentCommonViewBinding>() {
    private val orderAdapter = OrderAdapter(null)
    /**
     * The page the next loadData asks for. Page 1 replaces the list; higher pages are appended.
     */
    private var pageIndex = 1
    /**
     * A page shorter than this marks the end of the list.
     */
    private val pageSize = 10

    override fun getLayoutId() = R.layout.fragment_common_view

    override fun createViewModel(): PayViewModel =
        ViewModelProvider(this, BaseViewModel.ViewModelFactory(PayViewModel::class.java))[PayViewModel::class.java]

    override fun initViews() {
        setTitle("我的订单")
        recyclerView_common.layoutManager = LinearLayoutManager(this)
        recyclerView_common.adapter = orderAdapter
        swipeRefreshLayout.setOnRefreshListener { pageIndex = 1; loadData() }
        // Load-more reuses loadData. showOrders has already moved pageIndex forward, so this asks
        // for the next page.
        orderAdapter.loadMoreModule.setOnLoadMoreListener { loadData() }
        orderAdapter.setOnItemChildClickListener { _, view, position ->
            val order = orderAdapter.getItem(position)
            if (view.id == R.id.tv_buy_again) {
                // Buys again using the catalog id of the order's first item, passed as text; if
                // the order has no items, the id is null.
                PayActivity.start(this, order.orderItems?.firstOrNull()?.catalog_id?.toString(), null)
            } else {
                // Any other child view with a click listener opens the delete confirmation.
                val dialog = ExitExamFragment("确定要删除此订单吗？")
                dialog.show(supportFragmentManager, "")
                dialog.setListener(object : ExitExamFragment.ExitExamListener {
                    // Only the request is sent here; the row is removed when update receives
                    // OrderDeleted.
                    override fun onConfirm(view: View) { viewModel?.deleteOrder(order.orderno); dialog.dismiss() }
                    override fun onCancel(view: View) { dialog.dismiss() }
                })
            }
        }
        viewModel?.payState?.observe(this, Observer(::update))
        // A payment made elsewhere reloads from page 1 so the new order appears.
        LiveDataBus.get().with("pay_success", String::class.java).observe(this, Observer { pageIndex = 1; loadData() })
    }

    override fun loadData() {
        viewModel?.loadOrders(pageIndex, pageSize)
    }

    private fun update(state: RequestState<PayResponse>) {
        // Any finished state stops the refresh spinner, whether or not a pull started it.
        if (state !is RequestState.Loading) swipeRefreshLayout.isRefreshing = false
        when (state) {
            is RequestState.Success -> when (val response = state.data) {
                is PayResponse.Orders -> showOrders(response.list)
                is PayResponse.OrderDeleted -> {
                    // indexOfFirst gives -1 when the order is no longer shown, and takeIf then
                    // skips the removal.
                    orderAdapter.data.indexOfFirst { it.orderno == response.orderno }.takeIf { it >= 0 }?.let { orderAdapter.removeAt(it) }
                    if (orderAdapter.data.isEmpty()) orderAdapter.setEmptyView(loadEmptyView("暂无订单"))
                }
                else -> {}
            }
            is RequestState.Error -> if (pageIndex == 1) {
                orderAdapter.setList(null)
                orderAdapter.setEmptyView(if (state.code == -110) loadNetErrorView { loadData() } else loadEmptyView(state.message))
            }
            else -> {}
        }
    }

    private fun showOrders(list: List<OrderInfo>?) {
        if (pageIndex == 1) {
            orderAdapter.setList(list)
            if (list.isNullOrEmpty()) orderAdapter.setEmptyView(loadEmptyView("暂无订单"))
        } else list?.let { orderAdapter.addData(it) }
        // With pageSize 10: the first load returns 10 rows, so load-more stays on and pageIndex
        // becomes 2. Page 2 returns 4 rows; they are appended and loadMoreEnd stops further loads.
        // A null list also ends loading.
        if (list?.size == pageSize) {
            orderAdapter.loadMoreModule.loadMoreComplete()
            pageIndex++
        } else orderAdapter.loadMoreModule.loadMoreEnd()
    }
}
