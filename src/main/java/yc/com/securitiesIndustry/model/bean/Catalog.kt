/*
 * A purchasable subject with a list selection flag, parcelled together with that flag.
 */
package yc.com.securitiesIndustry.model.bean

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField

/** A subject offered for purchase. */
data class Catalog(var catalog_id: Int = 0, var catalogname: String? = null) : Parcelable {
    /**
     * Kept out of the constructor, so equals, hashCode and copy ignore it. The alias gets renamed
     * JVM accessors because its default setter name would clash with this property's setSelected.
     * It is not serialized, so JSON holds the flag once.
     */
    var selected: Boolean = false

    /** The same flag as [selected]. */
    @get:JSONField(serialize = false)
    @get:JvmName("isSelectedAlias") @set:JvmName("setSelectedAlias")
    var isSelected: Boolean
        get() = selected
        set(value) { selected = value }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(catalog_id); dest.writeString(catalogname); dest.writeInt(if (selected) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Catalog> {
            override fun createFromParcel(p: Parcel) = Catalog(p.readInt(), p.readString()).also { it.selected = p.readInt() == 1 }
            override fun newArray(size: Int) = arrayOfNulls<Catalog>(size)
        }
    }
}
