/*
 * Holds calendar, news and scoreline lists that fastjson maps from snake_case keys, along with
 * catalog properties that are filled in after construction. As a Parcelable, writeToParcel emits
 * the three constructor lists, each as a count followed by its elements. CREATOR reads them back
 * in that same order. The var properties are not written.
 */
package yc.com.securitiesIndustry.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField

data class IndexInfo(@JSONField(name = "calendar_list")
                     val calendarList: List<CalendarInfo>,
                     @JSONField(name = "news_list")
                     val newsList: List<NewsInfo>,
                     @JSONField(name = "scoreline_list")
                     val scorelineList: List<Scoreline>) : Parcelable {

    var catalogname: String? = null
    var icon: String? = null
    var model: String? = null
    var id: Int = 0
    var today: String? = null
    /**
     * The field: target puts the annotation on the JVM backing field rather than on the getter or
     * setter.
     */
    @field:JSONField(name = "catalog_list")
    var subjectList: List<SubjectInfo>? = null//科目列表
    @field:JSONField(name = "last_catalog")
    var lastCatalog: List<SubjectInfo>? = null//最后编辑/访问的科目
    @field:JSONField(name = "child_catalog")
    var childCatalog: List<IndexInfo>? = null//分类列表


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count goes first so createFromParcel knows how many elements follow; the calendar,
        // news, scoreline order must match the reader.
        dest.writeInt(calendarList.size)
        for (info in calendarList) {
            info.writeToParcel(dest, 0)
        }
        dest.writeInt(newsList.size)
        for (info in newsList) {
            info.writeToParcel(dest, 0)
        }
        dest.writeInt(scorelineList.size)
        for (info in scorelineList) {
            info.writeToParcel(dest, 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<IndexInfo> = object : Parcelable.Creator<IndexInfo> {
            override fun createFromParcel(`in`: Parcel): IndexInfo {
                var length = `in`.readInt()
                val calendarList = ArrayList<CalendarInfo>(length)
                // Post-decrement runs the body exactly length times: a count of 2 tests 2 and 1,
                // then stops at 0.
                while (length-- != 0) {
                    calendarList += CalendarInfo.CREATOR.createFromParcel(`in`)
                }
                length = `in`.readInt()
                val newsList = ArrayList<NewsInfo>(length)
                while (length-- != 0) {
                    newsList += NewsInfo.CREATOR.createFromParcel(`in`)
                }
                length = `in`.readInt()
                val scorelineList = ArrayList<Scoreline>(length)
                while (length-- != 0) {
                    scorelineList += Scoreline.CREATOR.createFromParcel(`in`)
                }
                // Only the lists are restored; id stays 0 and the nullable properties stay null.
                return IndexInfo(calendarList, newsList, scorelineList)
            }

            override fun newArray(size: Int): Array<IndexInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
