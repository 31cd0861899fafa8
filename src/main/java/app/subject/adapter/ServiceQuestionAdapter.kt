/*
 * Shows each NewsInfo as a single row holding only its title, with no child clicks and no
 * load-more paging.
 */
package app.subject.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.NewsInfo

class ServiceQuestionAdapter(data: MutableList<NewsInfo>?) : BaseQuickImproAdapter<NewsInfo, BaseViewHolder>(R.layout.item_service_question_view, data) {

    override fun convert(helper: BaseViewHolder, item: NewsInfo) {
        helper.setText(R.id.tv_question_title, item.title)
    }
}
