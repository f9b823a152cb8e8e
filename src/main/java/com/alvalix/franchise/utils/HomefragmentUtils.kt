/*
 * Drives the home screen's attendance dialogs: applying for leave, tour or off days, picking a
 * past date for visit details, and explaining a failed attendance mark. leaveDialog nests two
 * spinners. The type chosen picks a list of durations, and the duration hands off to markLeave,
 * markDuty, markMultipleDuty or an inline multi-day leave flow. Those flows open date pickers that
 * write the chosen date into a shared response TextView and a captured Calendar. Each flow also
 * installs the click listener on the shared submit button, which checks the remarks and response
 * text before posting saveNewAttendance through the DataManager. The user id and
 * latitude/longitude for that post are read from TinyDB. alertDialog's positive button leads back
 * into leaveDialog with the tour type preselected.
 */
package com.alvalix.franchise.utils

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.location.Location
import android.os.Build
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Holds no state of its own; every member sits in the companion object so callers invoke them on
 * the class, passing in the Context, DataManager, DataValue and ProgressDialog each flow needs.
 */
class HomefragmentUtils {
    companion object {
        /**
         * Shows a non-cancelable, untitled dialog that collects an application type, a duration,
         * dates and remarks, then posts them as an attendance mark; tag "O" preselects the tour
         * type, any other tag preselects leave.
         */
        fun leaveDialog(context: Context, tag: String, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog) {
            val db = TinyDB(context)
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.leave_dialog)

            // Positions here drive the when below: 0 is the placeholder, 1 leave, 2 tour, 3 off
            // day.
            val applyTypes = arrayOf("Select", "Leave", "Tour(OD)", "Off Day")

            val spinner = dialog.findViewById<Spinner>(R.id.apply_type)
            val response = dialog.findViewById<TextView>(R.id.response_text)
            val remarksInput = dialog.findViewById<EditText>(R.id.remarks_input)
            val submitButton = dialog.findViewById<Button>(R.id.b_action_submission)
            // Close only dismisses; nothing is sent and any picked dates are dropped with the
            // dialog.
            dialog.findViewById<Button>(R.id.b_action_close).setOnClickListener { dialog.dismiss() }

            val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, applyTypes)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner.adapter = adapter
            // Only the exact string "O" selects Tour(OD) at index 2; everything else, including an
            // empty tag, lands on Leave at index 1.
            if (tag == "O")
                spinner.setSelection(2)
            else
                spinner.setSelection(1)

