/*
 * Holds a code, a message, and two lists that both hold Response.
 */
package com.alvalix.franchise.model

data class AttendanceHistoryData(
    val ResponseCode: String,
    val ResponseMsg: String,
    val ResponseHistoryData: List<Response>,
    val ResponseEmpList: List<Response>
)
