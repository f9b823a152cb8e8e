/*
 * Drives a chain of location pickers from one server response: a state spinner, then zone, branch
 * and city spinners, all filled from one parsed record list and shown or hidden as the data
 * allows. stateView parses the response, fills in empty fields and sets up the state spinner.
 * Choosing a state runs dataView, which shows zones, or falls through to branches or to cities.
 * zoneView and branchView do the same for the lower levels, and choosing a city ends in
 * getCustomerData. Every step reads and rewrites the shared companion lists, so stateView must run
 * first: it fills the records and sets oDatabase.
 */
package com.alvalix.franchise.common

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import com.alvalix.franchise.R
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.StateZoneCity
import com.google.gson.Gson
import java.util.Collections
import org.json.JSONObject

class StateZoneCityCommon {
    /**
     * Holds the state shared by every picker step. Each parse and each selection rewrites it, so
     * two location forms using it at once would overwrite each other's lists.
     */
    companion object{
        /**
         * Set from the context on each stateView call and read by getCustomerData for the stored
         * mobile number. It stays null until stateView has run.
         */
        var oDatabase: TinyDB? = null

        /**
         * Every record from the last parse, with empty branch, zone and city already replaced by
         * NOT_DEFINED. Each filter scans it in full.
         */
        internal var stateZoneCityArray = ArrayList<StateZoneCity>()
        /**
         * One entry per record with a non-empty STATE, repeats included. uniqueStates is derived
         * from it.
         */
        internal var alState = java.util.ArrayList<String>()
        /**
         * Per-step scratch lists. Each filter clears one, adds the value of every matching record,
         * repeats included, and then derives a unique list from it.
         */
        internal var alCity = ArrayList<String>()
        internal var alZone = ArrayList<String>()
        internal var alBranch = ArrayList<String>()
        /**
         * Filled alongside the matching al list with the matching records themselves. Each step
         * clears the one it refills.
         */
        internal var dsSelectedCity = ArrayList<StateZoneCity>()
        internal var dsSelectedZone = ArrayList<StateZoneCity>()
        internal var dsSelectedBranch = ArrayList<StateZoneCity>()
        /**
         * The state listener maps a spinner position back to a state by indexing this list. That
         * works because the adapter receives these items first and the hint last.
         */
        internal var uniqueStates = ArrayList<String>()
        /**
         * uniqueCities and uniqueBranches only feed adapters, because the branch and city
         * listeners pass the chosen item's text rather than a position.
         */
        internal var uniqueCities = ArrayList<String>()
        /**
         * zoneView indexes this list by spinner position, just as dataView indexes uniqueStates,
         * so it must keep the order it was given to the zone adapter.
         */
        internal var uniqueZones = ArrayList<String>()
        internal var uniqueBranches = ArrayList<String>()
        /**
         * Placeholder written into empty branch, zone and city fields. When the first matching
         * record holds it, that level is skipped and the next level down is offered.
         */
        internal var NOT_DEFINED = "NOT_DEFINED"

        /**
         * Parses the location response and sets up the state spinner. Any exception is only
         * printed, whether it comes from a missing JSON key, a Gson mapping or a missing view, so
         * the user sees no message.
         */
        fun stateView(context: Context, response: String, oGson: Gson, viewLayout : View, dataValue: DataValue,dataManager: DataManager) {
            oDatabase = TinyDB(context)
            try{
                // Cleared before parsing, so after an error code or a thrown exception the later
                // steps see an empty or partly filled list, never the previous response.
                stateZoneCityArray.clear()
                alState.clear()
                var oJson = JSONObject(response)
                val ResponseCode = oJson.getString("ResponseCode")
                // Only a ResponseCode of "0" counts as success. Any other code shows a generic
                // toast and leaves the lists cleared.
                if (ResponseCode == "0") {
                    val aoResponse = oJson.getJSONArray("Response")
                    for (i in 0 until aoResponse.length()) {
                        val oRegion = oGson.fromJson<StateZoneCity>(aoResponse.getJSONObject(i).toString(), StateZoneCity::class.java)
                        // Empty levels become NOT_DEFINED so the later checks can tell a missing
                        // zone, branch or city apart. STATE is not filled in: records with an
                        // empty STATE are kept here but are never offered as states.
                        if (oRegion.branch.isEmpty()) {
                            oRegion.branch = NOT_DEFINED
                        }
                        if (oRegion.zone.isEmpty()) {
                            oRegion.zone = NOT_DEFINED
                        }
                        if (oRegion.city.isEmpty()) {
                            oRegion.city = NOT_DEFINED
                        }
                        stateZoneCityArray.add(oRegion)
                    }
                    // An empty Response array falls to the STATE_NOT_FOUND toast further down.
                    if (stateZoneCityArray.size > 0) {
                        for (i in stateZoneCityArray.indices) {
                            val states = stateZoneCityArray.get(i).STATE
                            // Empty states are skipped, so a response in which every record lacks
                            // STATE also ends at the STATE_NOT_FOUND toast.
                            if (!states.isEmpty()) {
                                alState.add(states)
                            }
                        }
                        if (alState.size > 0) {
                            uniqueStates = AppStatus.getUniqueArrayList(alState)
                            val adapter: AppStatus.SpinnerAdapter = AppStatus.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                            adapter.addAll(uniqueStates)
                            // The hint is added after the real states, so positions 0 to n-1 match
                            // uniqueStates. With states A and B, the items are A, B, Select State,
                            // and position 1 means B.
                            adapter.add("Select State")
                            viewLayout.findViewById<Spinner>(R.id.state_selector).adapter = adapter
                            // Whatever ends up selected at first, the listener below acts only on
                            // items other than the hint text.
                            viewLayout.findViewById<Spinner>(R.id.state_selector).setSelection(adapter.count)
                            viewLayout.findViewById<Spinner>(R.id.state_selector).setPadding(0, 0, 0, 0)
                            viewLayout.findViewById<LinearLayout>(R.id.state_selector_ley).visibility = View.VISIBLE
                            // The zone spinner itself is hidden, while branch and city hide their
                            // container layouts. dataView therefore shows both the zone layout and
                            // the zone spinner again.
                            viewLayout.findViewById<Spinner>(R.id.zone_selector).visibility = View.GONE
                            viewLayout.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.GONE
                            viewLayout.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                            viewLayout.findViewById<Spinner>(R.id.state_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onNothingSelected(parent: AdapterView<*>?) {

                                }
                                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    if (adapterView == null)
                                        throw NullPointerException()
                                    when (adapterView.id) {
                                        R.id.state_selector ->
                                            if (adapterView.getItemAtPosition(position).toString() != "Select State") {
                                                dataView(position,context,viewLayout,dataValue,dataManager)
                                            }
                                    }
                                }
                            }

                        } else {
                            AppStatus.toast(context,context.getString(R.string.STATE_NOT_FOUND))
                        }

                    }else {
                        AppStatus.toast(context,context.getString(R.string.STATE_NOT_FOUND))
                    }
                } else {
                    AppStatus.toast(context,"error")
                }
            }catch (e : Exception){
                // The failure is only printed, so the spinners keep whatever was set before the
                // exception.
                e.printStackTrace()
            }
        }

