/*
 * Holds RESP_CODE, code and description as read-only strings with value-based equality.
 */
package com.alvalix.franchise.model

data class GetMaterialType(
    val RESP_CODE: String,
    val code: String,
    val description: String
)
