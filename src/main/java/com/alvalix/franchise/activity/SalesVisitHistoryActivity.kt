/*
 * Shows visit history for a customer who is reached either through a cascading state, zone, branch
 * and city picker or by typing a name into the search box. The picker uses DynamicLayoutF001's
 * shared selectors. The activity is the DataValue target for the replies it asks for.
 * setJsonDataResponse dispatches on the From tag: the location list (GET_DETAILS) fills the state
 * spinner, the customer master fills the customer spinner, and getVisitHist fills the history
 * list. Spinner listeners drive the flow in order: dataView, then zoneView or branchView, then
 * getCustomerData, customerView and finally getVisitHistF001. Every stage reads the shared
 * stateZoneCityArray and rebuilds the al*, unique* and ds* lists, and each request shows
 * progressDialog, which the reply or error handler dismisses.
 */
package com.alvalix.franchise.activity

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.VisitHistoryAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.DynamicLayoutF001
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.f008fragment.FieldVisitF008Fragment
import com.alvalix.franchise.model.GetCustomerData
import com.alvalix.franchise.model.GetVisitHistory
import com.alvalix.franchise.model.StateZoneCity
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_sales_visit_history.*

import org.json.JSONObject

/**
 * Implements DataValue so that DataManager can hand each reply back through setJsonDataResponse or
 * setVolleyErrorResponse. initUi passes this activity both as the context and as the DataValue.
 */
class SalesVisitHistoryActivity : AppCompatActivity(), DataValue {
    /**
     * Created in initUi. The request methods show it, and both reply handlers dismiss it before
     * doing anything else, so a reply that fails to parse does not leave it on screen.
     */
    lateinit var progressDialog: ProgressDialog
    internal lateinit var oDatabase: TinyDB
    /**
     * Customers of the chosen city, in reply order. strSelectedCustomer holds their names at the
     * same indices, and customerView's listener relies on that match.
     */
    internal var getCustomerDataArray:ArrayList<GetCustomerData>? = null
    internal var getVisitHistoryArray:ArrayList<GetVisitHistory>? = null
    internal lateinit var dataManager: DataManager
    /**
     * Every location row added from GET_DETAILS replies, with an empty branch, zone or city
     * replaced by NOT_DEFINED. dataView, zoneView and branchView all filter this list by string
     * equality.
     */
    internal var stateZoneCityArray:ArrayList<StateZoneCity>? = null
    internal var strSelectedCustomer = ArrayList<String>()
    /**
     * The al* lists gather the raw value of every matching row, duplicates included. The unique*
     * lists are the de-duplicated copies that fill the spinners, and their indices match spinner
     * positions because each hint is added after them.
     */
    internal var alState = ArrayList<String>()
    internal var alCity = ArrayList<String>()
    internal var alZone = ArrayList<String>()
    internal var alBranch = ArrayList<String>()
    /**
     * Rows that match the current state filter, and the zone or branch filter where one applies.
     * Each cascade stage refills them alongside the matching al* list.
     */
    internal var dsSelectedCity = ArrayList<StateZoneCity>()
    internal var dsSelectedZone = ArrayList<StateZoneCity>()
    internal var dsSelectedBranch = ArrayList<StateZoneCity>()
    internal var uniqueStates = ArrayList<String>()
    internal var uniqueCities = ArrayList<String>()
    internal var uniqueZones = ArrayList<String>()
    internal var uniqueBranches = ArrayList<String>()
    private var customerTypes: Array<String>? = null
    /**
     * Marker stored in place of an empty branch, zone or city. The cascade compares the first
     * matching row against it to tell a missing level from a real name.
     */
    internal var NOT_DEFINED = "NOT_DEFINED"
    /**
     * Set to this activity in initUi and passed to every sendVolleyRequest call and to
     * DynamicLayoutF001.initDialog, so replies come back to setJsonDataResponse.
     */
    internal lateinit var dataValue: DataValue
    var oGson: Gson? = null

