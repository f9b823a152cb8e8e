/*
 * Carries one claim row: date, route, purpose, kilometres, per-km rate and amount, all as strings.
 */
package com.alvalix.franchise.model

data class GetClaimViewData(
    val NPC_EC_LC_DET_ID: String,
    val NPC_EC_ID: String,
    val LC_DATE: String,
    val FROM_LOC: String,
    val TO_LOC: String,
    val PURPOSE: String,
    val TOTAL_KM: String,
    val RATE_PER_KM: String,
    val AMOUNT: String
)
