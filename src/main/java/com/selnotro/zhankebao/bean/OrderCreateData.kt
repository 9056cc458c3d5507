package com.selnotro.zhankebao.bean

import android.os.Parcel
import android.os.Parcelable

/** The order a payment or a result page is about. */
class OrderCreateData() : Parcelable {
    var orderId: String? = null

    constructor(parcel: Parcel) : this() {
        orderId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OrderCreateData> {
        override fun createFromParcel(parcel: Parcel) = OrderCreateData(parcel)

        override fun newArray(size: Int) = arrayOfNulls<OrderCreateData>(size)
    }
}
