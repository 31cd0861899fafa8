/*
 * Four singleton states, carried by LoginEvent.PhoneNumLogin and StateChanged, so checks compare
 * by identity.
 */
package yc.com.securitiesIndustry.model.bean

/** State of the one-key (carrier) login. */
sealed class PhoneNumLoginState {
    object CHECKING : PhoneNumLoginState()
    object WAITING : PhoneNumLoginState()
    object EVOKESUCCESS : PhoneNumLoginState()
    object FAILED : PhoneNumLoginState()
}
