package yc.com.securitiesIndustry.model.bean

/**
 *试卷对象
 */
data class ExamInfo(
    val catalog_id: Int,
    val id: Int,
    val score: Int,
    val sub_num: Int,//所需要刷的题目数
    val time_min: Int,//试卷可用的答题时间
    val title: String,//标题
    val type: Int //类型
)
