package com.alvalix.franchise.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One homeSummEntF001 "Response" record, read by Gson. Parcelable so the record can travel to
 * LogSalesActivity in an intent.
 */
@Parcelize
data class GetEnterpriseFullDetails(
    val name: String,
    val CON_TYPE: String,
    val STATE: String,
    val city: String,
    val DN: String,
    val STATUS: String,
    val ACTIVATION_DATE: String,
    val TECHNOLOGY: String,
    val CONTACT_NAME: String,
    val CONTACT_PHONENO: String,
    val EMAIL_ID: String,
    val BANDWITH: String,
    val SAL_MEDIA: String,
    val BILL_CYCLE: String,
    val OUTSTANDING: String
) : Parcelable
