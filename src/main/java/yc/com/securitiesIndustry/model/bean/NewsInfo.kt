/*
 * One news item or category, moved between screens as a Parcelable. is_zan gets explicit
 * getIs_zan/setIs_zan names instead of the accessor names Kotlin derives for an is-prefixed
 * property.
 */
package yc.com.securitiesIndustry.model.bean

import android.os.Parcel
import android.os.Parcelable

/** A news entry, or a news category (id, catalogname); add_time in seconds. */
data class NewsInfo(
    var id: Int = 0, var title: String? = null, var catalogname: String = "", var add_time: Long = 0,
    var smallimg: String? = null, var hits: Int = 0, var zan: Int = 0,
    @get:JvmName("getIs_zan") @set:JvmName("setIs_zan") var is_zan: Int = 0,
    var next_news: Int? = null, var content: String? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Write order must match createFromParcel field by field; next_news uses writeValue so
        // null survives.
        dest.writeInt(id); dest.writeString(title); dest.writeString(catalogname); dest.writeLong(add_time)
        dest.writeString(smallimg); dest.writeInt(hits); dest.writeInt(zan); dest.writeInt(is_zan)
        dest.writeValue(next_news); dest.writeString(content)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewsInfo> {
            // A null catalogname is read back as an empty string to fit the non-null field.
            override fun createFromParcel(p: Parcel) = NewsInfo(
                p.readInt(), p.readString(), p.readString() ?: "", p.readLong(), p.readString(),
                p.readInt(), p.readInt(), p.readInt(), p.readValue(null) as Int?, p.readString()
            )
            override fun newArray(size: Int) = arrayOfNulls<NewsInfo>(size)
        }
    }
}
