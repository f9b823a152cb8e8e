/*
 * Immutable holder of two typed lists and a RATE string, compared by value.
 */
package com.alvalix.franchise.model

data class AddClaimDataClass(

    val GetClaimData: List<GetClaimData>,
    val GetMonthYear: List<GetMonthYear>,
    val RATE: String
)
