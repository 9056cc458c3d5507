/*
 * Stand-in for the AMap search SDK's com.amap.api.services.core (PoiItem, LatLonPoint), which no
 * registry serves: a place found by a search, as a Parcelable that screens hand back to each other.
 */
package com.amap.api.services.core

import android.os.Parcel
import android.os.Parcelable

class LatLonPoint(val latitude: Double, val longitude: Double) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LatLonPoint> {
        override fun createFromParcel(source: Parcel) = LatLonPoint(source.readDouble(), source.readDouble())
        override fun newArray(size: Int) = arrayOfNulls<LatLonPoint>(size)
    }
}

/** A place: [title] is its name, [snippet] its street address. */
class PoiItem(val poiId: String, val latLonPoint: LatLonPoint, val title: String, val snippet: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(poiId)
        dest.writeParcelable(latLonPoint, flags)
        dest.writeString(title)
        dest.writeString(snippet)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PoiItem> {
        override fun createFromParcel(source: Parcel) = PoiItem(
            source.readString() ?: "",
            source.readParcelable(LatLonPoint::class.java.classLoader)!!,
            source.readString() ?: "",
            source.readString() ?: ""
        )

        override fun newArray(size: Int) = arrayOfNulls<PoiItem>(size)
    }
}
