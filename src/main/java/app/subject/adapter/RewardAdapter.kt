/*
 * Binds a referral reward row with its day count, whether it came from a friend's registration
 * (type 1) or purchase, and a button and expiry line driven by status. Status 0 is an unused
 * reward, 1 a used one, and any other value an expired one. The outer when splits valid from not
 * valid, and the inner when splits used from expired. tv_btn is registered as a child click view
 * so the hosting screen can react to the button through the base adapter's child click listener.
 */
package app.subject.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.RewardInfo
import java.text.SimpleDateFormat
import java.util.Locale

class RewardAdapter(list: MutableList<RewardInfo>?) :
    BaseQuickImproAdapter<RewardInfo, BaseViewHolder>(R.layout.item_my_reward, list), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.tv_btn)
    }

    override fun convert(holder: BaseViewHolder, item: RewardInfo) {

        // Formats times as year.month.day in the device locale; a new formatter is created on each
        // bind.
        val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())

        holder.setText(R.id.tv_reward_day, item.award_day.toString())
            .setText(
                R.id.tv_reward_content,
                if (item.type == 1) "好友注册奖励" else "好友购买奖励"
            )
            .setText(R.id.tv_reward_title, "题库会员${item.award_day}天免费体验")

        // Every branch sets the background, button color and title color, so a recycled row never
        // keeps the look of another status.
        when (item.status) {
            0 -> {
                holder.setImageResource(R.id.iv_bg, R.mipmap.award_valid)
                    .setText(R.id.tv_btn, "立即使用")
                    .setTextColor(
                        R.id.tv_btn,
                        ContextCompat.getColor(context, R.color.blue_1885fe)
                    )
                    .setText(
                        R.id.tv_expire_time,
                        sdf.format(item.end_time * 1000) + "  自动失效"
                    )
                    .setTextColor(
                        R.id.tv_reward_title,
                        ContextCompat.getColor(context, R.color.gray_222)
                    )
            }
            else -> {
                holder.setImageResource(R.id.iv_bg, R.mipmap.award_fail)
                    .setTextColor(R.id.tv_btn, ContextCompat.getColor(context, R.color.gray_999))
                    .setTextColor(
                        R.id.tv_reward_title,
                        ContextCompat.getColor(context, R.color.gray_999)
                    )

                when (item.status) {
                    1 -> {
                        // A used reward shows add_time followed by 已使用, while an expired one shows
                        // end_time followed by 已失效.
                        holder.setText(R.id.tv_btn, "已使用")
                            .setText(
                                R.id.tv_expire_time,
                                sdf.format(item.add_time * 1000) + "  已使用"
                            )
                    }
                    else -> {
                        holder.setText(R.id.tv_btn, "已失效")
                            .setText(
                                R.id.tv_expire_time,
                                sdf.format(item.end_time * 1000) + "  已失效"
                            )
                    }

                }
            }
        }

    }
}
