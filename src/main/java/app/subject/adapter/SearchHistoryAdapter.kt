/*
 * Shows each past search string in a single text view per row; items may be null.
 */
package app.subject.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter

/**
 * 搜索历史
 */
class SearchHistoryAdapter(list: MutableList<String?>?) :
    BaseQuickImproAdapter<String?, BaseViewHolder>(R.layout.item_search_history_view, list) {
    override fun convert(holder: BaseViewHolder, item: String?) {
        holder.setText(R.id.tv_history, item)
    }
}
