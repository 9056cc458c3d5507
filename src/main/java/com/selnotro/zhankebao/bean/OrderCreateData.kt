package com.selnotro.zhankebao.bean

import android.os.Parcel
import android.os.Parcelable

/** The order a payment or a result page is about, with what was paid and what it gives back. */
class OrderCreateData() : Parcelable {
    var orderId: String? = null
    var payMoney: String? = null
    var balanceMoney: String? = null
    var rebateMoney: String? = null

    constructor(parcel: Parcel) : this() {
        orderId = parcel.readString()
        payMoney = parcel.readString()
        balanceMoney = parcel.readString()
        rebateMoney = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        listOf(orderId, payMoney, balanceMoney, rebateMoney).forEach(parcel::writeString)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<OrderCreateData> {
        override fun createFromParcel(parcel: Parcel) = OrderCreateData(parcel)

        override fun newArray(size: Int) = arrayOfNulls<OrderCreateData>(size)
    }
}
