/*
 * Checks that every mandatory dynamic field has a value before sending the visit details. It pairs
 * each entry of alViewValues with the alViewFlags entry at the same index. A field counts as
 * missing only when its value is empty and its flag is "M". Any missing field shows a toast;
 * otherwise updateVisitDetailsNew runs with this listener's data objects and dialog.
 */
package com.alvalix.franchise.common

import android.app.ProgressDialog
import android.content.Context
import android.view.View

import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue

internal class LoadAllViewsSubmitListener (private val context: Context, private val dataManager: DataManager, private val dataValue: DataValue, private val progressDialog: ProgressDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        val arMandatoryFilledTemp = ArrayList<Boolean>()
        var anItem: Boolean?
        for (i in DynamicLayout.alViewValues.indices) {
            // An unticked checkbox holds "N", so it passes this check even when flagged "M".
            if (DynamicLayout.alViewValues[i].length == 0 && DynamicLayout.alViewFlags[i] == "M" ) {
                anItem = false
            } else {
                anItem = true
            }
            arMandatoryFilledTemp.add(anItem)
        }

        if (arMandatoryFilledTemp.contains(false)) {
            AppStatus.toast(context, "Please enter all field ")
        } else {
            DynamicLayout.updateVisitDetailsNew(context, dataManager, dataValue, progressDialog)
        }
    }
}
