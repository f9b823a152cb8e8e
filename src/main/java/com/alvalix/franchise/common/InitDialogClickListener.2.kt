package com.alvalix.franchise.common

import android.view.View

object InitDialogClickListener : View.OnClickListener {
	override fun onClick(view: View?) {
		// dialog must be set before this listener fires, or a null throws here.
		DynamicLayoutF006.dialog!!.dismiss()
	}
}
