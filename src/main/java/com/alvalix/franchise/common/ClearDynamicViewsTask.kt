package com.alvalix.franchise.common

import android.widget.CheckBox
import android.widget.Spinner

import com.rengwuxian.materialedittext.MaterialEditText

/**
 * Resets every dynamic view to blank and enables it again. alViewTypes is read at the same index,
 * so the two lists must stay the same length and order.
 */
object ClearDynamicViewsTask : Runnable {

    override fun run() {
        for (index in DynamicLayout.alDynamicViews.indices) {

            val view = DynamicLayout.alDynamicViews[index]
            view.isEnabled = true

            when(DynamicLayout.alViewTypes[index]) {
                "DATE", "TEXT", "MTEXT", "HTEXT" -> {
                    if (view is MaterialEditText) { view.setText("") }
                    DynamicLayout.fillDynamicData(view.id, "")
                }
                "LIST" -> {
                    // The spinner goes back to its last item, the "Select <label>" prompt, which
                    // its listener stores; the value is also cleared to "" separately.
                    if (view is Spinner) { view.setSelection(view.adapter.count) }
                    DynamicLayout.fillDynamicData(view.id, "")
                }
                "CHECKBOX" -> {
                    if (view is CheckBox) {
                        view.isChecked = false
                        // An unchecked box is stored as "N", the same value the checkbox listener
                        // uses.
                        DynamicLayout.fillDynamicData(view.id, "N")
                    }
                }
            }
        }
    }

}
