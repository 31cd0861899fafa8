package yc.com.securitiesIndustry.model.bean

/** The logged-in user; reg_time in seconds. */
data class UserInfo(
    var id: Int = 0, var mobile: String? = null, var nickname: String? = null, var signature: String? = null,
    var face: String? = null, var sex: Int = 0, var qq: String? = null, var reg_time: Long = 0, var token: String? = null
)
