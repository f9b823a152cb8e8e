/*
 * Holds in-time, out-time, status and date values, all kept as plain strings.
 */
package com.alvalix.franchise.model

data class ResponseHistoryData(
    val INTIME: String,
    val OUTTIME: String,
    val STATUS: String,
    val ATT_DATE: String
)
