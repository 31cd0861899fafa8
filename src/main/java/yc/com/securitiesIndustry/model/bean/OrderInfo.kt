/*
 * One past order: its number, time, paid sum and item lines.
 */
package yc.com.securitiesIndustry.model.bean

data class OrderInfo(
    var orderno: String? = null, var add_time: Long = 0, var pay_money: String? = null,
    var orderItems: MutableList<OrderItemInfo>? = null
)
