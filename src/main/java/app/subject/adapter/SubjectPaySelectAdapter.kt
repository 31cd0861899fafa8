/*
 * Shows the subjects that can be chosen for payment, one row per SubjectInfo. The item's selected
 * flag drives both the row background and the icon.
 */
package app.subject.adapter

import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SubjectInfo

class SubjectPaySelectAdapter(data: MutableList<SubjectInfo>?) : BaseQuickImproAdapter<SubjectInfo, BaseViewHolder>(R.layout.item_pay_select_view, data) {

    /**
     * This runs only when a row is bound, so changing item.selected shows nothing until the
     * adapter rebinds that row, for example after it is notified.
     */
    override fun convert(holder: BaseViewHolder, item: SubjectInfo) {
        holder.setText(R.id.tv_pay_title, item.catalogname)
        // The row and the icon both follow item.selected, so they always change together.
        holder.itemView.isSelected = item.selected
        holder.getView<ImageView>(R.id.iv_select_icon).isSelected = item.selected
        // The selector drawable takes its state from the isSelected values set above.
        holder.itemView.background = ContextCompat.getDrawable(context,R.drawable.subject_select_selector)

    }

}
