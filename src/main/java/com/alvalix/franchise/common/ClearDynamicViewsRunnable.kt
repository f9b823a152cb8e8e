package com.alvalix.franchise.common

import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import com.rengwuxian.materialedittext.MaterialEditText

// Re-enables every dynamic view and resets its value to empty.
object ClearDynamicViewsRunnable : Runnable {
	override fun run() {
		// alViewTypes is read at the same index, so both lists must stay the same length and
		// order.
		for (i in 0 until DynamicLayoutF006.alDynamicViews.size) {
			val view: View = DynamicLayoutF006.alDynamicViews[i] as View
			view.isEnabled = true
			when (DynamicLayoutF006.alViewTypes[i] as String) {
				"CHECKBOX" -> if (view is CheckBox) {
					view.isChecked = false
					DynamicLayoutF006.fillDynamicData(view.id, "N")
				}
				"LIST" -> {
					if (view is Spinner) {
						(view).setSelection(view.adapter.count)
					}
					DynamicLayoutF006.fillDynamicData(view.id, "")
				}
				"TEXT", "HTEXT", "MTEXT", "DATE" -> if (view is MaterialEditText) {
					// Text-like fields are only emptied; they make no fillDynamicData call.
					view.setText("")
				}
			}
		}
	}
}
