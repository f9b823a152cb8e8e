/*
 * Holds a response code and message alongside a list of ResponseVisitMarkDisplayF008 entries.
 */
package com.alvalix.franchise.model

data class VisitDataF008(
    val ResponseCode: String,
    val ResponseMsg: String,
    val ResponseVisitMarkDisplayF008: List<ResponseVisitMarkDisplayF008>
)
