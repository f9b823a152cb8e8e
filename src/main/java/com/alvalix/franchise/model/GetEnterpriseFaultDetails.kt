package com.alvalix.franchise.model

/**
 * One homeSummEntF001 "FaultHistory" row; dates stay strings.
 */
data class GetEnterpriseFaultDetails(
    val ACCOUNT_NUMBER: String,
    val COMPLAINT: String,
    val TICKET_NO: String,
    val OPEN_DATE: String,
    val CLOSE_DATE: String,
    val STATUS: String
)
