/*
 * Shows a map with one magenta marker for each office passed in the launching intent under
 * "latArray" and a blue marker for the customer position saved in TinyDB, then animates the camera
 * onto the customer. onCreate reads the office list and the stored data, attaches a
 * SupportMapFragment to the mapView container and asks for the map asynchronously. onMapReady
 * later draws the markers from the list that onCreate already set. The private onMap instead fits
 * the camera to the bounds of all offices. The toolbar's up button closes the screen.
 */
package com.alvalix.franchise.activity

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import com.alvalix.franchise.R
import com.alvalix.franchise.common.Config
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.model.Response2
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

class MultiplleLocationShow : AppCompatActivity(), OnMapReadyCallback {


    internal var mapFragment: SupportMapFragment? = null
    val Udaipur = LatLng(24.57127, 73.691544)
    val ZOOM_LEVEL = 13f

    internal lateinit var fragmentManager: FragmentManager
    /**
     * Set once in onCreate from the intent extra and read by onMapReady and onMap, so it must be
     * assigned before getMapAsync is called.
     */
    var responseArray2: ArrayList<Response2>? = null
    internal lateinit var oDatabase: TinyDB


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_location_details)
        oDatabase = TinyDB(this)
        var mToolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(mToolbar)
        responseArray2 = intent.getParcelableArrayListExtra<Response2>("latArray")

        // The !! throws if the intent carries no "latArray" extra, so launchers must always pass
        // the list, even an empty one.
        Log.d("array.size",  responseArray2!!.size.toString())
        val ab = supportActionBar!!
        ab.title = "Location"
        // The subtitle shows the mobile number stored in TinyDB under Key.MOBILE_NO.
        ab.subtitle = "For " + oDatabase.getString(Key.MOBILE_NO)
        ab.setDisplayHomeAsUpEnabled(true)
        ab.setDisplayShowHomeEnabled(true)
        fragmentManager = supportFragmentManager
        mapFragment = SupportMapFragment.newInstance()
        fragmentManager.beginTransaction().add(R.id.mapView, mapFragment!!).commit()

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
        }

        fragmentManager.beginTransaction().replace(R.id.mapView, mapFragment!!).commit()
        // Registers this activity as the callback, so onMapReady runs once the map is ready, after
        // the steps above.
        mapFragment!!.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap?) {

        // The map is nullable in this callback's signature, so these calls are null-safe; the
        // marker code below uses !! instead.
        googleMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        googleMap?.getUiSettings()?.setMapToolbarEnabled(false)

        if (responseArray2 != null) {
                for(i in 0 until responseArray2!!.size) {
                    var lat_from_server = responseArray2!![i].latitude
                    var lng_from_server = responseArray2!![i].longitude
                    // Coordinates arrive as strings. An office whose coordinates don't parse is
                    // skipped.
                    val officeLocation = LatLng(lat_from_server.toDoubleOrNull() ?: continue, lng_from_server.toDoubleOrNull() ?: continue)
                    var markerOptions = MarkerOptions()

                    markerOptions.position(officeLocation)
                    markerOptions.title("Your Office")
                    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA))
                    // Maps keeps only one info window open at a time, so each later showInfoWindow
                    // closes the previous one. The current-position window opened below is the one
                    // left visible.
                    googleMap!!.addMarker(markerOptions)
                            .showInfoWindow()
                }
        }
                // 0.0 is passed as the default for each coordinate, so without stored values the
                // blue marker sits at latitude 0, longitude 0.
                val currentPosition = LatLng(oDatabase.getDouble(Key.CUST_LAT, 0.0),
                        oDatabase.getDouble(Key.CUST_LONG, 0.0))
        var markerOptions = MarkerOptions()
        markerOptions.position(currentPosition)
        markerOptions.title("Current Position")
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))

                googleMap!!.addMarker(markerOptions)
                        .showInfoWindow()
                // The camera centres on the customer, not the offices, at Config.MAP_ZOOM_LEVEL,
                // turned to a 90 degree bearing and tilted 30 degrees.
                googleMap.animateCamera(
                        CameraUpdateFactory.newCameraPosition(
                                CameraPosition.Builder().target(currentPosition).zoom(Config.MAP_ZOOM_LEVEL).bearing(90f).tilt(30f).build()
                        )
                )

    }

    private fun onMap(mMap: GoogleMap?) {
        var builder = LatLngBounds.Builder();
        if (responseArray2 != null) {
            for(i in 0 until responseArray2!!.size) {
                var location = LatLng(responseArray2!![i].latitude.toDouble(), responseArray2!![i].longitude.toDouble())
                mMap!!.addMarker(MarkerOptions().position(location).draggable(true))
                builder.include(location)
            }
            var bounds:LatLngBounds = builder.build()
            if(responseArray2!!.size>0) {
                var location:LatLng =  LatLng(responseArray2!![0].latitude.toDouble(), responseArray2!![0].longitude.toDouble())
                mMap?.moveCamera(CameraUpdateFactory.newLatLng(location));
                mMap?.animateCamera(CameraUpdateFactory.zoomTo(10f));

                mMap?.getUiSettings()?.setZoomControlsEnabled(true);
                mMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                var width = getResources().getDisplayMetrics().widthPixels;
                var height = getResources().getDisplayMetrics().heightPixels;
                var padding = 100;
                var new_width = width-padding;
                var new_height = height-padding-400;
                // This last move replaces the earlier centring and zoom. Example: on a 1080x1920
                // screen the map area passed is 980x1420 pixels, with no extra edge padding.
                mMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, new_width, new_height, 0))
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home item is the up arrow enabled in onCreate. Finishing returns to the previous
        // screen, and the super call still runs for every item.
        if (item!!.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


}
