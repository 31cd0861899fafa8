/*
 * Lists the user's notes with date, content and title. The title has tags stripped the same way as
 * in SearchResultAdapter. The delete and look views are registered as child clicks.
 */
package app.subject.adapter

import yc.com.base.utils.DateFormatter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SubjectNoteInfo

class SubjectNoteAdapter(data: MutableList<SubjectNoteInfo>?) : BaseQuickImproAdapter<SubjectNoteInfo, BaseViewHolder>(R.layout.item_subject_note_view, data), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.iv_delete, R.id.tv_look)
    }

    override fun convert(helper: BaseViewHolder, item: SubjectNoteInfo) {
        // title must not be null here, because !! throws on a null title.
        val contentTitle = item.title!!.replace(Regex("</?.*?>"), "")
        // add_time is taken as seconds and shown as a full date and time down to the second.
        helper.setText(R.id.tv_date, DateFormatter.format(item.add_time * 1000, "yyyy/MM/dd HH:mm:ss"))
                .setText(R.id.tv_question_resolve, item.content)
                .setText(R.id.tv_title, contentTitle)
    }

}
