/*
 * Immutable string-only record of one visit-list parameter; equality, hashing and copy use all
 * eleven fields.
 */
package com.alvalix.franchise.model

data class GetVisitListParmsResponse(
    val code: String,
    val fcode: String,
    val name: String,
    val fname: String,
    val type: String,
    val length: String,
    val list: String,
    val grp_name: String,
    val flag: String,
    val DEP_ID: String,
    val DEP_VALUE: String
)
