/*
 * Holds one address and flattens it to a Parcel: the seven strings in declaration order, then
 * isDefault as 1 or 0. createFromParcel reads the same fields in the same order, so a new field
 * has to be added on both sides.
 */
package com.talsanor.zhankebao.bean

import android.os.Parcel
import android.os.Parcelable

/** A shipping address of the signed-in user. */
class Address(
    val id: String? = null,
    val userName: String? = null,
    val phone: String? = null,
    val province: String? = null,
    val city: String? = null,
    val district: String? = null,
    val address: String? = null,
    val isDefault: Boolean = false
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        listOf(id, userName, phone, province, city, district, address).forEach(dest::writeString)
        dest.writeInt(if (isDefault) 1 else 0)
    }

    /**
     * No file descriptors are written, so no content flags apply.
     */
    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(source: Parcel) = Address(
            source.readString(), source.readString(), source.readString(), source.readString(),
            source.readString(), source.readString(), source.readString(), source.readInt() == 1
        )

        override fun newArray(size: Int) = arrayOfNulls<Address>(size)
    }
}
