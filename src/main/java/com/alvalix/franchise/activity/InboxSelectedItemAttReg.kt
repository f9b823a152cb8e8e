/*
 * Loads the attendance-regularisation rows of one inbox task from the server, shows them in a
 * list, and posts the user's decision back with a chosen reason. initUi reads the intent extras,
 * wires the reason spinner and the list, then starts the first request. Both server replies come
 * back through setJsonDataResponse, which branches on the From value. The list adapter reports row
 * changes to onMethodCallback, which keeps them in updatedList. On submit, jsonStr turns those
 * rows, or the loaded rows if none were reported, into the request body. The shared progressDialog
 * is shown before each request and dismissed in both handled reply branches and on a Volley error.
 */
package com.alvalix.franchise.activity

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.AttDisplayData
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.listener.ClickListener
import com.alvalix.franchise.model.GetAttendanceReg
import com.alvalix.franchise.model.GetRegData
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_inbox_selected_item_att_reg.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own callback in three roles: it receives the Volley replies (DataValue), the row
 * changes from the adapter (ClickListener) and the spinner choice (OnItemSelectedListener).
 */
class InboxSelectedItemAttReg : AppCompatActivity(), AdapterView.OnItemSelectedListener, DataValue, ClickListener {


    /**
     * Read only on submit, to get the stored mobile number.
     */
    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    /**
     * Set to this in initUi and passed to each request, so the replies reach setJsonDataResponse.
     */
    internal lateinit var dataValue: DataValue

    internal lateinit var clickListener: ClickListener
    /**
     * Created in initUi before the first request, because getPulseTaskDetailApi shows it straight
     * away.
     */
    lateinit var progressDialog: ProgressDialog

    var userName = ""
    var heading = ""
    // Getter renamed so it does not clash with Activity.getTaskId()
    @get:JvmName("getTaskId_2")
    var taskId = ""
    /**
     * Sent with taskId in both requests to identify the task.
     */
    var requestCode = ""
    /**
     * Copied unchanged into every row that jsonStr builds.
     */
    var empCode = ""

    var recyclerView: RecyclerView? = null
    var attendanceRegs: ArrayList<GetAttendanceReg>? = null
    var oGson: Gson? = null
    /**
     * The rows shown in the list, and the rows submitted while updatedList is still null.
     */
    var arrayList: ArrayList<GetRegData>? = null
    var jsonArray: JSONArray? = null
    /**
     * Stays null until the adapter first calls onMethodCallback.
     */
    var updatedList: ArrayList<GetRegData>? = null
    /**
     * Holds "PER", "OFF" or an empty string, as set by onItemSelected; validationCheck blocks
     * submit while it is empty.
     */
    var reasonCode = ""

    /**
     * Makes a shallow copy, so later additions to or removals from the adapter's list do not
     * change what is submitted, though the row objects stay shared. The string jsonStr returns is
     * discarded here; the call only rebuilds jsonArray and logs it.
     */
    override fun onMethodCallback(context: Context, position: Int, list: ArrayList<GetRegData>) {
        updatedList = ArrayList(list)
        jsonStr()
    }

