/*
 * Runs a visit-entry screen. It asks the server for the visit form's fields and has
 * DynamicLayoutF006 build them into contentView. For non-TowerProjects users it then loads state,
 * zone, branch and city rows, which drive a chain of spinners ending in a per-city customer lookup
 * and a searchable customer picker. Every request goes out through DataManager with this fragment
 * as the DataValue, and every answer comes back into setJsonDataResponse, which dispatches on the
 * From tag and first dismisses the one shared progressDialog. getCustomerDataArray and
 * strSelectedCustomer are kept index-aligned so a picked name maps back to its record, and a
 * camera photo is kept as a compressed string and uploaded after an UPDATE_VISIT_DETAILS response
 * supplies the batch id it is filed under.
 */
package com.alvalix.franchise.fragment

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
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.DynamicLayoutF006
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetCustomerData
import com.alvalix.franchise.model.GetF002CustomerData
import com.alvalix.franchise.model.GetVisitListParmsResponse
import com.alvalix.franchise.model.StateZoneCity
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.rengwuxian.materialedittext.MaterialEditText

import java.util.Collections

import org.json.JSONObject

/**
 * Acts as its own DataValue, so answers to the requests it sends through dataManager come back to
 * setJsonDataResponse or setVolleyErrorResponse.
 */
class MarkVisitF006Fragment : Fragment(), DataValue, View.OnClickListener {

    /**
     * Created in initUi from the hosting activity, as are the next three fields; reading any of
     * them before onCreateView has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var dataManager: DataManager
    /**
     * Set to this fragment in initUi; it is handed to every sendVolleyRequest call and to
     * DynamicLayoutF006.loadAllViews.
     */
    internal lateinit var dataValue: DataValue
    /**
     * Shared by all requests: each request method shows it, and each setJsonDataResponse branch
     * and the error callback dismiss it.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Key-value store read for TYPE, MOBILE_NO, USER_UID and F_CODE, and written with the batch id
     * under Key.batchVisit.
     */
    internal lateinit var oDatabase: TinyDB
    /**
     * Holds the customer list dialog built in dialog(), so the row click and the close icon can
     * dismiss it; it is only assigned once that dialog is opened.
     */
    internal lateinit var alertDialog: AlertDialog
    /**
     * Created in initUi and used to map each JSON row of a response into a model object; the !! in
     * the handlers relies on that.
     */
    var oGson: Gson? = null
    private var flag = 0

    internal var getParmsArray: ArrayList<GetVisitListParmsResponse>? = null
    internal var listParms: ArrayList<String>? = null

    internal lateinit var getF002CustomerFilterArr: ArrayList<GetF002CustomerData>
    internal lateinit var getF002CustomerDataArray: ArrayList<GetF002CustomerData>

    /**
     * Customer names shown in the picker; this same list object is handed to dialog(), which
     * compares clicked rows against its entries by identity.
     */
    internal var strSelectedCustomer = ArrayList<String>()
    /**
     * Records from the latest customer response, cleared at the start of every such response
     * before it is parsed.
     */
    internal var getCustomerDataArray: ArrayList<GetCustomerData>? = null
    /**
     * Taken from the first element of an UPDATE_VISIT_DETAILS response; updateVisitImage reads it
     * with !!, so it must be set before that call.
     */
    var batchId: String? = null

    /**
     * Form container filled by DynamicLayoutF006.loadAllViews and made visible once state or
     * customer data has loaded.
     */
    var contentView:LinearLayout?=null

    /**
     * Every row from the last GET_DETAILS response; dataView, zoneView and branchView each rescan
     * it in full to find the rows matching the picked value.
     */
    internal var stateZoneCityArray: ArrayList<StateZoneCity>?= null
    /**
     * Raw names per level, repeats included, collected while filtering; the unique lists below
     * hold their AppStatus.getUniqueArrayList results, which are what feed the spinners.
     */
    internal var alState=ArrayList<String>()
    internal var alCity=ArrayList<String>()
    internal var alZone=ArrayList<String>()
    internal var alBranch=ArrayList<String>()
    /**
     * Rows that matched the current state, zone or branch choice, rebuilt alongside the matching
     * name lists.
     */
    internal var dsSelectedCity=ArrayList<StateZoneCity>()
    internal var dsSelectedZone=ArrayList<StateZoneCity>()
    internal var dsSelectedBranch=ArrayList<StateZoneCity>()
    internal var uniqueStates=ArrayList<String>()
    internal var uniqueCities=ArrayList<String>()
    internal var uniqueZones=ArrayList<String>()
    internal var uniqueBranches=ArrayList<String>()

    /**
     * Request code passed with the camera intent and matched in onActivityResult.
     */
    val REQUEST_IMAGE_CAPTURE = 1001
    /**
     * Request code matched in onRequestPermissionsResult for the combined camera and storage
     * request.
     */
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Set to 1 after a successful capture and back to 0 when a capture fails or is cancelled.
     */
    private var flagPhotoStatus = 0
    /**
     * Compressed photo produced in onActivityResult; it stays empty until a photo is taken, is
     * emptied again on a failed capture, and is sent unchanged by updateVisitImage.
     */
    private var bitmapAsString = ""

