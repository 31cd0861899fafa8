/*
 * Binds subject records as rows with icon, title and question count. It uses the same
 * SubjectRecordInfo as SubjectCollectAdapter but a different layout and no child clicks.
 */
package app.subject.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SubjectRecordInfo

class SubjectDetailAdapter(data: MutableList<SubjectRecordInfo>?) : BaseQuickImproAdapter<SubjectRecordInfo, BaseViewHolder>(R.layout.item_subject_detail_view, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, info: SubjectRecordInfo) {
        // centerCrop fills the image view, and home_course_more shows until the icon arrives.
        Glide.with(context).load(info.icon).placeholder(R.mipmap.home_course_more).centerCrop()
                .into(helper.getView<ImageView>(R.id.iv_subject_pic))
        // total is shown with the question suffix, so 12 becomes "12题".
        helper.setText(R.id.tv_subject_title, info.title)
                .setText(R.id.tv_collect_num, info.total.toString() + "题")
    }

}
