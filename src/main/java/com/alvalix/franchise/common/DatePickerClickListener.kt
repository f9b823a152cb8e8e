/*
 * Opens a date picker preset to today, then a 24-hour time picker preset to the current time, and
 * writes the combined "day/month/year hour:minute" text into the clicked MaterialEditText and into
 * DynamicLayoutF006 under that view's id.
 */
package com.alvalix.franchise.common

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.view.View
import com.rengwuxian.materialedittext.MaterialEditText
import java.util.Calendar
import java.util.TimeZone

class DatePickerClickListener(val context: Context?) : View.OnClickListener {

    override fun onClick(view: View?) {
        val cal = Calendar.getInstance(TimeZone.getDefault())
        // After a date is picked, a time picker follows and the combined value is written to the date view
        val date = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            val yearString = year.toString()
            // Calendar months are zero-based, so the picker's 2 is shown as 3.
            val monthString = (month + 1).toString()
            val dayString = dayOfMonth.toString()
            val mcurrentTime = Calendar.getInstance()
            val hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
            val minute = mcurrentTime.get(Calendar.MINUTE)
            val timePickerDialog = TimePickerDialog(context, { _, selectedHour, selectedMinute ->
                val date = "$dayString/$monthString/$yearString"
                // Only the minute is zero-padded, so hour 9 and minute 5 give "9:05", while day,
                // month and hour stay unpadded.
                val time = "$selectedHour:${if (selectedMinute <= 9) "0$selectedMinute" else selectedMinute}"
                (view as MaterialEditText).setText("$date $time")
                DynamicLayoutF006.fillDynamicData(view.id, "$date $time")
            }, hour, minute, true)
            timePickerDialog.setTitle("Select Time")
            timePickerDialog.show()
        }
        val dpd = DatePickerDialog(context!!, date, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        // The back key and outside touches cannot dismiss the date dialog, so it closes only
        // through its own buttons.
        dpd.setCancelable(false)
        dpd.setTitle("Select Date")
        dpd.show()
    }
}
