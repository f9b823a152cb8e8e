/*
 * Carries one refer-history record as eight plain string fields, with data-class equality and
 * copying.
 */
package com.alvalix.franchise.model

data class ResponseReferHistory(
    val request_id: String,
    val received_date: String,
    val STATUS: String,
    val name: String,
    val conn_type: String,
    val saf_number: String,
    val closure_date: String,
    val reason: String
)
