/*
 * Stores "Y" when the clicked box is ticked and "N" when not, under the id of the checkbox given
 * at construction.
 */
package com.alvalix.franchise.common

import android.view.View
import android.widget.CheckBox

internal class LoadAllViewsCheckBoxListener (private val checkBox: CheckBox) : View.OnClickListener {

    override fun onClick(v: View?) {
        val chk = v as CheckBox

        if (chk.isChecked)
            DynamicLayout.fillDynamicData(checkBox.id, "Y")
        else
            DynamicLayout.fillDynamicData(checkBox.id, "N")

    }

}
