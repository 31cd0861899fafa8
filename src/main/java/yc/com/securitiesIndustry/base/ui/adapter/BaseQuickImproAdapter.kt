package yc.com.securitiesIndustry.base.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/** The app's list adapter base: a BRVAH adapter that also takes a read-only or null list. */
abstract class BaseQuickImproAdapter<T, VH : BaseViewHolder>(layoutResId: Int, data: List<T>?) :
    BaseQuickAdapter<T, VH>(layoutResId, (data as? MutableList<T>) ?: data?.toMutableList())
