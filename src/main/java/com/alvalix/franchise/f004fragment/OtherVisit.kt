/*
 * Runs a screen that records a visit: on start it asks the server for the visit's field list,
 * hands the reply to DynamicLayoutF004 to build the form, and wires that form's picture button to
 * a camera capture whose result is kept as a compressed string. Every request goes through
 * DataManager with this fragment as the DataValue callback, so all replies come back to
 * setJsonDataResponse, which branches on the From tag the request was sent with. A reply to the
 * location-details request fills stateZoneCityArray and starts a chain of spinners: state, then
 * zone, branch and city, where a level is skipped when its first value is NOT_DEFINED. Picking a
 * city loads that city's customers, and picking a customer stores its id in TinyDB. When the
 * visit-details reply returns a batch id, the photo string is uploaded under that id.
 * progressDialog is shown before each request and dismissed at the start of each reply branch.
 */
package com.alvalix.franchise.f004fragment

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.DynamicLayoutF004
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.fragment.MarkVisitF002Fragment
import com.alvalix.franchise.model.GetCustomerData
import com.alvalix.franchise.model.GetF002CustomerData
import com.alvalix.franchise.model.GetVisitListParmsResponse
import com.alvalix.franchise.model.StateZoneCity
import com.google.gson.Gson

import java.util.Collections

import org.json.JSONObject

/**
 * The lateinit fields are assigned in initUi, which onCreateView calls. Every request method and
 * callback reads them, so none of these can run before the view has been created.
 */
class OtherVisit : Fragment(), DataValue {

    /**
     * Always this fragment once initUi has run. It is passed to every sendVolleyRequest call so
     * that replies reach setJsonDataResponse.
     */
    internal lateinit var dataValue: DataValue
    internal lateinit var dataManager: DataManager
    internal lateinit var oDatabase: TinyDB
    /**
     * One dialog for the whole screen, created in initUi. Each request method shows it and each
     * reply or error handler dismisses it.
     */
    lateinit var progressDialog: ProgressDialog
    internal var getParmsArray: ArrayList<GetVisitListParmsResponse>? = null
    var contentView: LinearLayout? = null
    internal lateinit var getF002CustomerFilterArr: ArrayList<GetF002CustomerData>
    /*Zone, City, Branch and State*/
    internal var stateZoneCityArray: ArrayList<StateZoneCity>? = null
    internal lateinit var getF002CustomerDataArray: ArrayList<GetF002CustomerData>
    /**
     * Customers of the most recently requested city. It is cleared at the start of each
     * getCustomerMaster reply. Its order must match strSelectedCustomer, because the customer
     * spinner's position is used as an index into this list.
     */
    internal var getCustomerDataArray: ArrayList<GetCustomerData>? = null
    /**
     * Customer names shown in the customer spinner. There is one entry per element of
     * getCustomerDataArray, in the same order.
     */
    internal var strSelectedCustomer = ArrayList<String>()
    /**
     * Raw values of one level, duplicates included, collected from the rows that match the current
     * selection. Each level method clears and refills its own list before using it.
     */
    internal var alState = ArrayList<String>()
    internal var alCity = ArrayList<String>()
    internal var alZone = ArrayList<String>()
    internal var alBranch = ArrayList<String>()
    /**
     * Rows that matched the latest city, zone or branch filter. zoneView uses dsSelectedZone to
     * keep its zone match inside the state chosen in dataView.
     */
    internal var dsSelectedCity = ArrayList<StateZoneCity>()
    internal var dsSelectedZone = ArrayList<StateZoneCity>()
    internal var dsSelectedBranch = ArrayList<StateZoneCity>()
    /**
     * Values handed to the spinner adapters, each produced by AppStatus.getUniqueArrayList from
     * the matching al list.
     */
    internal var uniqueStates = ArrayList<String>()
    internal var uniqueCities = ArrayList<String>()
    internal var uniqueZones = ArrayList<String>()
    internal var uniqueBranches = ArrayList<String>()
    var oGson: Gson? = null

    /**
     * Set from the first element of the UPDATE_VISIT_DETAILS reply and saved to TinyDB.
     * updateVisitImage dereferences it with !!, so it must be set before the upload runs.
     */
    var batchId: String? = null

