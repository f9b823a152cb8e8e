/*
 * Checks the text an edit would produce, not the typed characters alone.
 */
package com.alvalix.franchise.common

import android.text.InputFilter
import android.text.Spanned

/**
 * Refuses an edit whose result would hold more than one decimal point or more than
 * digitsAfterPoint digits after it.
 */
class DecimalDigitsInputFilter(private val digitsAfterPoint: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        val point = result.indexOf('.')
        // With digitsAfterPoint 2, typing "5" after "3.4" gives "3.45". The point is at 1 and
        // 4-1-1 = 2 digits follow it, so null keeps the edit. A further "6" would leave 3 digits
        // and is refused.
        if (point < 0 || (result.indexOf('.', point + 1) < 0 && result.length - point - 1 <= digitsAfterPoint)) {
            return null
        }
        // An empty replacement drops the typed text, keeping the field as it was.
        return ""
    }
}
