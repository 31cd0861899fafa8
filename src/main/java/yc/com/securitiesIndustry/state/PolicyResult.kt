/*
 * A one-case result type; observers must allow for a null aboutInfo.
 */
package yc.com.securitiesIndustry.state

import yc.com.securitiesIndustry.model.bean.AboutInfo

/** MineViewModel.loadPolicy: the about info holding the policy links (saved for the privacy dialog). */
sealed class PolicyResult {
    data class Accepted(val aboutInfo: AboutInfo?) : PolicyResult()
}
