/*
 * Shows the details of one task in a list and lets the user approve or reject it with remarks.
 * initUi reads the heading, task id and request code from the launching intent, builds the
 * helpers, and requests the task details. The shared DataManager answers through
 * setJsonDataResponse or setVolleyErrorResponse, and the From tag picks the branch. The two
 * checkboxes set the decision field, and submit goes through validationCheck before
 * callApiGatePostData sends it. One progressDialog is shown before each request and dismissed in
 * every callback branch, so it must exist before the first request.
 */
package com.alvalix.franchise.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.InboxSelectedDetailsAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetAttendanceReg
import com.google.gson.Gson
import com.rengwuxian.materialedittext.MaterialEditText
import java.util.ArrayList
import org.json.JSONObject

class InboxSelectedItemDetails : AppCompatActivity(), DataValue {
    /**
     * Rows from every details response are appended here, and this class never clears the list, so
     * a second response would add to the rows already present.
     */
    var getAttendanceRArray: ArrayList<GetAttendanceReg>? = null
    var oGson: Gson? = null
    lateinit var progressDialog: ProgressDialog
    var taskId = ""
    var requestCode = ""
    var heading = ""
    /**
     * Holds "A", "R" or empty, and is sent to the server as it stands.
     */
    internal var decision = ""

    override fun setJsonDataResponse(response: String, from: From) {

        when (from) {

            // ResponseCode "0" means success: each object in the "Response" array is parsed by
            // Gson into one GetAttendanceReg, so three objects give three rows, and one adapter is
            // attached after the loop. Any other code shows the server message. Because the dialog
            // is dismissed first, a JSON error such as a missing key still leaves the dialog
            // closed.
            From.getPulseTaskDetails -> try {

                progressDialog.dismiss()
                val jsonObject = JSONObject(response)

                val responseCode = jsonObject.getString("ResponseCode")
                val responseMsg = jsonObject.getString("ResponseMsg")

                if (responseCode == "0") {
                    val oJsonArray = jsonObject.getJSONArray("Response")
                    for (i in 0 until oJsonArray.length()) {
                        val oJsonObject = oJsonArray.getJSONObject(i)

                        val oReg = oGson!!.fromJson(oJsonObject.toString(), GetAttendanceReg::class.java)
                        getAttendanceRArray!!.add(oReg)
                    }

                    val childAdapter = InboxSelectedDetailsAdapter(this@InboxSelectedItemDetails, getAttendanceRArray!!)
                    val listView = findViewById<ListView>(R.id.listView)
                    listView.adapter = childAdapter

                } else {

                    AppStatus.toast(this, responseMsg)
                }

            } catch (e: Exception) {

                e.printStackTrace()
            }

            // Success and failure both show the server message in the same alert, so the code only
            // decides which text appears.
            From.gpLeaveApproval -> try {

                progressDialog.dismiss()

                val jobject = JSONObject(response)

                val responseCode = jobject.getString("ResponseCode")
                val responseMsg = jobject.getString("ResponseMsg")

                if (responseCode.equals("0", ignoreCase = true)) {

                    AppStatus.alertDialog(this, responseMsg, this)

                } else {

                    AppStatus.alertDialog(this, responseMsg, this)
                }
            } catch (e: Exception) {

                e.printStackTrace()
            }

            else -> {
            }
        }
    }

