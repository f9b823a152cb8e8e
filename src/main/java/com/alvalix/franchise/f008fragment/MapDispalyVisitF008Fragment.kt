/*
 * Shows one marker on an embedded map for a visit location kept in TinyDB, writes the device's
 * last known position back to that store, and can send the stored position to the
 * "updateCustMaster" endpoint. Setup runs from onCreateView through initUi, which builds the
 * location client, starts a high-accuracy settings check, picks the marker and decides whether the
 * update button shows, then draws the map once it is ready. Connecting in onStart leads to
 * onConnected, which reads the last location and starts updates, and each update re-reads it into
 * latVisit and longVisit. Permission and settings outcomes return through request codes to
 * onRequestPermissionsResult and onActivityResult, which retry or finish the host activity. The
 * button's request answers through setJsonDataResponse or setVolleyErrorResponse.
 */
package com.alvalix.franchise.f008fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Config
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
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
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment itself is the client's connection and failure callback, the location listener, the
 * settings-check callback and the DataValue receiver, so every asynchronous result arrives on one
 * of its own members.
 */
class MapDispalyVisitF008Fragment : Fragment() ,GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult>, DataValue {
    internal lateinit var dataValue: DataValue
    /**
     * Created in initUi, and getCurrentLocation, initUi and jsonStr all dereference it with !!, so
     * it must be set before any of them runs.
     */
    var oDataBase: TinyDB? = null
    var mMapView: MapView? = null
    /**
     * Set with the latest fix by getCurrentLocation, while the marker uses lat and longitude,
     * which initUi reads from storage once.
     */
    var mlong: Double? = null
    var mlat: Double? = null
    private lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * REQUEST_LOCATION_SETTINGS and OPEN_APP_SETTINGS come back through onActivityResult. The two
     * permission codes come back through onRequestPermissionsResult, where each one leads to a
     * different denial path.
     */
    private val REQUEST_LOCATION_SETTINGS = 11021
    private val OPEN_LOCATION_SETTINGS = 11022
    private val OPEN_APP_SETTINGS = 11023
    private val CHECK_LOCATION_PERMISSION = 11024
    /**
     * Differs from CHECK_LOCATION_PERMISSION only in what a denial does: this one finishes the
     * activity instead of showing the app settings dialog.
     */
    private val CHECK_NEW_LOCATION_PERMISSION = 102
    /**
     * Both are 2000 ms, so updates are asked for every two seconds and accepted no faster than
     * that.
     */
    private val UPDATE_INTERVAL = (2 * 1000).toLong()
    private val FASTEST_INTERVAL = (2 * 1000).toLong() /* 2 sec */
    /**
     * Holds the plain LocationRequest from googleLocationInitialization until startLocationstart
     * or startNewLocationstart replaces it with the configured one. If permission is missing at
     * that point, the plain one stays.
     */
    private var mLocationRequest: LocationRequest?=null
    private lateinit var mLocationManager: LocationManager
    /**
     * Set true once settings or permissions allow updates, and onResume re-registers updates only
     * while it is true and the client is connected.
     */
    protected var mRequestingLocationUpdates: Boolean=false
    /**
     * Store the current location object in this variable.
     */
    var mLocation: Location?=null
    /**
     * Store the time at which the location was updated at.
     */
    protected var mLastUpdateTime: String?=null
    /**
     * Created in initUi, shown before the update request and dismissed in both response callbacks.
     */
    lateinit var progressDialog :ProgressDialog
    /**
     * dataValue is this fragment, handed to DataManager so the response comes back to
     * setJsonDataResponse or setVolleyErrorResponse.
     */
    internal lateinit var dataManager: DataManager
    private var userId: String?=null
    /**
     * Marker title and snippet, chosen in initUi from the stored visit data.
     */
    var displayText: String? = ""
    var snippetText: String? = ""
    private var googleMap: GoogleMap? = null
    /**
     * Marker position, parsed from storage in initUi, which stays 0.0, 0.0 when no visit location
     * is stored.
     */
    var lat:Double=0.0
    var longitude:Double=0.0
    private var listener: LocationListener? = null
    override fun onStart() {
        super.onStart()
        // Connecting here leads to onConnected, which reads the location and starts updates, and
        // onStop undoes it.
        mGoogleApiClient.connect()
    }

    override fun onStop() {
        super.onStop()
        if (mGoogleApiClient.isConnected) {
            // Updates are removed inside the isConnected guard, before the client disconnects.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
            mGoogleApiClient.disconnect()
        }
    }