    /**
     * Set in initUi before the first request; it is sent with getParamList and, when it is
     * MARK_VISIT, makes the GET_PARAM_LIST handler go on to fetch the location rows.
     */
    var visitType =""

    /**
     * Marker written into empty branch, zone or city fields of each location row, so the level
     * checks in dataView, zoneView and branchView can tell a missing level from a real name.
     */
    internal var NOT_DEFINED="NOT_DEFINED"
    /**
     * Customer id of the record last picked in the dialog; it is also copied into slot 0 of
     * DynamicLayoutF006.alViewValues.
     */
    internal var CUSTOMER_ID = ""


    override fun onClick(v: View?) {
        view!!.id
    }

    /**
     * Dismisses the progress dialog and shows the Volley message in an alert; a null message makes
     * the !! throw a NullPointerException, which the catch below turns into a toast instead.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.alert(activity, volleyError.message!!)
        } catch (e: JsonParseException) {
            AppStatus.toast(activity, "" + e.message)
        } catch (e: NullPointerException) {
            AppStatus.toast(activity, "" + e.message)
        } catch (e: Exception) {
            AppStatus.toast(activity, "" + e.message)
        }

    }

    /**
     * Receives every successful response and dispatches on the From tag the request method
     * attached. Each branch dismisses the progress dialog first and turns any parse or null
     * failure into a toast. A ResponseCode of "0" is treated as success in every branch that
     * checks one.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setJsonDataResponse(response: String, from: From) {

        when (from) {

            // The photo button is read from DynamicLayoutF006, and it only exists once
            // loadAllViews has built the form, so the listener is attached after that call; the !!
            // throws if the button is still missing.
            From.GET_PARAM_LIST -> try {
                progressDialog.dismiss()
                val jsonObject = JSONObject(response)
                val code = jsonObject.getString("ResponseCode")
                val message = jsonObject.getString("ResponseMsg")
                if (code == "0") {
                    DynamicLayoutF006.loadAllViews(activity!!, response, contentView!!, dataManager, dataValue, progressDialog, activity!!)

                    DynamicLayoutF006.b_action_update_picture!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // When camera or storage permission is missing, the tap only asks for
                            // them; onRequestPermissionsResult then starts the capture itself if
                            // both are granted.
                            if (checkPermissions(activity!!)) {
                                capturePicture()
                            } else {
                                requestPermission()
                            }
                        }
                    })
                    // The location rows need the form's location block, so they are fetched now.
                    if (visitType == "MARK_VISIT") getZoneCityDetails()
                } else {
                    // Any code other than "0" leaves the form unbuilt and shows the errortxt view
                    // instead.
                    val nodata = getView()!!.findViewById<View>(R.id.errortxt) as TextView
                    nodata.visibility = View.VISIBLE
                }
            } catch (e: JsonParseException) {
                AppStatus.toast(activity, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(activity, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(activity, "" + e.message)
            }

            // On success the batch id from the first Response element is stored, then the photo
            // upload is sent under it, then a success alert is shown and the dynamic views are
            // cleared; a non-"0" code just shows the server's message.
            From.UPDATE_VISIT_DETAILS -> try {
                progressDialog.dismiss()
                val jsonObject = JSONObject(response)
                val code = jsonObject.getString("ResponseCode")
                val message = jsonObject.getString("ResponseMsg")
                if (code == "0") {
                    val jsonArray = jsonObject.getJSONArray("Response")
                    // getJSONArray and getJSONObject(0) throw a JSONException on a missing or
                    // empty array, which the generic catch below shows as a toast.
                    batchId = jsonArray.getJSONObject(0).getString("batchId")
                    oDatabase.putString(Key.batchVisit, batchId!!)
                    Log.d("batchId",batchId)
                    // Must follow the batchId assignment above, because updateVisitImage reads
                    // batchId with !!; it sends bitmapAsString even when no photo was taken, and
                    // in that case the string is empty.
                    updateVisitImage()
                    // TowerProjects users get alertGo; others get alertGoNew, which is also given
                    // the activity.
                    if (oDatabase.getString(Key.TYPE) == "TowerProjects") {
                        AppStatus.alertGo(activity!!, "Visit Update Sucessfully")
                    } else {
                        AppStatus.alertGoNew(activity!!, "Visit Update Sucessfully", activity!!)
                    }
                    DynamicLayoutF006.clearDynamicViews()
                } else {
                    AppStatus.toast(activity!!, message)
                }

            } catch (e: JsonParseException) {
                AppStatus.toast(activity, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(activity, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(activity, "" + e.message)
            }

            // The upload answer is only parsed, so malformed JSON ends in a toast; its content is
            // not checked and the screen does not change.
            From.UPLOAD_VISIT_IMAGE -> try {
                progressDialog.dismiss()
                JSONObject(response)

            } catch (e: JsonParseException) {
                AppStatus.toast(activity, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(activity, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(activity, "" + e.message)
            }


            // Rebuilds the location rows and the top-level state spinner; the deeper levels are
            // built later by dataView, zoneView and branchView as the user picks.
            From.GET_DETAILS->try
            {
                progressDialog.dismiss()
                // Cleared first so a repeated GET_DETAILS response replaces the rows instead of
                // adding to them.
                stateZoneCityArray!!.clear()
                val jsonObject = JSONObject(response)
                if(jsonObject.getString("ResponseCode")== "0"){
                    val jsonArray = jsonObject.getJSONArray("Response")
                    for (i in 0 until jsonArray.length())
                    {
                        val oJsonObject = jsonArray.getJSONObject(i)
                        val strResponse = oJsonObject.toString()
                        val stateZoneCity = oGson!!.fromJson<StateZoneCity>(strResponse, StateZoneCity::class.java)

                        // Empty fields become NOT_DEFINED because the later level checks look only
                        // at the first matching row. For example, a row with STATE "A", an empty
                        // zone and branch "B1" makes picking A skip the zone spinner and offer
                        // branch B1.
                        if(stateZoneCity.branch.isEmpty())
                            stateZoneCity.branch=NOT_DEFINED

                        if(stateZoneCity.zone.isEmpty())
                            stateZoneCity.zone=NOT_DEFINED

                        if(stateZoneCity.city.isEmpty())
                            stateZoneCity.city=NOT_DEFINED

                        stateZoneCityArray!!.add(stateZoneCity)
                    }

                    if(stateZoneCityArray!!.size>0)
                    {
                        for(i in 0 until stateZoneCityArray!!.size)
                        {
                            val strState=stateZoneCityArray!![i].STATE
                            // Rows without a state name are left out of the spinner, and each one
                            // met dismisses DynamicLayoutF006.dialog.
                            if(!strState.isEmpty())
                            {
                                alState.add(strState)
                            } else {
                                DynamicLayoutF006.dialog!!.dismiss()
                            }
                        }
                        if(alState.size>0)
                        {
                            val v=activity!!.findViewById<View>(R.id.innerview)
                            val spinner = v.findViewById<Spinner>(R.id.state_selector)
                            spinner.visibility = View.VISIBLE
                            // The hint is appended after the unique names and then selected, while
                            // SpinnerAdapter reports one item fewer. With three states the adapter
                            // holds four items, getCount returns 3, and setSelection(3) shows
                            // "Select State" without offering it in the drop-down.
                            uniqueStates= AppStatus.getUniqueArrayList(alState)
                            val adapter = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                            adapter.addAll(uniqueStates)
                            adapter.add("Select State")
                            v.findViewById<Spinner>(R.id.state_selector).adapter = adapter
                            v.findViewById<Spinner>(R.id.state_selector).setSelection(adapter.count)
                            v.findViewById<Spinner>(R.id.state_selector).setPadding(0, 0, 0, 0)
                            v.findViewById<Spinner>(R.id.state_selector).visibility = View.VISIBLE
                            // The zone row stays hidden until a state is picked; dataView shows it
                            // if that state has zones.
                            v.findViewById<LinearLayout>(R.id.zone_selector_ley).visibility = View.GONE
                            v.findViewById<Spinner>(R.id.zone_selector).visibility = View.GONE
                            // Setting the selection fires this listener with the hint itself,
                            // which the string check ignores, so only a real state choice reaches
                            // dataView.
                            v.findViewById<Spinner>(R.id.state_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                                            position: Int, id: Long) {
                                    when (parent!!.id) {
                                        R.id.state_selector -> if (!parent.getItemAtPosition(position).toString().equals("Select State")) {
                                            val strSelectedState = parent.getItemAtPosition(position).toString()
                                            dataView(strSelectedState)
                                        }
                                    }
                                }

                                override fun onNothingSelected(parent: AdapterView<*>?) {

                                }
                            }

                            // The form is shown only once at least one state name exists.
                            contentView!!.visibility = View.VISIBLE
                        } else {
                            AppStatus.toast(activity, getString(R.string.STATE_NOT_FOUND))
                        }
                    } else {
                        AppStatus.toast(activity, getString(R.string.STATE_NOT_FOUND));
                    }
                } else {
                    // A non-"0" code leaves the spinners untouched.
                    AppStatus.toast(activity!!, "error")
                }
            }
            catch (e: JsonParseException) {
                AppStatus.toast(activity, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(activity, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(activity, "" + e.message)
            }

            // Refills the customer records for the chosen city and rebuilds the picker; a non-"0"
            // code only dismisses the progress dialog, and the record list stays empty after the
            // clear.
            From.getCustomerMaster -> try {
                progressDialog.dismiss()
                // Cleared before parsing so records from an earlier city never mix with the new
                // ones.
                getCustomerDataArray!!.clear()
                val jsonObject = JSONObject(response)
                if (jsonObject.getString("ResponseCode")== "0") {
                    val jsonArray = jsonObject.getJSONArray("Response")
                    for (i in 0 until jsonArray.length()) {
                        val oJsonObject = jsonArray.getJSONObject(i)
                        val strResponse = oJsonObject.toString()
                        val customerData = oGson!!.fromJson<GetCustomerData>(strResponse, GetCustomerData::class.java)
                        getCustomerDataArray?.add(customerData)
                    }

                    // Names go in the same order as getCustomerDataArray, so a name's index in this
                    // list maps to the record at that index.
                    if (getCustomerDataArray!!.size > 0) {
                        strSelectedCustomer.clear()
                        for (i in 0 until getCustomerDataArray!!.size) {
                            if (getCustomerDataArray!![i].msisdn.isEmpty()) {
                                strSelectedCustomer.add(getCustomerDataArray!![i].name)
                            } else {
                                strSelectedCustomer.add(getCustomerDataArray!![i].name)
                            }
                        }

                        // The detail fields of any earlier pick are hidden and only the name field
                        // stays, until a new customer is chosen in the dialog.
                        val v=activity!!.findViewById<View>(R.id.innerview)
                        val customerName = v.findViewById<View>(R.id.name) as MaterialEditText
                        val outstandingAmount = v.findViewById<View>(R.id.outstanding_amount) as MaterialEditText
                        val customerType = v.findViewById<View>(R.id.customer_type) as MaterialEditText
                        val customerId = v.findViewById<View>(R.id.customer_id) as MaterialEditText
                        val dynamicItems = v.findViewById<View>(R.id.dynamic_items) as LinearLayout
                        outstandingAmount.visibility = View.GONE
                        customerType.visibility = View.GONE
                        customerId.visibility = View.GONE
                        dynamicItems.visibility = View.GONE
                        customerName.visibility = View.VISIBLE
                        val customerSelector = v.findViewById<View>(R.id.customer_selector) as MaterialEditText
                        // Tapping the selector opens the searchable picker over the current names;
                        // the selector is made visible again here after zoneView or branchView hid
                        // it.
                        customerSelector.setOnClickListener { dialog(strSelectedCustomer) }
                        customerSelector.visibility = View.VISIBLE


                        if (strSelectedCustomer.size > 0) {

                            contentView!!.visibility = View.VISIBLE
                        } else {
                            AppStatus.toast(activity!!, getString(R.string.NO_DATA_FOUND))
                        }
                    } else {
                        AppStatus.toast(activity!!, getString(R.string.NO_DATA_FOUND))
                    }
                }

            } catch (e: JsonParseException) {
                AppStatus.toast(activity, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(activity, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(activity, "" + e.message)
            }


        }

    }

    /**
     * Instance method that returns a new fragment with no arguments; it does not configure the
     * receiver.
     */
    fun newInstance(): MarkVisitF006Fragment {
        return MarkVisitF006Fragment()
    }

