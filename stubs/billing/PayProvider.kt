// Stands in for the payment providers' side of Alipay and WeChat Pay (not reachable here): no money moves. Every
// payment answers unpaid (cancelled) unless a test has set answerPaid; a paid order is told to the merchant server
// through notify, as the providers' asynchronous notice does.
package billing

object PayProvider {
    /** Set only by tests: payments answer paid. */
    @JvmStatic @Volatile var answerPaid = false

    /** The merchant server's notice hook (its notify_url), given the paid order number. */
    @Volatile var notify: ((String) -> Unit)? = null

    /** Pays order [orderNo]: true when paid (the merchant is told), false when the payer cancelled. */
    fun pay(orderNo: String?): Boolean {
        if (!answerPaid || orderNo.isNullOrEmpty()) return false
        notify?.invoke(orderNo)
        return true
    }
}
