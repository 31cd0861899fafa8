// Stands in for the maker's index model: the home screen's server calls.
package library.core.index.model

import library.core.mvp.model.BaseModel
import library.core.mvp.model.call
import yc.com.securitiesIndustry.model.bean.IndexInfo
import yc.com.securitiesIndustry.model.bean.IndexRewardInfo
import yc.com.securitiesIndustry.model.bean.VersionInfo

class IndexModel : BaseModel() {
    fun index() = call<IndexInfo>("index/index")
    fun reward() = call<IndexRewardInfo?>("index/reward")
    fun versionInfo() = call<VersionInfo>("index/version")
}
