/*
 * Shows subject names in a selection list and marks which rows are selected.
 */
package app.subject.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SubjectInfo

class SubjectSelectAdapter(list: List<SubjectInfo>?, val selectedPosition: Int) : BaseQuickImproAdapter<SubjectInfo, BaseViewHolder>(R.layout.item_select_subject, list) {

    override fun convert(holder: BaseViewHolder, item: SubjectInfo) {

        holder.setText(R.id.tv_name, item.catalogname)

        // A row counts as selected if its item flag is set or its position equals
        // selectedPosition. The label follows only item.selected, so a row picked only by position
        // keeps an unselected label.
        holder.itemView.isSelected = item.selected || selectedPosition == holder.adapterPosition

        holder.getView<TextView>(R.id.tv_name).isSelected = item.selected
    }

}