        /**
         * Runs after a state is chosen and picks the highest level the state's records define:
         * zones, else branches, else cities, else nothing. With records (A, empty zone, branch B1,
         * city X) and (A, empty zone, branch B2, city Y), choosing A gives two NOT_DEFINED zones.
         * The zone row is then hidden and a branch spinner offers B1 and B2.
         */
        fun dataView(position:Int, context: Context, viewLayout: View, dataValue: DataValue, dataManager: DataManager){
            if(position >= 0){
                // The position comes straight from the state spinner. It is valid only while
                // uniqueStates keeps the order given to the adapter, and a later stateView call
                // replaces that list.
                val strSelectedState : String = uniqueStates[position]
                Log.e("strSelectedState",strSelectedState)
                dsSelectedZone.clear()
                alZone.clear()
                for(i in 0 until stateZoneCityArray.size){
                    if(stateZoneCityArray.get(i).STATE.equals(strSelectedState)){
                        val zone = stateZoneCityArray.get(i).zone
                        dsSelectedZone.add(stateZoneCityArray.get(i));
                        alZone.add(zone)
                    }
                }

                // Only the first matching record decides the level, so a state whose records mix
                // defined and missing zones is judged by whichever comes first in the response.
                if(alZone.size > 0 && !alZone[0].equals(NOT_DEFINED)) {
                    uniqueZones = AppStatus.getUniqueArrayList(alZone)
                    val adapter: AppStatus.SpinnerAdapter = AppStatus.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                    adapter.addAll(uniqueZones)
                    adapter.add("Select Zone")
                    viewLayout.findViewById<Spinner>(R.id.zone_selector).adapter = adapter
                    viewLayout.findViewById<Spinner>(R.id.zone_selector).setSelection(adapter.count)
                    viewLayout.findViewById<Spinner>(R.id.zone_selector).setPadding(0, 0, 0, 0)
                    viewLayout.findViewById<LinearLayout>(R.id.zone_selector_ley).visibility = View.VISIBLE
                    viewLayout.findViewById<Spinner>(R.id.zone_selector).visibility = View.VISIBLE
                    viewLayout.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.GONE
                    viewLayout.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                    viewLayout.findViewById<Spinner>(R.id.zone_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            if (adapterView == null)
                                throw NullPointerException()
                            when (adapterView.id) {
                                R.id.zone_selector ->
                                    if (adapterView.getItemAtPosition(position).toString() != "Select Zone") {
                                        zoneView(position, context, viewLayout, dataValue, dataManager)
                                       // Shows the chosen zone name after zoneView has set up the
                                       // branch or city level.
                                       AppStatus.toast(context,adapterView.getItemAtPosition(position).toString())
                                    }
                            }
                        }


                    }
                }else if (alZone.size <= 0 || alZone[0].equals(NOT_DEFINED)){
                    viewLayout.findViewById<LinearLayout>(R.id.zone_selector_ley).visibility = View.GONE
                    dsSelectedBranch.clear()
                    alBranch.clear()
                    for (i in 0 until stateZoneCityArray.size) {
                        if (stateZoneCityArray.get(i).STATE.equals(strSelectedState)) {
                            val branches = stateZoneCityArray.get(i).branch
                            dsSelectedBranch.add(stateZoneCityArray.get(i))
                            alBranch.add(branches)
                        }
                    }

                    if (alBranch.size > 0 && !alBranch[0].equals(NOT_DEFINED)) {
                        uniqueBranches = AppStatus.getUniqueArrayList(alBranch)
                        val adapter: AppStatus.SpinnerAdapter = AppStatus.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                        adapter.addAll(uniqueBranches)
                        adapter.add("Select Branch")
                        viewLayout.findViewById<Spinner>(R.id.branch_selector).adapter = adapter
                        viewLayout.findViewById<Spinner>(R.id.branch_selector).setSelection(adapter.count)
                        viewLayout.findViewById<Spinner>(R.id.branch_selector).setPadding(0, 0, 0, 0)
                        viewLayout.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.VISIBLE
                        viewLayout.findViewById<Spinner>(R.id.branch_selector).visibility = View.VISIBLE
                        viewLayout.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                        // This listener passes the item text, so branchView does not depend on the
                        // order of uniqueBranches.
                        viewLayout.findViewById<Spinner>(R.id.branch_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(parent: AdapterView<*>?) {}

                            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                if (adapterView == null)
                                    throw NullPointerException()

                                when (adapterView.id) {
                                    R.id.branch_selector ->
                                        if (adapterView.getItemAtPosition(position).toString() != "Select Branch") {
                                            branchView(position, context, viewLayout, dataValue, dataManager,adapterView.getItemAtPosition(position).toString())
                                        }
                                }
                            }
                        }
                    }else if (alBranch.size <= 0 || alBranch[0].equals(NOT_DEFINED)){
                        viewLayout.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.GONE
                        dsSelectedCity.clear()
                        alCity.clear()
                        for (i in 0 until stateZoneCityArray.size) {
                            if (stateZoneCityArray.get(i).STATE.equals(strSelectedState)) {
                                val cities = stateZoneCityArray.get(i).city
                                dsSelectedCity.add(stateZoneCityArray.get(i))

                                alCity.add(cities)
                            }
                        }

                        if (alCity.size > 0 && !alCity[0].equals(NOT_DEFINED)) {
                            uniqueCities = AppStatus.getUniqueArrayList(alCity)
                            val adapter: AppStatus.SpinnerAdapter = AppStatus.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                            adapter.addAll(uniqueCities)
                            adapter.add("Select City")
                            viewLayout.findViewById<Spinner>(R.id.city_selector).adapter = adapter
                            viewLayout.findViewById<Spinner>(R.id.city_selector).setSelection(adapter.count)
                            viewLayout.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
                            viewLayout.findViewById<Spinner>(R.id.city_selector).visibility = View.VISIBLE
                            viewLayout.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.VISIBLE
                            viewLayout.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                override fun onNothingSelected(parent: AdapterView<*>?) {}

                                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                    if (adapterView == null)
                                        throw NullPointerException()

                                    when (adapterView.id) {
                                        R.id.city_selector ->
                                            if (adapterView.getItemAtPosition(position).toString() != "Select City") {
                                                // A chosen city ends the chain by requesting
                                                // customer data for that city.
                                                getCustomerData(adapterView.getItemAtPosition(position).toString(),context, dataValue, dataManager,viewLayout)
                                            }
                                    }
                                }
                            }
                        }else{
                            // No level is defined, so the lower rows stay hidden and no customer
                            // request can come from this state.
                            viewLayout.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                        }


                }
            }
        }
        }

        /**
         * Runs after a zone is chosen and offers its branches, or its cities when the first
         * matching record has no branch. Records match on zone alone across all states, so a zone
         * name shared by two states collects records from both.
         */
        fun zoneView(position:Int, context: Context,viewLayout: View,dataValue: DataValue,dataManager: DataManager ){

            if(position >= 0) {
                // uniqueZones was set by the dataView call that built the zone adapter, so the
                // position maps onto it the same way a state position maps in dataView.
                val strSelectedZone : String = uniqueZones[position]
                Log.e("strSelectedState", strSelectedZone)
                dsSelectedBranch.clear()
                alBranch.clear()
                for (i in 0 until stateZoneCityArray.size) {
                    if (stateZoneCityArray.get(i).zone.equals(strSelectedZone)) {
                        val branches = stateZoneCityArray.get(i).branch
                        dsSelectedBranch.add(stateZoneCityArray.get(i))
                        alBranch.add(branches)
                    }
                }

                if (alBranch.size > 0 && !alBranch[0].equals(NOT_DEFINED)) {
                    uniqueBranches = AppStatus.getUniqueArrayList(alBranch)
                    val adapter: AppStatus.SpinnerAdapter = AppStatus.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                    adapter.addAll(uniqueBranches)
                    adapter.add("Select Branch")
                    viewLayout.findViewById<Spinner>(R.id.branch_selector).adapter = adapter
                    viewLayout.findViewById<Spinner>(R.id.branch_selector).setSelection(adapter.count)
                    viewLayout.findViewById<Spinner>(R.id.branch_selector).setPadding(0, 0, 0, 0)
                    viewLayout.findViewById<Spinner>(R.id.branch_selector).visibility = View.VISIBLE
                    viewLayout.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.VISIBLE
                    // Only the city spinner is hidden here. Its container layout is left as it
                    // was.
                    viewLayout.findViewById<Spinner>(R.id.city_selector).visibility = View.GONE
                    viewLayout.findViewById<Spinner>(R.id.branch_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            if (adapterView == null)
                                throw NullPointerException()
                            when (adapterView.id) {
                                R.id.branch_selector ->
                                    if (adapterView.getItemAtPosition(position).toString() != "Select Branch") {
                                        branchView(position, context, viewLayout, dataValue, dataManager,adapterView.getItemAtPosition(position).toString())
                                    }


                            }

                        }
                    }


                } else if (alBranch.size <= 0 || alBranch[0].equals(NOT_DEFINED)){
                    viewLayout.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.GONE
                    dsSelectedCity.clear()
                    alCity.clear()
                    for (i in 0 until stateZoneCityArray.size) {
                        if (stateZoneCityArray.get(i).zone.equals(strSelectedZone)) {
                            val cities = stateZoneCityArray.get(i).city
                            dsSelectedCity.add(stateZoneCityArray.get(i))
                            alCity.add(cities)
                        }
                    }

                    if (alCity.size > 0 && !alCity[0].equals(NOT_DEFINED)) {
                        uniqueCities = AppStatus.getUniqueArrayList(alCity)
                        Collections.sort(uniqueCities); // to sort  elements alphabetically

                        val adapter: AppStatus.SpinnerAdapter = AppStatus.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                        adapter.addAll(uniqueCities)
                        adapter.add("Select City")
                        viewLayout.findViewById<Spinner>(R.id.city_selector).adapter = adapter
                        viewLayout.findViewById<Spinner>(R.id.city_selector).setSelection(adapter.count)
                        viewLayout.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
                        viewLayout.findViewById<Spinner>(R.id.city_selector).visibility = View.VISIBLE
                        viewLayout.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.VISIBLE
                        viewLayout.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                if (adapterView == null)
                                    throw NullPointerException()
                                when (adapterView.id) {
                                    R.id.city_selector ->
                                        if (adapterView.getItemAtPosition(position).toString() != "Select City") {
                                            getCustomerData(adapterView.getItemAtPosition(position).toString(),context, dataValue, dataManager,viewLayout)
                                        }
                                }
                            }
                        }
                    }else{
                        viewLayout.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                    }


                }
        }


    }
        /**
         * Runs after a branch is chosen and offers that branch's cities, or hides the city row
         * when the first match has no city. The branch arrives as text, and the position is only
         * checked to be non-negative. Records match on branch alone, across every state and zone.
         */
        fun branchView(position:Int,context: Context,viewLayout: View,dataValue: DataValue,dataManager: DataManager,selectedData:String){
            if(position >= 0) {
                val strSelectedBranch : String = selectedData
                Log.e("strSelectedState", strSelectedBranch)
                dsSelectedCity.clear()
                alCity.clear()
                for (i in 0 until stateZoneCityArray.size) {
                    if (stateZoneCityArray.get(i).branch.equals(strSelectedBranch)) {
                        val cities = stateZoneCityArray.get(i).city
                        dsSelectedCity.add(stateZoneCityArray.get(i))
                        alCity.add(cities)
                    }
                }

                // As in the levels above, only the first matching record decides whether any
                // cities are offered.
                if (alCity.size > 0 && !alCity[0].equals(NOT_DEFINED)) {
                    uniqueCities = AppStatus.getUniqueArrayList(alCity)
                    Collections.sort(uniqueCities); // to sort  elements alphabetically

                    val adapter: AppStatus.SpinnerAdapter = AppStatus.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                    adapter.addAll(uniqueCities)
                    adapter.add("Select City")
                    viewLayout.findViewById<Spinner>(R.id.city_selector).adapter = adapter
                    viewLayout.findViewById<Spinner>(R.id.city_selector).setSelection(adapter.count)
                    viewLayout.findViewById<Spinner>(R.id.city_selector).setPadding(0, 0, 0, 0)
                    viewLayout.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.VISIBLE
                    viewLayout.findViewById<Spinner>(R.id.city_selector).visibility = View.VISIBLE
                    viewLayout.findViewById<Spinner>(R.id.city_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                        override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            if (adapterView == null)
                                throw NullPointerException()
                            when (adapterView.id) {
                                R.id.city_selector ->
                                    if (adapterView.getItemAtPosition(position).toString() != "Select City") {
                                        getCustomerData(adapterView.getItemAtPosition(position).toString(),context, dataValue, dataManager,viewLayout)
                                    }
                            }
                        }
                    }
                }else{
                    viewLayout.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                }


            }
        }
        /**
         * Requests customer records for the chosen city. The parameters carry the mobile number
         * stored under Key.MOBILE_NO, the literal "C" and the city name. The request goes out
         * through dataManager with dataValue and the From.getCustomerMaster tag, and its result is
         * not handled here. oDatabase must already be set by stateView, or the !! throws.
         */
        private fun getCustomerData(strCityName:String, context: Context, dataValue: DataValue, dataManager: DataManager, viewLayout: View) {
            // Checked before each request. Without a network only a toast is shown and nothing is
            // sent.
            if (AppStatus.isNetworkAvailable(context)) {
                val url = Api.BASE_URL + "getCustomerMaster"
                dataManager.sendVolleyRequest(context, url, dataValue, ApiParameter.getCustomerMaster(oDatabase!!.getString(Key.MOBILE_NO),"C",strCityName), From.getCustomerMaster)
            } else {
                // if network is not there
                AppStatus.toast(context, context.getString(R.string.internetconeect))
            }
        }

    }
}
