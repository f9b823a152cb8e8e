/*
 * Holds one attendance record: in and out times and locations, status and zone, plus department,
 * employee code, mobile number and name for each of six levels, L0 to L5.
 */
package com.alvalix.franchise.model

/**
 * All thirty properties are non-null Strings, so every value must be supplied when constructing
 * one. The generated equals and hashCode compare all thirty fields.
 */
data class ResponseAttendanceDataF008(
    val INTIME: String,
    val IN_LOC: String,
    val L0_DEPT: String,
    val L0_EMP_CODE: String,
    val L0_MOBILE_NO: String,
    val L0_NAME: String,
    val L1_DEPT: String,
    val L1_EMP_CODE: String,
    val L1_MOBILE_NO: String,
    val L1_NAME: String,
    val L2_DEPT: String,
    val L2_EMP_CODE: String,
    val L2_MOBILE_NO: String,
    val L2_NAME: String,
    val L3_DEPT: String,
    val L3_EMP_CODE: String,
    val L3_MOBILE_NO: String,
    val L3_NAME: String,
    val L4_DEPT: String,
    val L4_EMP_CODE: String,
    val L4_MOBILE_NO: String,
    val L4_NAME: String,
    val L5_DEPT: String,
    val L5_EMP_CODE: String,
    val L5_MOBILE_NO: String,
    val L5_NAME: String,
    val OUTTIME: String,
    val OUT_LOC: String,
    val STATUS: String,
    val ZONE: String
)
