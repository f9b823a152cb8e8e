package com.alvalix.franchise.common

import android.widget.CheckBox
import android.widget.Spinner
import com.rengwuxian.materialedittext.MaterialEditText

// Re-enables every dynamic view and resets its value to empty.
object ClearDynamicViewsRunnable : Runnable {
	override fun run() {
		// Each view is reset by its own kind: alDynamicViews is in group order, alViewTypes in
		// response order.
		for (i in 0 until DynamicLayoutF006.alDynamicViews.size) {
			val view = DynamicLayoutF006.alDynamicViews[i]
			view.isEnabled = true
			when (view) {
				is CheckBox -> {
					view.isChecked = false
					DynamicLayoutF006.fillDynamicData(view.id, "N")
				}
				is Spinner -> {
					view.setSelection(view.adapter.count)
					DynamicLayoutF006.fillDynamicData(view.id, "")
				}
				is MaterialEditText -> {
					// A date field has no watcher, so its stored value is emptied here as well.
					view.setText("")
					DynamicLayoutF006.fillDynamicData(view.id, "")
				}
			}
		}
	}
}
