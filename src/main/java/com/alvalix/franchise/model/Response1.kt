/*
 * Carries zone, visit count, response code and response message, all as plain strings.
 */
package com.alvalix.franchise.model

data class Response1(
    val ZONE: String,
    val VISIT_COUNT: String,
    val RESP_CODE: String,
    val RESP_MSG: String
)
