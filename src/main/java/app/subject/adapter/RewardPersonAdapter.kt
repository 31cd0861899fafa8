/*
 * Binds an invited friend's row with an avatar loaded by Glide and center-cropped, a name, and a
 * line saying which reward arrived. tv_expand is registered as a child click view so the hosting
 * screen receives its clicks.
 */
package app.subject.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.RewardPersonInfo

/**
 * 邀请好友奖励
 */
class RewardPersonAdapter(list: MutableList<RewardPersonInfo>?) :
    BaseQuickImproAdapter<RewardPersonInfo, BaseViewHolder>(R.layout.item_reward_person, list),
    LoadMoreModule {
    init {
        addChildClickViewIds(R.id.tv_expand)
    }

    override fun convert(holder: BaseViewHolder, item: RewardPersonInfo) {

        val iv = holder.getView<ImageView>(R.id.iv_head_icon)
        // The default head image shows while the avatar loads.
        Glide.with(context)
            .load(item.face)
            .placeholder(R.drawable.personal_head_default)
            .apply(RequestOptions.centerCropTransform())
            .into(iv)


        // Falls back to be_mobile only when nick_name is null; an empty nickname is shown as it
        // is.
        holder.setText(R.id.tv_head_name, item.nick_name ?: item.be_mobile)

        // Status 2 is a purchase reward; any other status is the registration reward.
        if (item.status == 2) {
            holder.setText(R.id.tv_reward2, "购买成功 奖励已到账")
        } else {
            holder.setText(R.id.tv_reward2, "注册成功 奖励已到账")
        }

    }
}
