/*
 * Immutable pair of a name and a type code, compared by value.
 */
package com.alvalix.franchise.model

data class Leadtype(
    val name: String,
    val type_code: String
)
