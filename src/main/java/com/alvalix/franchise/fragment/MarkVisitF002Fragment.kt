/*
 * Runs a mark-visit screen: on creation it picks a visit type from the stored F_CODE and requests
 * a parameter list, whose reply DynamicLayout turns into a form inside contentView, with a picture
 * button wired to camera capture. Every server reply comes back through setJsonDataResponse, which
 * branches on its From tag and usually treats ResponseCode "0" as success. A customer-details
 * reply fills the customer list and then chains the location request. The location reply feeds
 * cascading state, zone, branch and city spinners, and a picked city filters customers into a
 * searchable dialog. A visit-update reply stores the returned batchId and then uploads the
 * captured photo, held as a compressed string, while one shared progress dialog brackets each
 * request.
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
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
import com.alvalix.franchise.common.DynamicLayout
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

class MarkVisitF002Fragment : Fragment(), DataValue, View.OnClickListener {


    /**
     * Created in initUi and used by every response branch to turn each JSON array element into a
     * model object, so the !! there holds only once initUi has run.
     */
    var oGson: Gson? = null
    /**
     * Filled by the getCustomerMaster reply, one GetCustomerData per array element; entries are
     * appended, so a second reply adds to the first.
     */
    internal var getCustomerDataArray: ArrayList<GetCustomerData>? = null
    /**
     * Holds every customer from getCust002Details replies, appended without clearing; dailogClick
     * filters this list by city, so it must be filled before a city is picked.
     */
    internal lateinit var getF002CustomerDataArray: ArrayList<GetF002CustomerData>
    /**
     * Rebuilt in place by dailogClick on each city pick; the dialog and its adapter receive this
     * same instance rather than a copy made here.
     */
    internal lateinit var getF002CustomerFilterArr: ArrayList<GetF002CustomerData>
    /**
     * Every location row from the GET_DETAILS reply, with blank branch, zone or city replaced by
     * NOT_DEFINED; dataView, zoneView and branchView all filter this one list, and nothing in this
     * class clears it.
     */
    internal var stateZoneCityArray: ArrayList<StateZoneCity>? = null
    /**
     * Set to 1 after a successful capture and back to 0 when capture fails or is cancelled.
     */
    private var flagPhotoStatus: Int= 0

    /**
     * Container found by R.id.digitattendence; it is passed to DynamicLayout as the form host and
     * made visible once states or customers arrive.
     */
    var contentView: LinearLayout? = null

    /**
     * Set only by a successful UPDATE_VISIT_DETAILS reply; updateVisitImage reads it with !!, so
     * the upload must follow that reply.
     */
    var batchId: String? = null
    /**
     * Stays empty unless F_CODE is F008, F001 or F002; whatever it holds is sent with the
     * parameter-list request.
     */
    var visitType: String = ""

    /**
     * Reads the fragment root's id and takes no further action, so clicks routed to this listener
     * change nothing.
     */
    override fun onClick(v: View?) {
        view!!.id
    }

    /**
     * Points at this fragment after initUi, so DataManager delivers every reply and error back to
     * setJsonDataResponse or setVolleyErrorResponse.
     */
    internal lateinit var dataValue: DataValue
    internal lateinit var dataManager: DataManager
    /**
     * One dialog shared by all requests: each request method shows it and each response branch
     * dismisses it first.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Supplies F_CODE, MOBILE_NO and USER_UID for requests, and receives the batchId under
     * Key.batchVisit.
     */
    internal lateinit var oDatabase: TinyDB
    internal var getParmsArray: ArrayList<GetVisitListParmsResponse>? = null

    internal var listParms: ArrayList<String>? = null

    /**
     * One customer name per GetCustomerData from the getCustomerMaster reply; its size decides
     * whether contentView is shown.
     */
    internal var strSelectedCustomer = ArrayList<String>()
    /**
     * The al lists hold one entry per matching location row, repeats included; alState is only
     * appended to, so each GET_DETAILS reply adds to earlier ones, while the other three are
     * cleared before each refill.
     */
    internal var alState = ArrayList<String>()
    internal var alCity = ArrayList<String>()
    internal var alZone = ArrayList<String>()
    internal var alBranch = ArrayList<String>()
    /**
     * The ds lists keep the full rows that matched the last state, zone or branch filter, paired
     * entry for entry with the al list filled in the same loop.
     */
    internal var dsSelectedCity = ArrayList<StateZoneCity>()
    internal var dsSelectedZone = ArrayList<StateZoneCity>()
    internal var dsSelectedBranch = ArrayList<StateZoneCity>()
    /**
     * The unique lists hold what AppStatus.getUniqueArrayList returns for the matching al list,
     * and they are what the spinners display.
     */
    internal var uniqueStates = ArrayList<String>()
    internal var uniqueCities = ArrayList<String>()
    internal var uniqueZones = ArrayList<String>()
    internal var uniqueBranches = ArrayList<String>()
    /**
     * Request code passed to the camera intent and matched in onActivityResult to recognise its
     * result.
     */
    val REQUEST_IMAGE_CAPTURE = 1001
    /**
     * Request code for the camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Empty until a capture succeeds and reset to empty when one fails; updateVisitImage sends
     * whatever it holds, so an upload without a capture sends an empty string.
     */
    private var bitmapAsString: String = ""

    /**
     * Holds the most recently built customer dialog so its close button can dismiss it; each
     * dialog call replaces it.
     */
    internal lateinit var alertDialog: AlertDialog
    private var flag = 0
    /**
     * Marker written into blank location fields; the cascade methods treat a first matching entry
     * equal to it as a level with no data and skip to the next level.
     */
    internal var NOT_DEFINED = "NOT_DEFINED"

    /**
     * Returns a new fragment with no arguments; as a member function it needs an existing instance
     * to be called on.
     */
    fun newInstance(): MarkVisitF002Fragment {
        return MarkVisitF002Fragment()
    }

    /**
     * Dismisses the progress dialog and alerts with the error message; if the message is null the
     * !! throws and the catch absorbs it, so only the dismissal takes effect.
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
     * Dispatches each reply by its From tag; every branch dismisses the progress dialog before
     * parsing, and any exception inside a branch becomes a toast of its message rather than
     * propagating.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            // On success hands the whole reply to DynamicLayout to build the form; the picture
            // button is read from DynamicLayout afterwards, so the listener can only be attached
            // after loadAllViews has run.
            From.GET_PARAM_LIST -> try {
                progressDialog.dismiss()
                val jsonObject = JSONObject(response)
                val response_code: String = jsonObject.getString("ResponseCode")
                val response_msg: String = jsonObject.getString("ResponseMsg")
                if (response_code == "0") {
                    DynamicLayout.loadAllViews(activity!!, response, contentView!!, dataManager, dataValue, progressDialog, activity!!)
                    // Checks permissions on every click; when they are missing it asks for them,
                    // and onRequestPermissionsResult starts the capture once both are granted.
                    DynamicLayout.b_action_update_picture!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            if (checkPermissions(activity!!))
                                capturePicture()
                            else
                                requestPermission()
                        }
                    })
                } else {
                    // A nonzero code shows the error text view instead of building the form.
                    val textview_error = view!!.findViewById<TextView>(R.id.errortxt)
                    textview_error.visibility = View.VISIBLE
                }
            } catch (e: JsonParseException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(context, "" + e.message)
            }

            // Appends each parsed customer, reveals innerview and then requests location data, so
            // the location reply always arrives after the customers it will be matched against.
            From.getCust002Details -> try {
                progressDialog.dismiss()
                val jsonObject = JSONObject(response)
                val response_code: String = jsonObject.getString("ResponseCode")
                val response_msg: String = jsonObject.getString("ResponseMsg")
                if (response_code == "0") {
                    val jsonArray = jsonObject.getJSONArray("Response")
                    val arraySize = jsonArray.length()

                    for (i in 0 until arraySize) {
                        val strItemObject = jsonArray.getJSONObject(i).toString()
                        val customer = oGson!!.fromJson(strItemObject, GetF002CustomerData::class.java)
                        getF002CustomerDataArray.add(customer)
                    }

                    val innerview = activity!!.findViewById<View>(R.id.innerview)
                    innerview.visibility = View.VISIBLE
                    getZoneCityDetails()
                } else {
                    AppStatus.toast(activity, response_msg)
                }
            } catch (e: JsonParseException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(context, "" + e.message)
            }

            // Reads batchId from the first Response element, stores it and only then calls
            // updateVisitImage, which needs it; the success alert and clearing of the dynamic
            // views follow the upload request without waiting for its reply.
            From.UPDATE_VISIT_DETAILS -> try {
                progressDialog.dismiss()
                val jsonObject = JSONObject(response)
                val response_code: String = jsonObject.getString("ResponseCode")
                val response_msg: String = jsonObject.getString("ResponseMsg")
                if (response_code == "0") {
                    val jsonArray = jsonObject.getJSONArray("Response")
                    batchId = jsonArray.getJSONObject(0).getString("batchId")
                    oDatabase.putString(Key.batchVisit, batchId!!)
                    Log.d("batchId", batchId)
                    updateVisitImage()
                    AppStatus.alertGo(activity!!, "Visit Update Sucessfully")
                    DynamicLayout.clearDynamicViews()
                } else {
                    AppStatus.toast(activity!!, response_msg)
                }
            } catch (e: JsonParseException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(context, "" + e.message)
            }

            // Only dismisses the progress dialog and checks that the reply parses as JSON; a body
            // that does not parse produces a toast, and its content is not otherwise read.
            From.UPLOAD_VISIT_IMAGE -> try {
                progressDialog.dismiss()
                val jsonObject = JSONObject(response)
            } catch (e: JsonParseException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(context, "" + e.message)
            }

            // Builds the location table and the state spinner from the reply; a nonzero
            // ResponseCode only shows an "error" toast.
            From.GET_DETAILS -> try {
                progressDialog.dismiss()
                val jsonObject = JSONObject(response)

                if (jsonObject.getString("ResponseCode") == "0") {
                    val jsonArray = jsonObject.getJSONArray("Response")
                    val arraySize = jsonArray.length()

                    for (j in 0 until arraySize) {
                        val strItemObject = jsonArray.getJSONObject(j).toString()
                        val locationRow = oGson!!.fromJson(strItemObject, StateZoneCity::class.java)
                        // Blanks become NOT_DEFINED so the cascade can test one marker; for
                        // example a row with state A, empty zone, branch B1 and city C1 is stored
                        // with zone NOT_DEFINED.
                        if (locationRow.branch.length == 0)
                            locationRow.branch = NOT_DEFINED
                        if (locationRow.zone.length == 0)
                            locationRow.zone = NOT_DEFINED
                        if (locationRow.city.length == 0)
                            locationRow.city = NOT_DEFINED

                        stateZoneCityArray!!.add(locationRow)

                    }

                    if (stateZoneCityArray!!.size > 0) {

                        // Collects each non-empty state, repeats included; a blank state is
                        // skipped and dismisses DynamicLayout.dialog instead of being added.
                        for (i in stateZoneCityArray!!.indices) {
                            val state = stateZoneCityArray!![i].STATE
                            if (state.length != 0)
                                alState.add(state)
                            else
                                DynamicLayout.dialog!!.dismiss()

                        }

                        if (alState.size > 0) {
                            val innerview = activity!!.findViewById<View>(R.id.innerview)
                            val stateLayout = innerview.findViewById<LinearLayout>(R.id.state_selector_ley)
                            stateLayout.visibility = View.VISIBLE
                            uniqueStates = AppStatus.getUniqueArrayList(alState)


                            // The hint "Select State" is added last, and SpinnerAdapter hides that
                            // last entry from the count; with states A and B the adapter holds A,
                            // B and the hint, count is 2, and setSelection(2) shows the hint
                            // without listing it.
                            val adapterArrayStateString = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                            adapterArrayStateString.addAll(uniqueStates)
                            adapterArrayStateString.add("Select State")

                            val spinnerState = innerview.findViewById<Spinner>(R.id.state_selector)
                            spinnerState.adapter = adapterArrayStateString
                            innerview.findViewById<Spinner>(R.id.state_selector).setSelection(adapterArrayStateString.count)
                            innerview.findViewById<Spinner>(R.id.state_selector).setPadding(0, 0, 0, 0)

                            innerview.findViewById<Spinner>(R.id.state_selector).visibility = View.VISIBLE
                            // The zone row stays hidden until a state is picked.
                            innerview.findViewById<LinearLayout>(R.id.zone_selector_ley).visibility = View.GONE
                            innerview.findViewById<Spinner>(R.id.zone_selector).visibility = View.GONE

                            // Selecting the hint, as happens right after setSelection above, is
                            // ignored; any real state goes to dataView.
                            innerview.findViewById<Spinner>(R.id.state_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {
                                    if (adapterView!!.id == R.id.state_selector)
                                        if (adapterView.getItemAtPosition(pos).toString() != "Select State")
                                            dataView(adapterView.getItemAtPosition(pos).toString())
                                }

                                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                            }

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
            } catch (e: JsonParseException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(context, "" + e.message)
            }

            // Both branches of the msisdn test add the name, so every customer contributes one
            // entry; a nonzero ResponseCode leaves the screen unchanged apart from the dismissed
            // dialog.
            From.getCustomerMaster -> try {
                progressDialog.dismiss()
                val jsonObject = JSONObject(response)
                if (jsonObject.getString("ResponseCode") == "0") {
                    val jsonArray = jsonObject.getJSONArray("Response")
                    val arraySize = jsonArray.length()

                    for (j in 0 until arraySize) {
                        val strItemObject = jsonArray.getJSONObject(j).toString()
                        val customer = oGson!!.fromJson(strItemObject, GetCustomerData::class.java)
                        getCustomerDataArray?.add(customer)
                    }

                    if (getCustomerDataArray!!.size > 0) {

                        for (i in getCustomerDataArray!!.indices) {
                            if (getCustomerDataArray!![i].msisdn.length == 0)
                                strSelectedCustomer.add(getCustomerDataArray!![i].name)
                            else
                                strSelectedCustomer.add(getCustomerDataArray!![i].name)
                        }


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
                AppStatus.toast(context, "" + e.message)
            } catch (e: NullPointerException) {
                AppStatus.toast(context, "" + e.message)
            } catch (e: Exception) {
                AppStatus.toast(context, "" + e.message)
            }


        }
    }

    /**
     * Inflating and then calling initUi means the first network request starts as soon as the view
     * is created.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_mark_visit_f002, container, false)
        initUi(view)
        return view
    }

    /**
     * Creates the progress dialog, TinyDB and DataManager before getParamList, which uses all
     * three; the lists and Gson are also ready before any reply can arrive.
     */
    fun initUi(view: View) {
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this
        getParmsArray = ArrayList()
        listParms = ArrayList<String>()

        stateZoneCityArray = ArrayList<StateZoneCity>()
        getCustomerDataArray = ArrayList<GetCustomerData>()
        getF002CustomerDataArray = ArrayList<GetF002CustomerData>()
        getF002CustomerFilterArr = ArrayList()
        oGson = Gson()
        contentView = view.findViewById(R.id.digitattendence)

        // Maps the stored F_CODE to the visit type sent to the server; any other code leaves
        // visitType empty.
        if (oDatabase.getString(Key.F_CODE) == "F008") {
            visitType = "GENERAL"
        } else if (oDatabase.getString(Key.F_CODE) == "F001") {
            visitType = "ENTERPRISE_VISIT"
        } else if (oDatabase.getString(Key.F_CODE) == "F002") {
            visitType = "MARK_VISIT"
        }


        getParamList()
    }

    /**
     * Sends the mobile number and visitType; the reply is handled in the GET_PARAM_LIST branch.
     * Without a network it only shows a toast and does not retry.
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
     * The image id is USER_UID followed by DynamicLayout.millis, so "u7" and 123 give "u7123"; the
     * reply is handled in the UPLOAD_VISIT_IMAGE branch.
     */
    private fun updateVisitImage() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "updateVisitImage", dataValue, ApiParameter.updateVisitImage("${oDatabase.getString(Key.USER_UID)}${DynamicLayout.millis}", batchId!!, bitmapAsString, "V"), From.UPLOAD_VISIT_IMAGE)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * True only when both camera and external-storage write permission are granted; either one
     * missing gives false.
     */
    fun checkPermissions(context: Context): Boolean {
        val cameraPermissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
        val writeExternalFilePermissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return cameraPermissionCheck == PackageManager.PERMISSION_GRANTED && writeExternalFilePermissionCheck == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE)
    }

    /**
     * Reads the two results in the order they were requested; capture starts only when both are
     * granted, and a denial produces no message.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "Permission Granted", Toast.LENGTH_SHORT).show()
                capturePicture()
            }
        }
    }

    /**
     * Starting the intent through the activity with this fragment routes the result back to this
     * fragment's onActivityResult with REQUEST_IMAGE_CAPTURE.
     */
    fun capturePicture() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        activity!!.startActivityFromFragment(this, intent, REQUEST_IMAGE_CAPTURE)

    }

    /**
     * A successful capture takes the bitmap from the "data" extra, stores its compressed string
     * and shows it in DynamicLayout.imageView; any other result clears the stored string and shows
     * a failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                val extras = data!!.extras
                val imageBitmap = extras!!.get("data") as Bitmap
                // Scaling to the bitmap's own width and height keeps its size, so a 160 by 120
                // image stays 160 by 120.
                val resized = Bitmap.createScaledBitmap(imageBitmap, imageBitmap.width, imageBitmap.height, false)
                bitmapAsString = AppStatus.getBitmapCompressString(resized)
                DynamicLayout.imageView!!.visibility = View.VISIBLE
                DynamicLayout.imageView!!.setImageBitmap(resized)
                flagPhotoStatus = 1
            } else {
                flagPhotoStatus = 0
                bitmapAsString = ""
                AppStatus.toast(activity, getString(R.string.FAILED_TO_ATTACH))

            }
        }
    }


    // Hides the trailing hint entry from the dropdown list
    class SpinnerAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<Any>(context, textViewResourceId) {

        /**
         * Reports one fewer item than stored so the trailing hint never appears in the dropdown;
         * three stored entries report 2, and an empty adapter reports 0.
         */
        override fun getCount(): Int {
            val count = super.getCount()
            return if (count > 0) count - 1 else count
        }

    }


    /**
     * Cascades from a state: zones if the first matching row has a zone, otherwise branches,
     * otherwise cities, otherwise it hides the city selector. Only the first matching row decides,
     * so rows for state A with zones NOT_DEFINED then Z1 skip straight to branches.
     */
    fun dataView(strSelectedState: String) {
        val innerview = activity!!.findViewById<View>(R.id.innerview)
        Log.e("strSelectedState", strSelectedState)
        dsSelectedZone.clear()
        alZone.clear()
        for (i in stateZoneCityArray!!.indices) {
            if (stateZoneCityArray!![i].STATE == strSelectedState) {

                val zone = stateZoneCityArray!![i].zone
                dsSelectedZone.add(stateZoneCityArray!![i])
                alZone.add(zone)
            }
        }
        // Zones exist for this state, so the zone spinner is rebuilt with its hidden hint and its
        // picks go to zoneView.
        if (alZone.size > 0 && alZone[0] != NOT_DEFINED) {
            uniqueZones = AppStatus.getUniqueArrayList(alZone)

            val adapterArrayZoneString = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
            adapterArrayZoneString.addAll(uniqueZones)
            adapterArrayZoneString.add("Select Zone")

            val spinnerZone = innerview.findViewById<Spinner>(R.id.zone_selector)
            spinnerZone.adapter = adapterArrayZoneString
            innerview.findViewById<Spinner>(R.id.zone_selector).setSelection(adapterArrayZoneString.count)
            innerview.findViewById<Spinner>(R.id.zone_selector).setPadding(0, 0, 0, 0)
            innerview.findViewById<LinearLayout>(R.id.zone_selector_ley).visibility = View.VISIBLE
            innerview.findViewById<Spinner>(R.id.zone_selector).visibility = View.VISIBLE

            // Hides the branch row so a branch list from an earlier pick does not stay on screen
            // beside the new zone list.
            innerview.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.GONE
            innerview.findViewById<Spinner>(R.id.zone_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {
                    if (adapterView!!.id == R.id.zone_selector)
                        if (adapterView.getItemAtPosition(pos).toString() != "Select Zone")
                            zoneView(adapterView.getItemAtPosition(pos).toString())
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        } else {
            // Only the zone spinner is hidden here; its enclosing layout keeps its visibility.
            innerview.findViewById<Spinner>(R.id.zone_selector).visibility = View.GONE
            dsSelectedBranch.clear()
            alBranch.clear()
            for (i in stateZoneCityArray!!.indices) {
                if (stateZoneCityArray!![i].STATE == strSelectedState) {

                    val branch = stateZoneCityArray!![i].branch
                    dsSelectedBranch.add(stateZoneCityArray!![i])
                    alBranch.add(branch)
                }
            }
            // Branches exist for this state without zones, so the branch spinner is built here and
            // its picks go to branchView.
            if (alBranch.size > 0 && alBranch[0] != NOT_DEFINED) {
                uniqueBranches = AppStatus.getUniqueArrayList(alBranch)

                val adapterArrayBranchString = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                adapterArrayBranchString.addAll(uniqueBranches)
                adapterArrayBranchString.add("Select Branch")

                val spinnerBranch = innerview.findViewById<Spinner>(R.id.branch_selector)
                spinnerBranch.adapter = adapterArrayBranchString
                innerview.findViewById<Spinner>(R.id.branch_selector).setSelection(adapterArrayBranchString.count)
                innerview.findViewById<Spinner>(R.id.branch_selector).setPadding(0, 0, 0, 0)
                innerview.findViewById<Spinner>(R.id.branch_selector).visibility = View.VISIBLE
                innerview.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.VISIBLE
                innerview.findViewById<Spinner>(R.id.branch_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {
                        if (adapterView!!.id == R.id.branch_selector)
                            if (adapterView.getItemAtPosition(pos).toString() != "Select Branch")
                                branchView(adapterView.getItemAtPosition(pos).toString())
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }
            } else {
                innerview.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.GONE
                dsSelectedCity.clear()
                alCity.clear()
                for (i in stateZoneCityArray!!.indices) {
                    if (stateZoneCityArray!![i].STATE == strSelectedState) {

                        val city = stateZoneCityArray!![i].city
                        dsSelectedCity.add(stateZoneCityArray!![i])
                        alCity.add(city)
                    }
                }
                // With no zone or branch, cities come straight from the state; a real city pick
                // shows the customer field and arms it through dailogClick.
                if (alCity.size > 0 && alCity[0] != NOT_DEFINED) {
                    uniqueCities = AppStatus.getUniqueArrayList(alCity)

                    val adapterArrayCityString = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                    adapterArrayCityString.addAll(uniqueCities)
                    adapterArrayCityString.add("Select City")

                    val spinnerCity = innerview.findViewById<Spinner>(R.id.city_selector)
                    spinnerCity.adapter = adapterArrayCityString
                    innerview.findViewById<Spinner>(R.id.city_selector).setSelection(adapterArrayCityString.count)
                    innerview.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
                    innerview.findViewById<Spinner>(R.id.city_selector).visibility = View.VISIBLE
                    innerview.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.VISIBLE
                    innerview.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {
                            if (adapterView!!.id == R.id.city_selector)
                                if (adapterView.getItemAtPosition(pos).toString() != "Select City") {
                                    val editText = innerview.findViewById<MaterialEditText>(R.id.customer_selector)
                                    editText.visibility = View.VISIBLE
                                    dailogClick(adapterView.getItemAtPosition(pos).toString())
                                }
                        }

                        override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                    }
                } else {
                    innerview.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                    innerview.findViewById<Spinner>(R.id.city_selector).visibility = View.GONE
                }
            }
        }
    }


    /**
     * Filters rows by zone alone, not by the chosen state, so rows from different states sharing a
     * zone name all match; it then offers branches, or cities when the first matching row has no
     * branch.
     */
    fun zoneView(strSelectedZone: String) {
        val innerview = activity!!.findViewById<View>(R.id.innerview)
        Log.e("strSelectedState", strSelectedZone)
        dsSelectedBranch.clear()
        alBranch.clear()
        for (i in stateZoneCityArray!!.indices) {
            if (stateZoneCityArray!![i].zone == strSelectedZone) {

                val branch = stateZoneCityArray!![i].branch
                dsSelectedBranch.add(stateZoneCityArray!![i])
                alBranch.add(branch)
            }
        }
        if (alBranch.size > 0 && alBranch[0] != NOT_DEFINED) {
            uniqueBranches = AppStatus.getUniqueArrayList(alBranch)
            // Branch names are sorted in natural string order here only; the other spinners keep
            // the order getUniqueArrayList returns.
            Collections.sort(uniqueBranches)


            val adapterArrayBranchString = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
            adapterArrayBranchString.addAll(uniqueBranches)
            adapterArrayBranchString.add("Select Branch")

            val spinnerBranch = innerview.findViewById<Spinner>(R.id.branch_selector)
            spinnerBranch.adapter = adapterArrayBranchString
            innerview.findViewById<Spinner>(R.id.branch_selector).setSelection(adapterArrayBranchString.count)
            innerview.findViewById<Spinner>(R.id.branch_selector).setPadding(0, 0, 0, 0)
            innerview.findViewById<Spinner>(R.id.branch_selector).visibility = View.VISIBLE
            innerview.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.VISIBLE
            innerview.findViewById<Spinner>(R.id.branch_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {
                    if (adapterView!!.id == R.id.branch_selector)
                        if (adapterView.getItemAtPosition(pos).toString() != "Select Branch")
                            branchView(adapterView.getItemAtPosition(pos).toString())
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        } else {
            // Only the branch spinner is hidden; its layout keeps its visibility.
            innerview.findViewById<Spinner>(R.id.branch_selector).visibility = View.GONE
            dsSelectedCity.clear()
            alCity.clear()
            for (i in stateZoneCityArray!!.indices) {
                if (stateZoneCityArray!![i].zone == strSelectedZone) {

                    val city = stateZoneCityArray!![i].city
                    dsSelectedCity.add(stateZoneCityArray!![i])
                    alCity.add(city)
                }
            }
            if (alCity.size > 0 && alCity[0] != NOT_DEFINED) {
                uniqueCities = AppStatus.getUniqueArrayList(alCity)

                val adapterArrayCityString = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                adapterArrayCityString.addAll(uniqueCities)
                adapterArrayCityString.add("Select City")

                val spinnerCity = innerview.findViewById<Spinner>(R.id.city_selector)
                spinnerCity.adapter = adapterArrayCityString
                innerview.findViewById<Spinner>(R.id.city_selector).setSelection(adapterArrayCityString.count)
                innerview.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
                innerview.findViewById<Spinner>(R.id.city_selector).visibility = View.VISIBLE
                innerview.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.VISIBLE
                innerview.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {
                        if (adapterView!!.id == R.id.city_selector)
                            if (adapterView.getItemAtPosition(pos).toString() != "Select City") {
                                val editText = innerview.findViewById<MaterialEditText>(R.id.customer_selector)
                                editText.visibility = View.VISIBLE
                                dailogClick(adapterView.getItemAtPosition(pos).toString())
                            }
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }
            } else {
                innerview.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                innerview.findViewById<Spinner>(R.id.city_selector).visibility = View.GONE
            }
        }
    }


    /**
     * Filters rows by branch alone and offers their cities; when the first match has no city both
     * city widgets are hidden.
     */
    fun branchView(strSelectedBranch: String) {
        val innerview = activity!!.findViewById<View>(R.id.innerview)
        Log.e("strSelectedState", strSelectedBranch)
        dsSelectedCity.clear()
        alCity.clear()
        for (i in stateZoneCityArray!!.indices) {
            if (stateZoneCityArray!![i].branch == strSelectedBranch) {

                val city = stateZoneCityArray!![i].city
                dsSelectedCity.add(stateZoneCityArray!![i])
                alCity.add(city)
            }
        }
        if (alCity.size > 0 && alCity[0] != NOT_DEFINED) {
            uniqueCities = AppStatus.getUniqueArrayList(alCity)

            val adapterArrayCityString = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
            adapterArrayCityString.addAll(uniqueCities)
            adapterArrayCityString.add("Select City")

            val spinnerCity = innerview.findViewById<Spinner>(R.id.city_selector)
            spinnerCity.adapter = adapterArrayCityString
            innerview.findViewById<Spinner>(R.id.city_selector).setSelection(adapterArrayCityString.count)
            innerview.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
            innerview.findViewById<Spinner>(R.id.city_selector).visibility = View.VISIBLE
            innerview.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.VISIBLE
            innerview.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, l: Long) {
                    if (adapterView!!.id == R.id.city_selector)
                        if (adapterView.getItemAtPosition(pos).toString() != "Select City") {
                            val editText = innerview.findViewById<MaterialEditText>(R.id.customer_selector)
                            editText.visibility = View.VISIBLE
                            dailogClick(adapterView.getItemAtPosition(pos).toString())
                        }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        } else {
            innerview.findViewById<Spinner>(R.id.city_selector).visibility = View.GONE
            innerview.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
        }
    }

    /**
     * Requests the location table for the stored mobile number; the reply is handled in the
     * GET_DETAILS branch.
     */
    fun getZoneCityDetails() {

        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getZoneCityDetails", dataValue,
                    ApiParameter.getZoneCityDetails(oDatabase.getString(Key.MOBILE_NO)), From.GET_DETAILS)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    //---- Customer Dialog ----
    fun dailogClick(selectedCity: String) {
        // The list the customer dialog shows holds the customers whose city equals the picked city.
        getF002CustomerFilterArr.clear()
        // Customers are matched on city name only, with no check of the chosen state, zone or
        // branch.
        for (k in getF002CustomerDataArray.indices) {
            if (selectedCity == getF002CustomerDataArray[k].city) {
                getF002CustomerFilterArr.add(getF002CustomerDataArray[k])
            }
        }

        val innerview = activity!!.findViewById<View>(R.id.innerview)

        // Each city pick replaces this listener, and the dialog receives the filter list itself,
        // so a click always shows the latest pick's customers.
        innerview.findViewById<MaterialEditText>(R.id.customer_selector).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog(getF002CustomerFilterArr)
            }
        })
    }

    /**
     * Builds a new dialog on each click with a search box above the customer list; it cannot be
     * cancelled by back or outside touch, so the close button is the way out shown here.
     */
    internal fun dialog(objects: ArrayList<GetF002CustomerData>) {
        val builder = AlertDialog.Builder(activity!!)
        val alertinflater = activity!!.layoutInflater
        val convertview = alertinflater.inflate(R.layout.dailoglist, null)
        val textHead = convertview.findViewById<TextView>(R.id.detail_head)
        textHead.setText("Name")
        val search = convertview.findViewById<EditText>(R.id.search_text)
        search.visibility = View.VISIBLE
        val closebtn = convertview.findViewById<ImageView>(R.id.close)
        val listview = convertview.findViewById<ListView>(R.id.dialog_ListView)
        val customerAdapter = F002CustomerAdapter(activity!!, objects, activity!!)
        listview.adapter = customerAdapter
        listview.adapter = customerAdapter
        // The watcher receives the unfiltered list and the adapter, and pushes its results into
        // the adapter through update.
        search.addTextChangedListener(CustomerSearchWatcher(objects, customerAdapter))
        listview.choiceMode = ListView.CHOICE_MODE_SINGLE
        builder.setView(convertview)
        alertDialog = builder.create()
        alertDialog.setCancelable(false)
        closebtn.setOnClickListener { alertDialog.dismiss() }
        alertDialog.show()
    }


    /**
     * An inner class so fragment can expose the enclosing fragment to code that holds only the
     * adapter; it shows one clickable row per customer in list.
     */
    inner class F002CustomerAdapter(context: Context, list: ArrayList<GetF002CustomerData>, var activity: Activity) : BaseAdapter() {

        var activation_date: MaterialEditText? = null
            private set
        var address: MaterialEditText? = null
            private set
        var barring_date: MaterialEditText? = null
            private set
        var city: MaterialEditText? = null
            private set
        var customerType: MaterialEditText? = null
            private set
        var plan: MaterialEditText? = null
            private set
        var technology: MaterialEditText? = null
            private set
        /**
         * Reassigned on every getView call, so it refers to the most recently inflated row.
         */
        var text1: TextView? = null
        var zone: MaterialEditText? = null
            private set
        private var context: Context = context
        var list: ArrayList<GetF002CustomerData> = list
        val fragment get() = this@MarkVisitF002Fragment

        /**
         * Swaps in the new list and redraws, so getCount and getView follow the filtered results.
         */
        fun update(list: List<GetF002CustomerData>) {
            // The cast holds for CustomerSearchWatcher, which passes ArrayLists. Passing any other
            // List type would throw ClassCastException.
            this.list = list as ArrayList<GetF002CustomerData>
            notifyDataSetChanged()
        }

        /**
         * Returns the position itself rather than a customer; rows read their data from list by
         * index.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        override fun getCount(): Int {
            return list.size
        }

        /**
         * Inflates a new row on every call without reusing convertView; the label is name and
         * DIRECTORY_NO in brackets, so N1 and 555 show as "N1(555)", and the click listener
         * receives this adapter and the row index.
         */
        override fun getView(i: Int, convertView: View?, parent: ViewGroup?): View {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.customerf002item, null)
            text1 = view.findViewById<TextView>(R.id.text1)
            text1!!.text = list[i].name + "(" + list[i].DIRECTORY_NO + ")"
            text1!!.setOnClickListener(CustomerClickListener(this, i))
            return view
        }

        /**
         * The id is the position, so ids change when update swaps the list.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

    }
}
