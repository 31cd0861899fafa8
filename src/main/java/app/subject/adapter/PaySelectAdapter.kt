package app.subject.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.Catalog

class PaySelectAdapter(list: MutableList<Catalog>?) :
    BaseQuickImproAdapter<Catalog, BaseViewHolder>(R.layout.item_pay_select_view, list) {

    /**
     * Selection comes from item.selected, so rebinding a row restores it. The row and its icon
     * always match.
     */
    override fun convert(holder: BaseViewHolder, item: Catalog) {
        holder.setText(R.id.tv_pay_title, item.catalogname)

        holder.itemView.isSelected = item.selected
        holder.getView<ImageView>(R.id.iv_select_icon).isSelected = item.selected
    }
}