            // Each type selection swaps the adapter and listener of the second spinner, so the
            // duration list and the flags it sends always match the most recent type.
            spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Shadows the outer spinner on purpose: this is the apply_for duration
                    // spinner, not the apply_type spinner the listener is attached to.
                    val spinner = dialog.findViewById<Spinner>(R.id.apply_for)
                    when (position) {
                        // Picking the placeholder type leaves the duration spinner with whatever
                        // adapter and listener it last had.
                        0 -> {
                        }
                        1 -> {
                            // Leave is the only type with a half-day choice, so its durations run
                            // to index 3 rather than 2.
                            val durations = arrayOf("Select", "Half Day", "Single Day", "Multiple Days")

                            val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, durations)
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinner.adapter = adapter
                            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, l: Long) {
                                    when (position) {
                                        // The duration placeholder does nothing, so the submit
                                        // button keeps any listener an earlier choice installed.
                                        0 ->
                                            return
                                        1 -> {
                                            // Half day and single day share markLeave and differ
                                            // only in the flag sent: "LH" for half, "LS" for
                                            // single.
                                            markLeave("LH", response, context, submitButton, remarksInput, dataManager, dataValue, dialog, progressDialog)
                                        }
                                        2 -> {
                                            markLeave("LS", response, context, submitButton, remarksInput, dataManager, dataValue, dialog, progressDialog)
                                        }

                                        // Multi-day leave is built inline rather than through
                                        // markMultipleDuty. It behaves the same but hard-codes the
                                        // flag "LM" and reads remarks without a null check.
                                        3 -> {
                                            val startCalendar = Calendar.getInstance()
                                            val year = startCalendar.get(Calendar.YEAR)
                                            val month = startCalendar.get(Calendar.MONTH)
                                            val day = startCalendar.get(Calendar.DAY_OF_MONTH)
                                            // The start listener runs first and opens the end
                                            // picker only after a start date is chosen, so the end
                                            // picker can take that start date as its minimum.
                                            val listener = object : DatePickerDialog.OnDateSetListener {

                                                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                                                    startCalendar.set(year, month, dayOfMonth)
                                                    // Overwrites the response text rather than
                                                    // appending, so picking again resets the line to
                                                    // just the new start date; getMonth expects a
                                                    // one-based month, hence month + 1.
                                                    response.text = "From " + dayOfMonth + "/" + getMonth(month + 1) + "/" + year

                                                    val endCalendar = Calendar.getInstance()
                                                    val endListener = object : DatePickerDialog.OnDateSetListener {
                                                        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                                                            // The end date is stored only here, so endCalendar
                                                            // stays at the current time until the second picker
                                                            // reports a date.
                                                            endCalendar.set(year, month, dayOfMonth)

                                                            // Appends a second line to the start text, giving
                                                            // two lines such as From 5/Mar/… and To 9/Mar/….
                                                            response.text = "${response.text} \nTo $dayOfMonth/${getMonth(month + 1)}/$year"
                                                            // Installed only after both dates are picked; until
                                                            // then the button keeps whatever listener an earlier
                                                            // choice set.
                                                            submitButton.setOnClickListener(object : View.OnClickListener {
                                                                override fun onClick(v: View?) {
                                                                    // With no network the click is silently ignored: no
                                                                    // toast, no request, and the dialog stays open.
                                                                    if (AppStatus.isNetworkAvailable(context)) {
                                                                        if (remarksInput.getText().toString().length == 0) {
                                                                            AppStatus.toast(context, "Please enter Remarks")
                                                                        } else if (response.getText().toString().length == 0) {
                                                                            AppStatus.toast(context, "Please Select Date")
                                                                        } else {
                                                                            // ddMMyyyy zero-pads day and month, so day 5 of
                                                                            // March is sent as 0503 followed by the four-digit
                                                                            // year.
                                                                            val simpleDateFormat = SimpleDateFormat("ddMMyyyy")

                                                                            val startDate = simpleDateFormat.format(startCalendar.getTime())
                                                                            val endDate = simpleDateFormat.format(endCalendar.getTime())
                                                                            // The progress dialog is shown just before the
                                                                            // request and left for the response handling to
                                                                            // close; this dialog is dismissed right away without
                                                                            // waiting.
                                                                            progressDialog.show()
                                                                            // Start and end go as separate dates with the flag
                                                                            // "LM"; the user id and the stored
                                                                            // CUST_LAT/CUST_LONG strings come from TinyDB rather
                                                                            // than from a fresh location.
                                                                            dataManager.sendVolleyRequest(context, Api.BASE_URL + "saveNewAttendance", dataValue, ApiParameter.getAttendanceMark(db.getString(Key.USER_UID), startDate, endDate, "LM", remarksInput.getText().toString(), db.getString(Key.CUST_LAT), db.getString(Key.CUST_LONG)), From.SAVE_ATTENDANCE)
                                                                            dialog.dismiss()
                                                                        }
                                                                    }
                                                                }
                                                            })
                                                        }
                                                    }
                                                    // The end picker opens on the chosen start date, not
                                                    // on today.
                                                    val endDatePickerDialog = DatePickerDialog(context, endListener, year, month, dayOfMonth)
                                                    // The end picker reaches one month and one day past
                                                    // now, one day further than the start picker;
                                                    // picking on the 10th lets the end run to the 11th
                                                    // of the next month.
                                                    val cDay = Calendar.getInstance()
                                                    cDay.time = Date()
                                                    cDay.add(Calendar.MONTH, 1)
                                                    cDay.add(Calendar.DAY_OF_MONTH, 1)
                                                    val maxDate = cDay.timeInMillis

                                                    // Setting the minimum to the start instant keeps the
                                                    // end date on or after the start.
                                                    endDatePickerDialog.datePicker.minDate = startCalendar.timeInMillis
                                                    endDatePickerDialog.datePicker.maxDate = maxDate
                                                    endDatePickerDialog.show()
                                                }
                                            }

                                            // The start picker opens on today; its minimum is the
                                            // current instant, so past days cannot be chosen.
                                            val datePickerDialog = DatePickerDialog(context, listener, year, month, day)
                                            val cDay = Calendar.getInstance()
                                            cDay.time = Date()
                                            // Calendar.add rolls months correctly, so from the
                                            // 31st of a 30-day month's predecessor it clamps to
                                            // that month's last day.
                                            cDay.add(Calendar.MONTH, 1)
                                            val maxDate = cDay.timeInMillis

                                            datePickerDialog.datePicker.minDate = startCalendar.timeInMillis
                                            datePickerDialog.datePicker.maxDate = maxDate
                                            datePickerDialog.show()
                                        }
                                    }
                                }

                                override fun onNothingSelected(adapterView: AdapterView<*>) {

                                }
                            }
                        }
                        2 -> {
                            // Tour and off day offer the same two durations, so index 1 and 2 map
                            // to single and multiple here and in the off-day branch below.
                            val durations = arrayOf("Select", "Single Day", "Multiple Days")

                            val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, durations)
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinner.adapter = adapter
                            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, l: Long) {
                                    when (position) {
                                        0 ->
                                            return
                                        1 -> {
                                            // Tour single and multiple days go out as "ODS" and
                                            // "ODM".
                                            markDuty("ODS", response, context, submitButton, remarksInput, dataValue, dataManager, dialog, progressDialog)
                                        }
                                        2 -> {
                                            markMultipleDuty("ODM", response, context, submitButton, remarksInput, dataValue, dataManager, dialog, progressDialog)
                                        }
                                    }
                                }

                                override fun onNothingSelected(adapterView: AdapterView<*>) {

                                }
                            }
                        }
                        3 -> {
                            val durations = arrayOf("Select", "Single Day", "Multiple Days")

                            val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, durations)
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spinner.adapter = adapter
                            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, l: Long) {
                                    when (position) {
                                        0 ->
                                            return
                                        1 -> {
                                            // Off day single and multiple days go out as "OS" and
                                            // "OM".
                                            markDuty("OS", response, context, submitButton, remarksInput, dataValue, dataManager, dialog, progressDialog)
                                        }
                                        2 -> {
                                            markMultipleDuty("OM", response, context, submitButton, remarksInput, dataValue, dataManager, dialog, progressDialog)
                                        }
                                    }
                                }

                                override fun onNothingSelected(adapterView: AdapterView<*>) {

                                }
                            }
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
            // Shown last, after every view is wired, so the first interaction already finds the
            // listeners in place.
            dialog.show()
        }

        /**
         * Picks a date range with two chained pickers and installs a submit listener that posts it
         * under the given flag; the same logic as the inline multi-day leave flow.
         */
        internal fun markMultipleDuty(flag: String, response: TextView, context: Context, submitButton: Button, remarksInput: EditText?, dataValue: DataValue, dataManager: DataManager, dialog: Dialog, progressDialog: ProgressDialog) {
            val db = TinyDB(context)
            // Captured by both listeners; the start date chosen in the first picker is the one
            // later formatted for the request.
            val startCalendar = Calendar.getInstance()
            val year = startCalendar.get(Calendar.YEAR)
            val month = startCalendar.get(Calendar.MONTH)
            val day = startCalendar.get(Calendar.DAY_OF_MONTH)
            val listener = object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    startCalendar.set(year, month, dayOfMonth)
                    // Resets the response to the start line only; the end listener appends the
                    // second line.
                    response.text = "From " + dayOfMonth + "/" + getMonth(month + 1) + "/" + year
                    val endCalendar = Calendar.getInstance()
                    val endListener = object : DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                            endCalendar.set(year, month, dayOfMonth)

                            response.text = "${response.text} \nTo $dayOfMonth/${getMonth(month + 1)}/$year"
                            submitButton.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    if (AppStatus.isNetworkAvailable(context)) {
                                        // remarksInput must be non-null here; the !! throws on a
                                        // null input when submit is pressed with the network up.
                                        val remarks = remarksInput!!.getText().toString()
                                        if (remarks.length == 0) {
                                            AppStatus.toast(context, "Please enter Remarks")
                                        } else if (response.getText().toString().length == 0) {
                                            AppStatus.toast(context, "Please Select Date")
                                        } else {
                                            val simpleDateFormat = SimpleDateFormat("ddMMyyyy")

                                            val startDate = simpleDateFormat.format(startCalendar.getTime())
                                            val endDate = simpleDateFormat.format(endCalendar.getTime())
                                            progressDialog.show()
                                            // Sends the flag unchanged along with both formatted
                                            // dates, so an "OM" or "ODM" range goes out exactly as
                                            // the picker left it.
                                            dataManager.sendVolleyRequest(context, Api.BASE_URL + "saveNewAttendance", dataValue, ApiParameter.getAttendanceMark(db.getString(Key.USER_UID), startDate, endDate, flag, remarks, db.getString(Key.CUST_LAT), db.getString(Key.CUST_LONG)), From.SAVE_ATTENDANCE)
                                            dialog.dismiss()
                                        }
                                    }
                                }
                            })
                        }
                    }
                    // Opens on the chosen start date, and, as in leaveDialog, the end range runs
                    // from that start up to one month and one day past now.
                    val endDatePickerDialog = DatePickerDialog(context, endListener, year, month, dayOfMonth)
                    val cDay = Calendar.getInstance()
                    cDay.time = Date()
                    cDay.add(Calendar.MONTH, 1)
                    cDay.add(Calendar.DAY_OF_MONTH, 1)
                    val maxDate = cDay.timeInMillis

                    endDatePickerDialog.datePicker.minDate = startCalendar.timeInMillis
                    endDatePickerDialog.datePicker.maxDate = maxDate
                    endDatePickerDialog.show()
                }
            }

            // The first picker spans now through one month ahead.
            val datePickerDialog = DatePickerDialog(context, listener, year, month, day)
            val cDay = Calendar.getInstance()
            cDay.time = Date()
            cDay.add(Calendar.MONTH, 1)
            val maxDate = cDay.timeInMillis
            datePickerDialog.datePicker.minDate = startCalendar.timeInMillis
            datePickerDialog.datePicker.maxDate = maxDate
            datePickerDialog.show()
        }

        /**
         * Picks a single day for a tour or off day and sends it as both start and end date under
         * the given flag.
         */
        internal fun markDuty(flag: String, response: TextView, context: Context, submitButton: Button, remarksInput: EditText?, dataValue: DataValue, dataManager: DataManager, dialog: Dialog, progressDialog: ProgressDialog) {
            val db = TinyDB(context)
            // Starts at the current time; the picker moves it to the chosen day, so until a date
            // is picked it formats as today.
            val instance = Calendar.getInstance()
            val year = instance.get(Calendar.YEAR)
            val month = instance.get(Calendar.MONTH)
            val day = instance.get(Calendar.DAY_OF_MONTH)
            val listener = object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    instance.set(year, month, dayOfMonth)
                    // Prefixes "On" rather than "From", since only one date is involved.
                    response.setText("On " + dayOfMonth + "/" + getMonth(month + 1) + "/" + year)
                }
            }
            // Installed before the picker opens, so the button already answers clicks while the
            // picker is still on screen.
            submitButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (AppStatus.isNetworkAvailable(context)) {
                        val remarks = remarksInput!!.getText().toString()
                        if (remarks.length == 0) {
                            AppStatus.toast(context, "Please enter Remarks")
                        } else if (response.getText().toString().length == 0) {
                            AppStatus.toast(context, "Please Select Date")
                        } else {
                            val simpleDateFormat = SimpleDateFormat("ddMMyyyy")

                            val current_date = simpleDateFormat.format(instance.getTime())
                            progressDialog.show()
                            // The same formatted day fills both the start and end fields, so the
                            // server sees a one-day range.
                            dataManager.sendVolleyRequest(context, Api.BASE_URL + "saveNewAttendance", dataValue, ApiParameter.getAttendanceMark(db.getString(Key.USER_UID), current_date, current_date, flag, remarks, db.getString(Key.CUST_LAT), db.getString(Key.CUST_LONG)), From.SAVE_ATTENDANCE)
                            dialog.dismiss()
                        }
                    }
                }
            })
            val datePickerDialog = DatePickerDialog(context, listener, year, month, day)

            val cDay = Calendar.getInstance()
            cDay.time = Date()
            cDay.add(Calendar.MONTH, 1)
            val maxDate = cDay.timeInMillis

            // The minimum is the Calendar's own current instant, taken before any date is picked,
            // so today is the earliest choice.
            datePickerDialog.datePicker.minDate = instance.timeInMillis
            datePickerDialog.datePicker.maxDate = maxDate
            datePickerDialog.show()
        }

        /**
         * Leave counterpart of markDuty: one day, sent as both start and end, with "LH" or "LS"
         * supplied by the caller.
         */
        internal fun markLeave(leaveFlag: String, response: TextView, context: Context, submitButton: Button, remarksInput: EditText?, dataManager: DataManager, dataValue: DataValue, dialog: Dialog, progressDialog: ProgressDialog) {
            val db = TinyDB(context)
            val instance = Calendar.getInstance()
            val year = instance.get(Calendar.YEAR)
            val month = instance.get(Calendar.MONTH)
            val day = instance.get(Calendar.DAY_OF_MONTH)
            val listener = object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    instance.set(year, month, dayOfMonth)
                    response.text = "On " + dayOfMonth + "/" + getMonth(month + 1) + "/" + year
                }
            }
            submitButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (AppStatus.isNetworkAvailable(context)) {
                        // Reads the input through a safe call where the other flows use !!.
                        val remarks = remarksInput?.getText().toString()
                        if (remarks.length == 0) {
                            AppStatus.toast(context, "Please enter Remarks")
                        } else if (response.getText().toString().length == 0) {
                            AppStatus.toast(context, "Please Select Date")
                        } else {
                            val simpleDateFormat = SimpleDateFormat("ddMMyyyy")

                            val startDate = simpleDateFormat.format(instance.getTime())
                            progressDialog.show()
                            // The parameter order matches the other flows: user id, start, end,
                            // flag, remarks, latitude, longitude.
                            dataManager.sendVolleyRequest(context, Api.BASE_URL + "saveNewAttendance", dataValue, ApiParameter.getAttendanceMark(db.getString(Key.USER_UID), startDate, startDate, leaveFlag, remarks, db.getString(Key.CUST_LAT), db.getString(Key.CUST_LONG)), From.SAVE_ATTENDANCE)
                            dialog.dismiss()
                        }
                    }
                }
            })
            val datePickerDialog = DatePickerDialog(context, listener, year, month, day)

            val cDay = Calendar.getInstance()
            cDay.time = Date()
            cDay.add(Calendar.MONTH, 1)
            val maxDate = cDay.timeInMillis

            datePickerDialog.datePicker.minDate = instance.timeInMillis
            datePickerDialog.datePicker.maxDate = maxDate
            datePickerDialog.show()
        }

        /**
         * Takes a one-based month, 1 giving the first three letters of January in the device's
         * default locale (a shorter name whole); 0 or 13 makes the lookup throw.
         */
        fun getMonth(month: Int): String {

            val dfs = DateFormatSymbols()
            val months = dfs.months
            val monthName = months[month - 1]
            return monthName.take(3)
        }

        /**
         * Lets the user pick a day from the last 24 days, stores it, and requests the home visit
         * details for that day and the stored mobile number.
         */
        fun visitCountDateSelector(context: Context, dataValue: DataValue, dataManager: DataManager, progressDialog: ProgressDialog, displayDate: TextView?) {
            val db = TinyDB(context)
            // Only seeds the picker's opening year, month and day; the picked date itself comes
            // from the listener arguments.
            val endCalendar = Calendar.getInstance(TimeZone.getDefault())
            val datePickerDialog = DatePickerDialog(context,
                    object : DatePickerDialog.OnDateSetListener {
                        override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, day_of_month: Int) {
                            var month = month

                            var day_str: String
                            val year_str = year.toString()
                            // DatePicker months are zero-based, so index 0 becomes 1 and then "01"
                            // after padding.
                            month = month + 1
                            var month_str = month.toString()
                            // Manual padding yields the same ddMMyyyy shape as the
                            // SimpleDateFormat used elsewhere; day 7 of month index 8 gives 0709
                            // followed by the year.
                            if (month < 10)
                                month_str = "0$month_str"
                            if (day_of_month < 10)
                                day_str = "0$day_of_month"
                            else
                                day_str = day_of_month.toString()

                            val selectedDate = day_str + month_str + year_str
                            // Saved before the network check, so SELECTED_DATE changes even when
                            // no request follows.
                            db.putString(Key.SELECTED_DATE, selectedDate)
                            val response = "$day_str/$month_str/$year_str"

                            if (AppStatus.isNetworkAvailable(context)) {

                                // displayDate must be non-null when the network is up; the !!
                                // throws otherwise.
                                displayDate!!.text = "For " + response
                                progressDialog.show()
                                // Queries by the stored MOBILE_NO and the padded date; the result
                                // comes back through DataManager tagged GET_ATTENDANCE_DETAILS.
                                dataManager.sendVolleyRequest(context, Api.BASE_URL + "getHomeNew", dataValue, ApiParameter.getAttendanceDetails(db.getString(Key.MOBILE_NO), selectedDate), From.GET_ATTENDANCE_DETAILS)

                            } else
                                AppStatus.toast(context, context.getString(R.string.internetconeect))
                        }
                    }, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH),
                    endCalendar.get(Calendar.DAY_OF_MONTH))
            // Taken in milliseconds since the epoch, so the arithmetic below works directly in
            // picker units.
            var current_date = System.currentTimeMillis()
            // Backs off one second so the maximum sits just before now.
            current_date = current_date - 1000
            // 60*60*24*8*3000 is 2,073,600,000 ms, which still fits in an Int before toLong, and
            // equals 24 days of 86,400,000 ms each.
            datePickerDialog.datePicker.minDate = current_date - (60 * 60 * 24 * 8 * 3000).toLong() // allow dates up to 24 days back
            datePickerDialog.datePicker.maxDate = current_date
            // Not cancelable, so the dialog is left only through its own buttons.
            datePickerDialog.setCancelable(false)
            datePickerDialog.setTitle("Select Date")
            datePickerDialog.show()
        }

        /**
         * Formats the current moment as ddMMyyyy in the default time zone and never returns null
         * despite the nullable type.
         */
        fun attendanceTime(): String? {
            val instance = Calendar.getInstance()
            val simpleDateFormat = SimpleDateFormat("ddMMyyyy")

            return simpleDateFormat.format(instance.getTime())
        }

        /**
         * Tells the user the attendance mark failed because they are message metres from the
         * office, and offers to apply for on-duty instead.
         */
        fun alertDialog(context: Context, message: String, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog) {
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(false)

            builder.setTitle(context.getString(R.string.app_name) + " says,")
            // message is inserted as-is, so the caller supplies the distance already formatted.
            builder.setMessage("Failed to mark Attendance!\n\nYou are " + message + " metres away from your Office Location!  You need to be around your office premises.")

            builder.setNegativeButton("Ok") { di, which -> di.dismiss() }
            // Passes "O" so the leave dialog opens with Tour(OD) already selected.
            builder.setPositiveButton("Apply OnDuty") { di, which ->
                leaveDialog(context, "O", dataManager, dataValue, progressDialog)
                di.dismiss()
            }
            builder.show()
        }

        /**
         * Reports whether the location came from a mock source, using the platform flag on API 18
         * and above.
         */
        private fun checkMockLocationOn(mCurrentLocation: Location, context: Context?): Boolean {
            return if (Build.VERSION.SDK_INT >= 18) {
                mCurrentLocation.isFromMockProvider()
            } else {
                // Below API 18 it reads the global allow-mock setting; any value other than "0",
                // including a missing one, counts as on, and context must be non-null here.
                Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION) != "0"
            }
        }
    }
}
