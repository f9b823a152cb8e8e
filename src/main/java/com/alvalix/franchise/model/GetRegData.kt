/*
 * Seven read-only string fields; date, inTime, outTime and checkBoxStatus are kept as unparsed
 * text.
 */
package com.alvalix.franchise.model

data class GetRegData (
    val date: String,
    val reason: String,
    val rId: String,
    val inTime: String,
    val outTime: String,
    val checkBoxStatus: String,
    val checkData: String
)
