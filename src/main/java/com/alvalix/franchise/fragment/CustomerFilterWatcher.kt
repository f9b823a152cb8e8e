/*
 * Re-filters an ArrayAdapter on every text change by passing the current text to its Filter; the
 * before and after callbacks do nothing.
 */
package com.alvalix.franchise.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter

class CustomerFilterWatcher(private val adapter: ArrayAdapter<*>) : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        adapter.filter.filter(s)
    }

    override fun afterTextChanged(s: Editable) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

}
