/*
 * Wraps MineModel's Rx requests as suspend functions. Each method subscribes a ResultCallback that
 * resumes the continuation with the response, or fails it with a CoroutineException carrying the
 * error code and message. Each callback is also passed to addDisposable. For one error condition,
 * both callbacks mark the app offline and call sendOnlineBroadcast before failing. getAboutInfo
 * also saves the info on the IO dispatcher before resuming.
 */
package yc.com.securitiesIndustry.repository

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import library.core.rx.scheduler.RxSchedulers
import lib.android.common.callback.ResultCallback
import lib.android.main.model.remote.MineModel
import yc.com.securitiesIndustry.base.APP
import yc.com.securitiesIndustry.exception.CoroutineException
import yc.com.securitiesIndustry.model.bean.AboutInfo
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.utils.AboutInfoManager

class MineRepository : BaseRepository<MineModel>() {
    /**
     * 获取用户信息
     */
    suspend fun getUserInfo() = suspendCoroutine<UserInfo> { continuation ->
        mModel?.getUserInfo()?.compose(RxSchedulers.applySchedulers())?.let { request ->
            val callback = UserInfoCallback(this, continuation)
            // Subscribing starts the request, and the callback's onSuccess or onError is what
            // wakes the suspended caller.
            request.subscribe(callback)
            addDisposable(callback)
        }
    }

    /**
     * 获取关于信息
     */
    suspend fun getAboutInfo(ioScope: CoroutineScope) = suspendCoroutine<AboutInfo> { continuation ->
        mModel?.getVersionInfo()?.compose(RxSchedulers.applySchedulers())?.let { request ->
            val callback = object : ResultCallback<AboutInfo>(null) {
                override fun onSuccess(response: AboutInfo, msg: String?) {
                    // Resumption runs in the caller-supplied scope and comes only after the IO
                    // save completes, so callers receive the info once it is stored.
                    ioScope.launch {
                        withContext(Dispatchers.IO){
                            AboutInfoManager.getInstance().saveAboutInfo(response)
                        }
                        continuation.resume(response)
                    }
                }

                override fun onError(errorCode: Int, errorMsg: String?) {
                    if (errorCode == 0 && errorMsg != null && errorMsg.contains("")) {
                        APP.setOffline(true)
                        sendOnlineBroadcast()
                    }
                    continuation.resumeWithException(CoroutineException(errorCode,errorMsg))
                }
            }
            request.subscribe(callback)
            addDisposable(callback)
        }
    }

    override fun createModel(): MineModel = MineModel()

    /**
     * Follows the same contract as the anonymous callback in getAboutInfo. It keeps the repository
     * only to reach sendOnlineBroadcast.
     */
    class UserInfoCallback(
            private val repository: BaseRepository<*>,
            private val continuation: Continuation<UserInfo>
    ) : ResultCallback<UserInfo>(null) {
        override fun onSuccess(data: UserInfo, msg: String?) {
            continuation.resume(data)
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            if (errorCode == 0 && errorMsg != null && errorMsg.contains("")) {
                APP.setOffline(true)
                repository.sendOnlineBroadcast()
            }
            continuation.resumeWithException(CoroutineException(errorCode,errorMsg))
        }
    }
}
