// Stands in for the maker's phone-number helper (PhoneUtils in two libraries): mainland mobile numbers.
package yc.com.common.utils

object PhoneUtils {
    private val MOBILE = Regex("^1[3-9]\\d{9}$")

    @JvmStatic fun isMobile(phone: String?) = phone != null && MOBILE.matches(phone)
    @JvmStatic fun isPhoneNumber(phone: String?) = isMobile(phone)
}
