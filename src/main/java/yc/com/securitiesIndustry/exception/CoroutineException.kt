package yc.com.securitiesIndustry.exception

/** A failed server call: the envelope's code and msg (-110 = network failure). */
class CoroutineException(val code: Int, val msg: String?) : Exception(msg)
