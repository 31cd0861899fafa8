/*
 * Creates the wrong-answer pages for one subject.
 */
package yc.com.securitiesIndustry.info

import yc.com.securitiesIndustry.base.ui.adapter.PageFactory
import yc.com.securitiesIndustry.ui.fragment.SubjectErrorFragment

/** The wrong-answer tabs of a subject: tab i lists log type [logType] + i. */
class SubjectErrorFragmentInfo(titles: MutableList<String>, private val catalogId: String?, private val logType: Int, private val memberStatus: Int?, private val parentId: String?) :
    PageFactory {
    /**
     * Example: a logType of 2 gives tab 0 type 2 and tab 1 type 3. Membership and the ids pass
     * through unchanged.
     */
    override fun create(position: Int) = SubjectErrorFragment.newInstance(logType + position, catalogId, memberStatus, parentId)
}
