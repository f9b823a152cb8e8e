/*
 * Drives an attendance home screen that shows a summary from a server and submits attendance tied
 * to the device's position. initUi runs from onCreateView: it stores today's date, builds a Google
 * API client, checks location settings and requests the summary. Both server replies return to
 * setJsonDataResponse, keyed by From. GET_ATTENDANCE_DETAILS fills the status block, the
 * department, visit-coordinate and zone-count lists, and saves the radius and GIS flag to TinyDB.
 * SAVE_ATTENDANCE refreshes the status after marking. The lifecycle methods connect the client,
 * start and stop fused updates, and keep location, mlat and mlong current. A tap on the status
 * layout runs attendanceMark, which reads those saved values and the latest fix.
 */
package com.alvalix.franchise.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.alvalix.franchise.R
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.activity.MultiplleLocationShow
import com.alvalix.franchise.adapter.AttendenceStatusAdapter
import com.alvalix.franchise.adapter.AttendenceZoneCountAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.Response
import com.alvalix.franchise.model.Response1
import com.alvalix.franchise.model.Response2
import com.alvalix.franchise.utils.ExpandableHeightListView
import com.alvalix.franchise.utils.HomefragmentUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GooglePlayServicesUtil
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is its own callback for the Google API client connection, fused location updates,
 * the location settings check, Volley responses (DataValue) and clicks, so `this` is what gets
 * handed to each of those APIs.
 */
class HomeFragmentF008 : Fragment(), GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult>, DataValue, View.OnClickListener {

    /**
     * Set to `this` in initUi and passed as the response sink to DataManager and to the
     * HomefragmentUtils dialogs, so requests sent here report back to setJsonDataResponse or
     * setVolleyErrorResponse.
     */
    internal lateinit var dataValue: DataValue
    /**
     * Key-value store shared across the screen: the selected date, GIS flag, allowed distance,
     * current and office coordinates and the image pop-up flag live here. It is also handed to the
     * list adapters.
     */
    internal lateinit var oDatabase: TinyDB
    /**
     * Shown before each request sent from this class and dismissed at the top of both
     * setJsonDataResponse branches and in setVolleyErrorResponse. It is also passed to the helper
     * dialogs.
     */
    lateinit var progressDialog: ProgressDialog
    internal lateinit var dataManager: DataManager
    /**
     * Department rows parsed from RespAtt. Cleared at the start of each successful summary
     * response and refilled.
     */
    internal lateinit var responselist: ArrayList<Response>
    private var attendenceStatusAdapter: AttendenceStatusAdapter? = null
    internal lateinit var listView: ListView
    /**
     * mlat and mlong are written only by the last-location success callback in getCurrentLocation.
     * Both must be non-null before attendanceMarkApi or checkNullValidation will proceed.
     */
    var mlat: Double? = null
    var mlong: Double? = null
    /**
     * Metres to the most recent out-of-range visit location, written by isLocationVerified. It
     * starts at 0, and attendanceMark treats 0 as nothing recorded and submits.
     */
    var minimumDistance: Int = 0
    /**
     * Latest fix from either onLocationChanged or the last-location query. While it is null,
     * attendanceMark stops at "Location Error" unless the GIS flag is "N".
     */
    var location: Location? = null
    var displayDate: TextView? = null
    /**
     * Rebuilt on every isLocationVerified call. It holds the truncated metre distances to the
     * visit locations that were out of range, which attendanceMark sorts to show the nearest.
     */
    internal lateinit var distanceArray: ArrayList<Int>
    internal lateinit var response1List: ArrayList<Response1>
    /**
     * Visit coordinates from RespVisit, kept as strings. They are the targets of the distance
     * check and the payload sent to MultiplleLocationShow.
     */
    internal lateinit var response2List: ArrayList<Response2>
    internal lateinit var alertDialog: AlertDialog
    private var attendenceZoneCountAdapter: AttendenceZoneCountAdapter? = null
    /**
     * The request codes are distinct so onActivityResult and onRequestPermissionsResult can route
     * on them. A denial under CHECK_NEW_LOCATION_PERMISSION finishes the activity, while one under
     * CHECK_LOCATION_PERMISSION opens the explanation dialog.
     */
    private val REQUEST_LOCATION_SETTINGS = 11021
    private val OPEN_LOCATION_SETTINGS = 11022
    private val OPEN_APP_SETTINGS = 11023
    private val CHECK_LOCATION_PERMISSION = 11024
    private val CHECK_NEW_LOCATION_PERMISSION = 102
    private var mLocationManager: LocationManager? = null
    /**
     * 2 * 1000 = 2000 ms, equal to FASTEST_INTERVAL, so fixes are requested every 2 seconds and
     * accepted no faster than that.
     */
    private val UPDATE_INTERVAL: Long = 2 * 1000
    private val FASTEST_INTERVAL: Long = 2000
    /**
     * Built in googleLocationInitialization, which initUi calls from onCreateView, so it is
     * assigned before onStart and onResume touch it.
     */
    private lateinit var mGoogleApiClient: GoogleApiClient
    private var mLocationRequest: LocationRequest? = null
    /**
     * Set true once the settings check succeeds or the permissions are granted. onResume
     * re-requests updates only when this is true and the client is connected.
     */
    protected var mRequestingLocationUpdates: Boolean = false
    protected var mLastUpdateTime: String? = null
    private var listener: com.google.android.gms.location.LocationListener? = null
    private var userId: String? = null

