package yc.com.securitiesIndustry.model.bean

//邀请好友信息
data class IndexRewardInfo(val be_info: BeInfo?,//邀请人信息?,有可能找不到
                           val invite_list: List<BeInfo>?,//我的邀请列表
                           val is_open: Int //是否开启此功能
)
