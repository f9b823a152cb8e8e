/*
 * Holds three non-null string fields as one value object with generated equality.
 */
package com.alvalix.franchise.model

data class GetFleetDetails(
    val CATEGORY_ID: String,
    val CATEGORY_DESCRIPTION: String,
    val REQ_TYPE: String
)
