package com.alvalix.franchise.common

object KotlinUtility {

    /**
     * Decimal NUMBER fields call this with the last character once the integer part is full: a
     * digit comes back followed by the decimal point ("7" gives "7."), anything else gives null
     * (no change).
     */
    fun hideKeyBoard(last: String): String? {
        return if (last.length == 1 && Character.isDigit(last[0])) "$last." else null
    }
}
