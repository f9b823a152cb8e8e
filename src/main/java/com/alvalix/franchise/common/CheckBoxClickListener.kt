/*
 * Records the checkbox's state in DynamicLayoutF006 under the checkbox's id, as "Y" when checked
 * and "N" otherwise.
 */
package com.alvalix.franchise.common

import android.view.View
import android.widget.CheckBox

class CheckBoxClickListener(val checkBox: CheckBox) : View.OnClickListener {

    override fun onClick(view: View?) {
        if ((view as CheckBox).isChecked) {
            DynamicLayoutF006.fillDynamicData(checkBox.id, "Y")
        } else {
            DynamicLayoutF006.fillDynamicData(checkBox.id, "N")
        }
    }

}