    private var flag: Int = 0
    /**
     * Request code passed to startActivityFromFragment. onActivityResult only handles results that
     * carry this code.
     */
    val REQUEST_IMAGE_CAPTURE = 1001
    /**
     * Request code for the camera and storage permission request. onRequestPermissionsResult
     * ignores results with any other code.
     */
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Compressed form of the last captured photo. It is empty until a capture succeeds, and reset
     * to empty when a capture is cancelled. updateVisitImage sends whatever it holds.
     */
    private var bitmapAsString = ""
    internal var listParms: ArrayList<String>? = null
    private var flagPhotoStatus = 0
    /**
     * Sent with getParamList. It stays empty unless the stored F_CODE equals "F004", in which case
     * it becomes "OTHER_VISIT".
     */
    var visitType = ""
    /**
     * Marker put in place of an empty branch, zone or city. A level whose first matching value
     * equals it is treated as absent and skipped.
     */
    internal var NOT_DEFINED = "NOT_DEFINED"

    /**
     * A failed request only closes the dialog and shows the error message. If the error has no
     * message, the !! throws inside the try and no alert appears.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.alert(activity, volleyError.message!!)
        } catch (e: Exception) {
            e.stackTrace
        }

    }

    /**
     * One callback for every request this fragment's DataManager sends. The From tag selects the
     * branch. Each branch catches its own exceptions, so a malformed reply leaves the screen
     * unchanged.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setJsonDataResponse(response: String, from: From) {

        when (from) {

            From.GET_PARAM_LIST -> {
                try {
                    progressDialog.dismiss()

                    val mainObject = JSONObject(response)
                    val responseCode = mainObject.getString("ResponseCode")
                    val responseMsg = mainObject.getString("ResponseMsg")
                    // A ResponseCode of "0" is treated as success in every branch. Any other value
                    // takes the failure path.
                    if (responseCode.equals("0")) {

                        // Builds the form inside contentView from the same JSON reply. It is given
                        // the data manager, this callback and the dialog.
                        DynamicLayoutF004.loadAllViews(activity!!, response, contentView!!, dataManager, dataValue, progressDialog, activity!!)

                        // The picture button exists only after loadAllViews has run, so its
                        // listener is attached here rather than in initUi. Without both
                        // permissions the button requests them, and onRequestPermissionsResult
                        // then starts the capture.
                        DynamicLayoutF004.b_action_update_picture!!.setOnClickListener(View.OnClickListener {
                            if (checkPermissions(activity!!)) {
                                capturePicture()
                            } else {
                                requestPermission()
                            }
                        })

                    } else {
                        // On failure the form is not built and only the layout's error text is
                        // shown.
                        val errortxt = view!!.findViewById<TextView>(R.id.errortxt)
                        errortxt.visibility = View.VISIBLE
                    }

                } catch (e: Exception) {
                    e.stackTrace
                }
            }

            From.UPDATE_VISIT_DETAILS -> {
                try {

                    progressDialog.dismiss()

                    val mainObject = JSONObject(response)

                    val responseCode = mainObject.getString("ResponseCode")
                    val responseMsg = mainObject.getString("ResponseMsg")

                    if (responseCode.equals("0")) {

                        // Only the first element of the Response array is read for the batch id.
                        batchId = mainObject.getJSONArray("Response").getJSONObject(0).getString("batchId")

                        oDatabase.putString(Key.batchVisit, batchId!!)
                        Log.d("batchId", batchId)
                        // The upload is sent before the success alert, and the alert is shown
                        // without waiting for the upload's reply.
                        updateVisitImage()
                        AppStatus.alertGoNew(activity!!, "Visit Update Sucessfully", activity!!)

                    } else {
                        AppStatus.toast(activity!!, responseMsg)
                    }

                } catch (e: Exception) {
                    e.stackTrace
                }
            }

            From.UPLOAD_VISIT_IMAGE -> {
                try {
                    progressDialog.dismiss()
                    // The upload reply only closes the dialog. Its body is parsed but nothing in
                    // it is acted on.
                    val mainObject = JSONObject(response)

                } catch (e: Exception) {
                    e.stackTrace
                }
            }

            /*Get State, City and Zone*/
            From.GET_DETAILS -> {
                try {
                    progressDialog.dismiss()

                    val mainObject = JSONObject(response)
                    val responseCode = mainObject.getString("ResponseCode")

                    if (responseCode.equals("0")) {
                        val jsonArray = mainObject.getJSONArray("Response")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            // Each row is parsed with Gson. The !! checks on branch, zone and city
                            // mean a row that lacks one of them throws, and the catch below then
                            // abandons the rest of the reply.
                            val stateZoneCity = oGson!!.fromJson<StateZoneCity>(jsonObject.toString(), StateZoneCity::class.java)
                            // Empty values become NOT_DEFINED here, so the level methods can skip
                            // a level by testing a single value.
                            if (stateZoneCity.branch!!.isEmpty()) stateZoneCity.branch = NOT_DEFINED
                            if (stateZoneCity.zone!!.isEmpty()) stateZoneCity.zone = NOT_DEFINED
                            if (stateZoneCity.city!!.isEmpty()) stateZoneCity.city = NOT_DEFINED
                            // Rows are appended to the list that initUi created.
                            stateZoneCityArray!!.add(stateZoneCity)
                        }

                        if (stateZoneCityArray!!.size > 0) {
                            for (i in 0 until stateZoneCityArray!!.size) {
                                val strState = stateZoneCityArray!![i].STATE
                                // A row with an empty STATE adds no state name and dismisses
                                // DynamicLayoutF004's dialog. The row itself stays in
                                // stateZoneCityArray.
                                if (strState!!.isNotEmpty()) {
                                    alState.add(strState)
                                } else{
                                    DynamicLayoutF004.dialog!!.dismiss()
                                }
                            }

                            // The state spinner is shown only when at least one row has a
                            // non-empty state. Otherwise a toast reports that no state was found.
                            if (alState.size > 0) {

                                val innerView = activity!!.findViewById<View>(R.id.innerview2)
                                innerView.visibility = View.VISIBLE

                                val state_selector_ley = innerView.findViewById<LinearLayout>(R.id.state_selector_ley)
                                state_selector_ley.visibility = View.VISIBLE

                                //set the state
                                uniqueStates = AppStatus.getUniqueArrayList(alState)
                                val stateAdapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                                stateAdapter.addAll(uniqueStates)
                                // The hint is appended after the real entries, so its position
                                // equals the number of unique states. For three states, the hint
                                // is at index 3.
                                stateAdapter.add("Select State")
                                val stateSelector = innerView.findViewById<Spinner>(R.id.state_selector)
                                stateSelector.adapter = stateAdapter

                                // Selecting position adapter.count aims at the hint appended last,
                                // so nothing is chosen until the user picks an entry.
                                innerView.findViewById<Spinner>(R.id.state_selector).setSelection(stateAdapter.count)
                                innerView.findViewById<Spinner>(R.id.state_selector).setPadding(0, 0, 0, 0)
                                innerView.findViewById<Spinner>(R.id.state_selector).visibility = View.VISIBLE

                                // The zone level stays hidden until a state is picked. dataView
                                // decides whether to show it.
                                innerView.findViewById<LinearLayout>(R.id.zone_selector_ley).visibility = View.GONE
                                val zoneSelector = innerView.findViewById<Spinner>(R.id.zone_selector)
                                zoneSelector.visibility = View.GONE
                                innerView.findViewById<Spinner>(R.id.state_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                        when (parent!!.id) {
                                            // The hint is recognised by its text. Choosing it
                                            // never calls dataView.
                                            R.id.state_selector -> if (!parent.getItemAtPosition(position).toString().equals("Select State")) {
                                                dataView(parent.getItemAtPosition(position).toString())
                                            }
                                        }
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {

                                    }

                                }

                                // contentView is made visible only once the state spinner is
                                // ready.
                                contentView!!.visibility = View.VISIBLE

                            } else {
                                AppStatus.toast(activity, getString(R.string.STATE_NOT_FOUND))
                            }

                        } else {
                            AppStatus.toast(activity, getString(R.string.STATE_NOT_FOUND))

                        }

                    } else {
                        AppStatus.toast(activity!!, "error")

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            From.getCustomerMaster -> {
                try {
                    progressDialog.dismiss()

                    // Cleared on every response, spinner names with it, so spinner positions refer
                    // only to the customers of the city just requested.
                    getCustomerDataArray!!.clear()
                    // Removing the adapter before parsing means that after a failed or empty reply
                    // the spinner shows no names from the previous city.
                    activity!!.findViewById<View>(R.id.innerview2).findViewById<Spinner>(R.id.customer_selector).adapter = null

                    val mainObject = JSONObject(response)
                    val responseCode = mainObject.getString("ResponseCode")

                    // On a non-"0" code this branch shows nothing further. The customer list stays
                    // cleared and the spinner stays without an adapter.
                    if (responseCode.equals("0")) {
                        val jsonArray = mainObject.getJSONArray("Response")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val customerData = oGson!!.fromJson<GetCustomerData>(jsonObject.toString(), GetCustomerData::class.java)
                            getCustomerDataArray?.add(customerData)
                        }

                        if (getCustomerDataArray!!.size > 0) { // To check if customer list is Present or not
                            strSelectedCustomer.clear()
                            for (i in 0 until getCustomerDataArray!!.size) {
                                // Both branches add the name, so strSelectedCustomer keeps exactly
                                // one entry per customer, in order. The selection listener's
                                // position lookup depends on this.
                                if (getCustomerDataArray!![i].msisdn.isEmpty()) {

                                    strSelectedCustomer.add(getCustomerDataArray!![i].name)

                                } else {
                                    strSelectedCustomer.add(getCustomerDataArray!![i].name)
                                }
                            }

                            if (strSelectedCustomer.size > 0) {

                                val innerView = activity!!.findViewById<View>(R.id.innerview2)
                                innerView.visibility = View.VISIBLE

                                val customerLinearLayout = innerView.findViewById<LinearLayout>(R.id.customer_selector_ley)
                                customerLinearLayout.visibility = View.VISIBLE

                                //customer
                                val customerArrayAdapter = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                                customerArrayAdapter.addAll(strSelectedCustomer)
                                customerArrayAdapter.add("Select Customer Name")

                                val customersSpinner = innerView.findViewById<Spinner>(R.id.customer_selector)
                                customersSpinner.adapter = customerArrayAdapter

                                innerView.findViewById<Spinner>(R.id.customer_selector).setSelection(customerArrayAdapter.count)
                                innerView.findViewById<Spinner>(R.id.customer_selector).setPadding(0, 0, 0, 0)
                                innerView.findViewById<Spinner>(R.id.customer_selector).visibility = View.VISIBLE

                                innerView.findViewById<Spinner>(R.id.customer_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                        when (parent!!.id) {
                                            // Because the hint sits after every customer, any
                                            // other position is a valid index into
                                            // getCustomerDataArray. For customers [A, B], choosing
                                            // B gives position 1 and stores
                                            // getCustomerDataArray[1].custID. A customer whose
                                            // name equals the hint text would be ignored.
                                            R.id.customer_selector -> if (!parent.getItemAtPosition(position).toString().equals("Select Customer Name")) {

                                                if (position >= 0) {
                                                    // The chosen name goes into slot 5 of
                                                    // DynamicLayoutF004.alViewValues, and the id is
                                                    // saved under Key.custIdF004, so both hold the same
                                                    // customer.
                                                    DynamicLayoutF004.alViewValues[5] = parent.getItemAtPosition(position).toString()
                                                    oDatabase.putString(Key.custIdF004, getCustomerDataArray!![position].custID)
                                                } else {
                                                    DynamicLayoutF004.alViewValues[5] = ""
                                                    oDatabase.putString(Key.custIdF004, "")
                                                }
                                            }
                                        }
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {}

                                }

                                contentView!!.visibility = View.VISIBLE

                            } else {
                                AppStatus.toast(activity!!, getString(R.string.NO_DATA_FOUND))

                            }

                        } else {
                            AppStatus.toast(activity!!, getString(R.string.NO_DATA_FOUND))
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }

    }

    /**
     * Builds a fresh fragment. It needs an existing instance to call it on, and it copies no state
     * from that instance.
     */
    fun newInstance(): OtherVisit {
        return OtherVisit()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_other_visit, container, false)
        initUi(view)
        return view
    }

    fun initUi(view: View) {
        // The dialog is created here but not shown. getParamList shows it just below.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this
        getParmsArray = ArrayList()
        listParms = ArrayList()
        stateZoneCityArray = ArrayList()
        getCustomerDataArray = ArrayList()
        getF002CustomerDataArray = ArrayList()
        getF002CustomerFilterArr = ArrayList()
        oGson = Gson()
        contentView = view.findViewById(R.id.contentView)
        // The F_CODE check must happen before getParamList, because visitType is sent with that
        // request.
        if (oDatabase.getString(Key.F_CODE).equals("F004"))
            visitType = "OTHER_VISIT"




        // The first request of the screen. Its GET_PARAM_LIST reply builds the form.
        getParamList()

    }

    private fun getParamList() {
        // Without a network connection no request is sent and the dialog is never shown, so there
        // is nothing to dismiss.
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(
                activity!!, Api.BASE_URL + "getParamList", dataValue,
                ApiParameter.getVisitFieldDataF008(oDatabase.getString(Key.MOBILE_NO), visitType), From.GET_PARAM_LIST
            )
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    private fun updateVisitImage() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(
                activity!!, Api.BASE_URL + "updateVisitImage", dataValue,
                ApiParameter.updateVisitImage(oDatabase.getString(Key.USER_UID) + DynamicLayoutF004.millis, batchId!!, bitmapAsString, "V"),
                From.UPLOAD_VISIT_IMAGE
            )
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Returns true only when both the camera and external-storage permissions are granted. The
     * click handler and requestPermission ask for the same pair.
     */
    fun checkPermissions(context: Context): Boolean {

        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)

    }

    private fun requestPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // An interrupted request delivers empty results
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "Permission Granted", Toast.LENGTH_SHORT).show()
            capturePicture()
        }
    }

    fun capturePicture() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The activity is started on behalf of this fragment with REQUEST_IMAGE_CAPTURE, so the
        // result is delivered to this fragment's onActivityResult.
        activity!!.startActivityFromFragment(this, takePictureIntent, REQUEST_IMAGE_CAPTURE)

    }

    override fun onActivityResult(requestCode: Int, resultcode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultcode, data)
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultcode == Activity.RESULT_OK) {
                // With no output location given, the camera result carries its bitmap in the
                // "data" extra.
                val extras = data!!.extras
                val imageBitmap: Bitmap = extras!!.get("data") as Bitmap
                // The bitmap is scaled to its own width and height, so its dimensions stay the
                // same.
                val scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, imageBitmap.width, imageBitmap.height, false)
                // The string is kept until updateVisitImage sends it. The preview is shown in the
                // image view that DynamicLayoutF004 created.
                bitmapAsString = AppStatus.getBitmapCompressString(scaledBitmap)

                DynamicLayoutF004.imageView!!.visibility = View.VISIBLE
                DynamicLayoutF004.imageView!!.setImageBitmap(scaledBitmap)
                flagPhotoStatus = 1
            } else {
                // A cancelled or failed capture clears any earlier photo string, so a later upload
                // sends an empty image.
                flagPhotoStatus = 0
                bitmapAsString = ""
                AppStatus.toast(activity, getString(R.string.FAILED_TO_ATTACH))
            }
        }
    }

    /**
     * Called with the chosen state. It shows the next level that has real values: zones first,
     * then branches, then cities, each level filtered by that state.
     */
    fun dataView(strSelectedState: String) {

        val innerView = activity!!.findViewById<View>(R.id.innerview2)
        Log.e("strSelectedState", strSelectedState)
        // dsSelectedZone is rebuilt here because zoneView checks rows against it to stay within
        // this state.
        dsSelectedZone.clear()
        alZone.clear()

        for (i in 0 until stateZoneCityArray!!.size) {
            if (stateZoneCityArray!![i].STATE == strSelectedState) {
                val strZone = stateZoneCityArray!![i].zone
                dsSelectedZone.add(stateZoneCityArray!![i])
                alZone.add(strZone!!)
            }

        }

        // Only the first matching value decides. For zones [NOT_DEFINED, "North"], index 0 is
        // NOT_DEFINED, so the zone level is skipped and branches are tried.
        if (alZone.size > 0 && alZone[0] != NOT_DEFINED ) {

            uniqueZones = AppStatus.getUniqueArrayList(alZone)
            val zoneAdapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
            zoneAdapter.addAll(uniqueZones)
            zoneAdapter.add("Select Zone")

            innerView.findViewById<Spinner>(R.id.zone_selector).adapter = zoneAdapter

            innerView.findViewById<Spinner>(R.id.zone_selector).setSelection(zoneAdapter.count)
            innerView.findViewById<Spinner>(R.id.zone_selector).setPadding(0, 0, 0, 0)
            innerView.findViewById<LinearLayout>(R.id.zone_selector_ley).visibility = View.VISIBLE
            val zoneSelector = innerView.findViewById<Spinner>(R.id.zone_selector)
            zoneSelector.visibility = View.VISIBLE

            // A new state leaves any branch already shown out of date, so the branch level is
            // hidden until a zone is picked.
            innerView.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.GONE

            innerView.findViewById<Spinner>(R.id.zone_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {

                    when (adapterView!!.id) {
                        R.id.zone_selector -> if (!adapterView.getItemAtPosition(position).toString().equals("Select Zone")) {
                            zoneView(adapterView.getItemAtPosition(position).toString())
                        }
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}

            }

        } else {

            // With no real zones, branches are taken directly from the state's rows.
            innerView.findViewById<Spinner>(R.id.zone_selector).visibility = View.GONE

            dsSelectedBranch.clear()
            alBranch.clear()

            for (i in 0 until stateZoneCityArray!!.size)
                if (stateZoneCityArray!![i].STATE == strSelectedState) {
                    val strBranch = stateZoneCityArray!![i].branch
                    dsSelectedBranch.add(stateZoneCityArray!![i])
                    alBranch.add(strBranch!!)
                }

            // The same first-element test as for zones. A branch spinner is built here without
            // sorting, unlike in zoneView.
            if (alBranch.size > 0 && alBranch[0] != NOT_DEFINED) {

                uniqueBranches = AppStatus.getUniqueArrayList(alBranch)
                val branchAdapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                branchAdapter.addAll(uniqueBranches)
                branchAdapter.add("Select Branch")

                val branchSelector = innerView.findViewById<Spinner>(R.id.branch_selector)
                branchSelector.adapter = branchAdapter

                innerView.findViewById<Spinner>(R.id.branch_selector).setSelection(branchAdapter.count)
                innerView.findViewById<Spinner>(R.id.branch_selector).setPadding(0, 0, 0, 0)
                innerView.findViewById<Spinner>(R.id.branch_selector).visibility = View.VISIBLE
                innerView.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.VISIBLE

                innerView.findViewById<Spinner>(R.id.branch_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        when (adapterView!!.id) {

                            R.id.branch_selector -> if (!adapterView.getItemAtPosition(position).toString().equals("Select Branch")) {

                                branchView(adapterView.getItemAtPosition(position).toString())
                            }

                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

            } else {

                // With neither zones nor branches, cities are taken from the state's rows.
                innerView.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.GONE

                dsSelectedCity.clear()
                alCity.clear()

                for (i in 0 until stateZoneCityArray!!.size)
                    if (stateZoneCityArray!![i].STATE == strSelectedState) {
                        val strCity = stateZoneCityArray!![i].city
                        dsSelectedCity.add(stateZoneCityArray!![i])
                        alCity.add(strCity!!)
                    }

                if (alCity.size > 0 && alCity[0] != NOT_DEFINED ) {

                    uniqueCities = AppStatus.getUniqueArrayList(alCity)
                    val cityAdapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                    cityAdapter.addAll(uniqueCities)
                    cityAdapter.add("Select City")

                    innerView.findViewById<Spinner>(R.id.city_selector).adapter = cityAdapter
                    innerView.findViewById<Spinner>(R.id.city_selector).setSelection(cityAdapter.count)
                    innerView.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
                    innerView.findViewById<Spinner>(R.id.city_selector).visibility = View.VISIBLE
                    innerView.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.VISIBLE

                    innerView.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            when (adapterView!!.id) {
                                R.id.city_selector -> if (!adapterView.getItemAtPosition(position).toString().equals("Select City")) {
                                    // Choosing a city shows the customer spinner and requests that
                                    // city's customers. The getCustomerMaster reply fills the
                                    // spinner.
                                    val customersSpinner = innerView.findViewById<Spinner>(R.id.customer_selector)
                                    customersSpinner.visibility = View.VISIBLE

                                    getCustomerData(adapterView.getItemAtPosition(position).toString())

                                }
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }

                } else {
                    // With no real zone, branch or city for the state, the city level is hidden
                    // and no customer request can be triggered from this state.
                    innerView.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                    innerView.findViewById<Spinner>(R.id.city_selector).visibility = View.GONE
                }
            }
        }

    }

    /**
     * The argument is a zone value from the zone spinner. Rows of the chosen state are filtered by
     * zone, then branches are shown. If the first matching branch is NOT_DEFINED, cities are
     * shown instead.
     */
    fun zoneView(strSelectedZone: String) {

        val innerView = activity!!.findViewById<View>(R.id.innerview2)
        Log.e("strSelectedState", strSelectedZone)

        dsSelectedBranch.clear()
        alBranch.clear()


        for (i in 0 until stateZoneCityArray!!.size)
            // A row must match the zone and also be one of the rows dataView collected for the
            // chosen state. This keeps a zone name shared by two states from mixing their rows.
            if (stateZoneCityArray!![i].zone == strSelectedZone && dsSelectedZone.contains(stateZoneCityArray!![i])) {

                val strBranch = stateZoneCityArray!![i].branch
                dsSelectedBranch.add(stateZoneCityArray!![i])
                alBranch.add(strBranch!!)
            }

        if (alBranch.size > 0 && alBranch[0] != NOT_DEFINED) {

            uniqueBranches = AppStatus.getUniqueArrayList(alBranch)
            // In this method the branch names are sorted before display.
            Collections.sort(uniqueBranches)
            val branchAdapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
            branchAdapter.addAll(uniqueBranches)
            branchAdapter.add("Select Branch")

            val branchSelector = innerView.findViewById<Spinner>(R.id.branch_selector)
            branchSelector.adapter = branchAdapter
            innerView.findViewById<Spinner>(R.id.branch_selector).setSelection(branchAdapter.count)
            innerView.findViewById<Spinner>(R.id.branch_selector).setPadding(0, 0, 0, 0)
            innerView.findViewById<Spinner>(R.id.branch_selector).visibility = View.VISIBLE
            innerView.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.VISIBLE

            innerView.findViewById<Spinner>(R.id.branch_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    when (adapterView!!.id) {
                        R.id.branch_selector -> if (!adapterView.getItemAtPosition(position).toString().equals("Select Branch")) {
                            branchView(adapterView.getItemAtPosition(position).toString())


                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }

        } else {

            innerView.findViewById<Spinner>(R.id.branch_selector).visibility = View.GONE

            // Falls back to cities drawn from the same state-and-zone rows.
            dsSelectedCity.clear()
            alCity.clear()

            for (i in 0 until stateZoneCityArray!!.size)
                if (stateZoneCityArray!![i].zone == strSelectedZone && dsSelectedZone.contains(stateZoneCityArray!![i])) {
                    val strCity = stateZoneCityArray!![i].city
                    dsSelectedCity.add(stateZoneCityArray!![i])
                    alCity.add(strCity!!)
                }

            if (alCity.size > 0 && alCity[0] != NOT_DEFINED) {

                uniqueCities = AppStatus.getUniqueArrayList(alCity)
                val cityAdapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                cityAdapter.addAll(uniqueCities)
                cityAdapter.add("Select City")

                innerView.findViewById<Spinner>(R.id.city_selector).adapter = cityAdapter
                innerView.findViewById<Spinner>(R.id.city_selector).setSelection(cityAdapter.count)
                innerView.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
                innerView.findViewById<Spinner>(R.id.city_selector).visibility = View.VISIBLE
                innerView.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.VISIBLE

                innerView.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        when (adapterView!!.id) {
                            R.id.city_selector -> if (!adapterView.getItemAtPosition(position).toString().equals("Select City")) {
                                val customersSpinner = innerView.findViewById<Spinner>(R.id.customer_selector)
                                customersSpinner.visibility = View.VISIBLE

                                getCustomerData(adapterView.getItemAtPosition(position).toString())

                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

            } else {
                innerView.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                innerView.findViewById<Spinner>(R.id.city_selector).visibility = View.GONE
            }
        }

    }

    /**
     * Called with the chosen branch. Rows are matched on the branch value only: neither
     * dsSelectedZone nor dsSelectedBranch is checked here. If the first matching city is
     * NOT_DEFINED, the city level is hidden.
     */
    fun branchView(strSelectedBranch: String) {

        val innerView = activity!!.findViewById<View>(R.id.innerview2)
        Log.e("strSelectedState", strSelectedBranch)
        dsSelectedCity.clear()
        alCity.clear()

        for (i in 0 until stateZoneCityArray!!.size)
            if (stateZoneCityArray!![i].branch == strSelectedBranch) {
                val strcity = stateZoneCityArray!![i].city
                dsSelectedCity.add(stateZoneCityArray!![i])
                alCity.add(strcity!!)
            }

        // A city spinner built here leads to getCustomerData in the same way as the one in
        // dataView.
        if (alCity.size > 0 && alCity[0] != NOT_DEFINED) {
            uniqueCities = AppStatus.getUniqueArrayList(alCity)
            val cityAdapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
            cityAdapter.addAll(uniqueCities)
            cityAdapter.add("Select City")

            innerView.findViewById<Spinner>(R.id.city_selector).adapter = cityAdapter
            innerView.findViewById<Spinner>(R.id.city_selector).setSelection(cityAdapter.count)
            innerView.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
            innerView.findViewById<Spinner>(R.id.city_selector).visibility = View.VISIBLE
            innerView.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.VISIBLE

            innerView.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    when (adapterView!!.id) {
                        R.id.city_selector -> if (!adapterView.getItemAtPosition(position).toString().equals("Select City")) {
                            val customersSpinner = innerView.findViewById<Spinner>(R.id.customer_selector)
                            customersSpinner.visibility = View.VISIBLE

                            getCustomerData(adapterView.getItemAtPosition(position).toString())

                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}

            }

        } else {
            innerView.findViewById<Spinner>(R.id.city_selector).visibility = View.GONE
            innerView.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
        }

    }

    /**
     * Requests the location rows for the stored mobile number. The GET_DETAILS reply parses them
     * and builds the state spinner.
     */
    fun getZoneCityDetails() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(
                activity!!, Api.BASE_URL + "getZoneCityDetails", dataValue,
                ApiParameter.getZoneCityDetails(oDatabase.getString(Key.MOBILE_NO)),
                From.GET_DETAILS
            )
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Sends the stored mobile number, "C" and the chosen city name. The getCustomerMaster branch
     * rebuilds the customer spinner from the reply.
     */
    private fun getCustomerData(strCityName: String) {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()

            dataManager.sendVolleyRequest(
                activity!!, Api.BASE_URL + "getCustomerMaster", dataValue,
                ApiParameter.getCustomerMaster(oDatabase.getString(Key.MOBILE_NO), "C", strCityName),
                From.getCustomerMaster
            )

        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Adapter that hides its last item from the drop-down by reporting one fewer than it holds.
     * Callers add a hint text last and select it by position. Four items report 3, and an empty
     * adapter reports 0 rather than -1.
     */
    class SpinnerAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<Any>(context, textViewResourceId) {

        override fun getCount(): Int {
            val count = super.getCount()
            return if (count > 0) (count - 1) else count
        }
    }

}
