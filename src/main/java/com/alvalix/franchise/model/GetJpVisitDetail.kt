/*
 * Holds one visit record as seventeen non-null string fields, so coordinates, dates and statuses
 * are plain text and must be parsed before any numeric or date use.
 */
package com.alvalix.franchise.model

data class GetJpVisitDetail(
    val CUSTOMER_LAT: String,
    val CUSTOMER_LONG: String,
    val CUST_FUNCTION: String,
    val CUS_NAME: String,
    val JP_DETAILS_ID: String,
    val JP_MST_ID: String,
    val JP_PURPOSE: String,
    val JP_USER: String,
    val J_USER: String,
    val PLAN_DATE: String,
    val PLAN_STATUS: String,
    val RCD_TYPE: String,
    val VISITOR_LAT: String,
    val VISITOR_LONG: String,
    val VISIT_STATUS: String,
    val custID: String,
    val msisdn: String
)
