/*
 * Banner data parcelled as three strings, written and read in the same order.
 */
package yc.com.securitiesIndustry.model.bean

import android.os.Parcel
import android.os.Parcelable

/** A home banner: image, and the page (title, content) it opens. */
data class Scoreline(var banner_img: String = "", var title: String? = null, var content: String? = null) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(banner_img); dest.writeString(title); dest.writeString(content)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Scoreline> {
            // A null banner_img reads back as an empty string to keep the field non-null; title
            // and content stay nullable.
            override fun createFromParcel(p: Parcel) = Scoreline(p.readString() ?: "", p.readString(), p.readString())
            override fun newArray(size: Int) = arrayOfNulls<Scoreline>(size)
        }
    }
}
