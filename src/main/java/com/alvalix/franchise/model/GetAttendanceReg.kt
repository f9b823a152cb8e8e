/*
 * Holds one name and value pair, both as non-null strings.
 */
package com.alvalix.franchise.model

data class GetAttendanceReg(
    val p_name: String,
    val p_value: String
)
