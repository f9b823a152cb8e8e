/*
 * Holds one claim's fields, total and month included, all as non-null strings.
 */
package com.alvalix.franchise.model

data class GetClaimData(
    val NPC_EC_ID: String,
    val CLAIM_NUMBER: String,
    val REQ_FOR: String,
    val STATUS: String,
    val GRAND_TOTAL: String,
    val MONTH: String
)
