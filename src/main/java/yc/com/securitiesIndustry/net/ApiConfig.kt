/*
 * Base URL from the api.base.url system property, else a built-in default; reassignable.
 */
package yc.com.securitiesIndustry.net

/** Where the app's server calls go (the in-process stand-in in tests and at start). */
object ApiConfig {
    @JvmStatic
    var baseUrl: String = System.getProperty("api.base.url") ?: "http://127.0.0.1:8080/"
}
