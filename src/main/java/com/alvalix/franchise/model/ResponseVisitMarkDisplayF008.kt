/*
 * Carries one visit record as strings: six level-numbered username and mobile pairs, then date,
 * batch, purpose and coordinates.
 */
package com.alvalix.franchise.model

import java.io.Serializable

/**
 * Serializable lets the whole record pass through Java serialization; latitude and longitude stay
 * strings and need parsing before numeric use.
 */
data class ResponseVisitMarkDisplayF008(
    val L0_USERNAME: String,
    val L0_MOBILE_NO: String,
    val L1_USERNAME: String,
    val L1_MOBILE_NO: String,
    val L2_USERNAME: String,
    val L2_MOBILE_NO: String,
    val L3_USERNAME: String,
    val L3_MOBILE_NO: String,
    val L4_USERNAME: String,
    val L4_MOBILE_NO: String,
    val L5_USERNAME: String,
    val L5_MOBILE_NO: String,
    val VISIT_DATE: String,
    val BATCH_ID: String,
    val VISIT_PURPOSE: String,
    val latitude: String,
    val longitude: String
): Serializable