    /**
     * View.findViewById returns the view itself when its own id matches, so each comparison tests
     * whether the clicked view has that id. The first matching branch wins.
     */
    override fun onClick(v: View?) {
        if (v == v!!.findViewById<TextView>(R.id.locate)) {
            checkNullValidation()
        } else if (v == v.findViewById<TextView>(R.id.apply_leave)) {
            // The "L" and "O" codes match the RESP_STATUS values that the summary branch shows as
            // LEAVE and OFF.
            HomefragmentUtils.leaveDialog(activity!!, "L", dataManager, dataValue, progressDialog)
        } else if (v == v.findViewById<TextView>(R.id.apply_off)) {
            HomefragmentUtils.leaveDialog(activity!!, "O", dataManager, dataValue, progressDialog)
        } else if (v == v.findViewById<TextView>(R.id.date_picker)) {
            // The date label that initUi fills with today's date is passed in, so the helper works
            // on that same TextView.
            HomefragmentUtils.visitCountDateSelector(activity!!, dataValue, dataManager, progressDialog, displayDate)

        } else if (v == v.findViewById<LinearLayout>(R.id.status_layout)) {
            attendanceMark()
        }
    }
    /**
     * Opens the multi-location screen only when at least one visit coordinate was received and a
     * device position is known. Only the visit list goes into the intent, under "latArray";
     * otherwise a generic toast is shown.
     */
    fun checkNullValidation(){
        if (response2List.size>0&&mlat!=null&&mlong!=null){
            val intent = Intent(activity, MultiplleLocationShow::class.java)
            startActivity(intent.putParcelableArrayListExtra("latArray",response2List))
        }else{
            AppStatus.toast(activity,"Something went wrong!! ")

        }
    }
    /**
     * View.setBackground, used throughout this method, exists only from API 16 (JELLY_BEAN).
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setJsonDataResponse(response: String, from: From) {
        // The progress dialog is dismissed before parsing in each branch, so it closes even when
        // the JSON is malformed and the catch below swallows the error.
        when (from) {
            From.SAVE_ATTENDANCE -> {
                try {
                    progressDialog.dismiss()
                    val obj = JSONObject(response)
                    val RES_CODE = obj.getString("ResponseCode")
                    val RES_MSG = obj.getString("ResponseMsg")
                    // Only ResponseCode "0" counts as success. Any other code shows ResponseMsg in
                    // an alert and leaves the status views untouched.
                    if (RES_CODE == "0") {

                        var IN_TIME = obj.getString("IN_TIME")
                        var OUT_TIME =obj.getString("OUT_TIME")

                        // An IN_TIME of "NA" after a successful save is treated as not marked: the
                        // red state and "Attendance Error!" are shown, and the return skips the
                        // success toast.
                        if(IN_TIME.equals("NA")){
                            view!!.findViewById<TextView>(R.id.attendance_status).setText("Not Marked")
                            view!!.findViewById<LinearLayout>(R.id.status_layout).setBackground(resources.getDrawable(R.drawable.red_background))
                            view!!.findViewById<TextView>(R.id.attendance_date).setTextColor(resources.getColor(android.R.color.white))
                            view!!.findViewById<TextView>(R.id.attendance_status).setTextColor(resources.getColor(android.R.color.white))
                            AppStatus.toast(activity, "Attendance Error!")
                            return
                            }
                        else{
                        // An out-time that is empty or equal to the in-time counts as no out-time.
                        // For example, IN_TIME "09:30" with OUT_TIME "09:30" shows "IN TIME:
                        // 09:30", while OUT_TIME "18:05" adds a second line "OUT TIME: 18:05".
                        if (OUT_TIME.equals("")||OUT_TIME.equals(IN_TIME)){
                            val s = "IN TIME: " + IN_TIME
                            view!!.findViewById<LinearLayout>(R.id.status_layout).setBackground(resources.getDrawable(R.drawable.login_background))
                            view!!.findViewById<TextView>(R.id.attendance_status).setTextColor(resources.getColor(android.R.color.white))
                            view!!.findViewById<TextView>(R.id.attendance_status).setText(s)
                        }else{
                            val s = "IN TIME: "+IN_TIME+"\n"+"OUT TIME: " + OUT_TIME
                            view!!.findViewById<LinearLayout>(R.id.status_layout).setBackground(resources.getDrawable(R.drawable.login_background))
                            view!!.findViewById<TextView>(R.id.attendance_status).setTextColor(resources.getColor(android.R.color.white))
                            view!!.findViewById<TextView>(R.id.attendance_status).setText(s) }

                            AppStatus.toast(activity, "Attendance Done!")
                        }}
                    else {
                        AppStatus.alert(activity, RES_MSG)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Handles the home summary requested by attendanceDetails and, going by the From tag,
            // any other request sent with GET_ATTENDANCE_DETAILS.
            From.GET_ATTENDANCE_DETAILS -> {
                try {
                    progressDialog.dismiss()
                    val obj = JSONObject(response)
                    Log.e("getNewHomeresponse", response)
                    val RES_CODE = obj.getString("ResponseCode")
                    if (RES_CODE == "0") {
                        // All three lists are cleared before refilling, so a repeated summary does
                        // not duplicate rows. The adapters are rebuilt further down.
                        response1List.clear()
                        responselist.clear()
                        response2List.clear()
                        var RESP_STATUS = obj.getString("RESP_STATUS")
                        val RESP_GIS_FLAG = obj.getString("RESP_GIS_FLAG")
                        val RESP_DISTANCE = obj.getString("RESP_DISTANCE")
                        val RESP_INTIME = obj.getString("RESP_INTIME")
                        var RESP_OUTTIME = obj.getString("RESP_OUTTIME")


                        // An empty distance is stored as "0" so isLocationVerified's toInt()
                        // always gets a number. With "0", only a computed distance of 0 m passes;
                        // with "150", anything up to 150 m passes.
                        if (RESP_DISTANCE.length == 0) {
                            oDatabase.putString(Key.ATTENDANCE_DISTANCE, "0")
                        } else {
                            oDatabase.putString(Key.ATTENDANCE_DISTANCE, RESP_DISTANCE)
                        }
                        // Read back by attendanceMark, where "N" skips every location check.
                        oDatabase.putString(Key.RESP_GIS_FLAG, RESP_GIS_FLAG)

                        // The in-time check comes first, so "NA" shows Not Marked whatever
                        // RESP_STATUS says. After that come L, O and OD, then "1", which only
                        // toasts and leaves the status views as they are. Every other status falls
                        // through to showing the times.
                        if(RESP_INTIME.equals("NA")){
                            view!!.findViewById<TextView>(R.id.attendance_status).setText("Not Marked")
                            view!!.findViewById<LinearLayout>(R.id.status_layout).setBackground(resources.getDrawable(R.drawable.red_background))
                            view!!.findViewById<TextView>(R.id.attendance_date).setTextColor(resources.getColor(android.R.color.white))
                            view!!.findViewById<TextView>(R.id.attendance_status).setTextColor(resources.getColor(android.R.color.white))

                        }else if ( RESP_STATUS == "L") {
                            view!!.findViewById<TextView>(R.id.attendance_status).setText("LEAVE")
                            view!!.findViewById<LinearLayout>(R.id.status_layout).setBackground(resources.getDrawable(R.drawable.yellow_background))
                            view!!.findViewById<TextView>(R.id.attendance_date).setTextColor(resources.getColor(android.R.color.black))
                            view!!.findViewById<TextView>(R.id.attendance_status).setTextColor(resources.getColor(android.R.color.black))
                        } else if (RESP_STATUS == "O") {
                            view!!.findViewById<TextView>(R.id.attendance_status).setText("OFF")
                            view!!.findViewById<LinearLayout>(R.id.status_layout).setBackground(resources.getDrawable(R.drawable.yellow_background))
                            view!!.findViewById<TextView>(R.id.attendance_date).setTextColor(resources.getColor(android.R.color.black))
                            view!!.findViewById<TextView>(R.id.attendance_status).setTextColor(resources.getColor(android.R.color.black))
                        } else if (RESP_STATUS == "OD") {
                            view!!.findViewById<TextView>(R.id.attendance_status).setText("On Duty")
                            view!!.findViewById<LinearLayout>(R.id.status_layout).setBackground(resources.getDrawable(R.drawable.login_background))
                            view!!.findViewById<TextView>(R.id.attendance_date).setTextColor(resources.getColor(android.R.color.white))
                            view!!.findViewById<TextView>(R.id.attendance_status).setTextColor(resources.getColor(android.R.color.white))
                        } else if (RESP_STATUS == "1") {
                            AppStatus.toast(activity, "User Not Exist")
                        } else {
                            try {
                                // Same rule as the save branch: RESP_OUTTIME "" or equal to
                                // RESP_INTIME shows only the in-time line; otherwise both lines
                                // are shown.
                                if (RESP_OUTTIME.equals("")||RESP_OUTTIME.equals(RESP_INTIME)){
                                    val s = "IN TIME: " + RESP_INTIME
                                    view!!.findViewById<LinearLayout>(R.id.status_layout).setBackground(resources.getDrawable(R.drawable.login_background))
                                    view!!.findViewById<TextView>(R.id.attendance_status).setTextColor(resources.getColor(android.R.color.white))
                                    view!!.findViewById<TextView>(R.id.attendance_status).setText(s)
                                }else{
                                    val s = "IN TIME: "+RESP_INTIME+"\n"+"OUT TIME: " + RESP_OUTTIME
                                    view!!.findViewById<LinearLayout>(R.id.status_layout).setBackground(resources.getDrawable(R.drawable.login_background))
                                    view!!.findViewById<TextView>(R.id.attendance_status).setTextColor(resources.getColor(android.R.color.white))
                                    view!!.findViewById<TextView>(R.id.attendance_status).setText(s) }

                            } catch (e: ParseException) {
                                e.printStackTrace()
                                AppStatus.toast(activity,e.message.toString())
                            } catch (e: NullPointerException) {
                                e.message
                                AppStatus.toast(activity,e.message.toString())
                            } catch (e: NumberFormatException) {
                                e.message
                                AppStatus.toast(activity,e.message.toString())
                            }
                        }

                        // getJSONArray throws JSONException when RespAtt is absent, and the catch
                        // below then skips the visit and zone parsing as well. The statuses,
                        // distance and flag above have already been applied by then.
                        val jsonArray = obj.getJSONArray("RespAtt")
                        if (jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                val attObject = jsonArray.getJSONObject(i)
                                // Each department row carries its name plus the T, P, A, O, L and
                                // OD counts, all kept as strings in the order the Response
                                // constructor takes them.
                                val DEPT = attObject.getString("DEPT")
                                val totalAssignZone = attObject.getString("T")
                                val presentZone = attObject.getString("P")
                                val absentZone = attObject.getString("A")
                                val OffZone = attObject.getString("O")
                                val LeavZone = attObject.getString("L")
                                val OdZone = attObject.getString("OD")
                                responselist.add(Response(DEPT, totalAssignZone, presentZone, absentZone,OffZone,LeavZone,OdZone))
                            }
                            // Every pass tests element 0, so the outcome depends only on the first
                            // row's ZONE. If it is empty, the error text replaces the list;
                            // otherwise the adapter is rebuilt and attached once per row.
                            for (i in 0 until responselist.size) {
                                if (responselist.get(0).ZONE == ""){
                                    view!!.findViewById<ExpandableHeightListView>(R.id.listView).visibility = View.GONE
                                    view!!.findViewById<TextView>(R.id.error_txt).visibility = View.VISIBLE
                                }else {
                                    view!!.findViewById<ExpandableHeightListView>(R.id.listView).visibility = View.VISIBLE
                                    view!!.findViewById<TextView>(R.id.error_txt).visibility = View.GONE
                                    attendenceStatusAdapter = AttendenceStatusAdapter(activity!!, responselist, oDatabase)
                                    view!!.findViewById<ExpandableHeightListView>(R.id.listView).setAdapter(attendenceStatusAdapter)
                                    view!!.findViewById<ExpandableHeightListView>(R.id.listView).setExpanded(true)
                                }
                            }
                        }


                        // An empty RespVisit leaves response2List empty. In that case
                        // checkNullValidation shows its error, and isLocationVerified returns
                        // false without recording any distance.
                        val visitArray = obj.getJSONArray("RespVisit")
                        if (visitArray.length() > 0) {
                            for (i in 0 until visitArray.length()) {
                                val visitObject = visitArray.getJSONObject(i)
                                val Latitude = visitObject.getString("LLAT")
                                val Longtitude = visitObject.getString("LLONG")
                                response2List.add(Response2(Latitude, Longtitude))

                            }
                        }
                        // Visit counts per zone; each row opens that zone's visits for the shown date.
                        val zoneArray = obj.getJSONArray("RespZone")
                        for (i in 0 until zoneArray.length()) {
                            val zoneObject = zoneArray.getJSONObject(i)
                            response1List.add(Response1(zoneObject.getString("ZONE"), zoneObject.getString("VISIT_COUNT"), zoneObject.getString("RESP_CODE"), zoneObject.getString("RESP_MSG")))
                        }
                        // The adapter receives SELECTED_DATE, which initUi stores as eight digits
                        // in ddMMyyyy form with no separators.
                        attendenceZoneCountAdapter = AttendenceZoneCountAdapter(activity!!, response1List, oDatabase.getString(Key.SELECTED_DATE))
                        view!!.findViewById<ExpandableHeightListView>(R.id.zoneCountListView).setAdapter(attendenceZoneCountAdapter)
                        view!!.findViewById<ExpandableHeightListView>(R.id.zoneCountListView).setExpanded(true)
                        // IMG_POP_UP defaults to true when unset. dialog() clears it once the
                        // image is shown or the pop-up is closed, so later summaries skip it. A
                        // failed image load leaves it true, so the next summary tries again.
                        if (oDatabase.getBoolean(Key.IMG_POP_UP,true)){
                                if (!oDatabase.getString(Key.IMG_PATH).isEmpty()){
                                    if (oDatabase.getString(Key.IMG_PATH) != null){
                                        dialog(oDatabase.getString(Key.IMG_PATH))
                                    }
                                }
                        }

                    } else {
                        AppStatus.toast(activity, obj.getString("ResponseMsg"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    e.message
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    e.message
                } catch (e: Exception) {
                    e.printStackTrace()
                    e.message

                }
            }
        }
    }

    /**
     * A member function, so it needs an existing instance to call. It returns a new fragment with
     * no arguments.
     */
    fun newInstance(): HomeFragmentF008 {
        return HomeFragmentF008()
    }

