/*
 * Runs a visit form: it fetches the form definition and builds it through DynamicLayoutAlarm, then
 * leads the user through cascading state, zone, branch and city spinners to a customer spinner,
 * and uploads a camera photo after a visit update succeeds. Each network call here goes through
 * DataManager.sendVolleyRequest with this fragment as the DataValue callback, and
 * setJsonDataResponse picks a handler by the From tag. Requests run in a fixed chain:
 * getParamList, then getZoneCityDetails from its success branch, then getCustomerData once a city
 * is picked, and updateVisitImage after a successful UPDATE_VISIT_DETAILS response. The single
 * progressDialog is shown before each request and dismissed at the start of each handler, and the
 * rows in stateZoneCityArray feed every spinner level.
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
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.DynamicLayoutAlarm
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

import java.util.ArrayList
import java.util.Collections

import kotlinx.android.synthetic.main.fragment_other_visit.*
import kotlinx.android.synthetic.main.fragment_other_visit.view.*

import org.json.JSONObject

/**
 * Implements DataValue itself, so setting dataValue to this routes every Volley response and error
 * back into setJsonDataResponse and setVolleyErrorResponse below.
 */
class AlarmVisit : Fragment(),DataValue {

    /**
     * A member function, not a companion one, so it needs an existing AlarmVisit to be called on
     * and returns a separate new instance.
     */
    fun newInstance(): AlarmVisit {
        return AlarmVisit()
    }

