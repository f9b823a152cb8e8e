/*
 * Lists an employee's claims fetched from a server and lets the user raise a new monthly claim or
 * add trip details to an existing one. Every request goes through DataManager with this fragment
 * as the DataValue callback and a From tag, and setJsonDataResponse dispatches on that tag. The
 * DATEMONTH reply fills the claim list, the per-km rate and the month/year options. The add
 * button's dialog turns spinner picks into monthText and yearText for the GETCLAIMDATA request,
 * and tapping a list item opens a trip form sent as SAVECLAIMFORM. progressDialog and alertDialog
 * are shared, so each response closes whichever dialog was created last.
 */
package com.alvalix.franchise.fragment

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.Spinner
import android.widget.TextView

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.ClaimMonthAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.listener.onClick
import com.alvalix.franchise.model.GetClaimData
import com.alvalix.franchise.model.GetMonthYear
import com.google.gson.Gson
import com.rengwuxian.materialedittext.MaterialEditText
import kotlinx.android.synthetic.main.fragment_claim.*

import java.net.URLEncoder
import java.util.Calendar

import org.json.JSONObject

/**
 * Acts as its own DataValue, receiving network replies, and its own onClick, receiving taps from
 * ClaimMonthAdapter rows.
 */
class ClaimFragment : Fragment(), DataValue, onClick {


    /**
     * Root layout inflated in onCreateView and handed to initViews.
     */
    internal lateinit var view: View
    internal lateinit var dataManager: DataManager
    /**
     * Set to this in initViews and passed with every request, so all replies and failures return
     * to setJsonDataResponse or setVolleyErrorResponse.
     */
    internal lateinit var dataValue: DataValue
    /**
     * Shown before each request and dismissed at the start of every response branch and on Volley
     * errors.
     */
    lateinit var progressDialog: ProgressDialog
    var claimAddBtn: Button? = null
    internal lateinit var oDatabase: TinyDB
    lateinit var dialogBuilder: AlertDialog.Builder
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Reassigned by both showAddClaimDialog and showClaimDialog; the response handlers dismiss
     * whichever of the two was built most recently.
     */
    lateinit var alertDialog: AlertDialog
    lateinit var monthName: ArrayList<String>
    /**
     * yearData and monthData hold distinct values rebuilt through a HashSet each time the add
     * dialog opens, so their order follows set iteration, not server order.
     */
    var yearData: java.util.ArrayList<String>? = ArrayList()
    var monthData: java.util.ArrayList<String>? = ArrayList()
    var integerMonthData: java.util.ArrayList<String>? = ArrayList()
    lateinit var gson: Gson
    /**
     * Appended to by every DATEMONTH response and read by the add dialog; repeated loads add
     * repeated entries, which the dialog's HashSets collapse.
     */
    lateinit var getMonthYearArrayList: ArrayList<GetMonthYear>
    lateinit var onClick: onClick
    lateinit var getClaimDataArrayList: ArrayList<GetClaimData>
    lateinit var month: ArrayList<String>
    lateinit var year: ArrayList<String>
    lateinit var day: ArrayList<String>
    /**
     * Taken from the "RATE" field of the DATEMONTH reply and prefilled into the trip form's rate
     * field.
     */
    lateinit var rate: String
    /**
     * An empty string means nothing has been picked; submitClaimData checks this, and the
     * GETCLAIMDATA handler resets both texts after any reply.
     */
    var monthText: String = ""
    var yearText: String = ""
    var monthNameText: String = ""
    lateinit var cal: Calendar
    lateinit var cal1: Calendar
    /**
     * Overwritten by onDateSet with month/day/year text.
     */
    var date: String = "YYYY-MM-DD"
    var mDay: Int = 0
    var mYear: Int = 0
    var cDay: Int = 0
    var mMonth: Int = 0
    var empId: String = ""


    /**
     * Inflation is followed by initViews, which already starts the first claim load.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_claim, container, false)

        initViews(view)

        return view
    }

    /**
     * Returns a fresh fragment with no arguments; it is an instance method, so an existing
     * instance is needed to call it.
     */
    fun newInstance(): ClaimFragment {
        return ClaimFragment()
    }

