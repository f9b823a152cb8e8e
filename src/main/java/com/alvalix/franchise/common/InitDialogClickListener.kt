package com.alvalix.franchise.common

import android.view.View

/**
 * Closes the customer dialog of DynamicLayout or of DynamicLayoutF006, whichever is showing.
 */
object InitDialogClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        val dialogVar = DynamicLayout.dialog
        if (dialogVar != null && dialogVar.isShowing) dialogVar.dismiss()
        // dialog must be set before this listener fires, or a null throws here.
        else DynamicLayoutF006.dialog!!.dismiss()
    }

}
