/*
 * Pairs a code with a name string, compared and hashed by value.
 */
package com.alvalix.franchise.model

data class ConnType(
    val code: String,

    val name: String


)
