/*
 * Builds the main tab fragments in tab order. listOfNotNull drops the headline tab when closeNews
 * is true, leaving three tabs, so collections moves from index 2 to 1 and mine from 3 to 2.
 */
package yc.com.securitiesIndustry.pages

import androidx.fragment.app.Fragment
import yc.com.securitiesIndustry.permission.PermissionHelper
import yc.com.securitiesIndustry.ui.fragment.CollectMainFragment
import yc.com.securitiesIndustry.ui.fragment.HeadlineMainFragment
import yc.com.securitiesIndustry.ui.fragment.IndexFragmentNew
import yc.com.securitiesIndustry.ui.fragment.MineFragment

/** The main tabs: home, headlines (left out when the news are closed), collections, mine. */
class MainPages(closeNews: Boolean, permissionHelper: PermissionHelper) {
    val fragments: List<Fragment> = listOfNotNull(
        IndexFragmentNew(permissionHelper), if (closeNews) null else HeadlineMainFragment(),
        CollectMainFragment(), MineFragment()
    )
}
