/*
 * Binds one row per question type of a test paper. Each row gets a numbered heading showing the
 * score per question, the question count and the total score, plus a fixed instruction text chosen
 * by the type name.
 */
package app.subject.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.TopicInfo

class TopicTypeAdapter(list: List<TopicInfo>?) : BaseQuickImproAdapter<TopicInfo, BaseViewHolder>(R.layout.item_topic_type_view, list) {
    override fun convert(holder: BaseViewHolder, item: TopicInfo) {
       // Layout position is zero-based, so position 0 is numbered 1 and position 2 is numbered 3.
       val sectionNumber = holder.getLayoutPosition()+1

        val name =item.getType_name()
        // For example, name 单选题 with 1 point each, 10 questions and 10 total gives
        // "1、单选题（每题1分，共10题，共10分）".
        holder.setText(R.id.tv_type_title,sectionNumber.toString()+"、"+name+"（每题" +item.getOne_score()+"分，共"+item.getTopic_num()+"题，共"+item.getTotal_score()+"分）")

        // Type names other than these four clear tv_type.
        when(name){
            "单选题"->holder.setText(R.id.tv_type,"下列每小题的四个选型中，只有一项是最符合题意的正确答案，\n" +
                    "多选、错选或不选均不得分。")
            "多选题"-> holder.setText(R.id.tv_type,"下列每小题的备选答案中，有两个或两个以上符合题意的正确 答案，至少有1个错项，多选、错选均不得分；少选，所选的每 个选项得0.5分。")
            "判断题"-> holder.setText(R.id.tv_type,"判断下列各项叙述是否正确，对的请选“正确”，错的请选“错误”，错选和不选均不得分。")
            "问答题"-> holder.setText(R.id.tv_type,"请认真阅读题目材料，查看问题详细要求，依据案例分析进行综合作答。作答后请根据参考答案和解析酌情给分，不答不得分。.5分。")
            else -> holder.setText(R.id.tv_type, "")
        }

    }
}