    /**
     * Dispatches a reply by its From tag. Each branch dismisses progressDialog, parses the JSON
     * and acts only when ResponseCode equals the string "0". Any exception during parsing or view
     * updates is caught and printed.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.GET_DETAILS -> {
                try {
                    progressDialog.dismiss()
                        val obj = JSONObject(response)
                        if (obj.getString("ResponseCode")=="0") {
                            val array = obj.getJSONArray("Response")
                            for (i in 0 until array.length()) {
                                val objects = array.getJSONObject(i)
                             // Gson maps each object onto StateZoneCity. The !! below throws if
                             // Gson yields null, and the catch at the end of this branch takes
                             // that exception.
                             val stateZoneCity= oGson?.fromJson(objects.toString(), StateZoneCity::class.java)
                                // Empty level names become NOT_DEFINED. For example, a row with
                                // branch "" and zone "East" is stored with branch NOT_DEFINED, so
                                // when its branch level is tested the first-row rule treats that
                                // level as absent.
                                if (stateZoneCity!!.branch.isEmpty()) {
                                    stateZoneCity.branch=NOT_DEFINED
                                }
                                if (stateZoneCity.zone.isEmpty()) {
                                    stateZoneCity.zone=NOT_DEFINED
                                }
                                if (stateZoneCity.city.isEmpty()) {
                                    stateZoneCity.city=NOT_DEFINED
                                }


                                stateZoneCityArray!!.add(stateZoneCity)
                            }

                            if (stateZoneCityArray!!.size > 0) {
                                for (i in 0 until stateZoneCityArray!!.size) {
                                    // Rows with an empty STATE are not offered as states, although
                                    // they stay in stateZoneCityArray.
                                    val state = stateZoneCityArray!![i].STATE
                                    if (!state.isEmpty()) {
                                        alState.add(state)
                                    }
                                }
                                if (alState.size > 0) {
                                    // The de-duplicated states feed the spinner. dataView later
                                    // reads uniqueStates[position], so this list and the adapter
                                    // must keep the same order.
                                    uniqueStates = AppStatus.getUniqueArrayList(alState)

                                    val spinnerAdapter = FieldVisitF008Fragment.SpinnerAdapter(this,
                                            android.R.layout.simple_list_item_1)

                                    spinnerAdapter.addAll(uniqueStates)
                                    // The hint goes after the real states, so the states keep
                                    // positions 0 to n-1, matching uniqueStates. The spinner then
                                    // rests on the hint through
                                    // setSelection(spinnerAdapter.count).
                                    spinnerAdapter.add("Select State")
                                    DynamicLayoutF001.mStateSelector!!.setAdapter(spinnerAdapter)
                                    DynamicLayoutF001.mStateSelector!!.setSelection(spinnerAdapter.count)
                                    DynamicLayoutF001.mStateSelector!!.setPadding(0, 0, 0, 0)
                                    // Only the state spinner is visible at this point. The lower
                                    // levels stay hidden until a state is picked.
                                    DynamicLayoutF001.mStateSelector!!.setVisibility(View.VISIBLE)
                                    DynamicLayoutF001.mCitySelector!!.setVisibility(View.GONE)
                                    DynamicLayoutF001.emptyView!!.setVisibility(View.GONE)
                                    DynamicLayoutF001.mCustomerSelector!!.setVisibility(View.GONE)
                                    DynamicLayoutF001.mZoneSelector!!.setVisibility(View.GONE)
                                    DynamicLayoutF001.mBranchSelector!!.setVisibility(View.GONE)

                                    // Registering a listener replaces any earlier one on the
                                    // shared spinner, so repeated replies do not stack listeners.
                                    DynamicLayoutF001.mStateSelector!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                                                    id: Long) {

                                            // Only reacts when the callback comes from the
                                            // spinnerState view.
                                            if (parent!!.id == R.id.spinnerState) {
                                                // The hint is skipped by its text, so choosing it
                                                // does nothing. Any real state position goes
                                                // straight to dataView as an index into
                                                // uniqueStates.
                                                if (parent.getItemAtPosition(position).toString() != "Select State") {
                                                    dataView(position)
                                                }
                                            }

                                        }

                                        override fun onNothingSelected(parent: AdapterView<*>?) {

                                        }
                                    })

                                } else {
                                    // Reached when every stored row has an empty STATE.
                                    AppStatus.toast(this, getString(R.string.STATE_NOT_FOUND))

                                }
                            } else {
                                // Reached when stateZoneCityArray is still empty after this reply.
                                AppStatus.toast(this, getString(R.string.STATE_NOT_FOUND))
                            }


                        } else {
                            // Any ResponseCode other than "0" only raises a generic toast.
                            AppStatus.toast(this, "error")
                        }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Reply to getCustomerData for the city chosen in the cascade.
            From.getCustomerMaster-> {
                try {
                    progressDialog.dismiss()
                    // Both customer lists are cleared together, so a new city's customers replace
                    // the previous ones and names stay aligned with their records.
                    getCustomerDataArray!!.clear()
                    strSelectedCustomer.clear()
                    val obj = JSONObject(response)
                    // When ResponseCode is not "0", this branch only dismisses the dialog; no
                    // toast or view change follows.
                    if (obj.getString("ResponseCode")=="0") {
                        val array = obj.getJSONArray("Response")
                        for (i in 0 until array.length()) {
                            val objects = array.getJSONObject(i)
                            val getCustomerData= oGson!!.fromJson(objects.toString(), GetCustomerData::class.java)

                            getCustomerDataArray?.add(getCustomerData)
                        }
                        // Each customer contributes its name whether or not msisdn is empty, so
                        // strSelectedCustomer ends up with the same length and order as
                        // getCustomerDataArray.
                        if (getCustomerDataArray!!.size > 0) {
                            for (i in 0 until getCustomerDataArray!!.size) {
                                if (getCustomerDataArray!![i].msisdn.isEmpty()) {
                                    strSelectedCustomer.add(getCustomerDataArray!![i].name)
                                } else {
                                    strSelectedCustomer.add(getCustomerDataArray!![i].name)
                                }
                            }
                            if (strSelectedCustomer.size > 0) {
                                    customerView()
                            } else {
                                AppStatus.toast(this, getString(R.string.NO_DATA_FOUND))
                            }

                        } else {
                            AppStatus.toast(this, getString(R.string.NO_DATA_FOUND))
                        }
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }

            }
            // Reply to getVisitHistF001, which either the customer spinner or the search button
            // triggers.
            From.getVisitHistF001->{
                try {
                    // Cleared first so the list shows only this reply's visits.
                    getVisitHistoryArray?.clear()
                    progressDialog.dismiss()
                    val obj = JSONObject(response)
                    if (obj.getString("ResponseCode")=="0") {
                        val array = obj.getJSONArray("Response")
                        for (i in 0 until array.length()) {
                            val objects = array.getJSONObject(i)
                            val getVisitHistoryData= oGson!!.fromJson(objects.toString(), GetVisitHistory::class.java)

                            getVisitHistoryArray?.add(getVisitHistoryData)
                        }

                        // With ResponseCode "0", the list replaces the error text even when
                        // Response is empty, so an empty array shows an empty list rather than
                        // errortxt.
                        errortxt.visibility = View.GONE
                        history_list.visibility=View.VISIBLE
                        val adapter = VisitHistoryAdapter(this, getVisitHistoryArray!!)
                        history_list.adapter = adapter
                        // Clearing the box and hiding the keyboard happen after every successful
                        // load, whether it came from the picker or from the search.
                        searchEdit.setText("")
                        AppStatus.hideKeyboard(this,searchEdit)

                    }
                    else   {
                        // Any other ResponseCode swaps the list for the error text.
                        errortxt.visibility = View.VISIBLE
                        history_list.visibility=View.GONE

                    }
                }
                catch (e:Exception){
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Network failures from any of these requests land here. The dialog is dismissed and the
     * VolleyError's text is toasted, and any exception raised while doing so is caught and
     * dropped.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(this,volleyError.toString())
        }catch (e:Exception)
        {
            e.message
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales_visit_history)
        initUi()
    }


    /**
     * Builds the screen's helpers, hands them to DynamicLayoutF001 and wires the search button.
     * Gson and the three data lists are created before initDialog registers this activity as the
     * reply target, because the reply handlers dereference them with !!.
     */
    @SuppressLint("NewApi")
    fun initUi(){
        supportActionBar!!.title="Visit History"
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The same dialog object is passed to initDialog, so the picker and this activity show and
        // dismiss one shared instance.
        progressDialog = AppStatus.showProgressDialog(this,"Please Wait.....")
        oDatabase = TinyDB(this)
        dataManager = DataManager(this)
        dataValue = this
        oGson= Gson()
        stateZoneCityArray = ArrayList<StateZoneCity>()
        getCustomerDataArray = ArrayList<GetCustomerData>()
        getVisitHistoryArray = ArrayList<GetVisitHistory>()
        // The customer picker (DynamicLayoutF001's selectors, answered here) opens first; closing
        // it leaves the search by name.
        DynamicLayoutF001.oDatabase = oDatabase
        DynamicLayoutF001.initDialog(this, dataManager, dataValue, progressDialog)
        search.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // An empty box only raises a toast. Otherwise the trimmed text is sent as the
                // customer name, which bypasses the picker cascade.
                if (searchEdit.text.toString().equals("")){
                    AppStatus.toast(this@SalesVisitHistoryActivity,"Please Enter the Name")
                }else{
                    getVisitHistF001(searchEdit.text.toString().trim())
                }
            }

        })
    }
    /**
     * First stage after a state is chosen, and the first matching row decides what comes next. If
     * that row's zone is real, the zone spinner is shown; otherwise, if its branch is real, the
     * branch spinner is shown; otherwise, if its city is real, the city spinner is shown;
     * otherwise the lower views are hidden. Each spinner it shows hides the levels below it and
     * installs the listener for the next stage.
     */
    fun dataView(position: Int) {

        // The position comes from the state spinner and indexes uniqueStates directly. The hint,
        // stored after the states, never reaches this point.
        if (position >= 0) {
            val strSelectedState = uniqueStates[position]
            Log.e("strSelectedState", strSelectedState!!)

            // The zone lists are rebuilt for every selection so that a previous state's zones do
            // not linger.
            dsSelectedZone.clear()
            alZone.clear()

            for (i in 0 until stateZoneCityArray!!.size) {
                if (stateZoneCityArray!![i].STATE.equals(strSelectedState)) {
                    val zone = stateZoneCityArray!![i].zone
                    dsSelectedZone!!.add(stateZoneCityArray!![i])
                    alZone!!.add(zone)
                }
            }

            // Only the first matching row decides. For example, zones [East, NOT_DEFINED, East]
            // show a spinner that offers both East and NOT_DEFINED. Zones [NOT_DEFINED, East] skip
            // to the branch stage, and East is never offered.
            if (alZone!!.size > 0 && alZone!![0] != NOT_DEFINED) {

                uniqueZones = AppStatus.getUniqueArrayList(alZone)

                val spinnerAdapter = FieldVisitF008Fragment.SpinnerAdapter(this,
                        android.R.layout.simple_list_item_1)

                spinnerAdapter.addAll(uniqueZones)
                spinnerAdapter.add("Select Zone")
                DynamicLayoutF001.mZoneSelector!!.setAdapter(spinnerAdapter)
                // The spinner rests on the hint. If the listener fires for it, the hint check
                // below makes the call a no-op.
                DynamicLayoutF001.mZoneSelector!!.setSelection(spinnerAdapter.count)
                if (DynamicLayoutF001.mZoneSelector != null) {
                    DynamicLayoutF001.mZoneSelector!!.setPadding(0, 0, 0, 0)
                }
                if (DynamicLayoutF001.mZoneSelector != null) {
                    DynamicLayoutF001.mZoneSelector!!.setVisibility(View.VISIBLE)
                }

                if (DynamicLayoutF001.mCitySelector != null) {
                    DynamicLayoutF001.mCitySelector!!.setVisibility(View.GONE)
                }
                if (DynamicLayoutF001.emptyView != null) {
                    DynamicLayoutF001.emptyView!!.setVisibility(View.GONE)
                }
                if (DynamicLayoutF001.mCustomerSelector != null) {
                    DynamicLayoutF001.mCustomerSelector!!.setVisibility(View.GONE)
                }
                if (DynamicLayoutF001.mBranchSelector != null) {
                    DynamicLayoutF001.mBranchSelector!!.setVisibility(View.GONE)
                }

                DynamicLayoutF001.mZoneSelector!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                                id: Long) {

                        if (parent!!.id == R.id.spinnerZone) {
                            if (parent!!.getItemAtPosition(position).toString() != "Select Zone") {
                                // Passes the state spinner's position, not the zone's, because
                                // zoneView reads the chosen zone from mZoneSelector itself.
                                zoneView(DynamicLayoutF001.mStateSelector!!.selectedItemPosition)
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                })
            } else {
                // This state has no zone level, so the zone spinner is hidden and branches are
                // tried, still filtered by state alone.
                if (DynamicLayoutF001.mZoneSelector != null) {
                    DynamicLayoutF001.mZoneSelector!!.setVisibility(View.GONE)
                }

                dsSelectedBranch.clear()
                alBranch.clear()

                for (i in 0 until stateZoneCityArray!!.size) {
                    if (stateZoneCityArray!![i].STATE.equals(strSelectedState)) {
                        val branch = stateZoneCityArray!![i].branch
                        dsSelectedBranch!!.add(stateZoneCityArray!![i])
                        alBranch!!.add(branch)
                    }
                }

                if (alBranch!!.size > 0 && alBranch!![0] != NOT_DEFINED) {

                    uniqueBranches = AppStatus.getUniqueArrayList(alBranch)

                    val spinnerAdapter = FieldVisitF008Fragment.SpinnerAdapter(this,
                            android.R.layout.simple_list_item_1)

                    spinnerAdapter.addAll(uniqueBranches)
                    spinnerAdapter.add("Select Branch")
                    DynamicLayoutF001.mBranchSelector!!.setAdapter(spinnerAdapter)
                    DynamicLayoutF001.mBranchSelector!!.setSelection(spinnerAdapter.count)
                    if (DynamicLayoutF001.mBranchSelector != null) {
                        DynamicLayoutF001.mBranchSelector!!.setPadding(0, 0, 0, 0)
                    }
                    if (DynamicLayoutF001.mBranchSelector != null) {
                        DynamicLayoutF001.mBranchSelector!!.setVisibility(View.VISIBLE)
                    }


                    if (DynamicLayoutF001.mCitySelector != null) {
                        DynamicLayoutF001.mCitySelector!!.setVisibility(View.GONE)
                    }
                    if (DynamicLayoutF001.emptyView != null) {
                        DynamicLayoutF001.emptyView!!.setVisibility(View.GONE)
                    }
                    if (DynamicLayoutF001.mCustomerSelector != null) {
                        DynamicLayoutF001.mCustomerSelector!!.setVisibility(View.GONE)
                    }

                    DynamicLayoutF001.mBranchSelector!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                                    id: Long) {
                            if (parent!!.id == R.id.spinnerbranch) {
                                if (parent!!.getItemAtPosition(position).toString() != "Select Branch") {
                                    // branchView also receives the state position and reads the
                                    // branch from mBranchSelector.
                                    branchView(DynamicLayoutF001.mStateSelector!!.selectedItemPosition)
                                }
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {

                        }
                    })
                } else {
                    // The state has neither a zone nor a branch level, so the cascade falls back
                    // to the state's cities.
                    if (DynamicLayoutF001.mBranchSelector != null) {
                        DynamicLayoutF001.mBranchSelector!!.setVisibility(View.GONE)
                    }
                    dsSelectedCity.clear()
                    alCity.clear()

                    for (i in 0 until stateZoneCityArray!!.size) {
                        if (stateZoneCityArray!![i].STATE.equals(strSelectedState)) {
                            val city = stateZoneCityArray!![i].city
                            dsSelectedCity!!.add(stateZoneCityArray!![i])
                            alCity!!.add(city)
                        }
                    }

                    if (alCity!!.size > 0 && alCity!![0] != NOT_DEFINED) {

                        uniqueCities = AppStatus.getUniqueArrayList(alCity)

                        val spinnerAdapter = FieldVisitF008Fragment.SpinnerAdapter(this,
                                android.R.layout.simple_list_item_1)

                        spinnerAdapter.addAll(uniqueCities)
                        spinnerAdapter.add("Select City")
                        DynamicLayoutF001.mCitySelector!!.setAdapter(spinnerAdapter)
                        DynamicLayoutF001.mCitySelector!!.setSelection(spinnerAdapter.count)
                        if (DynamicLayoutF001.mCitySelector != null) {
                            DynamicLayoutF001.mCitySelector!!.setPadding(0, 0, 0, 0)
                        }
                        if (DynamicLayoutF001.mCitySelector != null) {
                            DynamicLayoutF001.mCitySelector!!.setVisibility(View.VISIBLE)
                        }


                        DynamicLayoutF001.mCitySelector!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                                        id: Long) {
                                if (parent!!.id == R.id.spinnerCity) {
                                    if (parent!!.getItemAtPosition(position).toString() != "Select City") {
                                        // The city's display text itself is the request parameter
                                        // for the customer master.
                                        getCustomerData(parent!!.getItemAtPosition(position).toString())
                                    }
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {

                            }
                        })
                    } else {
                        // No level below the state has a name in its first row, so nothing further
                        // is offered and no customer request is sent.
                        if (DynamicLayoutF001.mCitySelector != null) {
                            DynamicLayoutF001.mCitySelector!!.setVisibility(View.GONE)
                        }
                        if (DynamicLayoutF001.emptyView != null) {
                            DynamicLayoutF001.emptyView!!.setVisibility(View.GONE)
                        }
                        if (DynamicLayoutF001.mCustomerSelector != null) {
                            DynamicLayoutF001.mCustomerSelector!!.setVisibility(View.GONE)
                        }
                    }

                }
            }
        }
    }
    /**
     * Branch stage of the cascade, for the chosen zone of the state. It applies the same
     * branch-then-city fallback and the same first-row NOT_DEFINED rule as the lower half of
     * dataView.
     */
    fun zoneView(position: Int) {
        if (position >= 0) {
            val strSelectedState = uniqueStates[position]
            Log.e("strSelectedState", strSelectedState!!)
            // The zone is read from the zone spinner's current item, so this must run after a real
            // zone is selected there. The hint text would match no row.
            val strSelectedZone = DynamicLayoutF001.mZoneSelector!!.selectedItem.toString()

                dsSelectedBranch.clear()
                alBranch.clear()

                for (i in 0 until stateZoneCityArray!!.size) {
                    // Rows must match both the state and the zone. For example, with rows (S,
                    // North, B1) and (S, South, B2), choosing North gives alBranch [B1].
                    if (stateZoneCityArray!![i].STATE.equals(strSelectedState) && stateZoneCityArray!![i].zone.equals(strSelectedZone)) {
                        val branch = stateZoneCityArray!![i].branch
                        dsSelectedBranch!!.add(stateZoneCityArray!![i])
                        alBranch!!.add(branch)
                    }
                }

                if (alBranch!!.size > 0 && alBranch!![0] != NOT_DEFINED) {

                    uniqueBranches = AppStatus.getUniqueArrayList(alBranch)

                    val spinnerAdapter = FieldVisitF008Fragment.SpinnerAdapter(this,
                            android.R.layout.simple_list_item_1)

                    spinnerAdapter.addAll(uniqueBranches)
                    spinnerAdapter.add("Select Branch")
                    DynamicLayoutF001.mBranchSelector!!.setAdapter(spinnerAdapter)
                    DynamicLayoutF001.mBranchSelector!!.setSelection(spinnerAdapter.count)
                    if (DynamicLayoutF001.mBranchSelector != null) {
                        DynamicLayoutF001.mBranchSelector!!.setPadding(0, 0, 0, 0)
                    }
                    if (DynamicLayoutF001.mBranchSelector != null) {
                        DynamicLayoutF001.mBranchSelector!!.setVisibility(View.VISIBLE)
                    }


                    if (DynamicLayoutF001.mCitySelector != null) {
                        DynamicLayoutF001.mCitySelector!!.setVisibility(View.GONE)
                    }
                    if (DynamicLayoutF001.emptyView != null) {
                        DynamicLayoutF001.emptyView!!.setVisibility(View.GONE)
                    }
                    if (DynamicLayoutF001.mCustomerSelector != null) {
                        DynamicLayoutF001.mCustomerSelector!!.setVisibility(View.GONE)
                    }

                    DynamicLayoutF001.mBranchSelector!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                                    id: Long) {
                            if (parent!!.id == R.id.spinnerbranch) {
                                if (parent!!.getItemAtPosition(position).toString() != "Select Branch") {
                                    // branchView filters by state and branch only, so the zone
                                    // chosen here does not narrow the cities it offers.
                                    branchView(DynamicLayoutF001.mStateSelector!!.selectedItemPosition)
                                }
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {

                        }
                    })
                } else {
                    if (DynamicLayoutF001.mBranchSelector != null) {
                        DynamicLayoutF001.mBranchSelector!!.setVisibility(View.GONE)
                    }
                    dsSelectedCity.clear()
                    alCity.clear()

                    for (i in 0 until stateZoneCityArray!!.size) {
                        // Uses the same state-and-zone filter as for branches; this path is taken
                        // when the zone's first row has no branch.
                        if (stateZoneCityArray!![i].STATE.equals(strSelectedState) && stateZoneCityArray!![i].zone.equals(strSelectedZone)) {
                            val city = stateZoneCityArray!![i].city
                            dsSelectedCity!!.add(stateZoneCityArray!![i])
                            alCity!!.add(city)
                        }
                    }

                    if (alCity!!.size > 0 && alCity!![0] != NOT_DEFINED) {

                        uniqueCities = AppStatus.getUniqueArrayList(alCity)

                        val spinnerAdapter = FieldVisitF008Fragment.SpinnerAdapter(this,
                                android.R.layout.simple_list_item_1)

                        spinnerAdapter.addAll(uniqueCities)
                        spinnerAdapter.add("Select City")
                        DynamicLayoutF001.mCitySelector!!.setAdapter(spinnerAdapter)
                        DynamicLayoutF001.mCitySelector!!.setSelection(spinnerAdapter.count)
                        if (DynamicLayoutF001.mCitySelector != null) {
                            DynamicLayoutF001.mCitySelector!!.setPadding(0, 0, 0, 0)
                        }
                        if (DynamicLayoutF001.mCitySelector != null) {
                            DynamicLayoutF001.mCitySelector!!.setVisibility(View.VISIBLE)
                        }


                        DynamicLayoutF001.mCitySelector!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                                        id: Long) {
                                if (parent!!.id == R.id.spinnerCity) {
                                    if (parent!!.getItemAtPosition(position).toString() != "Select City") {
                                        getCustomerData(parent!!.getItemAtPosition(position).toString())
                                    }
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {

                            }
                        })
                    } else {
                        if (DynamicLayoutF001.mCitySelector != null) {
                            DynamicLayoutF001.mCitySelector!!.setVisibility(View.GONE)
                        }
                        if (DynamicLayoutF001.emptyView != null) {
                            DynamicLayoutF001.emptyView!!.setVisibility(View.GONE)
                        }
                        if (DynamicLayoutF001.mCustomerSelector != null) {
                            DynamicLayoutF001.mCustomerSelector!!.setVisibility(View.GONE)
                        }
                    }

                }
            }
        }
        /**
         * City stage of the cascade, for the chosen branch of the state. It shows cities if the
         * first matching row has one; otherwise it hides the city, empty and customer views.
         */
        fun branchView(position: Int) {
        if (position >= 0) {
            val strSelectedState = uniqueStates[position]
            Log.e("strSelectedState", strSelectedState!!)
            // The branch is read from the branch spinner that dataView or zoneView filled, and
            // rows must match both the state and that branch.
            val strSelectedBranch = DynamicLayoutF001.mBranchSelector!!.selectedItem.toString()

            dsSelectedCity.clear()
            alCity.clear()

            for (i in 0 until stateZoneCityArray!!.size) {
                if (stateZoneCityArray!![i].STATE.equals(strSelectedState) && stateZoneCityArray!![i].branch.equals(strSelectedBranch)) {
                    val city = stateZoneCityArray!![i].city
                    dsSelectedCity!!.add(stateZoneCityArray!![i])
                    alCity!!.add(city)
                }
            }

            // Applies the same first-row NOT_DEFINED rule as the other stages. Cities
            // [NOT_DEFINED, Pune] hide everything below the branch.
            if (alCity!!.size > 0 && alCity!![0] != NOT_DEFINED) {

                uniqueCities = AppStatus.getUniqueArrayList(alCity)

                val spinnerAdapter = FieldVisitF008Fragment.SpinnerAdapter(this,
                        android.R.layout.simple_list_item_1)

                spinnerAdapter.addAll(uniqueCities)
                spinnerAdapter.add("Select City")
                DynamicLayoutF001.mCitySelector!!.setAdapter(spinnerAdapter)
                DynamicLayoutF001.mCitySelector!!.setSelection(spinnerAdapter.count)
                if (DynamicLayoutF001.mCitySelector != null) {
                    DynamicLayoutF001.mCitySelector!!.setPadding(0, 0, 0, 0)
                }
                if (DynamicLayoutF001.mCitySelector != null) {
                    DynamicLayoutF001.mCitySelector!!.setVisibility(View.VISIBLE)
                }


                DynamicLayoutF001.mCitySelector!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                                id: Long) {
                        if (parent!!.id == R.id.spinnerCity) {
                            if (parent!!.getItemAtPosition(position).toString() != "Select City") {
                                getCustomerData(parent!!.getItemAtPosition(position).toString())
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                })
            } else {
                if (DynamicLayoutF001.mCitySelector != null) {
                    DynamicLayoutF001.mCitySelector!!.setVisibility(View.GONE)
                }
                if (DynamicLayoutF001.emptyView != null) {
                    DynamicLayoutF001.emptyView!!.setVisibility(View.GONE)
                }
                if (DynamicLayoutF001.mCustomerSelector != null) {
                    DynamicLayoutF001.mCustomerSelector!!.setVisibility(View.GONE)
                }
            }

        }
    }

    /**
     * Requests the customer master for one city. The parameters are the stored Key.MOBILE_NO
     * value, the literal "C" and the city name, and the reply returns through setJsonDataResponse
     * with From.getCustomerMaster.
     */
    private fun getCustomerData(strCityName:String) {
        if (AppStatus.isNetworkAvailable(this)) {
            // Shown before the request and dismissed by the reply or error handler. When offline,
            // only a toast appears and the dialog is never shown.
            progressDialog.show()
            dataManager.sendVolleyRequest(this, Api.BASE_URL + "getCustomerMaster", dataValue, ApiParameter.getCustomerMaster(oDatabase.getString(Key.MOBILE_NO),"C",strCityName), From.getCustomerMaster)
        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }

    /**
     * Fills the shared customer spinner from strSelectedCustomer with a trailing "Select Customer"
     * hint and makes it visible. Picking a customer requests that customer's history and closes
     * the picker dialog. With no customers, it shows emptyView and hides the spinner instead.
     */
    fun customerView(){
        if (getCustomerDataArray!!.size > 0) {
            val spinnerAdapter = AppStatus.SpinnerAdapter(this, android.R.layout.simple_list_item_1)
            spinnerAdapter.addAll(strSelectedCustomer)
            spinnerAdapter.add("Select Customer")
            DynamicLayoutF001.mCustomerSelector!!.setAdapter(spinnerAdapter)
            // Rests on the hint, so the listener's position check below ignores the initial
            // callback.
            DynamicLayoutF001.mCustomerSelector!!.setSelection(spinnerAdapter.count)
            DynamicLayoutF001.mCustomerSelector?.setPadding(0, 0, 0, 0)
            DynamicLayoutF001.mCustomerSelector?.visibility = View.VISIBLE

            DynamicLayoutF001.mCustomerSelector!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int,
                                            id: Long) {
                    if (parent!!.id == R.id.spinnerCustomer) {

                        DynamicLayoutF001.emptyView?.setVisibility(View.GONE)
                        // The resting selection is the hidden "Select Customer" hint.
                        if(position < parent.adapter.count){
                            // The position indexes getCustomerDataArray directly because the names
                            // were added in the same order. The record's name is sent, not the
                            // spinner text.
                            getVisitHistF001(getCustomerDataArray!![position].name)
                            // Dismissing the dialog and clearing the shared static reference ends
                            // the picker flow. The requested history then appears in this
                            // activity's list.
                            DynamicLayoutF001.dialog!!.dismiss()
                            DynamicLayoutF001.dialog=null
                        }
                    }
                }


                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            })
            Log.e("selectedCustomers ", getCustomerDataArray!!.size.toString())
            // Repeats the hide done in the listener, so the empty view is already gone as soon as
            // the spinner appears.
            DynamicLayoutF001.emptyView?.setVisibility(View.GONE)
        } else {
            DynamicLayoutF001.emptyView?.visibility = View.VISIBLE
            DynamicLayoutF001.mCustomerSelector?.visibility = View.GONE
        }
    }
    /**
     * Requests visit history for one name, sent with the stored Key.MOBILE_NO, the literal "N" and
     * the stored Key.CUST_LAT and Key.CUST_LONG values. The reply returns with
     * From.getVisitHistF001; offline, it only raises a toast and no dialog appears.
     */
    private fun getVisitHistF001(strName:String) {
        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(this, Api.BASE_URL + "getVisitHist", dataValue, ApiParameter.getVisitHistF001(oDatabase.getString(Key.MOBILE_NO),strName,"N",oDatabase.getString(Key.CUST_LAT),oDatabase.getString(Key.CUST_LONG)), From.getVisitHistF001)
        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }

    /**
     * The action-bar up arrow, enabled in initUi, closes the activity. overridePendingTransition
     * is called right after finish so the slide animation applies to this exit, and other items
     * fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }
}
