/*
 * Invitation display text, summary, and an is_open flag held as an Int.
 */
package yc.com.securitiesIndustry.model.bean

data class Invite(val content: String?,//显示内容
                  val excerpt: String?,//图文摘要
                  val is_open: Int)
