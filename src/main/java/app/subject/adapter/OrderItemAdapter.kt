/*
 * Binds an order row with its title and its amount, prefixed by the yuan sign.
 */
package app.subject.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.OrderItemInfo

/**
 * 订单列表
 */
class OrderItemAdapter(list: MutableList<OrderItemInfo>?) :
    BaseQuickImproAdapter<OrderItemInfo, BaseViewHolder>(R.layout.item_order_item_view, list) {
    override fun convert(holder: BaseViewHolder, item: OrderItemInfo) {
        holder.setText(R.id.tv_order_item_title, item.title)
            .setText(R.id.tv_order_item_price, "¥" + item.amount)
    }

}