    /**
     * These lateinit fields are set in initUi; touching them before onCreateView has run throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue
    internal lateinit var oDatabase: TinyDB
    /**
     * One dialog is reused for every request: it is shown just before each sendVolleyRequest and
     * dismissed first thing in each response branch and in the error handler.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Holds the customers of the city last picked, in server order; positions in the customer
     * spinner index straight into this list.
     */
    internal var getCustomerDataArray: ArrayList<GetCustomerData>? = null
    internal lateinit var getF002CustomerDataArray: ArrayList<GetF002CustomerData>
    internal lateinit var getF002CustomerFilterArr: ArrayList<GetF002CustomerData>
    var oGson: Gson? = null
    var contentView: LinearLayout? = null
    /**
     * Every location row from the GET_DETAILS response, with blank branch, zone and city replaced
     * by NOT_DEFINED; dataView, zoneView and branchView filter it by the value picked at the level
     * above.
     */
    internal var stateZoneCityArray: ArrayList<StateZoneCity>? = null
    /**
     * Customer names built in the same order as getCustomerDataArray, so index i here and index i
     * there describe the same customer.
     */
    internal var strSelectedCustomer = ArrayList<String>()
    /**
     * Raw values collected for one spinner level, possibly with repeats; each is passed to
     * AppStatus.getUniqueArrayList to fill the matching unique list that the spinner shows.
     */
    internal var alState = ArrayList<String>()
    internal var alCity = ArrayList<String>()
    internal var alZone = ArrayList<String>()
    internal var alBranch = ArrayList<String>()
    /**
     * Full rows that matched the current selection, cleared and refilled alongside the matching al
     * list at each level.
     */
    internal var dsSelectedCity = ArrayList<StateZoneCity>()
    internal var dsSelectedZone = ArrayList<StateZoneCity>()
    internal var dsSelectedBranch = ArrayList<StateZoneCity>()
    internal var uniqueStates = ArrayList<String>()
    internal var uniqueCities = ArrayList<String>()
    internal var uniqueZones = ArrayList<String>()
    internal var uniqueBranches = ArrayList<String>()
    /**
     * Request code for the camera intent; onActivityResult acts only on results carrying this
     * value.
     */
    val REQUEST_IMAGE_CAPTURE = 1001
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Compressed string of the last captured photo, sent by updateVisitImage; set back to empty
     * when a capture does not return RESULT_OK.
     */
    private var bitmapAsString = ""
    /**
     * Set to 1 after a successful capture and to 0 after a cancelled or failed one.
     */
    private var flagPhotoStatus = 0
    private var flag:Int=0
    internal var getParmsArray: ArrayList<GetVisitListParmsResponse>? = null
    internal var listParms: ArrayList<String>? = null
    /**
     * Filled from the first element of the UPDATE_VISIT_DETAILS response and required non-null by
     * updateVisitImage.
     */
    var batchId: String? = null
    /**
     * Stays empty unless the stored F_CODE is F004, and is sent as-is with the getParamList
     * request.
     */
    var visitType=""
    /**
     * Stands in for a blank branch, zone or city so the cascade can tell an absent level from a
     * real name.
     */
    internal var NOT_DEFINED = "NOT_DEFINED"



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_other_visit, container, false)
        // initUi starts the first request, so the form load begins as soon as the layout is
        // inflated, before the view is returned.
        initUi(view)
        return view
    }

    fun initUi(view: View) {
        // activity!! throws if the fragment is not attached; the dialog, TinyDB and DataManager
        // all take this activity as their context.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this
        // The lists are created fresh on each onCreateView, so a recreated view starts with no
        // location or customer data.
        getParmsArray = ArrayList<GetVisitListParmsResponse>()
        listParms = ArrayList<String>()
        stateZoneCityArray= ArrayList<StateZoneCity>();
        getCustomerDataArray = ArrayList<GetCustomerData>();
        getF002CustomerDataArray=ArrayList<GetF002CustomerData>();
        getF002CustomerFilterArr=ArrayList<GetF002CustomerData>();

        oGson=Gson();

        // Container that DynamicLayoutAlarm.loadAllViews fills and that is made visible once the
        // state or customer spinner is ready.
        contentView = view.findViewById(R.id.contentView)
        if (oDatabase.getString(Key.F_CODE).equals("F004")) {
            visitType = "OTHER_VISIT"
        }

        // First step of the request chain; its GET_PARAM_LIST response triggers the location
        // request.
        getParamList()
    }

    private fun getParamList() {
        // Without a network the request is not sent, so the chain stops here and only a toast
        // appears.
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getParamList", dataValue, ApiParameter.getVisitFieldDataF008(oDatabase.getString(Key.MOBILE_NO),visitType), From.GET_PARAM_LIST)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setJsonDataResponse(response: String, from: From) {
        // Tags not listed below fall through and are ignored.
        when (from) {
            From.GET_PARAM_LIST -> {
                try {
                    // The dialog is dismissed before parsing so it closes even when the body is
                    // malformed and the catch is taken.
                    progressDialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val responseCode = jsonObject.getString("ResponseCode")
                    // A response without ResponseMsg makes this throw, which skips the rest of the
                    // branch through the catch; the value itself is not kept.
                    jsonObject.getString("ResponseMsg")
                    if (responseCode.equals("0")) {
                        DynamicLayoutAlarm.loadAllViews(activity!!, response, contentView!!, dataManager, dataValue, progressDialog,activity!!)
                        // The location request is sent only here, after the form is built, so a
                        // failed form load never fills the spinners.
                        getZoneCityDetails()

                        // Both camera and storage permissions must already be granted to open the
                        // camera; otherwise they are requested and onRequestPermissionsResult
                        // opens the camera if both come back granted.
                        DynamicLayoutAlarm.b_action_update_picture!!.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                if (checkPermissions(activity!!)) {
                                    capturePicture()
                                } else {
                                    requestPermission()
                                }
                            }
                        })
                    } else {
                        // A non-zero ResponseCode leaves the form empty and shows the error text
                        // instead.
                        val errortxt = view!!.findViewById<TextView>(R.id.errortxt)
                        errortxt.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            From.UPDATE_VISIT_DETAILS -> {
                try {
                    progressDialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val ResponseCode = jsonObject.getString("ResponseCode")
                    val ResponseMsg = jsonObject.getString("ResponseMsg")
                    if (ResponseCode == "0") {
                        val visitResArr = jsonObject.getJSONArray("Response")
                        // Only the first element of Response is read; an empty array throws
                        // JSONException, caught below, so neither the image upload nor the alert
                        // happens.
                        val findObj = visitResArr.getJSONObject(0)
                        batchId = findObj.getString("batchId")
                        // The batch id is also stored in TinyDB under Key.batchVisit, beside the
                        // field that updateVisitImage reads.
                        oDatabase.putString(Key.batchVisit, batchId!!)
                        Log.d("batchId", batchId)
                        // Runs after batchId is assigned because the upload sends it; the photo
                        // string is sent as it stands, which is empty when no capture succeeded.
                        updateVisitImage()
                        AppStatus.alertGoNew(activity!!, "Visit Update Sucessfully", activity!!)
                    } else {
                        AppStatus.toast(activity!!, ResponseMsg)
                    }
                } catch (e: Exception) {
                    e.stackTrace
                }
            }
            From.UPLOAD_VISIT_IMAGE -> {
                try {
                    // This response only closes the dialog opened by updateVisitImage; a malformed
                    // body just lands in the catch.
                    progressDialog.dismiss()
                    val jsonObject = JSONObject(response)


                } catch (e: Exception) {
                    e.stackTrace
                }
            }
            From.GET_DETAILS -> {
                try {
                    progressDialog.dismiss()
                    val responseObj = JSONObject(response);
                    if (responseObj.getString("ResponseCode").equals("0")) {
                        val arrayPlace = responseObj.getJSONArray("Response");
                        for (i in 0 until arrayPlace.length()) {
                            val objModel = arrayPlace.getJSONObject(i).toString()
                            // Each element is turned back into a JSON string and parsed by Gson
                            // into a StateZoneCity.
                            val objData = oGson!!.fromJson(objModel, StateZoneCity::class.java)

                            // Blanks become NOT_DEFINED because the cascade checks the first
                            // collected value against NOT_DEFINED to decide whether to skip a
                            // level; a null field throws here, ending the loop with earlier rows
                            // kept.
                            if (objData.branch!!.isEmpty()) objData.branch = NOT_DEFINED
                            if (objData.zone!!.isEmpty()) objData.zone = NOT_DEFINED
                            if (objData.city!!.isEmpty()) objData.city = NOT_DEFINED

                            // Rows are appended to what stateZoneCityArray already holds; the list
                            // is not cleared first.
                            stateZoneCityArray!!.add(objData);
                        }
                        if (stateZoneCityArray!!.size > 0) {
                            val size = stateZoneCityArray!!.size;
                            for (i in 0 until size) {
                                val strSelectedState = stateZoneCityArray!!.get(i).STATE;
                                // A row with an empty STATE adds no state name and dismisses
                                // DynamicLayoutAlarm.dialog, but the row stays in
                                // stateZoneCityArray.
                                if (strSelectedState.isNotEmpty())
                                    alState.add(strSelectedState)
                                else{
                                    DynamicLayoutAlarm.dialog!!.dismiss()
                                }
                            }

                            if (alState.size > 0) {
                                activity!!.innerview2.visibility = View.VISIBLE
                                activity!!.innerview2.state_selector_ley.visibility=View.VISIBLE
                                uniqueStates = AppStatus.getUniqueArrayList(alState)
                                val adapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!,
                                        android.R.layout.simple_list_item_1)
                                adapter.addAll(uniqueStates)
                                // The hint goes in last, after the real names, and
                                // setSelection(adapter.getCount()) then targets that last
                                // position.
                                adapter.add("Select State")
                                activity!!.innerview2.state_selector.adapter = adapter
                                activity!!.innerview2.state_selector.setSelection(adapter.getCount())
                                activity!!.innerview2.state_selector.setPadding(0, 0, 0, 0)
                                activity!!.innerview2.state_selector.visibility = View.VISIBLE
                                // Zone controls stay hidden until a state is picked and dataView
                                // decides which level comes next.
                                activity!!.innerview2.zone_selector_ley.visibility=View.GONE
                                activity!!.innerview2.zone_selector.visibility = View.GONE
                                activity!!.innerview2.state_selector.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                        // Selecting the hint, including the initial selection set
                                        // above, does not start the cascade.
                                        if (parent!!.id == R.id.state_selector && parent.getItemAtPosition(position).toString() != "Select State") {
                                            dataView(parent.getItemAtPosition(position).toString())
                                        }
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {
                                    }
                                })
                                contentView!!.visibility=View.VISIBLE
                            } else {
                                AppStatus.toast(activity, getString(R.string.STATE_NOT_FOUND));
                            }
                        } else {
                            AppStatus.toast(activity, getString(R.string.STATE_NOT_FOUND));
                        }
                    } else {
                        AppStatus.toast(activity!!, "error");
                    }
                }catch (e: Exception){
                    e.printStackTrace();
                }
            }
            From.getCustomerMaster -> {
                try {
                    progressDialog.dismiss();
                    // Cleared so that positions in the customer spinner line up with this city's
                    // customers only. Entries from an earlier city would otherwise shift them, and
                    // the spinner drops the earlier city's names with them.
                    getCustomerDataArray!!.clear();
                    // The adapter is dropped before parsing, so a failed or empty response leaves
                    // no earlier city's customers on screen.
                    activity!!.innerview2.customer_selector.adapter = null
                    val responseObj = JSONObject(response);
                    // On a non-zero ResponseCode nothing is shown beyond closing the dialog.
                    if (responseObj.getString("ResponseCode").equals("0")) {
                        val arrayPlace = responseObj.getJSONArray("Response");
                        for (i in 0 until arrayPlace.length()) {
                            val objModel = arrayPlace.getJSONObject(i).toString()
                            val objData = oGson!!.fromJson(objModel, GetCustomerData::class.java)
                            getCustomerDataArray?.add(objData);
                        }
                        if (getCustomerDataArray!!.size > 0) {
                            strSelectedCustomer.clear()
                            // Names are added in list order, which keeps spinner positions and
                            // getCustomerDataArray indices aligned.
                            for (i in 0 until getCustomerDataArray!!.size) {
                                if (getCustomerDataArray!!.get(i).msisdn.isEmpty()) {
                                    strSelectedCustomer.add(getCustomerDataArray!!.get(i).name)
                                } else {
                                    strSelectedCustomer.add(getCustomerDataArray!!.get(i).name)
                                }
                            }
                            if (strSelectedCustomer.size > 0) {
                                activity!!.innerview2.visibility = View.VISIBLE
                                activity!!.innerview2.customer_selector_ley.visibility=View.VISIBLE
                                // Uses the local SpinnerAdapter, whose getCount hides the trailing
                                // hint entry.
                                var adapter = SpinnerAdapter(activity!!,
                                        android.R.layout.simple_list_item_1)
                                adapter.addAll(strSelectedCustomer)
                                adapter.add("Select Customer Name")
                                activity!!.innerview2.customer_selector.adapter = adapter
                                // With three customers the adapter holds four entries but getCount
                                // returns 3, so position 3, the hint, is selected while the
                                // dropdown lists only the three names.
                                activity!!.innerview2.customer_selector.setSelection(adapter.getCount())
                                activity!!.innerview2.customer_selector.setPadding(0, 0, 0, 0)
                                activity!!.innerview2.customer_selector.visibility = View.VISIBLE
                                activity!!.innerview2.customer_selector.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                        // The hint sits at position getCustomerDataArray.size and
                                        // is kept out by the text check, so get(position) only
                                        // sees real rows; picking "B" from customers "A","B" gives
                                        // position 1 and stores getCustomerDataArray[1].custID.
                                        if (parent!!.id == R.id.customer_selector && parent.getItemAtPosition(position).toString() != "Select Customer Name") {
                                            if (position >= 0) {
                                                // The chosen name goes into slot 5 of
                                                // DynamicLayoutAlarm.alViewValues, and the customer
                                                // id is stored in TinyDB under Key.custIdF004.
                                                DynamicLayoutAlarm.alViewValues.set(5,parent.getItemAtPosition(position).toString())
                                                oDatabase.putString(Key.custIdF004,getCustomerDataArray!!.get(position).custID)
                                            } else {
                                                DynamicLayoutAlarm.alViewValues.set(5,"")
                                                oDatabase.putString(Key.custIdF004,"")
                                            }
                                        }
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {
                                    }
                                })
                                contentView!!.visibility=View.VISIBLE
                            } else {
                                AppStatus.toast(activity!!, getString(R.string.NO_DATA_FOUND))
                            }
                        } else {
                            AppStatus.toast(activity!!, getString(R.string.NO_DATA_FOUND))
                        }
                    }
                }catch (e: Exception){
                    e.printStackTrace();
                }
            }
        }
    }


    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            // A null error message makes the !! throw, which the catch absorbs, so only the dialog
            // is closed.
            AppStatus.alert(activity, volleyError.message!!)
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    /**
     * Returns true only when both the camera and the external storage permission are granted.
     */
    fun checkPermissions(context: Context): Boolean {
        return ((ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED))
    }


    private fun requestPermission() {
        // Both permissions are asked for in one call, and their results come back in this same
        // order.
        requestPermissions(arrayOf<String>(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Index 0 is the camera result and index 1 is storage; both must be granted to open
            // the camera, and any denial does nothing further.
            PERMISSION_REQUEST_CODE -> if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "Permission Granted", Toast.LENGTH_SHORT).show()
                capturePicture()
            }
        }
    }


    fun capturePicture() {

        // No output URI is given, so the camera app returns a thumbnail bitmap in the "data"
        // extra, which onActivityResult reads.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Starting through the activity on behalf of this fragment routes the result back to this
        // fragment's onActivityResult with REQUEST_IMAGE_CAPTURE.
        activity!!.startActivityFromFragment(this@AlarmVisit, takePictureIntent, REQUEST_IMAGE_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // Null intent data or extras make the !! throw; this handler has no catch.
                val extras = data!!.extras
                var photo = extras!!.get("data") as Bitmap
                // Scaling to the bitmap's own width and height yields an image of the same size.
                photo = Bitmap.createScaledBitmap(photo, photo.width, photo.height, false)
                // The compressed string is kept for the later upload while the bitmap is shown as
                // a preview in DynamicLayoutAlarm.imageView.
                bitmapAsString = AppStatus.getBitmapCompressString(photo)
                DynamicLayoutAlarm.imageView!!.visibility = View.VISIBLE
                DynamicLayoutAlarm.imageView!!.setImageBitmap(photo)
                flagPhotoStatus = 1
            } else {
                flagPhotoStatus = 0
                bitmapAsString = ""
                AppStatus.toast(activity, getString(R.string.FAILED_TO_ATTACH))
            }
        }
    }

    private fun updateVisitImage() {
        if (AppStatus.isNetworkAvailable(activity)) {

            progressDialog.show()
            // The image key is USER_UID followed by DynamicLayoutAlarm.millis; for example, "U12" and
            // 42 give "U1242".
            val key = oDatabase.getString(Key.USER_UID) + DynamicLayoutAlarm.millis
            // batchId!! depends on the UPDATE_VISIT_DETAILS handler having set it just before this
            // call; the fixed "V" is passed with the key, batch id and photo string.
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "updateVisitImage", dataValue, ApiParameter.updateVisitImage(key, batchId!!, bitmapAsString,"V"), From.UPLOAD_VISIT_IMAGE)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Rebuilds the spinner below the chosen state: zone if the state has zones, else branch, else
     * city, else hides the city level.
     */
    fun dataView(strSelectedState: String) {
        // Spinners are looked up inside innerview2 from the activity rather than from this
        // fragment's view.
        val _view=activity!!.findViewById<View>(R.id.innerview2)
        Log.e("strSelectedState", strSelectedState);
        // Earlier zone values are cleared so that the choice for one state never carries over to
        // another.
        dsSelectedZone.clear();
        alZone.clear()
        for (i in 0 until stateZoneCityArray!!.size) {
            if (stateZoneCityArray!!.get(i).STATE.equals(strSelectedState)) {
                val strSelectedZone = stateZoneCityArray!!.get(i).zone;
                dsSelectedZone.add(stateZoneCityArray!!.get(i));
                alZone.add(strSelectedZone!!)
            }
        }
        // The decision rests on the first collected zone only; if a state's rows give zones
        // "NOT_DEFINED","Z1", the first is NOT_DEFINED, so zones are skipped and branches are
        // tried.
        if (alZone.size > 0 && alZone.get(0)!= NOT_DEFINED) {
            uniqueZones = AppStatus.getUniqueArrayList(alZone);
            val adapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!,
                    android.R.layout.simple_list_item_1)
            adapter.addAll(uniqueZones)
            adapter.add("Select Zone")
            _view.zone_selector.adapter = adapter
            _view.zone_selector.setSelection(adapter.getCount())
            _view.zone_selector.setPadding(0, 0, 0, 0)
            _view.zone_selector_ley.visibility=View.VISIBLE
            _view.zone_selector.visibility = View.VISIBLE
            // Showing the zone level hides the branch level until zoneView picks what follows.
            _view.branch_selector_ley.visibility=View.GONE
            _view.zone_selector.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (parent!!.id == R.id.zone_selector && parent.getItemAtPosition(position).toString() != "Select Zone") {
                        zoneView(parent.getItemAtPosition(position).toString())
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
        } else {
            // No zones for this state, so branches are collected directly by state.
            _view.zone_selector.visibility = View.GONE
            dsSelectedBranch.clear()
            alBranch.clear()
            for (i in 0 until stateZoneCityArray!!.size) {
                if (stateZoneCityArray!!.get(i).STATE.equals(strSelectedState)) {
                    val strSelectedBranch = stateZoneCityArray!!.get(i).branch;
                    dsSelectedBranch.add(stateZoneCityArray!!.get(i));
                    alBranch.add(strSelectedBranch!!)
                }
            }

            // Same first-entry check as for zones, now on the branch values.
            if (alBranch.size > 0&& alBranch.get(0)!= NOT_DEFINED) {
                uniqueBranches = AppStatus.getUniqueArrayList(alBranch);
                val adapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!,
                        android.R.layout.simple_list_item_1)
                adapter.addAll(uniqueBranches)
                adapter.add("Select Branch")
                _view.branch_selector.adapter = adapter
                _view.branch_selector.setSelection(adapter.getCount())
                _view.branch_selector.setPadding(0, 0, 0, 0)
                _view.branch_selector.visibility = View.VISIBLE
                _view.branch_selector_ley.visibility=View.VISIBLE
                _view.branch_selector.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        if (parent!!.id == R.id.branch_selector && parent.getItemAtPosition(position).toString() != "Select Branch") {
                            branchView(parent.getItemAtPosition(position).toString())
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                })
            } else {
                // Neither zones nor branches exist for this state, so cities are collected
                // directly by state.
                _view.branch_selector_ley.visibility=View.GONE
                dsSelectedCity.clear()
                alCity.clear()
                for (i in 0 until stateZoneCityArray!!.size) {
                    if (stateZoneCityArray!!.get(i).STATE.equals(strSelectedState)) {
                        val strSelectedCity = stateZoneCityArray!!.get(i).city;
                        dsSelectedCity.add(stateZoneCityArray!!.get(i));
                        alCity.add(strSelectedCity!!)
                    }
                }
                // If the first city is NOT_DEFINED the city level is hidden and no customer
                // request can start from this state.
                if (alCity.size > 0&& alCity.get(0)!= NOT_DEFINED) {
                    uniqueCities = AppStatus.getUniqueArrayList(alCity);
                    val adapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!,
                            android.R.layout.simple_list_item_1)
                    adapter.addAll(uniqueCities)
                    adapter.add("Select City")
                    _view.city_selector.adapter = adapter
                    _view.city_selector.setSelection(adapter.getCount())
                    _view.city_selector.setPadding(0, 0, 0, 0)
                    _view.city_selector.visibility = View.VISIBLE
                    _view.city_selector_ley.visibility=View.VISIBLE
                    _view.city_selector.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            if (parent!!.id == R.id.city_selector && parent.getItemAtPosition(position).toString() != "Select City") {
                                _view.customer_selector.visibility=View.VISIBLE
                                // The chosen city name is the only location value sent in the
                                // customer request.
                                getCustomerData(parent.getItemAtPosition(position).toString())
                            }
                        }
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    })
                } else {
                    _view.city_selector_ley.visibility=View.GONE
                    _view.city_selector.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Rebuilds the level below the chosen zone: branch if present, else city, else hides the city
     * level.
     */
    fun zoneView(strSelectedZone: String) {
        val _view=activity!!.findViewById<View>(R.id.innerview2)
        Log.e("strSelectedState", strSelectedZone);
        dsSelectedBranch.clear()
        alBranch.clear()
        for (i in 0 until stateZoneCityArray!!.size) {
            // Rows are matched on zone alone, without the state picked earlier.
            if (stateZoneCityArray!!.get(i).zone.equals(strSelectedZone)) {
                val strSelectedBranch = stateZoneCityArray!!.get(i).branch;
                dsSelectedBranch.add(stateZoneCityArray!!.get(i));
                alBranch.add(strSelectedBranch!!)
            }
        }
        if (alBranch.size > 0&& alBranch.get(0)!= NOT_DEFINED) {
            uniqueBranches = AppStatus.getUniqueArrayList(alBranch);
            // Branch names are sorted in place here before being shown.
            Collections.sort(uniqueBranches)
            val adapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!,
                    android.R.layout.simple_list_item_1)
            adapter.addAll(uniqueBranches)
            adapter.add("Select Branch")
            _view.branch_selector.adapter = adapter
            _view.branch_selector.setSelection(adapter.getCount())
            _view.branch_selector.setPadding(0, 0, 0, 0)
            _view.branch_selector.visibility = View.VISIBLE
            _view.branch_selector_ley.visibility=View.VISIBLE
            _view.branch_selector.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (parent!!.id == R.id.branch_selector && parent.getItemAtPosition(position).toString() != "Select Branch") {
                        branchView(parent.getItemAtPosition(position).toString())
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
        } else {
            // No branches for this zone, so cities are collected directly by zone.
            _view.branch_selector.visibility = View.GONE
            dsSelectedCity.clear()
            alCity.clear()
            for (i in 0 until stateZoneCityArray!!.size) {
                if (stateZoneCityArray!!.get(i).zone.equals(strSelectedZone)) {
                    val strSelectedCity = stateZoneCityArray!!.get(i).city;
                    dsSelectedCity.add(stateZoneCityArray!!.get(i));
                    alCity.add(strSelectedCity!!)
                }
            }
            // With cities "C1","C1","C2" for the zone, the spinner shows the list
            // AppStatus.getUniqueArrayList returns, then the "Select City" hint.
            if (alCity.size > 0&& alCity.get(0)!= NOT_DEFINED) {
                uniqueCities = AppStatus.getUniqueArrayList(alCity);
                val adapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!,
                        android.R.layout.simple_list_item_1)
                adapter.addAll(uniqueCities)
                adapter.add("Select City")
                _view.city_selector.adapter = adapter
                _view.city_selector.setSelection(adapter.getCount())
                _view.city_selector.setPadding(0, 0, 0, 0)
                _view.city_selector.visibility = View.VISIBLE
                _view.city_selector_ley.visibility=View.VISIBLE
                _view.city_selector.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                        if (parent!!.id == R.id.city_selector && parent.getItemAtPosition(position).toString() != "Select City") {
                            _view.customer_selector.visibility=View.VISIBLE;
                            getCustomerData(parent.getItemAtPosition(position).toString())
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                })
            } else {
                _view.city_selector_ley.visibility=View.GONE
                _view.city_selector.visibility = View.GONE
            }
        }
    }
    /**
     * Fills the city spinner with the cities of the chosen branch, or hides the city level when
     * the first city is NOT_DEFINED.
     */
    fun branchView(strSelectedBranch: String) {
        val _view=activity!!.findViewById<View>(R.id.innerview2)
        Log.e("strSelectedState", strSelectedBranch);
        dsSelectedCity.clear()
        alCity.clear()
        for (i in 0 until stateZoneCityArray!!.size) {
            // Rows are matched on branch alone, without the state or zone picked earlier.
            if (stateZoneCityArray!!.get(i).branch.equals(strSelectedBranch)) {
                val strSelectedCity = stateZoneCityArray!!.get(i).city;
                dsSelectedCity.add(stateZoneCityArray!!.get(i));
                alCity.add(strSelectedCity!!)
            }
        }
        if (alCity.size > 0&& alCity.get(0)!= NOT_DEFINED) {
            uniqueCities = AppStatus.getUniqueArrayList(alCity);
            val adapter = MarkVisitF002Fragment.SpinnerAdapter(activity!!,
                    android.R.layout.simple_list_item_1)
            adapter.addAll(uniqueCities)
            adapter.add("Select City")
            _view.city_selector.adapter = adapter

            _view.city_selector.setSelection(adapter.getCount())
            _view.city_selector.setPadding(0, 0, 0, 0)
            _view.city_selector.visibility = View.VISIBLE
            _view.city_selector_ley.visibility=View.VISIBLE
            _view.city_selector.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (parent!!.id == R.id.city_selector && parent.getItemAtPosition(position).toString() != "Select City") {
                        _view.customer_selector.visibility=View.VISIBLE
                        // A real city choice shows the customer spinner at once and requests its
                        // customers; the spinner is filled when the getCustomerMaster response
                        // arrives.
                        getCustomerData(parent.getItemAtPosition(position).toString())
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
        } else {
            _view.city_selector.visibility = View.GONE

            _view.city_selector_ley.visibility=View.GONE
        }
    }
     /**
      * Called only after a successful form load; its response, tagged GET_DETAILS, fills
      * stateZoneCityArray and the state spinner.
      */
     fun getZoneCityDetails() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getZoneCityDetails", dataValue, ApiParameter.getZoneCityDetails(oDatabase.getString(Key.MOBILE_NO)), From.GET_DETAILS)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Sends the mobile number, the fixed "C" and the city name; the getCustomerMaster response
     * replaces the customer list.
     */
    private fun getCustomerData(strCityName: String) {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getCustomerMaster", dataValue, ApiParameter.getCustomerMaster(oDatabase.getString(Key.MOBILE_NO), "C", strCityName), From.getCustomerMaster)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }


    //custom spinner adapter class to show Hint in spinner
    class SpinnerAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<Any>(context, textViewResourceId) {
        /**
         * With two names and the hint the adapter holds 3 entries and reports 2, so the hint at
         * index 2 can be selected but is never listed; an empty adapter reports 0.
         */
        override fun getCount(): Int {
            val count = super.getCount()
            return if (count > 0) count - 1 else count // don't display last item. It is used as hint.
        }
    }


}
