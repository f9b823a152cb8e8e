/*
 * Cancels a runnable still queued on a Handler once a dialog is dismissed.
 */
package com.alvalix.franchise.fragment

import android.content.DialogInterface
import android.os.Handler

class RemoveCallbacksOnDismissListener(
    private val handler: Handler,
    private val runnable: Runnable
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // Drops every pending post of this runnable; one already running is not stopped.
        handler.removeCallbacks(runnable)
    }
}
