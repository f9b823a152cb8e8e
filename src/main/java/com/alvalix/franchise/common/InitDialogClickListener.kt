package com.alvalix.franchise.common

import android.view.View

object InitDialogClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
        val dialogVar = DynamicLayout.dialog
        // Throws if DynamicLayout.dialog has not been set yet.
        dialogVar!!.dismiss()
    }

}
