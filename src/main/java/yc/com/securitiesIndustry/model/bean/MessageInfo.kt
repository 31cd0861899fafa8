package yc.com.securitiesIndustry.model.bean

/** An official message / notice. */
data class MessageInfo(
    var id: Int = 0, var title: String? = null, var content: String? = null,
    @get:JvmName("getIsTop") @set:JvmName("setIsTop") var isTop: Int = 0,
    var add_time: Long = 0, var view: Int = 0
)
