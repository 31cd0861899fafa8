/*
 * Binds exercise chapters as rows showing title, finished/total count and a correct rate. The rate
 * is built as HTML so the percentage can be coloured. editMode is a var, so the host can switch
 * it; rows only reflect the change when they are bound again.
 */
package app.subject.adapter

import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SubjectExerciseInfo

class SubjectExerciseAdapter(data: MutableList<SubjectExerciseInfo>?,  var editMode: Boolean) :
    BaseQuickImproAdapter<SubjectExerciseInfo, BaseViewHolder>(R.layout.item_subject_exercise_view, data) {

    init {
        addChildClickViewIds(R.id.iv_edit)
    }

    override fun convert(helper: BaseViewHolder, item: SubjectExerciseInfo) {
        item.let {
            helper.setText(R.id.tv_subject_title, it.title)
                .setText(
                    R.id.tv_collect_num_title,
                    "${item.finish_num}/${item.topic_num}"
                )
            // The correct rate is right_num divided by finish_num, times 100, rounded up. For
            // example, 7 right of 9 finished gives 77.8, shown as 78%.
            helper.setText(
                    R.id.tv_collect_num,
                    HtmlCompat.fromHtml(
                        "正确率：<font color='#1885FE'>${Math.ceil(
                            it.right_num * (1.0) / it.finish_num * 100
                        ).toInt()}%</font>",
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                )
            // A row with no children outside edit mode keeps the group visible, hides the arrow
            // and shows the lock when is_free is 0. Any other row hides the group and shows the
            // arrow.
            if (item.children.isNullOrEmpty() && !editMode) {
                helper.setGone(R.id.group, false)
                        .setGone(R.id.iv_right_arrow, true)
                        .setImageResource(R.id.iv_lock,if (it.is_free==0) R.mipmap.lock else R.mipmap.unlock)
            } else {
                helper.setGone(R.id.group, true)
                    .setGone(R.id.iv_right_arrow, false)
            }
        }
    }

}
