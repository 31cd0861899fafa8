package yc.com.securitiesIndustry.model.bean

/**
 * Every field except tags_finish may be null; tags_finish defaults to 0.
 */
class ExamRecordInfo {
    var exam_id: Int?=null//id exam -id
    var exam_type: Int?=null//考试还是练习
    var id: Int?=null//id pid,代表谁的试卷
    var over_time: Long?=null//结束时间
    var start_num: Int?=null//开始做到哪个数,找到的当前题目，就是根据这个参数找到的。从1开始，如果值为0,表示没有做过
    var tags_finish: Int = 0//完成标志
    var upd_date: Long?=null//更新日期
    var upd_time: Long?=null//更新时间，仅考试有这个时间
    var user_id: Int?=null//做的用户
}
