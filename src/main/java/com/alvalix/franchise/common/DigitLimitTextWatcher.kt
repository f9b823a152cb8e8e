/*
 * Watches a MaterialEditText and rewrites its text after each change, using only the first entry
 * of lengths, parsed as an integer, as the digit limit.
 */
package com.alvalix.franchise.common

import android.text.Editable
import android.text.TextWatcher
import com.rengwuxian.materialedittext.MaterialEditText

// Drops a leading zero and trims input that goes one digit past the allowed length (unless it has a decimal point)
class DigitLimitTextWatcher(val editText: MaterialEditText, val lengths: Array<String>) : TextWatcher {

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
        val stringText = editable.toString()
        if (stringText.startsWith("0")) {
            // Setting the text fires this watcher again, so repeated leading zeros are removed one
            // per pass: "007" becomes "07" and then "7".
            editText.setText(stringText.substring(1, stringText.length))
            return
        }
        else if (stringText.length == Integer.parseInt(lengths[0]) + 1 && !stringText.contains(".")) {
            editText.setText(stringText.substring(0, stringText.length - 1))
            val stringText = editText.text.toString()
            // Moves the cursor to the end once the view has finished handling the shortened text.
            editText.post {
                editText.setSelection(stringText.length)
            }
            return
        }

    }

}
