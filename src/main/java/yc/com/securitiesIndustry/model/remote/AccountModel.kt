/*
 * Stateless wrappers that each build one account call from a path and name/value pairs. Unlike
 * PayModel and SubjectModel, they are not suspend and return the call as is, without result().
 * Replies parse as UserInfo when the user changes and as String otherwise.
 */
package yc.com.securitiesIndustry.model.remote

import library.core.mvp.model.BaseModel
import library.core.mvp.model.call
import yc.com.securitiesIndustry.model.bean.UserInfo

/** Server calls of the account screens (login, profile, phone, cancel, feedback). */
class AccountModel : BaseModel() {
    /** Sends a six-digit SMS code; the data is the message to show. */
    fun sendCode(mobile: String?, type: String) = call<String>("account/send_code", "mobile" to mobile, "type" to type)
    fun login(mobile: String?, code: String) = call<UserInfo>("account/login", "mobile" to mobile, "code" to code)
    /** The carrier's token goes as login_token: "token" is the session, added when a user is stored. */
    fun oneKeyLogin(token: String) = call<UserInfo>("account/one_key_login", "login_token" to token)
    /**
     * Always passes all five pairs, nullable values included.
     */
    fun updateInfo(face: String?, sex: Int?, nickname: String?, qq: String?, signature: String?) =
        call<UserInfo>("account/update", "face" to face, "sex" to sex, "nickname" to nickname, "qq" to qq, "signature" to signature)
    /** Stores a new avatar (base64 JPEG); the data is the updated user. */
    fun uploadFace(image: String) = call<UserInfo>("account/upload_face", "image" to image)
    /**
     * verifyPhone only checks a code and yields a String; bindPhone yields the updated user.
     */
    fun verifyPhone(mobile: String, code: String) = call<String>("account/verify_phone", "mobile" to mobile, "code" to code)
    fun bindPhone(mobile: String, code: String) = call<UserInfo>("account/bind_phone", "mobile" to mobile, "code" to code)
    fun cancelAccount() = call<String>("account/cancel")
    fun feedback(content: String) = call<String>("account/feedback", "content" to content)
}
