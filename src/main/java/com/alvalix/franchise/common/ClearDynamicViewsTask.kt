package com.alvalix.franchise.common

import android.widget.CheckBox
import android.widget.Spinner

import com.rengwuxian.materialedittext.MaterialEditText

/**
 * Resets every dynamic view to blank and enables it again. Each view is reset by its own kind, as
 * alDynamicViews is in group order and alViewTypes in response order.
 */
object ClearDynamicViewsTask : Runnable {

    override fun run() {
        for (index in DynamicLayout.alDynamicViews.indices) {

            val view = DynamicLayout.alDynamicViews[index]
            view.isEnabled = true

            when(view) {
                is MaterialEditText -> {
                    view.setText("")
                    DynamicLayout.fillDynamicData(view.id, "")
                }
                is Spinner -> {
                    // The spinner goes back to its last item, the "Select <label>" prompt, which
                    // its listener stores; the value is also cleared to "" separately.
                    view.setSelection(view.adapter.count)
                    DynamicLayout.fillDynamicData(view.id, "")
                }
                is CheckBox -> {
                    view.isChecked = false
                    // An unchecked box is stored as "N", the same value the checkbox listener
                    // uses.
                    DynamicLayout.fillDynamicData(view.id, "N")
                }
            }
        }
    }

}
