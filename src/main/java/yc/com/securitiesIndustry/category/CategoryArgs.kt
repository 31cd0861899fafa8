/*
 * Creates the collection pages of one subject.
 */
package yc.com.securitiesIndustry.category

import yc.com.securitiesIndustry.base.ui.adapter.PageFactory
import yc.com.securitiesIndustry.ui.fragment.SubjectCollectFragment

/** The collection tabs of a subject: tab i lists the collections of log type i + 1. */
class CategoryArgs(titles: MutableList<String>, private val catalogId: String?, private val parentId: String?) : PageFactory {
    /**
     * Position 0 gives log type 1 and position 1 gives log type 2, each with the same catalog and
     * parent ids.
     */
    override fun create(position: Int) = SubjectCollectFragment.newInstance(position + 1, catalogId, parentId)
}
