/*
 * Supplies the search result pages; each page is created with the same keyword.
 */
package app.module.client.helper

import androidx.fragment.app.Fragment
import yc.com.securitiesIndustry.base.ui.adapter.PageFactory
import yc.com.securitiesIndustry.ui.fragment.SearchInformationFragment
import yc.com.securitiesIndustry.ui.fragment.SearchPaperFragment
import yc.com.securitiesIndustry.ui.fragment.SearchQuestionBankFragment

/** The search result tabs in search_array order: question bank, papers, news. */
class SearchPagerHelper(private val keyword: String?) : PageFactory {
    /**
     * Positions 2 and above all give the news page. The tab count comes from the pager's titles,
     * not from here.
     */
    override fun create(position: Int): Fragment = when (position) {
        0 -> SearchQuestionBankFragment.newInstance(keyword)
        1 -> SearchPaperFragment.newInstance(keyword)
        else -> SearchInformationFragment.newInstance(keyword)
    }
}