    /**
     * Takes the rows onMethodCallback last reported, or the loaded rows when none has been reported
     * yet. Builds one object per row, so two rows give a two-element array.
     */
    fun jsonStr(): String {
        // When the fallback is taken, updatedList and arrayList are the same list, so a later
        // reload that clears arrayList empties updatedList too.
        if (updatedList == null) updatedList = arrayList
        jsonArray = JSONArray()
        var i = 0
        while (i < updatedList!!.size) {
            val jsonObject = JSONObject()

            try {
                // Reason and EmpCode are the same in every object; only RAD_ID, Status and Date
                // come from the row.
                jsonObject.put("RAD_ID", updatedList!![i].rId)
                jsonObject.put("Status", updatedList!![i].checkData)
                jsonObject.put("Reason", reasonCode)
                jsonObject.put("EmpCode", empCode)
                jsonObject.put("Date", updatedList!![i].date)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            jsonArray!!.put(jsonObject)
            i++
        }
        Log.d("jsonArray", jsonArray!!.toString())
        return jsonArray.toString()
    }

    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            // Clears both lists before parsing, so a repeated load replaces the rows instead of
            // adding to them. A reply without ResponseCode or ResponseMsg throws into the catch
            // and leaves the lists empty.
            From.getPulseTaskDetails -> {
                try {
                    progressDialog.dismiss()
                    attendanceRegs!!.clear()
                    arrayList!!.clear()
                    val jsonObject = JSONObject(response)
                    val responseCode = jsonObject.getString("ResponseCode")
                    val responseMsg = jsonObject.getString("ResponseMsg")

                    // Rows are built only when ResponseCode is "0"; any other code shows
                    // ResponseMsg as a toast.
                    if (responseCode == "0") {
                        val regArray = jsonObject.getJSONArray("Response")
                        for (i in 0..regArray.length() - 1) {
                            val jobj = regArray.getJSONObject(i)
                            val getAttendanceReg = oGson!!.fromJson(jobj.toString(), GetAttendanceReg::class.java)

                            attendanceRegs!!.add(getAttendanceReg)

                            print(getAttendanceReg.p_value)
                            // Expects p_value to hold at least five "|"-separated fields, e.g.
                            // "01-08-2026|09:40|18:30|Missed punch|R901". With fewer fields the
                            // index throws, the outer catch stops the loop, and no adapter is set.
                            val fields = getAttendanceReg.p_value.split("|")

                            val date = fields[0]
                            val inTime = fields[1]
                            val outTime = fields[2]
                            val reason = fields[3]
                            val rId = fields[4]


                            // Every row gets the same two fixed values, "true" and "APP".
                            val getRegData = GetRegData(
                                    date,
                                    reason,
                                    rId,
                                    inTime, outTime, "true", "APP")

                            arrayList!!.add(getRegData)


                        }
                        // Set once, after the loop. An empty Response array still sets an adapter,
                        // which shows no rows.
                        recyclerView!!.adapter = AttDisplayData(this, arrayList!!, clickListener)
                    } else {
                        AppStatus.toast(this, responseMsg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            From.AttLeaveRegulariztion -> {
                try {
                    progressDialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val responseCode = jsonObject.getString("ResponseCode")
                    val responseMsg = jsonObject.getString("ResponseMsg")
                    if (responseCode == "0") {
                        // Success and failure are handled alike: the server message is shown in an
                        // alert either way.
                        AppStatus.alertDialog(this, responseMsg, this)
                    } else {
                        AppStatus.alertDialog(this, responseMsg, this)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * For network or server errors, dismisses the dialog and shows the error text as a toast.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(this, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Matches the spinner text without regard to case: "Personal" gives "PER", "Official" gives
     * "OFF", and any other entry clears the code, so submit is refused.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent!!.getItemAtPosition(position).toString().equals("Personal", ignoreCase = true)) {
            reasonCode = "PER"
        } else if (parent.getItemAtPosition(position).toString().equals("Official", ignoreCase = true)) {
            reasonCode = "OFF"
        } else {
            reasonCode = ""
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inbox_selected_item_att_reg)
        initUi()
    }

    fun initUi() {
        if (intent != null && !intent.equals("")) {

            // Each of these five extras must be present, because getStringExtra returns null for a
            // missing key and these String properties are non-null.
            userName = intent.getStringExtra("userName")
            heading = intent.getStringExtra("header")
            taskId = intent.getStringExtra("TASK_ID")
            requestCode = intent.getStringExtra("REQUEST_CODE")
            empCode = intent.getStringExtra("empCode")

        }


        supportActionBar!!.title = heading
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        dataManager = DataManager(this)
        dataValue = this
        oDatabase = TinyDB(this)
        oGson = Gson()
        // Set before the adapter is built in setJsonDataResponse, which passes it on to receive
        // row changes.
        clickListener = this
        attendanceRegs = ArrayList<GetAttendanceReg>()
        arrayList = ArrayList<GetRegData>()
        name.text = userName
        progressDialog = AppStatus.showProgressDialog(this, "Please Wait.....")
        recyclerView = findViewById(R.id.attReg_recyclerView) as RecyclerView
        recyclerView!!.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        val spn_att = resources.getStringArray(R.array.attReg)
        val mAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, spn_att)
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        attRegDrop!!.adapter = mAdapter
        // The spinner reports its first entry once it is laid out, so reasonCode starts from that
        // entry, not from the user's choice.
        attRegDrop!!.onItemSelectedListener = this

        // The load starts as soon as the views are ready; the submit button is bound after it.
        getPulseTaskDetailApi()
        submit_btn.setOnClickListener { validationCheck() }

    }

    fun getPulseTaskDetailApi() {

        // When offline, no dialog is shown and only a toast appears.
        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()

            val i = intent
            if (i != null && !i.equals("")) {
                val urlGetMtService = Api.BASE_URL + "getPulseTaskDetails"
                dataManager.sendVolleyRequest(this, urlGetMtService, dataValue, ApiParameter.getPulseTaskDetails(taskId, requestCode), From.getPulseTaskDetails)
            } else {
                AppStatus.toast(this, "Something Wrong!")
            }

        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }

    private fun validationCheck() {

        // Same as testing for an empty string; a reason must be picked before anything is sent.
        if (reasonCode.equals("", ignoreCase = true)) {
            AppStatus.toast(this, "Please Select one Reason ")
        } else {
            getAttLeaveRegulariztion()
        }
    }

    fun getAttLeaveRegulariztion() {

        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()

            val i = intent
            if (i != null && !i.equals("")) {
                val urlGetMtService = Api.BASE_URL + "AttLeaveRegulariztion"
                // Sends the request code, the stored mobile number, the task id and the rows from
                // jsonStr. If the adapter has never reported a change, the rows are sent as they
                // were loaded.
                dataManager.sendVolleyRequest(this, urlGetMtService, dataValue, ApiParameter.attRegApproval(requestCode, oDatabase.getString(Key.MOBILE_NO), taskId, jsonStr()), From.AttLeaveRegulariztion)
            } else {
                AppStatus.toast(this, "Something Wrong!")
            }

        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Closes the screen with a slide animation; any other menu item falls through to the
            // default handling.
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }


}
