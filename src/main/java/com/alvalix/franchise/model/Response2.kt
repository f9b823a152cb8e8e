/*
 * Holds latitude and longitude as strings; @Parcelize generates the Parcelable writing and reading
 * code.
 */
package com.alvalix.franchise.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Response2(
    val latitude: String,
    val longitude: String
) : Parcelable
