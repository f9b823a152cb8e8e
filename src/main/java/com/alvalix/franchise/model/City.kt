/*
 * Holds three string fields, and equality is by value.
 */
package com.alvalix.franchise.model

data class City(

    val zone: String,

    val code: String,

    val name: String
){
    /**
     * Quotes each field, so empty values stay visible in logs.
     */
    override fun toString(): String {
        return "City(zone='$zone', code='$code', name='$name')"
    }
}
