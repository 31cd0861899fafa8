package yc.com.securitiesIndustry.model.bean

/** A record/collection entry (a paper or chapter). */
data class SubjectRecordInfo(
    var id: Int = 0, var title: String? = null, var total: Int = 0, var upd_time: String? = null, var icon: String? = null,
    var start_num: Int = 0, var tags_id: Int = 0, var exam_id: Int = 0
)
