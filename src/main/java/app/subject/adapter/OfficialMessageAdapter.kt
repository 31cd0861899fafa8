/*
 * Binds an official message row with its title, its body with HTML tags stripped, a top mark, and
 * its add time as a full date and time.
 */
package app.subject.adapter

import yc.com.base.utils.DateFormatter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.MessageInfo

/**
 * 官方消息
 */
class OfficialMessageAdapter(list: MutableList<MessageInfo>?) :
    BaseQuickImproAdapter<MessageInfo, BaseViewHolder>(R.layout.item_official_view, list) {
    override fun convert(holder: BaseViewHolder, item: MessageInfo) {

        // 去掉内容中的html标签
        val content = item.content?.replace("</?.*?>".toRegex(), "")

        holder.setText(R.id.tv_official_title, item.title)
            .setText(R.id.tv_mess_content, content)
            .setGone(R.id.tv_top_mark, item.isTop != 1)
            .setText(R.id.tv_add_time, DateFormatter.formatData(item.add_time * 1000, "yyyy年MM月dd日HH:mm:ss"))
    }
}
