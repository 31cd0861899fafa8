/*
 * One order line: a subject's catalog_id with its title and amount.
 */
package yc.com.securitiesIndustry.model.bean

data class OrderItemInfo(var title: String? = null, var amount: String? = null, var catalog_id: Int = 0)
