/*
 * Carries a customer's city, name and remarks between Android components as a Parcelable, writing
 * and reading the three strings back in one fixed order.
 */
package com.alvalix.franchise.model

import android.os.Parcel
import android.os.Parcelable

data class EnterpriseCustomer(
    val city: String,
    val name: String,
    val remarks: String
) : Parcelable {
    /**
     * Reads city, name and remarks in the order writeToParcel writes them; a null string read here
     * throws through the non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(city)
        parcel.writeString(name)
        parcel.writeString(remarks)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EnterpriseCustomer> {
        override fun createFromParcel(parcel: Parcel): EnterpriseCustomer {
            return EnterpriseCustomer(parcel)
        }

        override fun newArray(size: Int): Array<EnterpriseCustomer?> {
            return arrayOfNulls(size)
        }
    }
}
