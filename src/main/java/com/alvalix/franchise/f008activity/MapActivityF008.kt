/*
 * Sets up a toolbar with an up arrow and a map fragment, then places markers when the map is
 * ready. The visit list is read from the intent in onCreate and used only in onMapReady, after
 * getMapAsync calls back.
 */
package com.alvalix.franchise.f008activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import com.alvalix.franchise.R
import com.alvalix.franchise.common.Config
import com.alvalix.franchise.model.ResponseVisitMarkDisplayF008
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Visits of one level of VisitMarkDispalyF008 on a map: the "mapData" extra (a serializable
 * ArrayList<ResponseVisitMarkDisplayF008>) gives one marker per record, titled with the visit
 * purpose. Records whose coordinates do not parse are skipped.
 */
class MapActivityF008 : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Null when the extra is absent; onMapReady then loops over an empty list and places nothing.
     */
    var mapData: ArrayList<ResponseVisitMarkDisplayF008>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_location_details)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        // The cast cannot check the element type, so a list of other records fails only when a
        // record is read.
        @Suppress("UNCHECKED_CAST")
        mapData = intent.getSerializableExtra("mapData") as ArrayList<ResponseVisitMarkDisplayF008>?
        val ab = supportActionBar!!
        ab.title = "Visits"
        ab.setDisplayHomeAsUpEnabled(true)
        ab.setDisplayShowHomeEnabled(true)
        // The map fragment is created in code and swapped into the mapView container.
        val mapFragment = SupportMapFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.mapView, mapFragment).commit()
        // Markers can be placed only once onMapReady runs.
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        var first: LatLng? = null
        // A record with latitude "12.9" and an empty longitude gets no marker and cannot become
        // the camera's centre.
        for (record in mapData ?: ArrayList<ResponseVisitMarkDisplayF008>()) {
            val lat = record.latitude.toDoubleOrNull()
            val lng = record.longitude.toDoubleOrNull()
            if (lat == null || lng == null) continue
            val location = LatLng(lat, lng)
            // The visit date is the marker's snippet, shown under the purpose when the marker is
            // tapped.
            googleMap?.addMarker(MarkerOptions().position(location).title(record.VISIT_PURPOSE).snippet(record.VISIT_DATE))
            if (first == null) first = location
        }
        // The camera centres on the first visit.
        if (first != null) {
            // With no usable coordinates, the camera keeps its default position.
            googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(first, Config.MAP_ZOOM_LEVEL))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow closes this screen.
        if (item!!.itemId == android.R.id.home) {
            finish()
        }
        // super still runs after finish, and its result is returned.
        return super.onOptionsItemSelected(item)
    }
}
