/*
 * Supplies the record tab pages, each a SubjectRecordFragment sharing one catalogId and parentId.
 */
package yc.com.securitiesIndustry.model

import yc.com.securitiesIndustry.base.ui.adapter.PageFactory
import yc.com.securitiesIndustry.ui.fragment.SubjectRecordFragment

/** The record tabs of a subject: tab i lists the records of log type i + 1 (chapters, mock papers, past papers). */
class SubjectRecordInfo(titles: List<String>, private val catalogId: String?, type: Int, memberStatus: Int?, private val parentId: String?) : PageFactory {
    /**
     * Position 0 yields log type 1, and position 2 yields log type 3.
     */
    override fun create(position: Int) = SubjectRecordFragment.newInstance(position + 1, catalogId, parentId)
}
