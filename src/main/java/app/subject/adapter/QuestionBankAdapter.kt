/*
 * Binds a question-bank row with the title, stripped of HTML tags and with the first match of
 * keyword colored blue. Beneath it goes either how many people did the item or its source and
 * date, chosen by showSubNum. LoadMoreModule lets the list page in more results.
 */
package app.subject.adapter

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import yc.com.base.utils.DateFormatter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.SearchInfo

/**
 * 题库adapter
 */
class QuestionBankAdapter(list: MutableList<SearchInfo>?, val keyword: String?, val showSubNum : Boolean = true) :
    BaseQuickImproAdapter<SearchInfo, BaseViewHolder>(R.layout.item_question_bank_view, list),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: SearchInfo) {

        val title = item.title?.replace("</?.*?>".toRegex(), "")
        val span = SpannableStringBuilder(title ?: "")
        // 高亮标题中的关键字
        keyword?.let {
            // The search runs on the stripped title, so offsets match the text in span; for
            // example, title "证券基础" with keyword "基础" gives index 2 and colors characters 2 to 4.
            val index = title?.indexOf(it)
            if (index != null && index != -1) {
                val highlightSpan = ForegroundColorSpan(Color.parseColor("#1885FE"))
                span.setSpan(highlightSpan, index, index + it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }


        holder.setText(R.id.tv_bank_title, span)

        // When showSubNum is true, only the count line is set; otherwise the source catalog and
        // the add time, converted from seconds to milliseconds, are shown.
        if (showSubNum){
            holder.setText(R.id.tv_bank_from, "${item.sub_num}人做过")
        }else {
            holder.setText(R.id.tv_bank_from, "来源：${item.catalogname}")
                .setText(R.id.tv_bank_time, DateFormatter.formatData(item.add_time * 1000))
        }

    }
}
