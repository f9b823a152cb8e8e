/*
 * Lets the user log a request against a fleet item. On start it asks the server's getFleetDetails
 * endpoint for rows with flag "Q" and fills a type spinner with the distinct REQ_TYPE values.
 * Choosing a type fills a category spinner with that type's descriptions, and choosing a category
 * stores its CATEGORY_ID in catId. Submit switches requestType to "S" and calls the same endpoint
 * with catId and the trimmed remark. The shared response callback reads requestType to decide
 * whether the reply is a row list to parse or a confirmation to show.
 */
package com.alvalix.franchise.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetFleetDetails
import com.google.gson.Gson
import com.google.gson.JsonParseException

import org.json.JSONObject

class LogRequestActivity : AppCompatActivity(), DataValue, View.OnClickListener {

    /**
     * Null until initUi runs; the parse loop relies on it with !!.
     */
    var oGson: Gson? = null
    /**
     * Rows parsed from the "Q" reply; both spinners and the catId lookup read from this list.
     */
    internal var getFleetDetails = ArrayList<GetFleetDetails>()
    internal var complainCatListArray: ArrayList<String>? = null
    internal var typeComplainArray: ArrayList<String>? = null

    var tag: String = ""
    var sngNumber: String = ""
    var catId: String = ""
    /**
     * Starts as "Q" and becomes "S" on the first submit tap; the shown code never sets it back.
     */
    var requestType: String = "Q"
    /**
     * Created in initUi before the first request; both network callbacks dismiss it.
     */
    lateinit var progressDialog: ProgressDialog


    /*------------------Data member  start ------------------*/
    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue

    /*------------------Data member  end ------------------*/


    override fun setJsonDataResponse(response: String, from: From) {
        // Only replies tagged From.getFleetDetails are handled; any other tag is ignored.
        when (from) {
            From.getFleetDetails -> {
                try {
                    // Dismissed before parsing, so the dialog also closes when parsing throws.
                    progressDialog.dismiss()

                    val jobject = JSONObject(response)
                    val responseCode = jobject.getString("ResponseCode")
                    val responseMsg = jobject.getString("ResponseMsg")

                    // "0" means success; any other code just shows ResponseMsg as a toast.
                    if (responseCode == "0") {

                        // A submit reply carries only a message, so no Response array is read for
                        // it.
                        if (requestType == "S") {
                            AppStatus.alertDialogclose(this, responseMsg, this)
                        } else {
                            val jsonArray_response = jobject.getJSONArray("Response")
                            // An empty array builds no spinners, so the user cannot pick a type.
                            if (jsonArray_response.length() > 0) {
                                val length = jsonArray_response.length()
                                // Indices 0 to length-1, e.g. length 3 gives rows 0, 1 and 2.
                                for (i in 0..length-1) {
                                    val fleetDetail = oGson!!.fromJson<GetFleetDetails>(
                                        jsonArray_response.getJSONObject(i).toString(),
                                        GetFleetDetails::class.java
                                    )
                                    getFleetDetails.add(fleetDetail)
                                }
                                complainData()
                            }
                        }
                    } else {
                        AppStatus.toast(this, responseMsg)
                    }

                } catch (e: JsonParseException) {
                    AppStatus.toast(this, e.message.toString())
                } catch (e: NullPointerException) {
                    AppStatus.toast(this, e.message.toString())
                } catch (e: Exception) {
                    AppStatus.toast(this, e.message.toString())
                }

            }

        }
    }

    /**
     * Called on a transport failure instead of setJsonDataResponse.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(this, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_request)
        initUi()
    }

    fun initUi() {
        try {
            // Both extras must be non-empty before either is stored; otherwise tag and sngNumber
            // keep "".
            if (!intent.getStringExtra("TAG").equals("")) {
                if (!intent.getStringExtra("SNG_NUMBER").equals("")) {
                    tag = intent.getStringExtra("TAG")
                    sngNumber = intent.getStringExtra("SNG_NUMBER")
                }
            }
        } catch (e: NullPointerException) {
            // A missing extra lands here, and both values are reset to "" together.
            tag = ""
            sngNumber = ""
            e.printStackTrace()
        }


        // The !! throws if the activity's theme supplies no action bar.
        supportActionBar!!.title = "Log Request"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        progressDialog = AppStatus.showProgressDialog(this, "Please Wait.....")
        oDatabase = TinyDB(this)
        dataManager = DataManager(this)
        dataValue = this
        oGson = Gson()
        // Fresh lists replace the field initial values before any reply can arrive.
        getFleetDetails = ArrayList<GetFleetDetails>()
        typeComplainArray = ArrayList<String>()
        complainCatListArray = ArrayList<String>()

        val btn_submit = findViewById<Button>(R.id.submit_btn)
        btn_submit.setOnClickListener(this)
        AppStatus.hideKeyboard(this, findViewById<EditText>(R.id.remarks_edt))

        // First load: flag "Q" with an empty category and remark.
        getFleetDetails(requestType, "", "")

    }



    /**
     * The catId parameter shadows the field of the same name. Without a network connection, a
     * toast is shown and no request is sent.
     */
    fun getFleetDetails(flag:String,catId:String,remark:String) {
        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()
            // The reply comes back through dataValue (this activity) tagged From.getFleetDetails.
            // It also carries the stored mobile number, tag and sngNumber.
            dataManager.sendVolleyRequest(this, Api.BASE_URL + "getFleetDetails", dataValue,
                ApiParameter.getFleetDetails( oDatabase.getString(
                    Key.MOBILE_NO),tag,sngNumber,flag,catId,remark), From.getFleetDetails)
        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }



