/*
 * Shows an employee's attendance history for one of two months, chosen from two spinners. When the
 * view is created it requests the employee list, and that response fills the employee spinner.
 * Picking an employee sets mobileNumber and picking a month sets strDate. Once both are set, each
 * later pick sends a history request. DataManager hands both kinds of response back to
 * setJsonDataResponse, keyed by their From value, which either fills the list or shows the
 * empty-state text.
 */
package com.alvalix.franchise.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.AttendanceHistoryAdapter
import com.alvalix.franchise.adapter.HistoryDateAdapter
import com.alvalix.franchise.adapter.HistoryEmpAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.ResponseEmpList
import com.alvalix.franchise.model.ResponseHistoryData
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.json.JSONObject

/**
 * Acts as the DataValue callback for its own network requests and as the selection listener for
 * both spinners, which share one onItemSelected that branches on the spinner's view id.
 */
class HistoryFragment : Fragment(), DataValue, AdapterView.OnItemSelectedListener {

    internal lateinit var dataManager: DataManager
    internal lateinit var oDatabase: TinyDB
    lateinit var progressDialog: ProgressDialog
    private var listAttendanceHistoryData: ArrayList<ResponseHistoryData>? = null
    internal lateinit var dataValue: DataValue
    var monthSpinner: Spinner? = null
    var listView: ListView? = null
    var attendanceHistoryAdapter: AttendanceHistoryAdapter? = null
    /**
     * Month labels in "MMM-yyyy" form; the same list backs the month spinner, so a spinner
     * position indexes straight into it.
     */
    private var alMonthList: ArrayList<String>? = null
    private var userListArray: ArrayList<ResponseEmpList>? = null
    /**
     * Contact number of the selected employee, sent with strDate in the history request; null
     * until an employee is picked.
     */
    var mobileNumber: String? = null
    /**
     * Selected month in "MMyyyy" form, produced by reformatting the spinner label.
     */
    var strDate: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        // Created here so that employeeDetails can show it and the response handlers can dismiss
        // it.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        // These lists must exist before populateMonthList and the response handlers run, since
        // those use them with !!.
        userListArray = ArrayList()
        alMonthList = ArrayList()
        listAttendanceHistoryData = ArrayList()
        // Passing this as dataValue routes DataManager responses back into setJsonDataResponse.
        dataValue = this
        monthSpinner = view.findViewById(R.id.selector_month)
        listView = view.findViewById(R.id.list_attendance)
        // Offline start shows a toast and leaves the employee spinner empty.
        if (AppStatus.isNetworkAvailable(activity)) {
            employeeDetails()
        } else {
            AppStatus.toast(
                activity,
                getString(R.string.internetconeect)
            )
        }
        // populateMonthList fills alMonthList and returns that same list, so adapter positions
        // line up with alMonthList indices.
        val adapter = HistoryDateAdapter(activity!!, populateMonthList()!!)
        view.findViewById<Spinner>(R.id.selector_employee).onItemSelectedListener = this
        view.findViewById<Spinner>(R.id.selector_month).onItemSelectedListener = this
        // Once this adapter is attached, the spinner reports its first item through
        // onItemSelected, which sets strDate before any employee is picked.
        view.findViewById<Spinner>(R.id.selector_month).adapter = adapter
        return view
    }

    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.GET_EMP_LIST -> {
                try {
                    // Dismissed before parsing so the dialog closes even if parsing throws.
                    progressDialog.dismiss()
                    // Cleared so that a repeated response does not append duplicate employees.
                    userListArray!!.clear()
                    val obj = JSONObject(response)
                    val arrResponseData = obj.getJSONArray("Response")
                    // The status is read from element 0 of the same array that holds the employee
                    // records, so that element carries both the status fields and an employee.
                    val responseCode = arrResponseData.getJSONObject(0).getString("RESP_CODE")
                    val responseMessage = arrResponseData.getJSONObject(0).getString("RESP_MSG")
                    if (responseCode == "0") {
                        for (i in 0 until arrResponseData.length()) {
                            val employeeObject = arrResponseData.getJSONObject(i)
                            val employeeName = employeeObject.getString("USER_NAME")
                            val fullName=employeeObject.getString("FULL_NAME")
                            val userContact = employeeObject.getString("USER_CONTACT_NO")
                            val employeeCode=employeeObject.getString("EMP_CODE")
                            val employee = ResponseEmpList(employeeName,fullName, userContact,employeeCode)

                            userListArray!!.add(employee)
                        }
                        val employeeAdapter = HistoryEmpAdapter(activity!!, userListArray!!)
                        // Attaching the employee adapter lets the spinner report a selection,
                        // which sets mobileNumber and can trigger the first history request.
                        view!!.findViewById<Spinner>(R.id.selector_employee).adapter = employeeAdapter
                    } else {
                        AppStatus.alert(activity, responseMessage)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            From.GET_ATTENDANCE_HISTORY -> {
                try {
                    progressDialog.dismiss()
                    listAttendanceHistoryData!!.clear()
                    val obj = JSONObject(response)
                    // Unlike the employee list, this response carries its status code as a
                    // top-level field.
                    val responseCode=obj.getString("ResponseCode")

                    if(responseCode=="0"){
                        val arrResponseData=obj.getJSONArray("Response")
                        for (i in 0 until arrResponseData.length()) {
                            val dayObject = arrResponseData.getJSONObject(i)
                            val inTime = dayObject.getString("INTIME")
                            val date = dayObject.getString("ATT_DATE")
                            val outTime = dayObject.getString("OUTTIME")
                            val status = dayObject.getString("STATUS")
                            val historyData = ResponseHistoryData(inTime, outTime, status, date)

                            listAttendanceHistoryData!!.add(historyData)
                        }
                        // A successful but empty result shows the empty-state text instead of the
                        // list.
                        if (listAttendanceHistoryData!!.size > 0){
                            val textView = view!!.findViewById<TextView>(R.id.tv_empty_text)
                            textView.visibility = View.GONE
                            listView!!.visibility = View.VISIBLE
                            // A new adapter is built for each response rather than updating the
                            // old one.
                            attendanceHistoryAdapter = AttendanceHistoryAdapter(activity!!, listAttendanceHistoryData!!)
                            listView!!.adapter = attendanceHistoryAdapter
                            attendanceHistoryAdapter!!.notifyDataSetChanged()
                        }else{
                            listView!!.visibility = View.GONE
                            val textView = view!!.findViewById<TextView>(R.id.tv_empty_text)
                            textView.visibility = View.VISIBLE
                        }

                    }else{
                        // A non-zero code is treated the same as an empty result.
                        listView!!.visibility = View.GONE
                        val textView = view!!.findViewById<TextView>(R.id.tv_empty_text)
                        textView.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Volley errors are received here but not acted on.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {}

    /**
     * Instance method that returns a fresh fragment with no arguments.
     */
    fun newInstance(): HistoryFragment {
        return HistoryFragment()
    }

    override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        when (adapterView.id) {
            // Parses the label back to a date, then reformats it into the form the request uses.
            R.id.selector_month -> if (position >= 0) {
                val selectedMonth = alMonthList!![position]
                val simpleDateFormat = SimpleDateFormat("MMyyyy")
                val labelFormat = SimpleDateFormat("MMM-yyyy")
                var date: Date? = null
                try {
                    date = labelFormat.parse(selectedMonth)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                strDate = simpleDateFormat.format(date)

                if (AppStatus.isNetworkAvailable(activity)) {
                    // A request goes out only when both an employee and a month are known, so
                    // whichever spinner is set second sends the first history request.
                    if (mobileNumber != null && mobileNumber != "" && strDate !=null) {
                        Log.d("dataCheck",mobileNumber+strDate)

                        val url = Api.BASE_URL + "getAttendanceHistory"
                            dataManager.sendVolleyRequest(
                                activity!!,
                                url,
                                dataValue,
                                ApiParameter.getAttendanceHistory(mobileNumber!!,strDate!!),
                                From.GET_ATTENDANCE_HISTORY
                            )
                    }
                } else {
                    AppStatus.toast(
                        activity,
                        getString(R.string.internetconeect)
                    )
                }
            }
            R.id.selector_employee -> if (position >= 0) {
                // The lookup goes by full name rather than position, so with duplicate names the
                // contact number can come from a different row than the one picked.
                val selectedEmployee = userListArray!![position].FULL_NAME
                // The last employee with the selected name wins
                for (i in userListArray!!.indices) {
                    if (userListArray!![i].FULL_NAME == selectedEmployee) {
                        mobileNumber = userListArray!![i].USER_CONTACT_NO
                    }
                }
                if (AppStatus.isNetworkAvailable(activity)) {
                    if (mobileNumber != null && mobileNumber != ""&& strDate !=null) {
                        // Clears the old rows and detaches the adapter before the new request, so
                        // the previous employee's history is not shown while loading; the month
                        // branch does not do this.
                        listAttendanceHistoryData!!.clear()
                        listView!!.adapter = null
                        Log.d("dataCheck",mobileNumber+strDate)

                        val url = Api.BASE_URL + "getAttendanceHistory"
                            dataManager.sendVolleyRequest(
                                activity!!,
                                url,
                                dataValue,
                                ApiParameter.getAttendanceHistory(mobileNumber!!,strDate!!),
                                From.GET_ATTENDANCE_HISTORY
                            )
                    }
                } else {
                    AppStatus.toast(
                        activity,
                        getString(R.string.internetconeect)
                    )
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }
    /**
     * Shows the progress dialog and requests the employee list for the user id stored in TinyDB
     * under Key.USER_UID.
     */
    private fun employeeDetails() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            val url = Api.BASE_URL + "getEmpList"
            dataManager.sendVolleyRequest(
                activity!!,
                url,
                dataValue,
                ApiParameter.getEmpDetails(oDatabase.getString(Key.USER_UID)),
                From.GET_EMP_LIST
            )
        } else {
            AppStatus.toast(
                activity,
                getString(R.string.internetconeect)
            )
        }
    }

    /**
     * Appends rather than replaces, so calling it again would add duplicate labels; it returns
     * null if formatting throws.
     */
    private fun populateMonthList(): ArrayList<String>? {
        return try {
            val simpleDateFormat = SimpleDateFormat("MMM-yyyy")
            // Current month and the one before it
            for (i in 0..1) {
                val currentDate = Calendar.getInstance()
                // Calendar.add rolls the year over, so the step back from January gives December
                // of the previous year.
                currentDate.add(Calendar.MONTH, -i)
                alMonthList!!.add(simpleDateFormat.format(currentDate.time))
            }
            alMonthList
        } catch (e: Exception) {
            null
        }
    }
}
