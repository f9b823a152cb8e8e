/*
 * Wraps one zone string; data-class equality compares only that string.
 */
package com.alvalix.franchise.model

data class Zone(
    val zone: String
)