    override fun onConnectionSuspended(cause: Int) {
        Log.i("hello", "Connection Suspended")
        // Reconnects at once, so a later onConnected reads the location and requests updates
        // again.
        mGoogleApiClient.connect()
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // Only logged, with no retry or resolution, so location stays unavailable until connect is
        // called again, as in onStart.
        Log.i("hello", "Connection failed. Error: " + connectionResult.errorCode)
    }

    override fun onLocationChanged(location: Location) {
        // The delivered location is ignored: getCurrentLocation reads the provider's last known
        // location and stores that instead.
        getCurrentLocation()
    }

    @SuppressLint("MissingPermission")
    override fun onConnected(bundle: Bundle?) {
        // Reads the cached fix at once, then registers for the two-second updates, each of which
        // repeats the read.
        getCurrentLocation()
        startLocationUpdates()
    }

    /**
     * Stores the fused provider's last known position in mlat and mlong and in TinyDB under
     * latVisit and longVisit, where jsonStr sends it and the next initUi shows it. On API 23 and
     * up, with neither fine nor coarse permission granted, it asks for both and returns, and the
     * answer arrives in onRequestPermissionsResult. A null last location, as when no fix is cached
     * yet, leaves everything as it was.
     */
    fun getCurrentLocation() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ), CHECK_LOCATION_PERMISSION
                )
                return
            }
        }
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(
            activity!!
        )
        val task =
            fusedLocationProviderClient.lastLocation
        // The listener is bound to the activity, so it is dropped if the activity stops before the
        // task completes.
        task.addOnSuccessListener(activity!!) { location ->
            if (location != null) {
                mlat = location.latitude
                mlong = location.longitude
                oDataBase!!.putString(Key.latVisit, location.getLatitude().toString())
                oDataBase!!.putString(Key.longVisit, location.getLongitude().toString())

            }
        }

    }

    /**
     * Receives the settings check started in startLocationstart or startNewLocationstart. SUCCESS
     * starts updates. RESOLUTION_REQUIRED shows the system dialog, whose answer arrives in
     * onActivityResult as REQUEST_LOCATION_SETTINGS. SETTINGS_CHANGE_UNAVAILABLE, where that
     * dialog cannot help, closes the host activity. Other codes do nothing.
     */
    override fun onResult(result: LocationSettingsResult) {
        val status = result.status
        val state = result.locationSettingsStates
        when (status.statusCode) {
            LocationSettingsStatusCodes.SUCCESS -> {
                mRequestingLocationUpdates = true
                startLocationUpdates()
            }
            // If the resolution dialog cannot be launched, the exception is swallowed and updates
            // stay off.
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                status.startResolutionForResult(
                    activity!!,
                    REQUEST_LOCATION_SETTINGS)
            } catch (e: IntentSender.SendIntentException) {

            }

            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                mRequestingLocationUpdates = false
                AppStatus.toast(activity, "Please Open your App again!!")
                // activity is null once the fragment is detached, so the finish is guarded.
                if (activity != null) {
                    activity!!.finish()
                }
            }
        }

    }

    /**
     * Handles returns from the settings resolution dialog and from the app settings screen.
     * Declining location leads to a dialog that touch cannot dismiss, whose only exits are another
     * settings check through startNewLocationstart or closing the activity. Returning from app
     * settings retries startLocationUpdates, which asks for permission again if it is still
     * missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_LOCATION_SETTINGS -> try {
                when (resultCode) {
                    Activity.RESULT_OK ->{
                        mRequestingLocationUpdates = true
                        startLocationUpdates()
                    }
                    else -> {
                        mRequestingLocationUpdates = false
                        val builder = AlertDialog.Builder(activity!!)
                        // The key listener returns true for every key, consuming each one, and the
                        // back key closes the activity.
                        builder.setCancelable(false)
                            .setTitle(getString(R.string.app_name) + " says,")
                            .setMessage(getString(R.string.LOCATION_ACCESS_DENIED))
                            .setPositiveButton(getString(R.string.enable)) { dialog, which ->
                                startNewLocationstart()
                                dialog.dismiss()
                            }
                            .setNegativeButton(getString(R.string.close)) { dialog, which ->
                                activity!!.finish()
                                dialog.dismiss()
                            }.setOnKeyListener { dialog, keyCode, event ->
                                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                                    activity!!.finish()
                                    dialog.dismiss()
                                }
                                true
                            }.show()
                    }
                }

            } catch (e: RuntimeException) {
                // A RuntimeException while building or showing the dialog, such as activity!! on a
                // detached fragment, is only shown as a toast of its text.
                AppStatus.toast(activity, e.toString())
            }

            // On return from the app details screen the result code is ignored and permission is
            // checked afresh.
            OPEN_APP_SETTINGS -> startLocationUpdates()
        }

    }

    /**
     * Response callback for requests sent with this fragment as DataValue, and only
     * From.updateCustMaster is acted on. The reply is JSON whose ResponseCode and ResponseMsg are
     * both read as strings. "0" hands off to AppStatus.alertDialogclose, and any other code shows
     * ResponseMsg as a toast. A missing key or a body that cannot be parsed throws, and the
     * exception is only printed.
     */
    override fun setJsonDataResponse(strResponse: String, from: From) {
        when (from) {
            From.updateCustMaster -> try {
                // Dismissed before parsing, so the progress dialog goes away even when the body
                // cannot be parsed.
                progressDialog.dismiss()
                val jsondata = JSONObject(strResponse)
                val errorCode = jsondata.getString("ResponseCode")
                val errorMsg = jsondata.getString("ResponseMsg")
                // Compared as text: a numeric 0 in the JSON still matches, because getString turns
                // it into "0".
                if (errorCode == "0") {
                    AppStatus.alertDialogclose(activity!!, "Location Update Successfully", activity!!)
                } else {
                    AppStatus.toast(activity!!, errorMsg)
                }


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Network or server failures end the same wait by dismissing the dialog and showing the
     * error's text, and an exception here, as on a detached fragment, is caught.
     */
    override fun setVolleyErrorResponse(error: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity!!, error.toString())
        } catch (e: Exception) {
            e.stackTrace
        }

    }
    /**
     * Returns a new fragment with no arguments. It is an instance method, so a caller needs an
     * existing instance.
     */
    fun newInstance(): MapDispalyVisitF008Fragment {
        return MapDispalyVisitF008Fragment()
    }
    /**
     * Inflates the layout, forwards the saved state to the MapView and runs initUi on the new view
     * before returning it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_map_dispaly_visit_f008, container, false)
        mMapView = v.findViewById(R.id.mapView)
        // The MapView must get onCreate before any other call on it, including getMapAsync in
        // initUi.
        mMapView!!.onCreate(savedInstanceState)
        initUi(v)
        return v
    }
    /**
     * Sets up location, storage, networking and the map for the inflated view.
     * googleLocationInitialization must run here, before onStart calls connect on the client it
     * builds, and oDataBase must exist before the location callbacks write to it.
     */
    @SuppressLint("MissingPermission")
    fun initUi(v:View) {
        // The MapView also gets onResume here, before the fragment's own onResume calls it again.
        mMapView!!.onResume()
        googleLocationInitialization()

        oDataBase= TinyDB(activity!!)

        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        dataManager= DataManager(activity!!)
        // This fragment becomes the receiver for the request sent by updateCustMasterData.
        dataValue=this

        // Only both keys being empty counts as no location. Any other state takes the else branch,
        // where both values must parse as doubles.
        if (oDataBase!!.getString(Key.latVisit) == "" && oDataBase!!.getString(Key.longVisit) == "") {
            lat = 0.0
            longitude = 0.0
            displayText = "No location"
            snippetText = ""
            // Only F_CODE values F001, F004 and F006 get the update button, and only when no
            // location is stored yet.
            if (oDataBase!!.getString(Key.F_CODE).contentEquals("F001") || oDataBase!!.getString(Key.F_CODE).contentEquals("F004") || oDataBase!!.getString(Key.F_CODE).contentEquals("F006")) {
                val button = v.findViewById<View>(R.id.b_action_update_location) as Button
                button.setVisibility(View.VISIBLE)
            } else {
                val button = v.findViewById<View>(R.id.b_action_update_location) as Button
                button.setVisibility(View.GONE)
            }
        }else{
            lat = oDataBase!!.getString(Key.latVisit).toDouble()
            longitude =  oDataBase!!.getString(Key.longVisit).toDouble()

            val button = v.findViewById<View>(R.id.b_action_update_location) as Button
            button.setVisibility(View.GONE)

            // With no batchId the marker names the customer and shows its address. With a batchId
            // it shows the batchId and a fixed transmission label.
            if(oDataBase!!.getString(Key.batchId) == ""){
                displayText = oDataBase!!.getString(Key.CUS_NAME)
                snippetText = oDataBase!!.getString(Key.CUS_ADDRESS)
            }else{
                displayText = oDataBase!!.getString(Key.batchId);
                snippetText = "Transmission VISIT"
            }

        }


        try {
            // Initialization errors are only printed, and the map is still requested below.
            MapsInitializer.initialize(activity!!.applicationContext)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The callback runs later on the main thread, after initUi has returned, and uses the lat,
        // longitude and labels set above.
        mMapView!!.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(mMap: GoogleMap) {
                googleMap = mMap

                // The layer needs a granted location permission. Without one it stays off until a
                // grant in onRequestPermissionsResult turns it on.
                if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity!!, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap!!.setMyLocationEnabled(true)
                }

                // For zooming automatically to the location of the marker
                val cameraPosition: CameraPosition
                val location = LatLng(lat, longitude)
                // showInfoWindow opens the title and snippet without a tap. With no stored
                // location, for example, the marker sits at 0.0, 0.0 titled "No location".
                googleMap!!.addMarker(MarkerOptions().position(location).title(
                    displayText).snippet(snippetText)).showInfoWindow()

                // Bearing 90 turns the camera to face east and tilt 30 angles the view, while the
                // zoom comes from Config.MAP_ZOOM_LEVEL.
                cameraPosition = CameraPosition.Builder().target(location).zoom(Config.MAP_ZOOM_LEVEL).bearing(90f).tilt(30f).build()

                googleMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition))
            }
        })

        val updateLocate = v.findViewById<View>(R.id.b_action_update_location) as Button
        // A click sends whatever latVisit and longVisit hold at that moment, which may be newer
        // than the marker's position if getCurrentLocation has stored a fix since.
        updateLocate.setOnClickListener { updateCustMasterData() }


    }

    override fun onResume() {
        super.onResume()
        mMapView!!.onResume()
        // Re-registers the updates removed in onPause, but only after a settings check or
        // permission grant has set mRequestingLocationUpdates.
        if (mGoogleApiClient.isConnected && mRequestingLocationUpdates) {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ), CHECK_LOCATION_PERMISSION
                    )
                    return
                }
            }
            // Uses the same listener and request as startLocationUpdates, and mLocationRequest
            // holds the configured request once startLocationstart has passed its permission
            // check.
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
        }
    }

    override fun onPause() {
        super.onPause()
        if (mGoogleApiClient.isConnected) {
            // Updates stop while the fragment is paused and onResume adds them back, while the
            // client stays connected until onStop.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
        }
        mMapView!!.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Forwarded along with onResume, onPause and onLowMemory, which the MapView needs from its
        // host.
        mMapView!!.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView!!.onLowMemory()
    }

    /**
     * Builds the client and the system location manager, then starts the settings check. Missing
     * or outdated Play services only produce a toast and an error dialog, and the client is still
     * built.
     */
    fun googleLocationInitialization() {
        mLocationRequest = LocationRequest()
        if (!isGooglePlayServicesAvailable()) {
            Toast.makeText(activity!!, getString(R.string.PLAY_SERVICES_NOT_AVAILABLE), Toast.LENGTH_SHORT).show()
        }
        mGoogleApiClient = GoogleApiClient.Builder(activity!!)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build()
        mLocationManager = activity!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        startLocationstart()
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Any other status shows the Play services
     * error dialog with request code 0 and returns false.
     */
    fun isGooglePlayServicesAvailable(): Boolean {
        val status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity!!)
        if (ConnectionResult.SUCCESS == status) {
            return true
        } else {
            GooglePlayServicesUtil.getErrorDialog(status, activity!!, 0).show()
            return false
        }
    }

    /**
     * Asks for location permission if it is missing, under CHECK_LOCATION_PERMISSION, and a grant
     * calls this method again. With permission it builds the high-accuracy two-second request and
     * asks the settings API whether the device can meet it, and the answer goes to onResult.
     */
    protected fun startLocationstart() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    CHECK_LOCATION_PERMISSION
                )
                return
            }
        }
        mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(UPDATE_INTERVAL)
            .setFastestInterval(FASTEST_INTERVAL)
        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!)

        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build()).setResultCallback(this)

    }

    /**
     * Starting the location updates
     * Check whether location settings are satisfied
     */

    protected fun startNewLocationstart() {
        // Runs the same check as startLocationstart, but under CHECK_NEW_LOCATION_PERMISSION, so a
        // denial here finishes the activity instead of offering app settings. It runs from the
        // Enable button after location was declined.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ),
                    CHECK_NEW_LOCATION_PERMISSION
                )
                return
            }
        }
        mLocationRequest = LocationRequest.create()
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            .setInterval(UPDATE_INTERVAL)
            .setFastestInterval(FASTEST_INTERVAL)
        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest!!)
        LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build()).setResultCallback(this)

    }

    /**
     * Handles both permission codes. A grant turns on the map's location layer if the map is
     * ready, sets mRequestingLocationUpdates and reruns the matching settings check. A denial
     * clears the flag, then offers app settings under CHECK_LOCATION_PERMISSION or closes the
     * activity under CHECK_NEW_LOCATION_PERMISSION.
     */
    @SuppressLint("ObsoleteSdkInt")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            // Index 0 is FINE and index 1 is COARSE, matching the order of the request array, and
            // either is enough. An empty result, as on a cancelled request, counts as denial.
            CHECK_LOCATION_PERMISSION -> if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            // googleMap is null until onMapReady, and in that case onMapReady enables the layer
            // itself, since permission is granted by then.
            googleMap?.setMyLocationEnabled(true)
            mRequestingLocationUpdates = true
            startLocationstart()
        } else {
            mRequestingLocationUpdates = false

            showPermissionDeniedDialog()
            // permission denied,
        }

            CHECK_NEW_LOCATION_PERMISSION -> if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
            googleMap?.setMyLocationEnabled(true)
            mRequestingLocationUpdates = true
            startNewLocationstart()
        } else {
            mRequestingLocationUpdates = false
            if (activity != null) {
                activity!!.finish()
            }
        }
        }


    }

    /**
     * Registers this fragment for updates with mLocationRequest, and each update calls
     * onLocationChanged. It runs from onConnected, onResult and onActivityResult, and a missing
     * permission is requested again under CHECK_LOCATION_PERMISSION. Any exception is printed and
     * the call gives up.
     */
    protected fun startLocationUpdates() {
        try {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                        activity!!,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), CHECK_LOCATION_PERMISSION)
                    return
                }
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shown after location permission is denied. Close goes to HomeActivity and ends this
     * activity, while App settings opens this app's details page under OPEN_APP_SETTINGS, whose
     * return retries updates. The later setCancelable(false) overrides the first call, and the key
     * listener consumes every key, with back finishing the activity.
     */
    private fun showPermissionDeniedDialog() {
        val builder = AlertDialog.Builder(activity!!)
        builder.setCancelable(true)
            .setTitle(getString(R.string.app_name) + " says,")
            .setCancelable(false)
            .setMessage(getString(R.string.LOCATION_PERMISSION_DENIED))
            .setNegativeButton(getString(R.string.close)) { dialog, which ->
                startActivity(Intent(activity!!, HomeActivity::class.java))
                activity!!.finish()
                dialog.dismiss()
            }
            .setPositiveButton(getString(R.string.app_settings)) { dialog, which ->
                dialog.dismiss()
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // The package URI makes the settings screen open on this app rather than on the
                // general app list.
                val uri = Uri.fromParts("package", activity!!.packageName, null)
                intent.data = uri
                startActivityForResult(intent, OPEN_APP_SETTINGS)

            }
            .setOnCancelListener { dialog ->
                if (activity != null) {
                    activity!!.finish()
                }
                dialog.dismiss()
            }
            .setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (activity != null) {
                        activity!!.finish()
                    }
                    dialog.dismiss()
                }
                true
            }).show()

    }
        /**
         * Sends the stored location for the customer in Key.custId, with the user from
         * Key.USER_UID, to BASE_URL plus "updateCustMaster". The From tag routes the reply to the
         * matching branch of setJsonDataResponse. Without a network it only shows a toast and
         * sends nothing.
         */
        fun updateCustMasterData() {
            if (AppStatus.isNetworkAvailable(context)) {
              progressDialog.show()
                dataManager.sendVolleyRequest(activity!!,Api.BASE_URL+"updateCustMaster",dataValue, ApiParameter.updateCustMaster(oDataBase!!.getString(Key.custId),oDataBase!!.getString(Key.USER_UID),jsonStr()),From.updateCustMaster)


            } else {
                AppStatus.toast(activity, getString(R.string.internetconeect))
            }


        }

        /**
         * Builds the payload as a one-element array, since the 0..0 loop runs once. With latVisit
         * "12.5" and longVisit "77.25" it returns [{"pCode":"LOC","pValue":"12.5|77.25"}], where
         * the pipe separates latitude from longitude within the single value.
         */
        fun jsonStr(): String {

            val jsonArray = JSONArray()
            for (i in 0..0) {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("pCode", "LOC")
                    jsonObject.put("pValue", oDataBase!!.getString(Key.latVisit)+"|"+oDataBase!!.getString(Key.longVisit))

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                jsonArray.put(jsonObject)
            }
            Log.d("jsonArray", jsonArray.toString())
            return jsonArray.toString()
        }


    }
