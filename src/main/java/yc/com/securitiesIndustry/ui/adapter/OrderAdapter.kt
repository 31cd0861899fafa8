/*
 * Binds each OrderInfo row with its order number, pay time, amount paid, and the title and price
 * of its first item. An order with several items shows a "more" container and hides the nested
 * item list until "look more" is tapped, which swaps the two. Taps on delete and buy-again are
 * registered as child clicks for the owner of the adapter to handle.
 */
package yc.com.securitiesIndustry.ui.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.base.utils.DateFormatter
import yc.com.base.utils.clickNoRepeat
import app.subject.adapter.OrderItemAdapter
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.OrderInfo

class OrderAdapter(datas: MutableList<OrderInfo>?) : BaseQuickImproAdapter<OrderInfo, BaseViewHolder>(R.layout.item_order_view, datas),LoadMoreModule {

    init {
        addChildClickViewIds(R.id.tv_delete_order, R.id.tv_buy_again)
    }

    override fun convert(holder: BaseViewHolder, item: OrderInfo) {
        holder.getView<RecyclerView>(R.id.recyclerView_order_item).run {
            // A new layout manager and a new item adapter are set on every bind, so a recycled row
            // never keeps the previous order's items.
            this.layoutManager = LinearLayoutManager(this@OrderAdapter.context)
            this.adapter = OrderItemAdapter(item.orderItems)
        }

        holder.setText(R.id.tv_order_no, "订单编号：${item.orderno}")
                .setText(R.id.tv_pay_time, "支付时间：${DateFormatter.format(item.add_time * 1000, "yyyy/MM/dd HH:mm:ss")}")
                .setText(R.id.tv_pay_money, "实付  ¥${item.pay_money}")

        val orderItems = item.orderItems
        if (!orderItems.isNullOrEmpty()) {

            holder.setText(R.id.tv_order_item_title, orderItems[0].title)
                    .setText(R.id.tv_order_item_price, "¥${orderItems[0].amount}")

            // With three items, "more" shows and the list stays hidden; with one item, "more"
            // hides and the list shows that item.
            if (orderItems.size > 1) {
                holder.setGone(R.id.more_container, false)
                        .setGone(R.id.recyclerView_order_item, true)
            } else {
                holder.setGone(R.id.more_container, true)
                        .setGone(R.id.recyclerView_order_item, false)
            }
        } else {
            // Clears the text so a recycled row does not show an earlier order's item, and hides
            // both areas.
            holder.setText(R.id.tv_order_item_title, "").setText(R.id.tv_order_item_price, "")
                    .setGone(R.id.more_container, true).setGone(R.id.recyclerView_order_item, true)
        }


        //查看更多
        holder.getView<TextView>(R.id.tv_look_more).clickNoRepeat {
            // Only this row's views change, so after a rebind the row goes back to the rule above.
            holder.setGone(R.id.more_container, true)
                    .setGone(R.id.recyclerView_order_item, false)
        }
    }
}