    /**
     * Any Volley failure from either request ends the same way: the spinner closes and one fixed
     * message is shown.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        progressDialog.dismiss()
        AppStatus.toast(activity, "Please Connect high speed Internet")
    }

    /**
     * Re-adds the updates that onPause removed, but only while connected and after a successful
     * settings or permission step. On API 23 and above, permission is requested only when neither
     * fine nor coarse location is granted; one of the two is enough to proceed.
     */
    override fun onResume() {
        super.onResume()

        if (mGoogleApiClient.isConnected && mRequestingLocationUpdates) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),CHECK_LOCATION_PERMISSION)
                    return
                }
            }


            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
        }
    }

    /**
     * The client is built during onCreateView, which runs before onStart, so it is initialised by
     * this point.
     */
    override fun onStart() {
        super.onStart()
        if (mGoogleApiClient != null) mGoogleApiClient.connect()
    }
    /**
     * Updates are removed before disconnecting, because FusedLocationApi calls need a connected
     * client.
     */
    override fun onStop() {
        super.onStop()
        if (mGoogleApiClient.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
            mGoogleApiClient.disconnect()
        }
    }
    /**
     * Stops updates but keeps the client connected, so onResume can resume them without
     * reconnecting.
     */
    override fun onPause() {
        super.onPause()
        if (mGoogleApiClient.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
        }
    }

    /**
     * Reconnects straight away. onConnected then re-reads the last location and restarts updates.
     */
    override fun onConnectionSuspended(cause: Int) {
        Log.i("hello", "Connection Suspended")
        mGoogleApiClient.connect()
    }

    /**
     * A failure is only logged, with no retry, so location and mlat/mlong keep whatever values
     * they last had.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.i("hello", "Connection failed. Error: " + connectionResult.errorCode)
    }

    /**
     * The new fix is stored in location. mlat and mlong are not taken from it but refreshed by the
     * separate last-location query in getCurrentLocation, so they can briefly differ from
     * location.
     */
    override fun onLocationChanged(mLocation: Location) {
        location = mLocation
        getCurrentLocation()
    }

    @SuppressLint("MissingPermission")
    override fun onConnected(connectionHint: Bundle?) {
        // Runs once the client connects: a one-off read of the last known position first, then the
        // periodic updates.
        getCurrentLocation()
        startLocationUpdates()
    }

    /**
     * The query is asynchronous, so mlat, mlong and the stored CUST_LAT/CUST_LONG strings change
     * only when the success callback runs. A null last location leaves all of them at their
     * previous values.
     */
    fun getCurrentLocation() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),CHECK_LOCATION_PERMISSION)
                return
            }
        }

        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity!!)

        fusedLocationProviderClient.lastLocation.addOnSuccessListener(activity!!, object : OnSuccessListener<Location> {
            override fun onSuccess(lastLocation: Location?) {
                if (lastLocation != null) {
                    location =  lastLocation
                    mlat = lastLocation.latitude
                    mlong = lastLocation.longitude

                    oDatabase.putString(Key.CUST_LAT, lastLocation.latitude.toString())
                    oDatabase.putString(Key.CUST_LONG, lastLocation.longitude.toString())
                }
            }
        })
    }

    /**
     * SUCCESS starts updates. RESOLUTION_REQUIRED shows the system dialog under
     * REQUEST_LOCATION_SETTINGS, and a SendIntentException from it is ignored.
     * SETTINGS_CHANGE_UNAVAILABLE closes the activity. Any other status code is not acted on.
     */
    override fun onResult(locationSettingsResult: LocationSettingsResult) {
        val status = locationSettingsResult.status
        locationSettingsResult.locationSettingsStates
        when (status.statusCode) {
            LocationSettingsStatusCodes.SUCCESS -> {
                mRequestingLocationUpdates = true
                startLocationUpdates()
            }
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                status.startResolutionForResult(activity!!, REQUEST_LOCATION_SETTINGS)
            } catch (e: IntentSender.SendIntentException) {
            }

            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                mRequestingLocationUpdates = false
                AppStatus.toast(activity, "Please Open your App again!!")
                activity?.finish()
            }
        }
    }
    override fun onActivityResult(requestCode: Int,  resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);

        // A refusal opens a non-cancelable dialog. Enable re-runs the settings check through
        // startNewLocationstart, while Close or Back finishes the activity. The key listener
        // returns true for every key, so all keys are consumed.
        if (requestCode == REQUEST_LOCATION_SETTINGS) {
            try {
                if (resultCode == Activity.RESULT_OK) {
                    mRequestingLocationUpdates = true
                    startLocationUpdates()
                } else {
                    mRequestingLocationUpdates = false
                    android.support.v7.app.AlertDialog.Builder(activity!!)
                        .setCancelable(false)
                        .setTitle(getString(R.string.app_name) +" says,")
                        .setMessage(getString(R.string.LOCATION_ACCESS_DENIED))
                        .setPositiveButton(getString(R.string.enable)) { di, i ->
                            startNewLocationstart()
                            di.dismiss()
                        }.setNegativeButton(getString(R.string.close)) { di, i ->
                            activity!!.finish()
                            di.dismiss()
                        }.setOnKeyListener { di, i, event ->
                            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                                activity!!.finish()
                                di!!.dismiss()
                            }
                            true
                        }
                        .show()
                }
            } catch (ex: java.lang.RuntimeException) {
                AppStatus.toast(activity, ex.toString())
            }

        } else if (requestCode == OPEN_APP_SETTINGS) {
            startLocationUpdates()
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home_fragment_f008, container, false)
        initUi(view)
        return view
    }
    /**
     * Order matters: the progress dialog, TinyDB, DataManager and the three lists are set up
     * before attendanceDetails at the end, which shows the dialog and whose response clears those
     * lists.
     */
    private fun initUi(view: View?) {
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this
        userId = oDatabase.getString(Key.USER_UID)
        responselist = ArrayList()
        response1List = ArrayList()
        response2List = ArrayList()


        view!!.findViewById<TextView>(R.id.locate).setOnClickListener(this)
        view.findViewById<TextView>(R.id.apply_leave).setOnClickListener(this)
        view.findViewById<TextView>(R.id.apply_off).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.status_layout).setOnClickListener(this)
        view.findViewById<TextView>(R.id.date_picker).setOnClickListener(this)
        displayDate = view.findViewById(R.id.date_displayer)
        listView = view.findViewById(R.id.listView)
        // The header uses AppStatus's date-time text, the label uses dd/MM/yyyy, and SELECTED_DATE
        // uses ddMMyyyy; all three come from the current clock.
        view.findViewById<TextView>(R.id.attendance_date).text = AppStatus.getCurrentDateTime()
        displayDate!!.text = "For " + SimpleDateFormat("dd/MM/yyyy").format(Date())
        try{
            val date = SimpleDateFormat("ddMMyyyy").format(Date())
            oDatabase.putString(Key.SELECTED_DATE, date)
        }catch (e: Exception) {
            println("Excep"+e)
        }
        // The column title follows the stored designation, compared ignoring case: FHEAD shows
        // "Zone", ZOH shows "Name" and anything else shows "Dept.".
        if(oDatabase.getString(Key.DESIG).equals("FHEAD",ignoreCase = true)){
            view.findViewById<TextView>(R.id.typeTxt).setText("Zone")

        }
        else if(oDatabase.getString(Key.DESIG).equals("ZOH",ignoreCase = true)){
            view.findViewById<TextView>(R.id.typeTxt).setText("Name")
        }
        else {
            view.findViewById<TextView>(R.id.typeTxt).setText("Dept.")
        }
        googleLocationInitialization()
        attendanceDetails()

    }
    /**
     * A missing Play Services install only produces a toast plus the error dialog from
     * isGooglePlayServicesAvailable. The client is still built and the settings check still runs.
     */
    fun googleLocationInitialization() {
        // A default request that startLocationstart replaces. If permission is missing there, this
        // one stays, so mLocationRequest is never null when updates are requested.
        mLocationRequest = LocationRequest()
        if (!isGooglePlayServicesAvailable()) {
            Toast.makeText(activity!!, getString(R.string.PLAY_SERVICES_NOT_AVAILABLE), Toast.LENGTH_SHORT).show()
        }
        mGoogleApiClient = GoogleApiClient.Builder(activity!!)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        mLocationManager =
            activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        startLocationstart()
    }
    /**
     * Returns true only for ConnectionResult.SUCCESS. Every other status shows the Play Services
     * error dialog, with request code 0, before returning false.
     */
    fun isGooglePlayServicesAvailable(): Boolean {
        val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity!!)
        if (status == ConnectionResult.SUCCESS) {
            return true
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, activity!!, 0).show()
            return false
        }
    }
    /**
     * Builds a high-accuracy request at the 2-second interval and has the settings API check it.
     * The verdict arrives in onResult.
     */
    protected fun startLocationstart() {
        // Check the device location settings for a high-accuracy request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),CHECK_LOCATION_PERMISSION)
                return
            }
        }
        mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(UPDATE_INTERVAL)
            .setFastestInterval(FASTEST_INTERVAL)

        val mLocationSettingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest!!)
            .build()
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest)
            .setResultCallback(this)
    }
    /**
     * Same settings check as startLocationstart, but a missing permission is requested under
     * CHECK_NEW_LOCATION_PERMISSION, so refusing it closes the activity instead of showing the
     * explanation dialog.
     */
    protected fun startNewLocationstart() {
        // Check the device location settings for a high-accuracy request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),CHECK_NEW_LOCATION_PERMISSION)
                return
            }
        }
        mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(UPDATE_INTERVAL)
            .setFastestInterval(FASTEST_INTERVAL)

        val mLocationSettingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(mLocationRequest!!)
            .build()
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest)
            .setResultCallback(this)
    }
    /**
     * Both requests ask for fine and then coarse location, so index 0 is fine and index 1 is
     * coarse. Each path proceeds only when both are granted.
     */
    override fun onRequestPermissionsResult( requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == CHECK_LOCATION_PERMISSION){
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                mRequestingLocationUpdates = true
                startLocationstart()
            } else {
                mRequestingLocationUpdates = false
                showPermissionDeniedDialog()
            }
        }else if (requestCode == CHECK_NEW_LOCATION_PERMISSION){
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                mRequestingLocationUpdates = true
                startNewLocationstart()
            } else {
                mRequestingLocationUpdates = false
                activity?.finish()
            }
        }
    }
    /**
     * Any exception from the update request is printed and swallowed, so a failed request leaves
     * no updates running and shows nothing to the user.
     */
    protected fun startLocationUpdates() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity!!, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),CHECK_LOCATION_PERMISSION)
                    return
                }
            }
            LocationServices.FusedLocationApi.requestLocationUpdates( mGoogleApiClient, mLocationRequest, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * The second setCancelable(false) overrides the first. Close reopens HomeActivity and finishes
     * this activity, App settings opens this app's details page under OPEN_APP_SETTINGS, and Back
     * finishes the activity.
     */
    private fun showPermissionDeniedDialog() {
        android.support.v7.app.AlertDialog.Builder(activity!!)
            .setCancelable(true)
            .setTitle(getString(R.string.app_name) +" says,")
            .setCancelable(false)
            .setMessage(getString(R.string.LOCATION_PERMISSION_DENIED))
            .setNegativeButton(getString(R.string.close)) { di, i ->
                di.dismiss()
                startActivity(Intent(activity!!, HomeActivity::class.java));
                activity!!.finish()
            }
            .setPositiveButton(getString(R.string.app_settings)) { di, i ->
                di.dismiss()
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // Builds a "package:<this app's package name>" URI, which
                // Settings.ACTION_APPLICATION_DETAILS_SETTINGS needs to open this app's page.
                val uri = Uri.fromParts("package", activity!!.packageName, null)
                intent.data = uri
                startActivityForResult(intent, OPEN_APP_SETTINGS)
            }
            .setOnCancelListener { di ->
                activity?.finish()
                di.dismiss()
            }
            .setOnKeyListener { di, i, event ->
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    activity?.finish()
                    di!!.dismiss()
                }
                true
            }
            .show()

    }
    /**
     * Sends the stored mobile number and HomefragmentUtils.attendanceTime() to getlcoFrnHomeSumm,
     * tagged GET_ATTENDANCE_DETAILS. Without a network, only a toast is shown and the spinner
     * never appears.
     */
    private fun attendanceDetails() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getlcoFrnHomeSumm", dataValue,  ApiParameter.getAttendanceDetails(oDatabase.getString(Key.MOBILE_NO),
                HomefragmentUtils.attendanceTime()!!), From.GET_ATTENDANCE_DETAILS)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }
    private fun attendanceMark() {
        // GIS flag "N" skips the mock, GPS and distance checks and submits directly. Otherwise a
        // fix must already be in location, or only "Location Error" is shown.
        if (oDatabase.getString(Key.RESP_GIS_FLAG) == "N") {
            attendanceMarkApi()
        } else if (location == null) {
            AppStatus.toast(activity, "Location Error")
        } else {
            // The mock check runs first, so a mocked fix is rejected before the GPS state or any
            // distance is looked at.
            if (!checkMockLocationOn(location!!)) {
                // With GPS off, the settings check is re-run so the system can offer to enable it.
                // No attendance is sent on this tap.
                if (!mLocationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    startNewLocationstart()
                } else {
                    if (isLocationVerified()) {
                        attendanceValidationCheck()
                    } else {
                        // Zero means no out-of-range distance has been recorded, for example when
                        // there are no visit coordinates, so the attendance is submitted anyway.
                        if (minimumDistance == 0){
                            attendanceValidationCheck()
                        }else {
                            // Sorting ascending puts the nearest first. Distances [820, 310, 1500]
                            // become [310, 820, 1500], and "310" is passed to the helper dialog.
                            distanceArray.sort()
                            val minimum = distanceArray.get(0)
                            HomefragmentUtils.alertDialog(
                                activity!!,
                                minimum.toString(),
                                dataManager,
                                dataValue,
                                progressDialog
                            )
                        }
                    }
                }
            } else {
                AppStatus.toast(activity!!, getString(R.string.str_fake_location))
            }
        }
    }
    private fun attendanceValidationCheck() {
        if (AppStatus.isNetworkAvailable(activity)) {
            attendanceMarkApi()
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }
    /**
     * Even on the GIS-flag "N" path, mlat and mlong must already be set. The same attendanceTime()
     * value fills both time parameters, with status "P"/"Present" and the coordinates as strings.
     */
    private fun attendanceMarkApi() {
        try {
            if (mlat != null && mlong != null) {
                progressDialog.show()
                dataManager.sendVolleyRequest(context!!, Api.BASE_URL + "saveAttendance", dataValue, ApiParameter.getAttendanceMark(oDatabase.getString(Key.USER_UID), HomefragmentUtils.attendanceTime()!!, HomefragmentUtils.attendanceTime()!!, "P", "Present", mlat.toString(), mlong.toString()), From.SAVE_ATTENDANCE)
            } else {
                AppStatus.toast(activity, "Something Went Wrong!")
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
    // True when the current position lies within the allowed distance of any visit location;
    // otherwise the distances to those locations are collected in distanceArray.
    private fun isLocationVerified(): Boolean {
        // The array is replaced on every call, so distances from earlier taps are dropped.
        distanceArray = ArrayList()
        if (mlat == null && mlong == null){
            AppStatus.toast(activity, "Location Error")
        }else {
            Log.e("lat", "" + mlat)
            Log.e("long", "" + mlong)
            val locationCount = response2List.size
            for (i in 0..locationCount-1) {
                val latitude = response2List.get(i).latitude
                val longitude = response2List.get(i).longitude
                // The allowed radius is the stored string, which the summary branch always sets to
                // a number or "0".
                val distance = oDatabase.getString(Key.ATTENDANCE_DISTANCE).toInt()
                // Both halves of the condition test that latitude and longitude are non-empty, so
                // a row with either blank is skipped without adding a distance.
                if (!latitude.isEmpty() && !longitude.isEmpty() || latitude != "" && longitude != "") {
                        var dest = LatLng(latitude.toDouble(), longitude.toDouble())
                        var source = LatLng(mlat!!, mlong!!)
                        Log.d("officedistance", "" + AppStatus.getDistance(source, dest) * 1000)
                        Log.d("minimumDistance", "" + minimumDistance)
                        // getDistance's result is multiplied by 1000 before comparing with the
                        // stored radius. For example, 0.12 gives 120, which passes a radius of
                        // 150. The first passing location is saved as the office coordinates and
                        // ends the loop, so distances already added for earlier rows stay in the
                        // array.
                        if (AppStatus.getDistance(source, dest) * 1000 <= distance) {
                            Log.e("ALLOW", "" + dest)
                            oDatabase.putDouble(Key.OFFICE_LATITUDE, latitude.toDouble())
                            oDatabase.putDouble(Key.OFFICE_LONGITUDE, longitude.toDouble())
                            return true
                        } else {
                            // toInt() truncates, so 0.3127 becomes 312.7 and is stored as 312.
                            minimumDistance = (AppStatus.getDistance(source, dest) * 1000).toInt()
                            distanceArray.add(minimumDistance)
                            Log.d("minimumDistance", "" + minimumDistance)
                        }
                }
            }
        }
        return false
    }
    /**
     * On API 18 and above, the fix's own isFromMockProvider flag decides. Below that, the
     * ALLOW_MOCK_LOCATION secure setting is read, and any value other than "0" counts as mock.
     */
    private fun checkMockLocationOn(mCurrentLocation: Location): Boolean {
        var isMock = false
        if (Build.VERSION.SDK_INT >= 18)
            isMock = mCurrentLocation.isFromMockProvider
        else
            isMock =
                android.provider.Settings.Secure.getString(activity!!.contentResolver, android.provider.Settings.Secure.ALLOW_MOCK_LOCATION) != "0"
        return isMock
    }
    /**
     * Builds the image pop-up but does not show it. Glide's ready callback shows it only while
     * IMG_POP_UP is still true, clearing the flag first. A load error dismisses the pop-up, and
     * returning false lets Glide carry on with its default handling.
     */
    internal fun dialog(imageString:String){
        val builder = android.app.AlertDialog.Builder(android.view.ContextThemeWrapper(activity, R.style.AppCompatAlertDialogStyle))
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as android.view.LayoutInflater
        val dialogView = inflater.inflate(R.layout.dailog_image, null)

        val popupImage = dialogView.findViewById<ImageView>(R.id.dialog_image_show)
        val closeButton = dialogView.findViewById<ImageButton>(R.id.btn_close)

        Glide.with(this)
            .load(imageString)
            .listener(object : RequestListener<String, GlideDrawable> {
                override fun onException(e: Exception, model: String, target: Target<GlideDrawable>, isFirstResource: Boolean): Boolean {
                    alertDialog.dismiss()
                    return false
                }

                override fun onResourceReady(resource: GlideDrawable, model: String, target: Target<GlideDrawable>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                    if (oDatabase.getBoolean(Key.IMG_POP_UP,true)){
                        oDatabase.putBoolean(Key.IMG_POP_UP,false)
                        alertDialog.show()
                    }
                    return false
                }
            })
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(popupImage)
            .onLoadStarted(resources.getDrawable(R.drawable.loading))

        builder.setView(dialogView)
        alertDialog = builder.create()

        // The 5-second timer starts when the dialog is built, not when it appears, so slow image
        // loading uses up part of the timeout. The runnable acts only if the dialog is showing,
        // and clears the flag when it does.
        val handler = Handler()
        val runnable = Runnable {
            if (alertDialog.isShowing) {
                oDatabase.putBoolean(Key.IMG_POP_UP, false)
                alertDialog.dismiss()
            }
        }

        // Cancel the pending timeout once the dialog is dismissed
        alertDialog.setOnDismissListener(RemoveCallbacksOnDismissListener(handler, runnable))

        // Set timeout to dismiss the dialog after 5 seconds
        handler.postDelayed(runnable, 5000) // 5000 milliseconds = 5 seconds

        // Tapping the image closes the dialog
        popupImage.setOnClickListener {
            // Clearing the flag here means a pop-up closed by the user is not offered again on
            // later summaries.
            oDatabase.putBoolean(Key.IMG_POP_UP,false);
            alertDialog.dismiss()
            handler.removeCallbacks(runnable) }
        // The close button closes it the same way.
        closeButton.setOnClickListener { popupImage.performClick() }
        // Called before the dialog is shown, as requestWindowFeature must be, so the dialog has no
        // title area.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
}
