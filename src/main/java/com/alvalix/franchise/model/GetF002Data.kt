/*
 * Groups thirteen non-null fields into one value object; eleven of them are strings.
 */
package com.alvalix.franchise.model

data class GetF002Data(
    val DEP_ID: String,
    val DEP_VALUE: String,
    val RESP_CODE: Any,
    val RESP_MSG: Any,
    val code: String,
    val fcode: String,
    val flag: String,
    val fname: String,
    val grp_name: String,
    val length: String,
    val list: String,
    val name: String,
    val type: String
)
