// Stands in for the app's content server (not obtainable): a small HTTP server on loopback, answering from Store.
package server

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.serializer.SerializerFeature
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One call: plain path (no leading slash), form/query fields, the caller's user id (from "token"). */
class Req(val path: String, val params: Map<String, String>, val userId: Int?) {
    operator fun get(name: String): String? = params[name]
    fun int(name: String, def: Int = 0) = params[name]?.toIntOrNull() ?: def
    /** The logged-in user's id, or ApiError(0, "请先登录"). */
    fun user(): Int = userId ?: throw ApiError(0, "请先登录")
}

/** Answered as {code, msg}. */
class ApiError(val code: Int, msg: String) : Exception(msg)

class StubServer {
    private val routes = HashMap<String, (Req) -> Any?>()
    /** Raw files (path -> content type, bytes), e.g. the APK download and the answer page. */
    private val files = HashMap<String, Pair<String, () -> ByteArray>>()
    private var http: HttpServer? = null
    var baseUrl: String = ""
        private set

    init {
        installIndexRoutes(this); installNewsRoutes(this)
        installSubjectRoutes(this); installAccountRoutes(this); installPayRoutes(this)
    }

    fun route(path: String, handler: (Req) -> Any?) { routes[path.trim('/')] = handler }

    fun file(path: String, type: String, body: () -> ByteArray) { files[path.trim('/')] = type to body }

    /** Starts on a free loopback port; returns the base url ("http://127.0.0.1:port/"). */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex ->
            val path = ex.requestURI.path.trim('/')
            val raw = (ex.requestURI.rawQuery ?: "") + "&" + ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val params = raw.split('&').filter { '=' in it }.associate {
                val (k, v) = it.split('=', limit = 2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
            val f = files[path]
            val (type, bytes) = if (f != null) f.first to f.second() else {
                val body = try {
                    val h = routes[path] ?: throw ApiError(404, "not found: $path")
                    val data = synchronized(Store) {
                        if (params["token"] in Store.replaced) throw ApiError(0, "Token不同，请重新登录")
                        h(Req(path, params, params["token"]?.let { Store.tokens[it] }))
                    }
                    mapOf("code" to 1, "msg" to "", "data" to data)
                } catch (e: ApiError) {
                    mapOf("code" to e.code, "msg" to e.message)
                }
                "application/json; charset=utf-8" to JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect).toByteArray()
            }
            ex.responseHeaders.add("Content-Type", type)
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        s.start()
        http = s
        baseUrl = "http://127.0.0.1:${s.address.port}/"
        return baseUrl
    }

    fun stop() { http?.stop(0); http = null }
}
