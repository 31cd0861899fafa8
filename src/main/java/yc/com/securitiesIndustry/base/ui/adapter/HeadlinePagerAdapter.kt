/*
 * Pairs a PageFactory with a title list to drive a tabbed ViewPager.
 */
package yc.com.securitiesIndustry.base.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Builds the page fragment of a tab position. */
fun interface PageFactory {
    fun create(position: Int): Fragment
}

/** Tabs over a ViewPager: one title and one page (from [factory]) per position. */
class HeadlinePagerAdapter(private val factory: PageFactory, private val titles: List<String>, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * FragmentPagerAdapter calls this only for a position that has no fragment in the manager yet.
     */
    override fun getItem(position: Int) = factory.create(position)
    /**
     * Every position below titles.size must also be valid for the factory.
     */
    override fun getCount() = titles.size
    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
