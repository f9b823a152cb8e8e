/*
 * Holds user name, full name, contact number and employee code, all as strings.
 */
package com.alvalix.franchise.model

data class ResponseEmpList(
    val USER_NAME: String,
    val FULL_NAME: String,
    val USER_CONTACT_NO: String,
    val EMP_CODE: String
)
