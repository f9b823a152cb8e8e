/*
 * Shows the out and in locations of an attendance record as markers on a Google map. onCreate
 * reads two location extras into latLongArray as "title|latitude|longitude" strings. initUi then
 * finds the progress bar and map fragment, and mapShow waits for the map before it places one
 * marker per entry. initUi must run before mapShow, because mapShow dereferences both views with
 * !!.
 */
package com.alvalix.franchise.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.alvalix.franchise.R
import com.alvalix.franchise.common.Config
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class MapAttendanceActivity : AppCompatActivity() {
    internal var mapView:LinearLayout?=null
    internal var mapFragment: SupportMapFragment?=null
    internal var oGoogleMap: GoogleMap?=null
    /**
     * Entries are kept in display order. "Out Time" is added before "In Time", so the in location,
     * when present, is the last entry and gets the blue marker.
     */
    internal var latLongArray:ArrayList<String> = ArrayList<String>()
    internal var progressView:ProgressBar?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map_attendance)
        supportActionBar!!.hide()
try {
    var inLocation=intent!!.getStringExtra("IN_LOC")
    var outLocation=intent!!.getStringExtra("OUT_LOC")
    // A missing extra makes !! throw, and the catch keeps whatever was already added. For example,
    // an absent OUT_LOC leaves the list empty even if IN_LOC is set.
    if(outLocation!!.length!=0){
        // trim drops leading and trailing spaces and control characters.
        latLongArray.add("Out Time|"+outLocation.trim { it <= ' ' })
    }
    if(inLocation!!.length!=0){
        latLongArray.add("In Time|"+inLocation.trim { it <= ' ' })
    }
}catch (e:Exception){
    e.printStackTrace()
}
        Log.d("latLongArray",""+latLongArray.size)


        initUi()
        mapShow(latLongArray)
    }
    fun initUi(){
        progressView=findViewById(R.id.progressView) as ProgressBar
        mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

    }

    fun mapShow(attendanceLoc:ArrayList<String>){
        progressView!!.visibility = View.VISIBLE
        // The callback runs only once the map is ready, so the progress bar stays visible until
        // then.
        mapFragment!!.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap) {
                oGoogleMap = googleMap
                progressView!!.visibility = View.GONE

                oGoogleMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
                var uiSettings = oGoogleMap!!.getUiSettings();
                uiSettings.setMapToolbarEnabled(false);
                // i counts from 1, so i equals the list size only on the final entry.
                var i=0
                for (s in attendanceLoc) {
                    i++
                    var parts = s.split(("\\|").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    // The split drops trailing empty parts, so "In Time|12.97|" yields two parts
                    // and the longitude falls back to an empty string.
                    var title = parts[0]
                    var latitudeText = parts.getOrElse(1) { "" }
                    var longitudeText = parts.getOrElse(2) { "" }
                    Log.e("destinationLatLng", latitudeText)
                    Log.e("destinationLatLng", longitudeText)
                    // An empty or missing part maps to 0.0. For example, "In Time|12.97|77.59"
                    // places the marker at LatLng(12.97, 77.59), with the second part as latitude.
                    val longitude = if (longitudeText.length == 0) 0.0 else longitudeText.toDouble()
                    val latitude = if (latitudeText.length == 0) 0.0 else latitudeText.toDouble()
                    val finalLoc = LatLng(latitude, longitude)
                    // The last entry gets a blue marker
                    if (i == attendanceLoc.size) {
                        oGoogleMap!!.addMarker(MarkerOptions().position(finalLoc).title(title).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))).showInfoWindow()
                    } else {
                        oGoogleMap!!.addMarker(MarkerOptions().position(finalLoc).title(title)).showInfoWindow()
                    }

                    // Every entry moves the camera to its own marker, so the view finishes on the
                    // last entry, at a fixed 90-degree bearing and 30-degree tilt.
                    oGoogleMap!!.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.Builder().target(finalLoc).zoom(Config.MAP_ZOOM_LEVEL).bearing(90f).tilt(30f).build()))
                }

            }
        })
    }

}
