/*
 * Validates the DynamicLayoutF006 field values on click; only when every field flagged "M" is
 * non-empty does it submit the visit through updateVisitDetailsNew, and otherwise it shows a
 * toast. alViewValues and alViewFlags are read by the same index, so they must keep the same
 * length and order.
 */
package com.alvalix.franchise.common

import android.app.ProgressDialog
import android.content.Context
import android.view.View
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue

class VisitSubmitClickListener(val context: Context, private val mDataManager: DataManager, private val dataValue: DataValue, private val pDialog: ProgressDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        // A field fails validation only when it is empty and flagged mandatory ("M")
        val isValidate = arrayListOf<Boolean>()
        for (index in DynamicLayoutF006.alViewValues.indices) {
            if (DynamicLayoutF006.alViewValues[index].length > 0) {
                isValidate.add(true)
            } else {
                if (DynamicLayoutF006.alViewFlags[index].equals("M")) {
                    isValidate.add(false)
                } else {
                    isValidate.add(true)
                }
            }
        }
        // A single empty mandatory field blocks the whole submission.
        if (isValidate.contains(false)) {
            AppStatus.toast(context, "Please enter all field ")
        } else {
            DynamicLayoutF006.updateVisitDetailsNew(context, mDataManager, dataValue, pDialog)
        }
    }
}