    fun complainData() {
        if (getFleetDetails.size > 0) {
            // Cleared so that a repeated call does not list types twice.
            typeComplainArray!!.clear()
            var length = getFleetDetails.size
            for (i in  0 ..length-1) {
                val complain_type = getFleetDetails.get(i).REQ_TYPE
                // Keeps the first occurrence order, e.g. types A, B, A give [A, B].
                if (!typeComplainArray!!.contains(complain_type)) {
                    typeComplainArray!!.add(getFleetDetails.get(i).REQ_TYPE)
                }
            }
            val spinnerAdapter = AppStatus.SpinnerAdapter(this, android.R.layout.simple_list_item_1)
            spinnerAdapter.addAll(typeComplainArray)
            // The placeholder goes after the real types; the listener ignores it by its text.
            spinnerAdapter.add("Choose Type")
            findViewById<Spinner>(R.id.fault_selector).adapter = spinnerAdapter
            findViewById<Spinner>(R.id.fault_selector).setSelection(spinnerAdapter.count)
            findViewById<Spinner>(R.id.fault_selector).setPadding(0, 0, 0, 0)
            findViewById<Spinner>(R.id.fault_selector).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (parent!!.id == R.id.fault_selector) {
                        if (!parent.getItemAtPosition(position).toString().equals("Choose Type")) {
                            // Runs only for a real type and rebuilds the category spinner for that
                            // type.
                            if (position >= 0) {
                                complainCategoryData(parent.getItemAtPosition(position).toString())
                            }
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }


    fun complainCategoryData(strSelectedData:String){
        // The category row stays hidden until a type has been chosen.
        findViewById<LinearLayout>(R.id.category_selector_ley).visibility = View.VISIBLE
        // A category of the previous type no longer counts.
        catId = ""
        if (getFleetDetails.size > 0) {
            complainCatListArray!!.clear()
            var length = getFleetDetails.size
            for (i in 0..length-1){
                // Exact, case-sensitive match. For rows (A, Tyre), (B, Light), (A, Brake),
                // choosing A lists [Tyre, Brake]. Unlike types, descriptions are not
                // de-duplicated.
                if (strSelectedData.contentEquals(getFleetDetails.get(i).REQ_TYPE)){
                    complainCatListArray!!.add(getFleetDetails.get(i).CATEGORY_DESCRIPTION)
                }
            }
            val spinnerAdapter = AppStatus.SpinnerAdapter(this, android.R.layout.simple_list_item_1)
            spinnerAdapter.addAll(complainCatListArray)
            spinnerAdapter.add("Choose Category")
            findViewById<Spinner>(R.id.category_selector).adapter = spinnerAdapter
            findViewById<Spinner>(R.id.category_selector).setSelection(spinnerAdapter.count)
            findViewById<Spinner>(R.id.category_selector).setPadding(0, 0, 0, 0)
            findViewById<Spinner>(R.id.category_selector).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (parent!!.id == R.id.category_selector) {
                        if (!parent.getItemAtPosition(position).toString().equals("Choose Category")) {
                            if (position >= 0) {
                                val rowCount = getFleetDetails.size
                                // Every row of the chosen type is scanned and matched by
                                // description, so when two of its rows share a description the
                                // later row's CATEGORY_ID wins.
                                for (i in  0 ..rowCount-1) {
                                    val selectedDescription = parent.getItemAtPosition(position).toString()
                                    val description = getFleetDetails.get(i).CATEGORY_DESCRIPTION
                                    // Both description and type must match, so the same
                                    // description under another type is not picked.
                                    if (selectedDescription.contentEquals(description) && strSelectedData.contentEquals(getFleetDetails.get(i).REQ_TYPE)) {
                                        catId = getFleetDetails.get(i).CATEGORY_ID
                                    }
                                }
                            }
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Plays the slide-out animation after the back arrow closes the screen.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.submit_btn -> {
                // Set before validation, so any reply after this tap is handled as a submission
                // reply.
                requestType = "S"
                // catId is empty until a category is picked, and it is cleared again whenever the
                // type changes.
                if (catId == "") {
                    AppStatus.toast(this, "Please Choose Fault Category")
                } else {
                    val strRemark = findViewById<EditText>(R.id.remarks_edt).text.toString()
                    // A remark of only spaces is rejected; the request sends the text re-read and
                    // trimmed.
                    if (strRemark.trim() == "") {
                        AppStatus.toast(this, "Please Enter Your Remark")
                    } else {
                        getFleetDetails(requestType,catId,findViewById<EditText>(R.id.remarks_edt).text.toString().trim())
                    }
                }
            }

        }
    }

}
