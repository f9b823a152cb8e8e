package com.alvalix.franchise.common

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import com.rengwuxian.materialedittext.MaterialEditText
import java.util.Calendar
import java.util.TimeZone

/**
 * DATE fields of DynamicLayoutF006: a date picker, then a time picker; the "d/M/yyyy H:mm" result
 * is written to the tapped field and stored under its id.
 */
object DateSelector {

    fun getDateFromPicker(context: Context, editText: MaterialEditText) {
        val cal = Calendar.getInstance(TimeZone.getDefault())
        val date = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
            // Calendar months start at 0. Day and month are not zero-padded.
            val dateValue = "$dayOfMonth/${month + 1}/$year"
            val now = Calendar.getInstance()
            // The time picker opens at the current time in 24-hour mode.
            val timePickerDialog = TimePickerDialog(context, { _, selectedHour, selectedMinute ->
                // Only the minutes are padded: 9h 5m gives "9:05".
                val time = "$selectedHour:${if (selectedMinute <= 9) "0$selectedMinute" else selectedMinute}"
                editText.setText("$dateValue $time")
                DynamicLayoutF006.fillDynamicData(editText.id, "$dateValue $time")
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true)
            timePickerDialog.setTitle("Select Time")
            timePickerDialog.show()
        }
        val dpd = DatePickerDialog(context, date, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        // Back and outside taps cannot dismiss the date picker.
        dpd.setCancelable(false)
        dpd.setTitle("Select Date")
        dpd.show()
    }
}
