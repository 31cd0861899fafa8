// Stands in for the maker's reporting SDK client: keeps the reports it is given (no server of its own here).
package yc.com.sdk.core

object ReportClient {
    var key: String? = null
        private set
    /** Every report sent, oldest first. */
    val reports = ArrayList<Map<String, String>>()

    @JvmStatic fun setPublicKey(key: String) { this.key = key }
    @JvmStatic fun report(params: Map<String, String>) { reports.add(HashMap(params)) }
}
