/*
 * Writes the picked date and time into the field as "day/month/year hour:minute" and stores the
 * same string under the field's id.
 */
package com.alvalix.franchise.common

import android.app.TimePickerDialog
import android.widget.TimePicker
import com.rengwuxian.materialedittext.MaterialEditText

internal class LoadAllViewsTimeSetListener (private var day: String, private var month: String, private var year: String, private val dateView: MaterialEditText) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(view: TimePicker?, hour: Int, minute: Int) {
        var date = day + "/" + month + "/" + year
        // Only minutes are zero-padded: hour 9 with minute 5 gives "9:05", and hour 14 with minute
        // 30 gives "14:30".
        val tm = hour.toString() + ":" +
                if (minute <= 9) "0" + minute else minute.toString()

        dateView.setText(date + " " + tm)

        date = "$date $tm"

        DynamicLayout.fillDynamicData(dateView.id, date)
    }
}
