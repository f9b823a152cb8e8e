/*
 * Immutable record of one material request: twelve non-null strings covering source and
 * destination, recipient, submitter, remarks and request date.
 */
package com.alvalix.franchise.model

data class GetMaterialApprovalData(
    val LOC_FROM: String,
    val LOC_TO: String,
    val MAT_DESC: String,
    val MAT_TYPE: String,
    val REC_CONTACT_NO: String,
    val REC_NAME: String,
    val REMARKS: String,
    val REQUEST_DATE: String,
    val REQ_ID: String,
    val SUBMIT_BY: String,
    val ZONE_FROM: String,
    val ZONE_TO: String
)
