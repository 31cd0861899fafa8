/*
 * Lays out recharge plans three to a row, showing each plan's name, price and price per day, and
 * keeps one plan marked as chosen. convert stores each bound row view and its check icon by
 * adapter position in two SparseArrays. selectItem and clearSelection then use these arrays to
 * switch the marked plan directly on the views. The selected index starts at 0, so the first plan
 * is marked as soon as it is bound.
 */
package app.subject.adapter

import android.util.SparseArray
import android.view.View
import yc.com.base.utils.DimensionUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.PayMember
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 充值积分
 */
class PayIntegralAdapter(list: MutableList<PayMember>?) :
    BaseQuickImproAdapter<PayMember, BaseViewHolder>(R.layout.view_pay_integral_item, list) {

    /**
     * Keyed by adapter position, it holds the last item view bound at that position; imageViewList
     * holds the matching check icon.
     */
    val itemViewList = SparseArray<View>()
    val imageViewList = SparseArray<View>()

    override fun convert(holder: BaseViewHolder, item: PayMember) {

        // The price is divided by the days and rounded to one decimal, with ties going down, so a
        // quotient of 0.25 shows as 0.2元/天.
        val dayPrice = BigDecimal(item.price / item.time_day).setScale(1, RoundingMode.HALF_DOWN)
        holder.setText(R.id.tv_vip_title, item.time_month)
            .setText(R.id.tv_price, item.price.toString())
            .setText(R.id.tv_day_price, "${dayPrice}元/天")

        // 一行显示三项
        holder.itemView.apply {
            // The screen width minus 45dp is split in three; for example, a 1080px screen at
            // density 3 gives (1080 - 135) / 3 = 315px.
            layoutParams.width =
                (DimensionUtils.getScreenWidth(this@PayIntegralAdapter.context) - DimensionUtils.dp2px(this@PayIntegralAdapter.context, 45f)) / 3
            // Assigning the params back makes the view apply the new width and request a layout.
            layoutParams = layoutParams
        }

        val position = holder.bindingAdapterPosition
        itemViewList.put(position, holder.itemView)
        imageViewList.put(position, holder.getView(R.id.iv_pay_sel))
        // A rebind (e.g. setList after the subjects change) keeps the chosen plan marked.
        if (itemViewList[selected] != null) selectItem(selected)
    }


    fun clearSelection() {
        // Walks indices 0 until size, used as keys in both arrays, unmarking every stored row and
        // hiding its icon.
        for (i in 0 until itemViewList.size()) {
            itemViewList[i].isSelected = false
            imageViewList[i].visibility = View.GONE
        }
    }

    private var selected = 0

    /**
     * The position must already be bound, since its view is read from itemViewList; every other
     * stored row is cleared before this one is marked.
     */
    fun selectItem(position: Int) {
        selected = position
        clearSelection()
        itemViewList[position].isSelected = true
        imageViewList[position].visibility = View.VISIBLE
    }
}
