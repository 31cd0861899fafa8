package yc.com.securitiesIndustry.model.bean

/** A reward (free member days) for an invitation; times in seconds. */
data class RewardInfo(
    var id: Int? = null, var award_day: Int = 0, var type: Int = 0, var status: Int = 0,
    var end_time: Long = 0, var add_time: Long = 0
)
