// Stands in for the maker's HTTP library: the server's reply envelope.
package library.core.http

/** code 1 = ok, else msg tells why; data is the payload. */
class ResultInfo<T> {
    var code: Int = 0
    var msg: String? = null
    var data: T? = null
}
