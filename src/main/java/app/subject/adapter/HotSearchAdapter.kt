/*
 * Binds each hot-search keyword row with its rank, which is the holder's layout position plus one,
 * and colors the rank by how high the row sits in the list.
 */
package app.subject.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SearchInfo

/**
 * 热门搜索adapter
 */
class HotSearchAdapter(list: MutableList<SearchInfo>?) :
    BaseQuickImproAdapter<SearchInfo, BaseViewHolder>(R.layout.item_hot_search_view, list) {
    override fun convert(holder: BaseViewHolder, item: SearchInfo) {
        // layoutPosition is zero-based, so the first row is shown as rank 1.
        val position = holder.layoutPosition

        holder.setText(R.id.tv_search_title, item.keyword)
            .setText(R.id.tv_search_num, (position + 1).toString())

        // 前三项的序号用蓝色显示
        when (position) {
            // Both branches set a color because rows are recycled; without the gray branch, a
            // holder reused below the top three would keep its blue rank.
            0, 1, 2 -> holder.setTextColor(
                R.id.tv_search_num,
                ContextCompat.getColor(context, R.color.blue_1885fe)
            )

            else -> holder.setTextColor(
                R.id.tv_search_num,
                ContextCompat.getColor(context, R.color.gray_999)
            )
        }
    }
}