    /**
     * If the error has no message, concatenating it with "" produces the text "null" in the toast.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {


        try {

            progressDialog.dismiss()
            AppStatus.toast(this, "" + volleyError.message)

        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    /**
     * These are assigned in initUi, so any request or callback before initUi has run would fail on
     * an uninitialised property.
     */
    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue
    internal lateinit var oDatabase: TinyDB

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox_selected_item_details)
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )
        initUi()
    }

    /*
    INSTANTIATE CONTROLS
     */
    fun initUi() {

        // The caller must supply all three extras, because getStringExtra returns null for a
        // missing key and these fields are non-null Strings.
        if (intent != null && !intent.equals("")) {
            heading = intent.getStringExtra("header")
            taskId = intent.getStringExtra("TASK_ID")
            requestCode = intent.getStringExtra("REQUEST_CODE")
        }

        dataManager = DataManager(this)
        dataValue = this
        oDatabase = TinyDB(this)
        oGson = Gson()
        getAttendanceRArray = ArrayList<GetAttendanceReg>()
        // The dialog is created before getPulseTaskDetailApi, because that method shows it and the
        // callback dismisses it.
        progressDialog = AppStatus.showProgressDialog(this, "Please Wait.....")
        supportActionBar!!.title = heading
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        getPulseTaskDetailApi()

        // decision starts as "A" only if the layout already has the approve box checked and
        // labelled "Approved". Otherwise it stays empty until a box is ticked.
        if (findViewById<CheckBox>(R.id.chkApprove).isChecked &&
                findViewById<CheckBox>(R.id.chkApprove).text.toString().equals("Approved", ignoreCase = true)) {
            decision = "A"
        }

        // Checking Approve unchecks Reject, which fires Reject's listener with the box unchecked,
        // so that listener does nothing. The same holds the other way round, so at most one box
        // stays checked.
        findViewById<CheckBox>(R.id.chkApprove).setOnCheckedChangeListener { buttonView, isChecked ->

            if (findViewById<CheckBox>(R.id.chkApprove).isChecked) {

                findViewById<CheckBox>(R.id.chkReject).isChecked = false

                if (findViewById<CheckBox>(R.id.chkApprove).text.toString().equals("Approved", ignoreCase = true)) {

                    decision = "A"
                }


            }
        }
        findViewById<CheckBox>(R.id.chkReject).setOnCheckedChangeListener { buttonView, isChecked ->

            if (findViewById<CheckBox>(R.id.chkReject).isChecked) {

                findViewById<CheckBox>(R.id.chkApprove).isChecked = false

                if (findViewById<CheckBox>(R.id.chkReject).text.toString().equals("Rejected", ignoreCase = true)) {

                    // decision is set only on checking. Unchecking leaves the last value in place.
                    decision = "R"
                }
            }
        }
        findViewById<Button>(R.id.submit_btn).setOnClickListener {

            // Submit is blocked until one box is checked, so decision is not sent empty through
            // this path.
            if (!findViewById<CheckBox>(R.id.chkReject).isChecked && !findViewById<CheckBox>(R.id.chkApprove).isChecked) {

                AppStatus.toast(this, "Please Check Atleast One")

            } else {

                validationCheck()
            }
        }

    }

    /*
    CHECK VALIDATION
     */
    private fun validationCheck() {

        // The network is checked before the remarks. Remarks made only of spaces pass the empty
        // check here but are trimmed before sending.
        if (!AppStatus.isNetworkAvailable(this)) {

            AppStatus.toast(this, getString(R.string.internetconeect))

        } else if (findViewById<MaterialEditText>(R.id.remarks).text.toString().equals("", ignoreCase = true)) {

            AppStatus.toast(this, "Please Enter Remarks")

        } else {

            callApiGatePostData()
        }
    }

    /*
        CALL GET PULSE DETAILS API
         */
    fun getPulseTaskDetailApi() {

        if (AppStatus.isNetworkAvailable(this)) {

            progressDialog.show()
            val url = Api.BASE_URL + "getPulseTaskDetails"
            // The request carries the taskId and requestCode taken from the intent, and the reply
            // arrives tagged From.getPulseTaskDetails.
            dataManager.sendVolleyRequest(this, url, dataValue, ApiParameter.getPulseTaskDetails(taskId, requestCode), From.getPulseTaskDetails)
        } else {

            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }

    /*
       CALL GATE PASS POST API
        */
    fun callApiGatePostData() {

        if (AppStatus.isNetworkAvailable(this)) {

            progressDialog.show()
            val url = Api.BASE_URL + "gpLeaveApproval"
            // The user name sent is the mobile number stored in TinyDB under Key.MOBILE_NO.
            val userName = oDatabase.getString(Key.MOBILE_NO)
            val remarks = findViewById<MaterialEditText>(R.id.remarks).text.toString()
            // The reply arrives in setJsonDataResponse tagged From.gpLeaveApproval, which
            // dismisses the dialog shown above.
            dataManager.sendVolleyRequest(this, url, dataValue, ApiParameter.gpLeaveApproval(userName, requestCode, taskId, remarks.trim(), decision),
                    From.gpLeaveApproval)
        } else {

            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // The toolbar's up arrow closes the screen with a slide-out animation instead of the
            // default transition.
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
