/*
 * Binds subject catalogue entries to rows, each with a cover image and its catalogname. The
 * showPlaceholder flag decides whether entries without an icon skip the image load.
 */
package app.subject.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SubjectInfo

class SubjectCatalogAdapter(data: MutableList<SubjectInfo>, val showPlaceholder: Boolean) : BaseQuickImproAdapter<SubjectInfo, BaseViewHolder>(R.layout.item_subject_view, data) {

    override fun convert(helper: BaseViewHolder, item: SubjectInfo) {
        // When showPlaceholder is set, a null or empty icon shows home_course_more directly
        // without calling Glide. Otherwise Glide loads the icon and shows that same image while it
        // loads.
        if (showPlaceholder && TextUtils.isEmpty(item.icon)) {
            helper.setImageResource(R.id.iv_cover, R.mipmap.home_course_more)
        } else {
            Glide.with(context).load(item.icon).placeholder(R.mipmap.home_course_more).centerCrop()
                    .into(helper.getView<ImageView>(R.id.iv_cover))
        }
        helper.setText(R.id.tv_title, item.catalogname)
    }

}