    /**
     * Inflates the layout and runs initUi on each new view, so every view creation starts a fresh
     * parameter request.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mark_visit_f002, container, false)
        initUi(view)
        return view
    }

    /**
     * The shared objects are built in this order because the request at the end shows
     * progressDialog and passes dataManager, dataValue and oDatabase values. The lists are created
     * empty here so the handlers can clear and refill them through !!.
     */
    fun initUi(view: View) {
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
        // Passed to DynamicLayoutF006.loadAllViews as the form's parent and shown once data has
        // loaded.
        contentView = view.findViewById<LinearLayout>(R.id.digitattendence)
        // TowerProjects visits load only the parameter form. Other visits also fetch, once the
        // form is built, the state/zone/city rows that drive the location spinners.
        if (oDatabase.getString(Key.TYPE) == "TowerProjects") {
            // visitType is set before getParamList because that request sends it.
            visitType = "TOWER_PROJECTS"
            getParamList()
        } else {
            visitType = "MARK_VISIT"
            getParamList()
        }
    }


    /**
     * True only when both camera and external-storage write permission are granted; if either is
     * missing the result is false.
     */
    fun checkPermissions(context: Context): Boolean {
        return if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            false
        }
    }

    /**
     * The fragment's own requestPermissions is used so the answer comes back to this fragment's
     * onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
     */
    private fun requestPermission() {
        requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // Results are empty when the request was cancelled
                if (grantResults.size >= 2) {
                    // Indexes 0 and 1 follow the order of the array passed in requestPermission.
                    val cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED
                    val writestorageAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED
                    // If either permission is denied nothing else happens, and the next tap on the
                    // photo button asks again.
                    if (cameraAccepted && writestorageAccepted) {
                        Toast.makeText(activity, "Permission Granted", Toast.LENGTH_SHORT).show()
                        capturePicture()
                    }
                }
            }
        }
    }


    /**
     * Opens the camera app; with no output location given, the camera returns a small bitmap in
     * the "data" extra, which onActivityResult reads.
     */
    fun capturePicture() {

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Started through the activity on behalf of this fragment, so the result is routed to this
        // fragment's onActivityResult with REQUEST_IMAGE_CAPTURE.
        activity!!.startActivityFromFragment(this, takePictureIntent, REQUEST_IMAGE_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the bitmap the camera put in the "data" extra of the returned intent.
                val extras = data!!.extras
                var imageBitmap = extras!!.get("data") as Bitmap
                // Scaled to its own width and height, so the size stays the same.
                imageBitmap = Bitmap.createScaledBitmap(imageBitmap, imageBitmap.width, imageBitmap.height, false)
                // Kept for updateVisitImage, which uploads it after a successful
                // UPDATE_VISIT_DETAILS response.
                bitmapAsString = AppStatus.getBitmapCompressString(imageBitmap)
                // The preview is shown in the form's image view held by DynamicLayoutF006.
                DynamicLayoutF006.imageView!!.visibility = View.VISIBLE
                DynamicLayoutF006.imageView!!.setImageBitmap(imageBitmap)
                //let's store the on off status as flag
                flagPhotoStatus = 1

            } else {
                //let's store the on off status as flag
                flagPhotoStatus = 0
                // A cancelled or failed capture drops any earlier photo, so the later upload sends
                // an empty string.
                bitmapAsString = ""
                AppStatus.toast(activity, getString(R.string.FAILED_TO_ATTACH))
            }
        }
    }

    /**
     * Filters the location rows by the picked state and shows the next level that exists: zone if
     * the first matching row has one, else branch, else city. If none of them is defined, the city
     * row is hidden and no customer lookup starts.
     */
    fun dataView(strSelectedState :String ) {
        val v=activity!!.findViewById<View>(R.id.innerview)
        Log.e("strSelectedState",strSelectedState)
        dsSelectedZone.clear()
        alZone.clear()
        for(i in 0 until stateZoneCityArray!!.size)
        {
            if(stateZoneCityArray!![i].STATE==strSelectedState)
            {
                val zone = stateZoneCityArray!![i].zone
                dsSelectedZone.add(stateZoneCityArray!![i])
                alZone.add(zone)
            }
        }
        // Only the first matching row decides the level, so a state whose first row has a
        // NOT_DEFINED zone goes down the branch path even if later rows carry zones.
        if(alZone.size>0&&alZone[0]!=NOT_DEFINED)
        {
            // Duplicates are removed, then the hint is appended last and selected, as in the state
            // spinner.
            uniqueZones= AppStatus.getUniqueArrayList(alZone)
            val adapter = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
            adapter.addAll(uniqueZones)
            adapter.add("Select Zone")
            v.findViewById<Spinner>(R.id.zone_selector).adapter = adapter
            v.findViewById<Spinner>(R.id.zone_selector).setSelection(adapter.count)
            v.findViewById<Spinner>(R.id.zone_selector).setPadding(0, 0, 0, 0)
            v.findViewById<LinearLayout>(R.id.zone_selector_ley).visibility=View.VISIBLE
            v.findViewById<Spinner>(R.id.zone_selector).visibility = View.VISIBLE
            // The branch row is hidden while a zone spinner is offered; zoneView shows it once a
            // zone is picked.
            v.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility=View.GONE
            v.findViewById<Spinner>(R.id.zone_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                            position: Int, id: Long)
                {
                    when (parent!!.id) {
                        R.id.zone_selector -> if (!parent.getItemAtPosition(position).toString().equals("Select Zone")) {
                            val strSelectedZone = parent.getItemAtPosition(position).toString()
                            zoneView(strSelectedZone)
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        } else
        {
            // There is no zone level for this state, so branch rows are matched directly by state.
            v.findViewById<Spinner>(R.id.zone_selector).visibility=View.GONE
            dsSelectedBranch.clear()
            alBranch.clear()
            for(i in 0 until stateZoneCityArray!!.size)
            {
                if(stateZoneCityArray!![i].STATE==strSelectedState)
                {
                    val branch = stateZoneCityArray!![i].branch
                    dsSelectedBranch.add(stateZoneCityArray!![i])
                    alBranch.add(branch)
                }
            }
            if(alBranch.size>0&&alBranch[0]!=NOT_DEFINED)
            {
                uniqueBranches= AppStatus.getUniqueArrayList(alBranch)
                val adapter = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                adapter.addAll(uniqueBranches)
                adapter.add("Select Branch")
                v.findViewById<Spinner>(R.id.branch_selector).adapter = adapter
                v.findViewById<Spinner>(R.id.branch_selector).setSelection(adapter.count)
                v.findViewById<Spinner>(R.id.branch_selector).setPadding(0, 0, 0, 0)
                v.findViewById<Spinner>(R.id.branch_selector).visibility=View.VISIBLE
                v.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility=View.VISIBLE
                v.findViewById<Spinner>(R.id.branch_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                                position: Int, id: Long)
                    {
                        when (parent!!.id) {
                            R.id.branch_selector -> if (!parent.getItemAtPosition(position).toString().equals("Select Branch")) {
                                val strSelectedBranch = parent.getItemAtPosition(position).toString()
                                branchView(strSelectedBranch)
                            }
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
            }
            else
            {
                // Neither zone nor branch is defined for this state, so cities are matched
                // directly by state.
                v.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility=View.GONE
                dsSelectedCity.clear()
                alCity.clear()
                for(i in 0 until stateZoneCityArray!!.size)
                {
                    if(stateZoneCityArray!![i].STATE==strSelectedState)
                    {
                        val city = stateZoneCityArray!![i].city
                        dsSelectedCity.add(stateZoneCityArray!![i])
                        alCity.add(city)
                    }
                }
                if(alCity.size>0&&alCity[0]!=NOT_DEFINED)
                {
                    uniqueCities= AppStatus.getUniqueArrayList(alCity)
                    val adapter = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                    adapter.addAll(uniqueCities)
                    adapter.add("Select City")
                    v.findViewById<Spinner>(R.id.city_selector).adapter = adapter
                    v.findViewById<Spinner>(R.id.city_selector).setSelection(adapter.count)
                    v.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
                    v.findViewById<Spinner>(R.id.city_selector).visibility=View.VISIBLE
                    v.findViewById<LinearLayout>(R.id.city_selector_ley).visibility=View.VISIBLE
                    v.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                                    position: Int, id: Long)
                        {
                            when (parent!!.id) {
                                R.id.city_selector -> if (!parent.getItemAtPosition(position).toString().equals("Select City")) {
                                    // Picking a city here shows the customer selector and requests
                                    // that city's customers; the getCustomerMaster handler builds
                                    // the picker list.
                                    v.findViewById<MaterialEditText>(R.id.customer_selector).visibility=View.VISIBLE
                                    val strSelectedCity = parent.getItemAtPosition(position).toString()
                                    getCustomerData(strSelectedCity)

                                }
                            }
                        }
                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                }
                else
                {
                    // There is no city level either, so the city row is hidden and no customer
                    // request is made.
                    v.findViewById<LinearLayout>(R.id.city_selector_ley).visibility=View.GONE
                    v.findViewById<Spinner>(R.id.city_selector).visibility=View.GONE
                }
            }

        }
    }

    /**
     * Filters rows by zone name alone, across all states. It then offers the branches of that
     * zone, or cities when the first matching row has no branch, or hides the city row when
     * neither is defined.
     */
    fun zoneView(strSelectedZone :String ) {

        val v=activity!!.findViewById<View>(R.id.innerview)
        Log.e("strSelectedState",strSelectedZone)
        dsSelectedBranch.clear()
        alBranch.clear()
        for(i in 0 until stateZoneCityArray!!.size)
        {
            if(stateZoneCityArray!![i].zone==strSelectedZone)
            {
                val branch = stateZoneCityArray!![i].branch
                dsSelectedBranch.add(stateZoneCityArray!![i])
                alBranch.add(branch)
            }
        }
        if(alBranch.size>0&&alBranch[0]!=NOT_DEFINED)
        {
            uniqueBranches= AppStatus.getUniqueArrayList(alBranch)
            // Branch names are sorted in natural String order here, unlike the other levels, which
            // keep the order getUniqueArrayList returns.
            Collections.sort(uniqueBranches)
            val adapter = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
            adapter.addAll(uniqueBranches)
            adapter.add("Select Branch")
            v.findViewById<Spinner>(R.id.branch_selector).adapter = adapter
            v.findViewById<Spinner>(R.id.branch_selector).setSelection(adapter.count)
            v.findViewById<Spinner>(R.id.branch_selector).setPadding(0, 0, 0, 0)
            v.findViewById<Spinner>(R.id.branch_selector).visibility=View.VISIBLE
            v.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility=View.VISIBLE
            v.findViewById<Spinner>(R.id.branch_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                            position: Int, id: Long)
                {
                    when (parent!!.id) {
                        R.id.branch_selector -> if (!parent.getItemAtPosition(position).toString().equals("Select Branch")) {
                            val strSelectedBranch = parent.getItemAtPosition(position).toString()
                            branchView(strSelectedBranch)
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }
        else
        {
            // Only the branch spinner is hidden, and cities are matched by zone instead.
            v.findViewById<Spinner>(R.id.branch_selector).visibility=View.GONE
            dsSelectedCity.clear()
            alCity.clear()
            for(i in 0 until stateZoneCityArray!!.size)
            {
                if(stateZoneCityArray!![i].zone==strSelectedZone)
                {
                    val city = stateZoneCityArray!![i].city
                    dsSelectedCity.add(stateZoneCityArray!![i])
                    alCity.add(city)
                }
            }
            if(alCity.size>0&&alCity[0]!=NOT_DEFINED)
            {
                uniqueCities= AppStatus.getUniqueArrayList(alCity)
                val adapter = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                adapter.addAll(uniqueCities)
                adapter.add("Select City")
                v.findViewById<Spinner>(R.id.city_selector).adapter = adapter
                v.findViewById<Spinner>(R.id.city_selector).setSelection(adapter.count)
                v.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
                v.findViewById<Spinner>(R.id.city_selector).visibility=View.VISIBLE
                v.findViewById<LinearLayout>(R.id.city_selector_ley).visibility=View.VISIBLE
                v.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                                position: Int, id: Long)
                    {
                        when (parent!!.id) {
                            R.id.city_selector -> if (!parent.getItemAtPosition(position).toString().equals("Select City")) {
                                // The selector is hidden and its text cleared so the previous
                                // customer name is not shown while the new city's customers load;
                                // the getCustomerMaster handler shows it again.
                                v.findViewById<MaterialEditText>(R.id.customer_selector).visibility=View.GONE
                                v.findViewById<MaterialEditText>(R.id.customer_selector).setText("")
                                val strSelectedCity = parent.getItemAtPosition(position).toString()
                                getCustomerData(strSelectedCity)

                            }
                        }
                    }
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }
                }
            }
            else
            {
                v.findViewById<LinearLayout>(R.id.city_selector_ley).visibility=View.GONE
                v.findViewById<Spinner>(R.id.city_selector).visibility=View.GONE
            }
        }

    }

    /**
     * Filters rows by branch name alone and offers that branch's cities; when the first matching
     * row has no city, the city row is hidden and no customer request is made.
     */
    fun branchView(strSelectedBranch :String ) {

        val v=activity!!.findViewById<View>(R.id.innerview)
        Log.e("strSelectedState",strSelectedBranch)
        dsSelectedCity.clear()
        alCity.clear()
        for(i in 0 until stateZoneCityArray!!.size)
        {
            if(stateZoneCityArray!![i].branch==strSelectedBranch)
            {
                val city = stateZoneCityArray!![i].city
                dsSelectedCity.add(stateZoneCityArray!![i])
                alCity.add(city)
            }
        }
        if(alCity.size>0&&alCity[0]!=NOT_DEFINED)
        {
            uniqueCities= AppStatus.getUniqueArrayList(alCity)
            val adapter = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
            adapter.addAll(uniqueCities)
            adapter.add("Select City")
            v.findViewById<Spinner>(R.id.city_selector).adapter = adapter
            v.findViewById<Spinner>(R.id.city_selector).setSelection(adapter.count)
            v.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
            v.findViewById<Spinner>(R.id.city_selector).visibility=View.VISIBLE
            v.findViewById<LinearLayout>(R.id.city_selector_ley).visibility=View.VISIBLE
            v.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                            position: Int, id: Long)
                {
                    when (parent!!.id) {
                        // Same step as in zoneView: the old selection is cleared and the customers
                        // of the picked city are requested.
                        R.id.city_selector -> if (!parent.getItemAtPosition(position).toString().equals("Select City")) {
                            v.findViewById<MaterialEditText>(R.id.customer_selector).visibility=View.GONE
                            v.findViewById<MaterialEditText>(R.id.customer_selector).setText("")
                            val strSelectedCity = parent.getItemAtPosition(position).toString()
                            getCustomerData(strSelectedCity)
                        }
                    }
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
        }
        else
        {
            v.findViewById<Spinner>(R.id.city_selector).visibility=View.GONE
            v.findViewById<LinearLayout>(R.id.city_selector_ley).visibility=View.GONE
        }

    }
    /**
     * Sends the stored MOBILE_NO, and the answer arrives as From.GET_DETAILS; without network only
     * a toast is shown and the progress dialog is not opened.
     */
    fun getZoneCityDetails(){
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getZoneCityDetails", dataValue, ApiParameter.getZoneCityDetails(oDatabase.getString(Key.MOBILE_NO)), From.GET_DETAILS)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }

    }

    /**
     * Sends MOBILE_NO and visitType; the answer arrives as From.GET_PARAM_LIST and builds the
     * form.
     */
    private fun getParamList() {

        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getParamList", dataValue, ApiParameter.getVisitFieldDataF008(oDatabase.getString(Key.MOBILE_NO), visitType), From.GET_PARAM_LIST)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Files the photo under a key made by joining USER_UID and DynamicLayoutF006.millis as
     * strings, so "u1" and 123 give "u1123". The key is sent together with the batch id and the
     * fixed "V" argument.
     */
    private fun updateVisitImage() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            val id = oDatabase.getString(Key.USER_UID)+DynamicLayoutF006.millis
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "updateVisitImage", dataValue, ApiParameter.updateVisitImage(id, batchId!!, bitmapAsString,"V"), From.UPLOAD_VISIT_IMAGE)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Requests the customers of one city with the fixed "C" argument; the answer arrives as
     * From.getCustomerMaster.
     */
    private fun getCustomerData(strCityName:String) {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getCustomerMaster", dataValue, ApiParameter.getCustomerMaster(oDatabase.getString(Key.MOBILE_NO), "C",strCityName), From.getCustomerMaster)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Shows a non-cancelable list dialog over objects, with a search box. A clicked name is
     * matched back to its record, whose id, status, category and name fill the form, and for F007
     * users the record's msisdn is turned into read-only label and value fields.
     */
    internal fun dialog(objects: ArrayList<String>) {

        val v=activity!!.findViewById<View>(R.id.innerview)
        val outstandingAmount = v.findViewById<View>(R.id.outstanding_amount) as MaterialEditText
        val customerType = v.findViewById<View>(R.id.customer_type) as MaterialEditText
        val customerId = v.findViewById<View>(R.id.customer_id) as MaterialEditText
        val dynamicItems = v.findViewById<View>(R.id.dynamic_items) as LinearLayout
        val builder = AlertDialog.Builder(activity!!)
        val convertView = activity!!.layoutInflater.inflate(R.layout.dailoglist, null)

        val listText = convertView.findViewById<View>(R.id.detail_head) as TextView
        listText.text = "Name"

        val searchText = convertView.findViewById<View>(R.id.search_text) as EditText
        searchText.visibility = View.VISIBLE

        // load the list
        val adapter = ArrayAdapter(activity!!, android.R.layout.simple_list_item_1, objects)
        val close = convertView.findViewById<View>(R.id.close) as ImageView
        val list = convertView.findViewById<View>(R.id.dialog_ListView) as ListView
        list.adapter = adapter
        // CustomerFilterWatcher is given the same adapter the list shows, so its changes alter the
        // rows and positions that the click listener receives.
        searchText.addTextChangedListener(CustomerFilterWatcher(adapter))
        list.choiceMode = ListView.CHOICE_MODE_SINGLE

        list.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            alertDialog.dismiss()
            // After a search the row position is in the filtered list; the name's index in objects
            // is the record's index in getCustomerDataArray. The filter keeps the very String
            // objects, so two customers of the same name are told apart by identity.
            val index = objects.indexOfFirst { it === parent.getItemAtPosition(position) }

            // When no identical name is found the index is -1, which clears slot 0 of alViewValues
            // and hides the detail fields.
            if (index >= 0) {
                CUSTOMER_ID = getCustomerDataArray!![index].custID!!
                // Slot 0 of alViewValues receives the picked customer id; F006 users also get "NA"
                // written into slot 10.
                DynamicLayoutF006.alViewValues.set(0, CUSTOMER_ID)
                if (oDatabase.getString(Key.F_CODE) == "F006") {
                    DynamicLayoutF006.alViewValues.set(10, "NA")
                }
                outstandingAmount.visibility = View.VISIBLE
                customerType.visibility = View.VISIBLE
                customerId.visibility = View.VISIBLE
                outstandingAmount.setText(getCustomerDataArray!![index].status)
                customerType.setText(getCustomerDataArray!![index].ACCOUNT_CATEGORY)
                customerId.setText(getCustomerDataArray!![index].custID)
                val customerName:MaterialEditText=activity!!.findViewById<View>(R.id.innerview).findViewById<View>(R.id.name) as MaterialEditText
                customerName.setText(getCustomerDataArray!![index].name)
                if (oDatabase.getString(Key.F_CODE) == "F007") {
                    // Old fields are removed first so picking again does not stack a second set.
                    dynamicItems.removeAllViews()
                    dynamicItems.visibility = View.VISIBLE
                    // msisdn must hold labels and values separated by one comma, and each side is
                    // split on "|" with trailing empty pieces dropped. For example,
                    // "Plan|Due,Gold|500" gives the fields Plan = Gold and Due = 500. The values
                    // side needs at least as many entries as labels, or values[i] throws.
                    val items = getCustomerDataArray!![index].msisdn.split(",")
                    val labels = items[0].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val values = items[1].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (i in labels.indices) {
                        val itemField = MaterialEditText(activity)
                        itemField.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        itemField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                        itemField.floatingLabelText = labels[i]
                        itemField.setFloatingLabelPadding(2)
                        itemField.setSingleLine(true)
                        itemField.setSingleLineEllipsis(true)
                        itemField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.dynamic_text_size).toFloat())
                        itemField.setText(values[i])
                        // Not focusable, so the fields only display their values.
                        itemField.isFocusable = false
                        itemField.isFocusableInTouchMode = false
                        itemField.setHintTextColor(resources.getColor(R.color.disabled))
                        itemField.setPrimaryColor(resources.getColor(R.color.colorPrimary))
                        itemField.setBaseColor(resources.getColor(R.color.colorPrimary))
                        dynamicItems.addView(itemField)
                    }
                } else {
                    dynamicItems.visibility = View.GONE
                }
            } else {
                DynamicLayoutF006.alViewValues.set(0, "")
                outstandingAmount.visibility = View.GONE
                customerType.visibility = View.GONE
                customerId.visibility = View.GONE
                dynamicItems.visibility = View.GONE
            }
        }

        builder.setView(convertView)
        alertDialog = builder.create()
        // Back and outside taps do not close the dialog; only the close icon or a row click
        // dismisses it.
        alertDialog.setCancelable(false)
        close.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }

    /**
     * Hides its last item from the count, so a hint appended after the real entries can be
     * selected to show in the spinner but never appears in its drop-down; an empty adapter reports
     * 0.
     */
    class SpinnerAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<Any>(context, textViewResourceId) {
        override fun getCount(): Int {
            val count = super.getCount()
            // The final item will be our hint
            return if (count > 0) count - 1 else count
        }
    }

}
