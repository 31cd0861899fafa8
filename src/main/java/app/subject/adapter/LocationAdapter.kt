/*
 * Shows a city name in each row and copies the city's isSelect flag onto the name view's selected
 * state.
 */
package app.subject.adapter

import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.CityInfo

class LocationAdapter(list: MutableList<CityInfo>?) :
    BaseQuickImproAdapter<CityInfo, BaseViewHolder>(R.layout.item_location_view, list) {
    override fun convert(holder: BaseViewHolder, item: CityInfo) {
        holder.setText(R.id.tv_location_name, item.name)

        val tv = holder.getView<TextView>(R.id.tv_location_name)
        // This is set on every bind, whether true or false, so a recycled view never keeps another
        // city's selection.
        tv.isSelected = item.isSelect
    }
}
