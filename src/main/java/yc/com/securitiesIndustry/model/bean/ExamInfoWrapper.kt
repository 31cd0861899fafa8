/*
 * Bundles one paper's details, its exam and practice progress records, and its question list
 * together.
 */
package yc.com.securitiesIndustry.model.bean

class ExamInfoWrapper(val exam_info: ExamInfo,//试卷信息,获取完成的时间以exam_infor.time_min为准
                      val kaoshi_arr: ExamRecordInfo,//考试记录信息,用于记录关于考试的状态信息
                      val lianxi_arr: ExamRecordInfo,//练习记录信息,用于记录关于练习的状态信息
                      val topic_info: List<TopicInfo>//题目列表
)
