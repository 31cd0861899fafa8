/*
 * Lists collected question records, each with a title, a second text line and an unlocked icon.
 * The edit icon is registered for child clicks so the host can act on a single row.
 */
package app.subject.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SubjectRecordInfo

class SubjectCollectAdapter(data: MutableList<SubjectRecordInfo>?, val showCollectCount: Boolean = false) : BaseQuickImproAdapter<SubjectRecordInfo, BaseViewHolder>(R.layout.item_subject_collect, data), LoadMoreModule {

    init {
        // Taps on iv_edit go to the adapter's child click listener, not to the row click listener.
        addChildClickViewIds(R.id.iv_edit)
    }

    override fun convert(holder: BaseViewHolder, info: SubjectRecordInfo) {
        // With showCollectCount set, the second line shows the collected count, for example
        // "收藏数量：8题". Otherwise it shows upd_time unchanged.
        holder.setText(R.id.tv_title, info.title)
                .setText(R.id.tv_num, if (showCollectCount) "收藏数量：${info.total}题" else info.upd_time)
                .setImageResource(R.id.iv_lock, R.mipmap.unlock)
    }
}
