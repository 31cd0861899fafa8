package yc.com.securitiesIndustry.model.bean

/** The user who invited the current one. */
data class BeInfo(var id: Int? = null, var nick_name: String? = null)
