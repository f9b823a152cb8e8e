/*
 * Holds a ResponseCode string and a list of ResponseAttendanceDataF008 records.
 */
package com.alvalix.franchise.model

data class AttendanceDataF008(
    val ResponseCode: String,
    val ResponseAttendanceDataF008: List<ResponseAttendanceDataF008>
)
