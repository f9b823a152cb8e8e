/*
 * Immutable record of a code, a name and a city code, compared by value.
 */
package com.alvalix.franchise.model

data class Locality(
    val code: String,
    val name: String,
    val city_code: String
)
