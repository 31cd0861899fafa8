/*
 * Binds a news row with the title, a line joining the catalog name and the formatted publish time,
 * and a thumbnail loaded with Glide. It implements LoadMoreModule so the list can page in more
 * items through the base adapter's load-more support.
 */
package app.subject.adapter

import android.widget.ImageView
import yc.com.base.utils.DateFormatter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.chad.library.adapter.base.module.LoadMoreModule
import yc.com.securitiesIndustry.R
import yc.com.securitiesIndustry.base.ui.adapter.BaseQuickImproAdapter
import yc.com.securitiesIndustry.model.bean.NewsInfo

/**
 * 新闻
 */
class NewsAdapter(list: MutableList<NewsInfo>?) :
    BaseQuickImproAdapter<NewsInfo, BaseViewHolder>(R.layout.item_information_view, list), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: NewsInfo) {

        holder.setText(R.id.tv_information_title, item.title)
            .setText(R.id.tv_from_date, "${item.catalogname}  ${DateFormatter.formatData(item.add_time * 1000)}")

        val iv = holder.getView<ImageView>(R.id.iv_information_pic)

        val roundedCorners = RoundedCorners(4)
        // The image is cropped to fill the view and then given 4-pixel rounded corners; the same
        // placeholder image covers both loading and a failed load.
        val options =
            RequestOptions().transform(CenterCrop(), roundedCorners).placeholder(R.mipmap.placeholder_icon_long)
                .error(R.mipmap.placeholder_icon_long)

        val requestBuilder = Glide.with(context).load(item.smallimg).apply(options)
        // Asks for a one-tenth-size thumbnail to show while the full image loads.
        requestBuilder.thumbnail(0.1f)
        requestBuilder.into(iv)


    }
}
