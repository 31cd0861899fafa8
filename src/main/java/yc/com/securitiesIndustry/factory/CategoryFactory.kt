/*
 * Creates one headline page per news category.
 */
package yc.com.securitiesIndustry.factory

import yc.com.securitiesIndustry.base.ui.adapter.PageFactory
import yc.com.securitiesIndustry.model.bean.NewsInfo
import yc.com.securitiesIndustry.ui.fragment.HeadlineFragment

/** One news page per headline category. */
class CategoryFactory(private val list: List<NewsInfo>) : PageFactory {
    /**
     * The position must lie within the list, so the pager's count has to match the list's size.
     */
    override fun create(position: Int) = HeadlineFragment.newInstance(list[position].id)
}