    /**
     * The helpers and empId are assigned before loadClaimData runs at the end, because that call
     * and its reply use dataManager, dataValue, progressDialog, gson and getMonthYearArrayList.
     */
    private fun initViews(view: View) {
        claimAddBtn = view.findViewById(R.id.claimAddBtn)
        oDatabase = TinyDB(activity!!)
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        dataManager = DataManager(activity!!)
        dataValue = this
        gson = Gson()
        onClick = this
        getMonthYearArrayList = ArrayList()
        yearData = ArrayList()
        // Employee code read from TinyDB under Key.EMP_CODE; it goes into both the list URL and
        // the new-claim URL.
        empId = oDatabase.getString(Key.EMP_CODE)

        claimAddBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the shared list, so the dialog offers whatever DATEMONTH replies have
                // added so far; with none, each spinner holds only its prompt.
                showAddClaimDialog(getMonthYearArrayList)
            }
        })

        loadClaimData()
    }

    /**
     * Splits monthYearList into parallel month, year, day and name lists, then fills the two
     * spinners with distinct names and years followed by a prompt entry.
     */
    private fun showAddClaimDialog(monthYearList: ArrayList<GetMonthYear>) {
        dialogBuilder = AlertDialog.Builder(activity)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.addclaimdailog, null)
        val mSpinnerMonth = dialogView.findViewById(R.id.spinnerMonth) as Spinner
        val mSpinnerYear = dialogView.findViewById(R.id.year) as Spinner
        val submitBtn = dialogView.findViewById(R.id.submitBtn) as Button

        year = ArrayList()
        month = ArrayList()
        day = ArrayList()
        monthName = ArrayList()
        for (i in 0 until monthYearList.size) {
            month.add(monthYearList.get(i).MONTH)
            year.add(monthYearList.get(i).YEAR)
            day.add(monthYearList.get(i).DAYS)
            monthName.add(monthYearList.get(i).MONTH_NAME)
        }
        // Each pass rebuilds yearData from the whole set, so the result equals one pass: two
        // entries sharing a YEAR give a single spinner item.
        for (i in 0 until year.size) {
            val s = HashSet<String>()
            s.addAll(year)
            yearData!!.clear()
            yearData!!.addAll(s)
        }
        for (i in 0 until monthName.size) {
            val s = HashSet<String>()
            s.addAll(monthName)
            monthData!!.clear()
            monthData!!.addAll(s)
        }

        for (i in 0 until month.size) {
            val s = HashSet<String>()
            s.addAll(monthName)
            integerMonthData!!.clear()
            integerMonthData!!.addAll(s)
        }

        val adapter = AppStatus.SpinnerAdapter(
            activity!!,
            android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        adapter.addAll(monthData)
        // The prompt goes after the data, making it the last item; the selection below is set from
        // the adapter count so the dialog opens on that prompt rather than on a month.
        adapter.add("Select Month")
        mSpinnerMonth.adapter = adapter
        mSpinnerMonth.setSelection(adapter.count)
        mSpinnerMonth.setPadding(0, 0, 0, 0)

        val yearAdapter = AppStatus.SpinnerAdapter(
            activity!!,
            android.R.layout.simple_spinner_item
        )
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        yearAdapter.addAll(yearData)
        yearAdapter.add("Select Year")
        mSpinnerYear.adapter = yearAdapter
        mSpinnerYear.setSelection(yearAdapter.count);
        mSpinnerYear.setPadding(0, 0, 0, 0)


        // Maps the chosen month name back to its MONTH value by scanning monthYearList; when
        // several entries match, as the same month in different years does, the last match wins.
        mSpinnerMonth.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                if (position >= 0) {
                    // The "Select Month" prompt matches no MONTH_NAME in the normal case, so
                    // choosing it leaves monthText as it was.
                    monthNameText = parent!!.getItemAtPosition(position).toString()
                    for (i in 0 until monthYearList.size) {
                        if (monthNameText.contains(monthYearList.get(i).MONTH_NAME)) {
                            monthText = monthYearList.get(i).MONTH
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        mSpinnerYear.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position >= 0) {
                    // The prompt is skipped explicitly and case-insensitively, so only a real year
                    // is stored in yearText.
                    if (!parent!!.getItemAtPosition(position).toString().equals("Select Year", true)) {
                        yearText = parent.getItemAtPosition(position).toString()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

        submitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog stays open here; it is dismissed only when the GETCLAIMDATA reply
                // arrives.
                submitClaimData()

            }
        })

        dialogBuilder.setView(dialogView)
        alertDialog = dialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Requests the GETMst data for empId, tagged DATEMONTH; when offline it only shows a toast and
     * the progress dialog is never opened.
     */
    private fun loadClaimData() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            val urlMonthYear = Api.BASE_URL_NEW + "GETMst?EMPCODE=" + empId
            dataManager.getVolleyRequest(activity!!, urlMonthYear, dataValue, From.DATEMONTH)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }


    /**
     * Checks month before year, so one toast at a time names the first missing choice; both values
     * are concatenated into the query string without encoding.
     */
    private fun submitClaimData() {
        try {
            if (monthText.equals("")) {
                AppStatus.toast(activity, "Please Select Month")
            } else if (yearText.equals("")) {
                AppStatus.toast(activity, "Please Select Year")
            } else {
                if (AppStatus.isNetworkAvailable(activity)) {
                    progressDialog.show()
                    val generateClaimUrl =
                        Api.BASE_URL_NEW + "NEW_CLAIM_REQ?EMPCODE=" + empId + "&MONTH=" + monthText + "&YEAR=" + yearText
                    dataManager.getVolleyRequest(activity!!,generateClaimUrl,dataValue,From.GETCLAIMDATA)
                }else{
                    AppStatus.toast(activity, getString(R.string.internetconeect))
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Dispatches on the From tag given when the request was made; every branch dismisses the
     * progress dialog first and catches its own parse errors.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.DATEMONTH -> {
                try {
                    // A new list per reply hands the adapter a fresh collection instead of adding
                    // to the old one.
                    getClaimDataArrayList = ArrayList()
                    progressDialog.dismiss()
                    val obj = JSONObject(response)
                    // A missing "RATE" key throws before the list is built, and the catch below
                    // then leaves the list and month options untouched.
                    rate = obj.getString("RATE")
                    val claimDataArray = obj.getJSONArray("MST_Props")
                    // An empty MST_Props array hides the list and shows error_text in its place.
                    if (claimDataArray.length() > 0) {
                        for (i in 0 until claimDataArray.length()) {
                            val nObj = claimDataArray.getJSONObject(i)
                            val getClaimData = gson.fromJson(nObj.toString(), GetClaimData::class.java)
                            getClaimDataArrayList.add(getClaimData)
                        }
                        linearLayoutManager = LinearLayoutManager(activity)
                        recycleView.layoutManager = linearLayoutManager
                        recycleView.visibility = View.VISIBLE
                        error_text.visibility = View.GONE
                        recycleView.adapter = ClaimMonthAdapter(activity!!, getClaimDataArrayList, onClick)
                    } else {
                        recycleView.visibility = View.GONE
                        error_text.visibility = View.VISIBLE
                    }

                    // Each MMYYDD_Props entry becomes a GetMonthYear appended to the shared list
                    // that the add dialog reads.
                    val monthYearDetails = obj.getJSONArray("MMYYDD_Props")
                    for (k in 0 until monthYearDetails.length()) {
                        val nObj = monthYearDetails.getJSONObject(k)

                        val monthValue = nObj.getString("MONTH")
                        val days = nObj.getString("DAYS")
                        val yearValue = nObj.getString("YEAR")
                        val monthNameValue = nObj.getString("MONTH_NAME")
                        val monthYear = GetMonthYear(monthValue, yearValue, days, monthNameValue)
                        getMonthYearArrayList.add(monthYear)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            From.GETCLAIMDATA -> {
                try {
                    progressDialog.dismiss()
                    val obj = JSONObject(response)
                    val ERROR_CODE = obj.getString("ERROR_CODE")
                    val ERROR_DES = obj.getString("ERROR_DES")
                    // ERROR_CODE "0" counts as success and triggers a reload so the list shows the
                    // new claim; any other code shows ERROR_DES in an error dialog; both paths
                    // clear the selection and close the dialog.
                    if (ERROR_CODE == "0") {
                        monthText = ""
                        yearText = ""
                        alertDialog.dismiss()
                        AppStatus.toast(activity, ERROR_DES)
                        loadClaimData()
                    } else {
                        monthText = ""
                        yearText = ""
                        alertDialog.dismiss()
                        AppStatus.showErrorDialog(activity!!, ERROR_DES)
                    }
                }catch (ex:Exception){
                    ex.printStackTrace()
                }
            }
            // Reply to a saved trip form; unlike GETCLAIMDATA it does not reload the claim list
            // afterwards.
            From.SAVECLAIMFORM->{
                try {
                    progressDialog.dismiss()
                    val obj = JSONObject(response)
                    val ERROR_CODE = obj.getString("ERROR_CODE")
                    val ERROR_DES = obj.getString("ERROR_DES")
                    if (ERROR_CODE == "0") {
                        alertDialog.dismiss()
                        AppStatus.toast(activity!!, ERROR_DES)
                    } else {
                        alertDialog.dismiss()
                        AppStatus.showErrorDialog(activity!!, ERROR_DES)
                    }
                }catch (ex:Exception){
                    ex.printStackTrace()
                }
            }

        }

    }

    /**
     * Shows the VolleyError text in a toast after hiding the progress dialog.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity!!, volleyError.toString())
        } catch (ex: Exception) {
            ex.stackTrace
        }
    }



    // Claim item clicked in the list
    override fun onClick(context: Context, NPC_EC_ID: String) {
        // NPC_EC_ID comes from the tapped row and is sent with the trip details so the server can
        // tie them to that claim.
        showClaimDialog(context,NPC_EC_ID)
    }

    /**
     * Builds the trip form for one claim with the Context supplied by the adapter, computes the
     * amount as the distance is typed, limits the date picker and posts the form as JSON.
     */
    private fun showClaimDialog(context: Context, NPC_EC_ID: String) {
        dialogBuilder = AlertDialog.Builder(context)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.claimform, null)
        val mToTxt: MaterialEditText = dialogView.findViewById(R.id.toTxt)
        val mFromTxt: MaterialEditText = dialogView.findViewById(R.id.fromTxt)
        val mPurposeTxt: MaterialEditText = dialogView.findViewById(R.id.purposeTxt)
        val mDistance: MaterialEditText = dialogView.findViewById(R.id.distance)
        val mRateTxt: MaterialEditText = dialogView.findViewById(R.id.rateTxt)
        // Needs rate to have been set by a DATEMONTH reply before the form is opened.
        mRateTxt.setText(rate)
        val mAmountTxt: MaterialEditText = dialogView.findViewById(R.id.amountTxt)
        val mSelectDate: TextView = dialogView.findViewById(R.id.tv_SelectDate)
        val mSetDateFrom: TextView = dialogView.findViewById(R.id.tv_setDateFrom)

        val totalTxtWatcher: TextWatcher=object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(string: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Amount is distance times rate, as a Double: 12.5 km at rate 8 gives "100.0". An
            // empty distance clears the amount, and non-numeric input throws inside the try,
            // leaving the amount as it was.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    if(s.toString().length==0) {
                        mAmountTxt.text!!.clear()
                    }else{
                        mAmountTxt.setText((mDistance.text.toString().toDouble() * mRateTxt.text.toString().toDouble()).toString())
                    }
                }catch (ex:Exception){
                    ex.printStackTrace()
                }
            }
        }
        // Only distance edits recompute the amount; editing the rate field leaves the amount
        // unchanged until the distance changes.
        mDistance.addTextChangedListener(totalTxtWatcher)
        mSelectDate.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                cal = Calendar.getInstance()
                cal1 = Calendar.getInstance()
                val datePickerDialog = DatePickerDialog(activity,
                        object : DatePickerDialog.OnDateSetListener {
                            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                                // DatePicker months are zero-based, hence the +1; the shown text
                                // is year-month-day without zero padding, so the 5th of March
                                // reads year-3-5, and that text is what LC_DATE sends.
                                mMonth = monthOfYear + 1
                                mDay = dayOfMonth
                                mYear = year
                                // Display Selected date
                                mSetDateFrom.setText("" + year + "-" + mMonth + "-" + dayOfMonth)
                                date = mMonth.toString() + "/" + dayOfMonth + "/" + year
                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
                // The earliest allowed date is the 1st of the month two months back: a date in
                // month M allows day 1 of M−2 up to today.
                cal.add(Calendar.MONTH, -2)
                cal.set(Calendar.DAY_OF_MONTH, 1)
                cDay = cal1.get(Calendar.DAY_OF_MONTH)
                Log.d("mm", cDay.toString())
                datePickerDialog.getDatePicker().minDate = cal.getTimeInMillis()
                // Adding zero years leaves cal1 at the current time, so the latest allowed date is
                // today.
                cal1.add(Calendar.YEAR, 0)
                datePickerDialog.getDatePicker().maxDate = cal1.getTimeInMillis()
                // Show Date Picker Dialog
                datePickerDialog.show()
            }
        })
        val submitBtn: Button = dialogView.findViewById(R.id.submit_btn)
        // Submit Button Click
        submitBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // Checks the fields in order and toasts the first empty one; rate and amount
                    // are not checked.
                    if (mSetDateFrom.text.toString().equals("",true)){
                        AppStatus.toast(activity, "Please Enter Claim Date")
                    }else if (mFromTxt.text.toString().equals("",true)){
                        AppStatus.toast(activity, "Please Enter From Place")
                    }else  if (mToTxt.text.toString().equals("",true)){
                        AppStatus.toast(activity, "Please Enter To Place")
                    }else if (mPurposeTxt.text.toString().equals("",true)){
                        AppStatus.toast(activity, "Please Enter Purpose")
                    }else if (mDistance.text.toString().equals("",true)){
                        AppStatus.toast(activity, "Please Enter Total Distance")
                    }else{

                        // If a put throws, the exception is caught and the fields added before it
                        // are still serialized and sent.
                        val detProps: String
                        val detPropsObj = JSONObject()
                        try {
                            detPropsObj.put("NPC_EC_ID", NPC_EC_ID)
                            detPropsObj.put("LC_DATE", mSetDateFrom.text.toString().trim())
                            detPropsObj.put("FROM_LOC", mFromTxt.text.toString().trim())
                            detPropsObj.put("TO_LOC", mToTxt.text.toString().trim())
                            detPropsObj.put("PURPOSE", mPurposeTxt.text.toString().trim())
                            detPropsObj.put("TOTAL_KM", mDistance.text.toString().trim())
                            detPropsObj.put("RATE_PER_KM",mRateTxt.text.toString().trim())
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                        detProps = detPropsObj.toString()


                        postClaimFormDataApi(detProps)

                    }
                }catch (ex:Exception){
                    ex.printStackTrace()
                }

            }
        })

        dialogBuilder.setView(dialogView)
        alertDialog = dialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Shows the progress dialog and sends the form tagged SAVECLAIMFORM; when offline it only
     * shows a toast.
     */
    private fun postClaimFormDataApi(detProps: String) {
        try {
            if (AppStatus.isNetworkAvailable(activity)) {
                progressDialog.show()
                // The claim details travel as URL-encoded JSON text in the query string of a Volley
                // request.
                val claimFormUrl = Api.BASE_URL_NEW + "CLAIM_DET_REQ?detProps=" + URLEncoder.encode(detProps, "UTF-8")
                dataManager.getVolleyRequest(activity!!, claimFormUrl, dataValue, From.SAVECLAIMFORM)
            } else {
                AppStatus.toast(activity, getString(R.string.internetconeect))
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Reloads on every resume so the list stays current; on first display this follows the load in
     * initViews, so two DATEMONTH requests run and the month/year list receives each entry twice.
     */
    override fun onResume() {
        super.onResume()
        loadClaimData()
    }

}
