/*
 * A subject cached in the subject_info Room table and also parsed from SubjectModel.catalogs.
 */
package yc.com.securitiesIndustry.model.bean

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.alibaba.fastjson.annotation.JSONField

/** A subject (catalog); stored in Room with its parent category (parent_id) and position (sort). */
@Entity(tableName = "subject_info")
data class SubjectInfo(
    @PrimaryKey var id: Int = 0, var catalogname: String? = null, var icon: String? = null, var model: String? = null,
    var parent_id: Int = 0, var sort: Int = 0
) {
    /**
     * Declared in the body, so it is a Room column yet outside data-class equals and copy; the
     * alias is ignored by Room and left out of JSON output.
     */
    var selected: Boolean = false

    /** The same flag as [selected]. */
    @get:JSONField(serialize = false)
    @get:JvmName("isSelectedAlias") @set:JvmName("setSelectedAlias") @get:Ignore @set:Ignore
    var isSelected: Boolean
        get() = selected
        set(value) { selected = value }
}
