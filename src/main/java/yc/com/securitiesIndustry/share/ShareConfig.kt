/*
 * Collects platform keys and a file provider authority in a builder and publishes them to
 * companion fields; an instance requests storage write permission.
 */
package yc.com.securitiesIndustry.share

import android.Manifest
import android.content.Context
import yc.com.securitiesIndustry.permission.PermissionHelper

/**
 * The share service's configuration (platform keys and file provider, set once at start) and,
 * as an instance, the storage permission sharing needs.
 */
class ShareConfig : PermissionHelper() {
    init {
        setPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    class ShareConfigBuilder {
        private val keys = HashMap<String, Pair<String, String>>()
        private var provider: String? = null

        fun setQq(id: String, secret: String) = apply { keys["qq"] = id to secret }
        fun setWx(id: String, secret: String) = apply { keys["wx"] = id to secret }
        fun setFileProvider(authority: String) = apply { provider = authority }
        /**
         * Publishes a copy via toMap, so later builder calls change nothing until init runs again.
         */
        fun init(context: Context) { platformKeys = keys.toMap(); fileProvider = provider }
    }

    companion object {
        /**
         * The private setter limits assignment to code inside ShareConfig, such as the builder.
         */
        var platformKeys: Map<String, Pair<String, String>> = emptyMap()
            private set
        var fileProvider: String? = null
            private set
    }
}
