package yc.com.securitiesIndustry.model.bean

/** A subject's study summary (times in seconds). */
data class SubjectDetailIndexInfo(
    var finish_num: Int = 0, var right_num: Int = 0, var user_percent: String? = null, var study_time: String? = null,
    var free_topic: Int = 0, var total_free: Int = 0, var member_status: Int = 0, var end_time: Long = 0,
    var notice_list: List<MessageInfo>? = null
)
