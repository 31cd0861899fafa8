/*
 * A request is Loading, Success or Error. T is covariant and Loading and Error are typed Nothing,
 * so those two cases fit any RequestState<T>.
 */
package yc.com.securitiesIndustry.state

/** State of one server request as the screens observe it. */
sealed class RequestState<out T> {
    object Loading : RequestState<Nothing>()

    data class Success<out T>(val data: T) : RequestState<T>() {
        val value: T get() = data
        fun data(): T = data
    }

    /**
     * Every extra accessor here returns message or code unchanged.
     */
    data class Error(val code: Int, val message: String) : RequestState<Nothing>() {
        val msg: String get() = message
        val errorMsg: String get() = message
        val error: String get() = message
        val errorCode: Int get() = code
        fun code(): Int = code
        fun message(): String = message
    }
}
