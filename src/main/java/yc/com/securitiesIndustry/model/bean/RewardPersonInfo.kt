package yc.com.securitiesIndustry.model.bean

/** An invited friend: status 2 = bought. */
data class RewardPersonInfo(var face: String? = null, var nick_name: String? = null, var be_mobile: String? = null, var status: Int = 0)
