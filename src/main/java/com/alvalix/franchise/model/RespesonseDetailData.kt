/*
 * Immutable triple of strings that can travel through an Android Parcel; the write order and the
 * Parcel constructor's read order must stay the same.
 */
package com.alvalix.franchise.model

import android.os.Parcel
import android.os.Parcelable

data class RespesonseDetailData(
    val p_code: String,
    val p_name: String,
    val p_value: String
) : Parcelable {
    /**
     * Reads the three strings in write order; a null read throws NullPointerException through the
     * !! operator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * This order (code, name, value) must match the constructor's reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(p_code)
        parcel.writeString(p_name)
        parcel.writeString(p_value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<RespesonseDetailData> {
        override fun createFromParcel(parcel: Parcel): RespesonseDetailData {
            return RespesonseDetailData(parcel)
        }

        override fun newArray(size: Int): Array<RespesonseDetailData?> {
            return arrayOfNulls(size)
        }
    }
}
