/*
 * A plain, non-data city holder whose only state change is toggling select.
 */
package yc.com.securitiesIndustry.model.bean

/** A city; [select] is the highlight, also read as isSelect. */
class CityInfo(var name: String? = null) {
    var select = false
    val isSelect get() = select
}
