/*
 * Exam date holder that screens pass around as a Parcelable.
 */
package yc.com.securitiesIndustry.model.bean

import android.os.Parcel
import android.os.Parcelable

/** An exam date (start_date yyyyMMdd); delay = days left, set by the home screen. */
data class CalendarInfo(
    var title: String? = null, var start_date: String? = null, var delay: Long? = null, var content: String? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Same field order as createFromParcel; delay goes through writeValue so a null Long
        // survives the trip.
        dest.writeString(title); dest.writeString(start_date); dest.writeValue(delay); dest.writeString(content)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CalendarInfo> {
            // readValue with a null class loader is enough for a boxed Long or null.
            override fun createFromParcel(p: Parcel) =
                CalendarInfo(p.readString(), p.readString(), p.readValue(null) as Long?, p.readString())
            override fun newArray(size: Int) = arrayOfNulls<CalendarInfo>(size)
        }
    }
}
