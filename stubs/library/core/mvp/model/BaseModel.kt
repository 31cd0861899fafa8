// Stands in for the maker's MVP library: base of the remote models (HTTP POST to ApiConfig.baseUrl, fastjson envelope).
package library.core.mvp.model

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import io.reactivex.Observable
import library.core.http.ResultInfo
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import yc.com.securitiesIndustry.net.ApiConfig
import yc.com.securitiesIndustry.utils.UserInfoManager
import java.lang.reflect.Type
import java.util.Collections

open class BaseModel {
    private val calls = Collections.synchronizedSet(HashSet<Call>())

    /** Cancels this model's calls still running. */
    open fun dispose() = synchronized(calls) { calls.forEach { it.cancel() }; calls.clear() }

    /** POSTs the form fields (null ones left out) and the user's token; runs on subscribe. */
    fun <T> request(path: String, type: Type, params: Array<out Pair<String, Any?>>): Observable<ResultInfo<T>> =
        Observable.fromCallable {
            val form = FormBody.Builder()
            params.forEach { (k, v) -> if (v != null) form.add(k, v.toString()) }
            UserInfoManager.instance.getUserInfo()?.token?.let { form.add("token", it) }
            val url = ApiConfig.baseUrl.trimEnd('/') + "/" + path.trimStart('/')
            val c = client.newCall(Request.Builder().url(url).post(form.build()).build()).also { calls += it }
            try {
                c.execute().use { JSON.parseObject<ResultInfo<T>>(it.body!!.string(), type) }
            } finally { calls -= c }
        }

    companion object {
        val client = OkHttpClient()
    }
}

inline fun <reified T> BaseModel.call(path: String, vararg params: Pair<String, Any?>): Observable<ResultInfo<T>> =
    request(path, object : TypeReference<ResultInfo<T>>() {}.type, params)
