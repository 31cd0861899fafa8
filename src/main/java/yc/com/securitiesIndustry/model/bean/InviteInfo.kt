/*
 * Groups the invite code, its display content, the invited people, and two price figures.
 */
package yc.com.securitiesIndustry.model.bean

data class InviteInfo(val buy_num: Int ,//有效价格
                      val invite: Invite,//显示内容
                      val invite_code: String,//邀请码
                      val invite_list: List<RewardPersonInfo>,//我的邀请列表
                      val total: Int//总共价格
)
