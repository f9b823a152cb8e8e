/*
 * Immutable record of one visit, with every field held as a string.
 */
package com.alvalix.franchise.model

data class GetVisitHistory(
    val BATCH_ID: String,
    val NAME: String,
    val USER_NAME: String,
    val VISIT_DATE: String,
    val VISIT_PURPOSE: String
)
