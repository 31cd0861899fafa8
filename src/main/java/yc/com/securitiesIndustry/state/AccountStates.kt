/*
 * Result types the account screens match with when. Each abstract base has objects for outcomes
 * without data and classes for outcomes carrying a message, state or user. Because the bases are
 * open, a when over them needs an else branch.
 */
package yc.com.securitiesIndustry.state

import yc.com.securitiesIndustry.model.bean.AboutInfo
import yc.com.securitiesIndustry.model.bean.PhoneNumLoginState
import yc.com.securitiesIndustry.model.bean.UserInfo
import yc.com.securitiesIndustry.model.bean.VersionInfo

// Results of the account screens (not sealed: several screens match only some of them).

abstract class LoginEvent {
    object Success : LoginEvent()
    object Failed : LoginEvent()
    object Close : LoginEvent()
    object LogoutSuccess : LoginEvent()
    /**
     * PhoneNumLogin may carry a null state, while StateChanged always carries one.
     */
    class PhoneNumLogin(val state: PhoneNumLoginState?) : LoginEvent()
    class StateChanged(val state: PhoneNumLoginState) : LoginEvent()
    class ShowMessage(val message: String) : LoginEvent()
}

abstract class LoginResult {
    object Success : LoginResult()
    class CodeSent(val message: String) : LoginResult()
}

abstract class UserResult {
    class Updated(val info: UserInfo?) : UserResult()
}

abstract class ChangeUserInfoState {
    class UpdateSuccess(val userInfo: UserInfo?) : ChangeUserInfoState()
}

abstract class PhoneResult {
    class SmsSent(val value: String) : PhoneResult()
    class Saved(val value: String) : PhoneResult()
}

abstract class VerifyResult {
    object Success : VerifyResult()
    class Failure(val message: String) : VerifyResult()
}

abstract class FeedbackResult {
    object Submitted : FeedbackResult()
}

/**
 * Both payloads are nullable, so a screen may receive null for the about or version reply.
 */
abstract class MineState {
    class About(val aboutInfo: AboutInfo?) : MineState()
    class Version(val versionInfo: VersionInfo?) : MineState()
}
