/*
 * Lists wrong-answer records. It reuses the item_subject_collect layout of SubjectCollectAdapter,
 * so the ids tv_title, tv_num, iv_lock and iv_edit are the same.
 */
package app.subject.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SubjectErrorInfo

class SubjectErrorAdapter(data: MutableList<SubjectErrorInfo>?) : BaseQuickImproAdapter<SubjectErrorInfo, BaseViewHolder>(R.layout.item_subject_collect, data), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.iv_edit)
    }

    override fun convert(holder: BaseViewHolder, info: SubjectErrorInfo) {
        // The title comes from wrong_title, and total follows the wrong-question label. The lock
        // icon is set to unlocked on every row.
        holder.setText(R.id.tv_title, info.wrong_title)
                .setText(R.id.tv_num, "错题：${info.total}")
                .setImageResource(R.id.iv_lock, R.mipmap.unlock)
    }
}
