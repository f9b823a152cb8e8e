/*
 * Drives a cascading state, zone, branch and city picker on the spinners held by
 * DynamicLayoutF001, filtering one shared list of StateZoneCity records by the state picked.
 * dataView starts at the zone level, and when a level is marked NOT_DEFINED it hides that spinner
 * and falls through to the next one; zoneView starts at branch and branchView at city. Each level
 * lists the values returned by AppStatus.getUniqueArrayList, with a prompt entry appended last.
 * Picking a real zone calls zoneView, and picking a real branch from zoneView's spinner calls
 * branchView, each time re-reading the state spinner's position. All lists live in the companion
 * object, so every call overwrites what the previous call left.
 */
package com.alvalix.franchise.common

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.AdapterView
import com.alvalix.franchise.R
import com.alvalix.franchise.f008fragment.FieldVisitF008Fragment
import com.alvalix.franchise.model.StateZoneCity

/**
 * The class has no instance members; everything is reached through the companion object as shared
 * state and functions.
 */
class DynamicLayoutExistDialog {

    companion object {


        /**
         * Raw values for each level, one per record of the picked state, duplicates included; the
         * method handling that level clears and refills them.
         */
        internal var alCity: ArrayList<String> = ArrayList()
        internal var alZone: ArrayList<String> = ArrayList()
        internal var alBranch: ArrayList<String> = ArrayList()

        /**
         * The matching records themselves, added in the same order as the raw value lists, so
         * index i of dsSelectedCity is the record that alCity[i] came from.
         */
        internal var dsSelectedCity: ArrayList<StateZoneCity> = ArrayList()
        internal var dsSelectedZone: ArrayList<StateZoneCity> = ArrayList()
        internal var dsSelectedBranch: ArrayList<StateZoneCity> = ArrayList()

        /**
         * uniqueStates must hold the state names in the same order as the state spinner's items,
         * because every method indexes it with that spinner's selectedItemPosition; it is read
         * here and never written. The other three are replaced, not cleared, each time a level is
         * built.
         */
        internal var uniqueStates: ArrayList<String> = ArrayList()
        internal var uniqueCities: ArrayList<String> = ArrayList()
        internal var uniqueZones: ArrayList<String> = ArrayList()
        internal var uniqueBranches: ArrayList<String> = ArrayList()

        /**
         * Marker value in a record's zone, branch or city meaning that level does not apply; only
         * the first matching record's value is compared against it.
         */
        internal var NOT_DEFINED = "NOT_DEFINED"

        // Fills the first defined level (zone, then branch, then city) for the selected state
        fun dataView(position: Int, context: Context, stateZoneCityArray: ArrayList<StateZoneCity>) {
            // A negative position, such as the invalid position an AdapterView reports, makes the
            // call do nothing, while a position past the end of uniqueStates throws.
            if (position >= 0) {
                val strSelectedState = uniqueStates[position]
                Log.e("strSelectedState", strSelectedState)


                // Both lists are cleared before the refill so that a second state pick does not
                // append to the values left by the first.
                dsSelectedZone.clear()
                alZone.clear()
                for (i in stateZoneCityArray.indices) {
                    if (stateZoneCityArray[i].STATE == strSelectedState) {
                        val zone = stateZoneCityArray[i].zone
                        dsSelectedZone.add(stateZoneCityArray[i])
                        alZone.add(zone)
                    }
                }
                // The choice rests on the first matching record alone: zones [East, NOT_DEFINED]
                // show a zone spinner built from both values, while [NOT_DEFINED, East] skip to
                // the branch level. An empty list, from a state with no records, also skips down.
                if (alZone.size > 0 && alZone[0] != NOT_DEFINED) {
                    uniqueZones = AppStatus.getUniqueArrayList(alZone)
                    val adapter = FieldVisitF008Fragment.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                    adapter.addAll(uniqueZones)
                    // The prompt goes in after the real entries, so it sits at the last position,
                    // and adapter.count read on the next line already includes it.
                    adapter.add("Select Zone")
                    // mZoneSelector is force-unwrapped here, so DynamicLayoutF001 must have
                    // assigned it before a state is handled or this throws NullPointerException;
                    // the visibility calls below use safe calls and silently skip a missing view.
                    DynamicLayoutF001.mZoneSelector!!.adapter = adapter
                    DynamicLayoutF001.mZoneSelector!!.setSelection(adapter.count)
                    DynamicLayoutF001.mZoneSelector?.setPadding(0, 0, 0, 0)
                    // Only the zone spinner is left visible; the city, customer, branch and empty
                    // views stay hidden until a later level is built.
                    DynamicLayoutF001.mZoneSelector?.visibility = View.VISIBLE
                    DynamicLayoutF001.mCitySelector?.visibility = View.GONE
                    DynamicLayoutF001.emptyView?.visibility = View.GONE
                    DynamicLayoutF001.mCustomerSelector?.visibility = View.GONE

                    DynamicLayoutF001.mBranchSelector?.visibility = View.GONE
                    // The listener is replaced on every call and captures this call's context and
                    // stateZoneCityArray, so later zone picks filter the list passed in by the
                    // most recent dataView call.
                    DynamicLayoutF001.mZoneSelector!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // The id check keeps this listener from acting for any spinner other
                            // than spinnerZone.
                            if (parent!!.id == R.id.spinnerZone) {
                                // Every pick, the prompt included, is toasted; only a real zone
                                // goes on to rebuild the next level.
                                if (position >= 0) {
                                    val strSelectedItem = parent.getItemAtPosition(position).toString()
                                    AppStatus.toast(context, strSelectedItem)
                                    // A real zone shows the branch level of the picked state.
                                    if (strSelectedItem != "Select Zone") zoneView(DynamicLayoutF001.mStateSelector!!.selectedItemPosition, context, stateZoneCityArray)

                                }
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } else {
                    // No zone level for this state, so the zone spinner is hidden and the same
                    // records are tried for branches.
                    DynamicLayoutF001.mZoneSelector?.visibility = View.GONE

                    dsSelectedBranch.clear()
                    alBranch.clear()
                    for (i in stateZoneCityArray.indices) {
                        if (stateZoneCityArray[i].STATE == strSelectedState) {
                            val branch = stateZoneCityArray[i].branch
                            dsSelectedBranch.add(stateZoneCityArray[i])
                            alBranch.add(branch)
                        }
                    }
                    // Same first-record rule as for zones; with branches [B1, B2] the branch
                    // spinner offers B1, B2 and then Select Branch as the last entry.
                    if (alBranch.size > 0 && alBranch[0] != NOT_DEFINED) {
                        uniqueBranches = AppStatus.getUniqueArrayList(alBranch)
                        val adapter = FieldVisitF008Fragment.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                        adapter.addAll(uniqueBranches)
                        adapter.add("Select Branch")
                        DynamicLayoutF001.mBranchSelector!!.adapter = adapter
                        DynamicLayoutF001.mBranchSelector!!.setSelection(adapter.count)
                        DynamicLayoutF001.mBranchSelector?.setPadding(0, 0, 0, 0)
                        DynamicLayoutF001.mBranchSelector?.visibility = View.VISIBLE
                        DynamicLayoutF001.mCitySelector?.visibility = View.GONE
                        DynamicLayoutF001.emptyView?.visibility = View.GONE
                        DynamicLayoutF001.mCustomerSelector?.visibility = View.GONE

                        DynamicLayoutF001.mBranchSelector!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                if (parent!!.id == R.id.spinnerbranch) {
                                    val strSelectedItem = parent.getItemAtPosition(position).toString()
                                    if (strSelectedItem == "Select Branch") {

                                    } else {

                                    }
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {}
                        }
                    } else {
                        // Neither zone nor branch applies, so the state's cities are offered
                        // directly.
                        DynamicLayoutF001.mBranchSelector?.visibility = View.GONE

                        dsSelectedCity.clear()
                        alCity.clear()
                        for (i in stateZoneCityArray.indices) {
                            if (stateZoneCityArray[i].STATE == strSelectedState) {
                                val city = stateZoneCityArray[i].city
                                dsSelectedCity.add(stateZoneCityArray[i])
                                alCity.add(city)
                            }
                        }


                        // If cities are undefined too, the city, customer and empty views are
                        // hidden, and with zone and branch already hidden none of these pickers
                        // remains on screen.
                        if ((alCity.size > 0) && alCity[0] != NOT_DEFINED) {
                            uniqueCities = AppStatus.getUniqueArrayList(alCity)
                            val adapter = AppStatus.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                            adapter.addAll(uniqueCities)
                            adapter.add("Select City")
                            DynamicLayoutF001.mCitySelector!!.adapter = adapter
                            DynamicLayoutF001.mCitySelector!!.setSelection(adapter.count)
                            DynamicLayoutF001.mCitySelector?.setPadding(0, 0, 0, 0)
                            DynamicLayoutF001.mCitySelector?.visibility = View.VISIBLE
                        } else {
                            DynamicLayoutF001.mCitySelector?.visibility = View.GONE
                            DynamicLayoutF001.emptyView?.visibility = View.GONE
                            DynamicLayoutF001.mCustomerSelector?.visibility = View.GONE

                        }
                    }
                }

            }
        }


        /**
         * Builds the branch level for the state at position, falling to the city level when the
         * first matching record's branch is NOT_DEFINED. It does not filter by the zone picked:
         * every record of the state contributes its branch, so picking zone East or zone West
         * yields the same branch list.
         */
        fun zoneView(position: Int, context: Context, stateZoneCityArray: ArrayList<StateZoneCity>) {
            if (position >= 0) {
                val strSelectedState = uniqueStates[position]
                Log.e("strSelectedState", strSelectedState)


                // Cleared first for the same reason as in dataView, since this is also reached on
                // every real zone pick.
                dsSelectedBranch.clear()
                alBranch.clear()
                for (i in stateZoneCityArray.indices) {
                    if (stateZoneCityArray[i].STATE == strSelectedState) {
                        val branch = stateZoneCityArray[i].branch
                        dsSelectedBranch.add(stateZoneCityArray[i])
                        alBranch.add(branch)
                    }
                }
                if (alBranch.size > 0 && alBranch[0] != NOT_DEFINED) {
                    uniqueBranches = AppStatus.getUniqueArrayList(alBranch)
                    val adapter = AppStatus.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                    adapter.addAll(uniqueBranches)
                    adapter.add("Select Branch")
                    DynamicLayoutF001.mBranchSelector!!.adapter = adapter
                    DynamicLayoutF001.mBranchSelector!!.setSelection(adapter.count)
                    DynamicLayoutF001.mBranchSelector?.setPadding(0, 0, 0, 0)
                    DynamicLayoutF001.mBranchSelector?.visibility = View.VISIBLE
                    DynamicLayoutF001.mCitySelector?.visibility = View.GONE
                    DynamicLayoutF001.emptyView?.visibility = View.GONE
                    DynamicLayoutF001.mCustomerSelector?.visibility = View.GONE

                    // As with zones, the listener captures this call's arguments and passes the
                    // state spinner's current position to branchView, not the branch's position.
                    DynamicLayoutF001.mBranchSelector!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            if (parent!!.id == R.id.spinnerbranch) {
                                val strSelectedItem = parent.getItemAtPosition(position).toString()
                                // Picking the prompt entry does nothing. Any other entry hands the
                                // picked state on to branchView.
                                if (strSelectedItem.equals("Select Branch")) {
                                } else {
                                    branchView(DynamicLayoutF001.mStateSelector!!.selectedItemPosition, context, stateZoneCityArray)
                                }
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                    }
                } else {
                    // The branch level does not apply, so the zone pick leads straight to the
                    // state's cities.
                    DynamicLayoutF001.mBranchSelector?.visibility = View.GONE

                    dsSelectedCity.clear()
                    alCity.clear()
                    for (i in stateZoneCityArray.indices) {
                        if (stateZoneCityArray[i].STATE == strSelectedState) {
                            val city = stateZoneCityArray[i].city
                            dsSelectedCity.add(stateZoneCityArray[i])
                            alCity.add(city)
                        }
                    }


                    // Uses the same first-record check; with no defined city the city, customer
                    // and empty views are hidden and nothing further is shown.
                    if ((alCity.size > 0) && alCity[0] != NOT_DEFINED) {
                        uniqueCities = AppStatus.getUniqueArrayList(alCity)
                        val adapter = FieldVisitF008Fragment.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                        adapter.addAll(uniqueCities)
                        adapter.add("Select City")
                        DynamicLayoutF001.mCitySelector!!.adapter = adapter
                        DynamicLayoutF001.mCitySelector!!.setSelection(adapter.count)
                        DynamicLayoutF001.mCitySelector?.setPadding(0, 0, 0, 0)
                        DynamicLayoutF001.mCitySelector?.visibility = View.VISIBLE
                    } else {
                        DynamicLayoutF001.mCitySelector?.visibility = View.GONE
                        DynamicLayoutF001.emptyView?.visibility = View.GONE
                        DynamicLayoutF001.mCustomerSelector?.visibility = View.GONE

                    }
                }

            }
        }


        /**
         * Builds only the city level for the state at position. There is no lower level, so an
         * undefined first city hides the city, customer and empty views and stops. As in zoneView,
         * the branch picked plays no part in which cities are listed; every record of the state
         * contributes its city.
         */
        fun branchView(position: Int, context: Context, stateZoneCityArray: ArrayList<StateZoneCity>) {
            if (position >= 0) {
                val strSelectedState = uniqueStates[position]
                Log.e("strSelectedState", strSelectedState)


                dsSelectedCity.clear()
                alCity.clear()
                for (i in stateZoneCityArray.indices) {
                    if (stateZoneCityArray[i].STATE == strSelectedState) {
                        val city = stateZoneCityArray[i].city
                        dsSelectedCity.add(stateZoneCityArray[i])
                        alCity.add(city)
                    }
                }



                // This class sets no listener on the city spinner, so a city pick triggers nothing
                // from here.
                if (alCity.size > 0 && alCity[0] != NOT_DEFINED) {
                    uniqueCities = AppStatus.getUniqueArrayList(alCity)
                    val adapter = AppStatus.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                    adapter.addAll(uniqueCities)
                    adapter.add("Select City")
                    DynamicLayoutF001.mCitySelector!!.adapter = adapter
                    DynamicLayoutF001.mCitySelector!!.setSelection(adapter.count)
                    DynamicLayoutF001.mCitySelector?.setPadding(0, 0, 0, 0)
                    DynamicLayoutF001.mCitySelector?.visibility = View.VISIBLE
                } else {
                    DynamicLayoutF001.mCitySelector?.visibility = View.GONE
                    DynamicLayoutF001.emptyView?.visibility = View.GONE
                    DynamicLayoutF001.mCustomerSelector?.visibility = View.GONE

                }

            }
        }

    }



}
