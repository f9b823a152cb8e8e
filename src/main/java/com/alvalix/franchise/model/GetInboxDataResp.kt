/*
 * Holds one inbox entry as eight non-null string fields, which equality, hashing and copy all use
 * field by field.
 */
package com.alvalix.franchise.model

data class GetInboxDataResp (
    val DEPT: String,
    val DESIG: String,
    val EMP_CODE: String,
    val EMP_NAME: String,
    val JOB_DATE: String,
    val REQUEST_CODE: String,
    val REQUEST_TYPE: String,
    val taskId: String
)
