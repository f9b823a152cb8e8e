/*
 * Holds one attendance record as plain text: in and out times and locations, a status, a zone, and
 * a designation, employee code, mobile number and username for each of the levels L0 through L5.
 */
package com.alvalix.franchise.model

/**
 * All thirty properties are non-null Strings with no defaults, so every value must be given at
 * construction, and the generated equals compares all thirty.
 */
data class GetAttendanceFHead(
    val INTIME: String,
    val IN_LOC: String,
    val L0_DESIG: String,
    val L0_EMPCODE: String,
    val L0_MOBILE_NO: String,
    val L0_USERNAME: String,
    val L1_DESIG: String,
    val L1_EMPCODE: String,
    val L1_MOBILE_NO: String,
    val L1_USERNAME: String,
    val L2_DESIG: String,
    val L2_EMPCODE: String,
    val L2_MOBILE_NO: String,
    val L2_USERNAME: String,
    val L3_DESIG: String,
    val L3_EMPCODE: String,
    val L3_MOBILE_NO: String,
    val L3_USERNAME: String,
    val L4_DESIG: String,
    val L4_EMPCODE: String,
    val L4_MOBILE_NO: String,
    val L4_USERNAME: String,
    val L5_DESIG: String,
    val L5_EMPCODE: String,
    val L5_MOBILE_NO: String,
    val L5_USERNAME: String,
    val OUTTIME: String,
    val OUT_LOC: String,
    val STATUS: String,
    val zone: String
)
