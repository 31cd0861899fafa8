/*
 * Three result types for IndexViewModel's loads. Each holds a nullable bean as it was received, so
 * an observer picks the case with a type check and must allow for null data.
 */
package yc.com.securitiesIndustry.state

import yc.com.securitiesIndustry.model.bean.IndexInfo
import yc.com.securitiesIndustry.model.bean.IndexRewardInfo
import yc.com.securitiesIndustry.model.bean.VersionInfo

/** What IndexViewModel loads for the home screen and the exam choice. */
sealed class IndexResult {
    data class Info(val data: IndexInfo?) : IndexResult()
    data class Version(val data: VersionInfo?) : IndexResult()
    data class Reward(val data: IndexRewardInfo?) : IndexResult()
}
