/*
 * Binds search results into list rows. For each row it strips tag markup from the title, colours
 * the keyword inside the stripped text, formats the add time as month-day and loads a rounded,
 * centre-cropped picture. The keyword is a val fixed at construction, so every row is highlighted
 * against the same word. The LoadMoreModule interface lets the list page in more results.
 */
package app.subject.adapter

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import yc.com.base.utils.DateFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SearchInfo

class SearchResultAdapter(data: MutableList<SearchInfo>?, val keyword: String?) : BaseQuickImproAdapter<SearchInfo, BaseViewHolder>(R.layout.item_information_view, data), LoadMoreModule {

    override fun convert(helper: BaseViewHolder, item: SearchInfo) {

        // The lazy pattern removes each tag on its own, so "a<em>b</em>" becomes "ab". The keyword
        // index is then counted on the visible text rather than the raw markup.
        var content = item.title?.replace(Regex("</?.*?>"), "")

        val ssBuilder = SpannableStringBuilder(content ?: "")

        keyword?.let {
            // Only the first match is coloured, and indexOf is case-sensitive. A keyword that is
            // not found gives -1 and no span. Example: for title "stock rules" and keyword
            // "rules", index is 6 and the span covers 6 to 11.
            val index = content?.indexOf(it)
            index?.let {
                if (index != -1) {
                    ssBuilder.setSpan(
                            ForegroundColorSpan(Color.parseColor("#1885FE")),
                            index,
                            index + keyword.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE//setSpan时需要指定的 flag 参数：Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }

        helper.setText(R.id.tv_information_title, ssBuilder)
                .setText(R.id.tv_from_date, DateFormatter.format(item.add_time * 1000, "MM-dd"))
        Glide.with(context).load(item.smallimg).apply(RequestOptions().transform(CenterCrop(), RoundedCorners(4))
                .placeholder(R.mipmap.placeholder_icon_long).error(R.mipmap.placeholder_icon_long)).apply {
            // thumbnail(0.1f) shows a tenth-size copy first while the full image loads.
            this.thumbnail(0.1f)
        }.into(helper.getView<ImageView>(R.id.iv_information_pic))
    }
}
