/*
 * Lets the user pick a date and then a time for a MaterialEditText field, passing both to
 * LoadAllViewsTimeSetListener, which writes the text and the stored value. The date dialog opens
 * on today in the default time zone, and the time dialog opens on the current hour and minute in
 * 24-hour mode.
 */
package com.alvalix.franchise.common

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.view.View
import android.widget.DatePicker
import com.rengwuxian.materialedittext.MaterialEditText

import java.util.Calendar
import java.util.TimeZone

internal class LoadAllViewsDateClickListener (private val context: Context) : View.OnClickListener {

    override fun onClick(dateView: View?) {
        val c = Calendar.getInstance(TimeZone.getDefault())

        val datePickerDialog = DatePickerDialog(
            context,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                    val yearString = year.toString()
                    // DatePicker months are zero-based, so the fourth month arrives as 3 and
                    // becomes "4"; day and month get no leading zero.
                    val monthString = (monthOfYear + 1).toString()
                    val dayString = dayOfMonth.toString()
                    val c = Calendar.getInstance()
                    val hour = c.get(Calendar.HOUR_OF_DAY)
                    val minute = c.get(Calendar.MINUTE)
                    // Launch Time Picker Dialog
                    val timePickerDialog = TimePickerDialog(context, LoadAllViewsTimeSetListener(dayString, monthString, yearString, dateView as MaterialEditText), hour, minute, true)
                    timePickerDialog.setTitle("Select Time")
                    timePickerDialog.show()
                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        // The date dialog cannot be cancelled with back or an outside tap, so the user has to
        // confirm a date.
        datePickerDialog.setCancelable(false)
        datePickerDialog.setTitle("Select Date")
        datePickerDialog.show()
    }
}
