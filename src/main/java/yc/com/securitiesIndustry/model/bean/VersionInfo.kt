package yc.com.securitiesIndustry.model.bean

/** The newest app version; offsetSize/totalSize/status are the download progress. */
data class VersionInfo(
    var version_code: Int = 0, var version_name: String? = null, var size: String? = null,
    var upd_time: Long = 0, var desp: String? = null, var mustUpdate: Int = 0, var download_url: String? = null,
    var offsetSize: Long = 0, var totalSize: Long = 0, var status: Int = 0
)
