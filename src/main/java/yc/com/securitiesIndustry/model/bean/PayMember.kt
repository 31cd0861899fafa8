package yc.com.securitiesIndustry.model.bean

/** A membership offer: price for time_day days. */
data class PayMember(var id: Int = 0, var price: Double = 0.0, var time_day: Int = 1, var time_month: String? = null)
