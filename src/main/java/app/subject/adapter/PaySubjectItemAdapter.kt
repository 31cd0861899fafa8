/*
 * Lists catalogs on the pay screen as rows built from item_pay_subject.
 */
package app.subject.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.Catalog

/** The subjects chosen on the pay screen, by name. */
class PaySubjectItemAdapter(list: MutableList<Catalog>?) :
    BaseQuickImproAdapter<Catalog, BaseViewHolder>(R.layout.item_pay_subject, list) {
    /**
     * BRVAH calls this for every bound row. Only the name is set, so the other views in the row
     * keep their layout values.
     */
    override fun convert(holder: BaseViewHolder, item: Catalog) {
        holder.setText(R.id.tv_subject_name, item.catalogname)
    }
}
