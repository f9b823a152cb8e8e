/*
 * Carries the request fields of GetMaterialApprovalData except the submitter, plus approval time,
 * approval remarks and status; every value, dates included, is a non-null String.
 */
package com.alvalix.franchise.model

data class GetMaterialHistory(
    val APPROVAL_AT: String,
    val APP_REMARKS: String,
    val LOC_FROM: String,
    val LOC_TO: String,
    val MAT_DESC: String,
    val MAT_TYPE: String,
    val REC_CONTACT_NO: String,
    val REC_NAME: String,
    val REMARKS: String,
    val REQUEST_DATE: String,
    val REQ_ID: String,
    val STATUS: String,
    val ZONE_FROM: String,
    val ZONE_TO: String
)
