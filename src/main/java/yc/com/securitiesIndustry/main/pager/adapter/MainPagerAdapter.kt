/*
 * Supplies MainActivity's pages from the fragments held by MainPages.
 */
package yc.com.securitiesIndustry.main.pager.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import yc.com.securitiesIndustry.pages.MainPages

/** Pages of MainActivity's ViewPager, one per tab of [pages]. */
class MainPagerAdapter(private val pages: MainPages, fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = pages.fragments.size
    /**
     * Returns the stored instance, so each tab always gets the same fragment object.
     */
    override fun getItem(position: Int) = pages.fragments[position]
}
