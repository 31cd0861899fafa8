/*
 * Binds tests into the same layout as SubjectExerciseAdapter, with title, a taker count and a lock
 * icon. The iv_edit view is registered for child clicks.
 */
package app.subject.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SubjectTestInfo

class SubjectTestAdapter(data: MutableList<SubjectTestInfo>?, type: Int) : BaseQuickImproAdapter<SubjectTestInfo, BaseViewHolder>(R.layout.item_subject_exercise_view, data), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.iv_edit)
    }

    override fun convert(helper: BaseViewHolder, item: SubjectTestInfo) {
        // Every row uses the leaf look: group visible, arrow hidden, and a lock when is_free is 0.
        // The count gets a fixed suffix, so a sub_num of 35 shows "35人做过".
        helper.setText(R.id.tv_subject_title, item.title)
                .setText(R.id.tv_collect_num_title, item.sub_num.toString() + "人做过")
                .setImageResource(R.id.iv_lock,if (item.is_free==0)R.mipmap.lock else R.mipmap.unlock)
                .setGone(R.id.group, false).setGone(R.id.iv_right_arrow, true)
    }
}
