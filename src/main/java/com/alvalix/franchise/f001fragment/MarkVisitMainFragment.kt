/*
 * Shows a customer picker for marking visits, and once a customer is chosen it shows a tabbed
 * pager. The fragment is its own DataValue callback. Requests go through DataManager with a From
 * tag, and setJsonDataResponse branches on that tag. The first request, tagged GET_DETAILS, is
 * sent from initUi. A response tagged getCustomerMaster fills the customer spinner. Choosing a
 * customer writes its id, its name and the raw response to TinyDB, then builds the tabs. The
 * shared progress dialog is shown before the first request and dismissed in every response branch
 * and in the error handler.
 */
package com.alvalix.franchise.f001fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.MarkVisitPagerAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.StateZoneCityCommon
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetCustomerData
import com.google.gson.Gson

import org.json.JSONObject

/**
 * Implements DataValue, so DataManager sends JSON responses and Volley errors back to this
 * fragment.
 */
class MarkVisitMainFragment : Fragment(), DataValue {
    /**
     * Set to this in initUi and passed on to DataManager and StateZoneCityCommon as the response
     * callback.
     */
    internal lateinit var dataValue: DataValue
    lateinit var progressDialog: ProgressDialog
    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    var oGson: Gson? = null
    /**
     * Holds the inflated layout. Every widget lookup in setupTabs and the response handlers goes
     * through it, so responses depend on onCreateView having run first.
     */
    internal lateinit var view: View
    /**
     * Parsed customers in response order. The list index matches the spinner position of each
     * name.
     */
    internal var alSelectedCustomers = ArrayList<GetCustomerData>()
    internal var strSelectedCustomer = ArrayList<String>()

    /**
     * Creates a new fragment. It is not in a companion object, so calling it needs an existing
     * instance.
     */
    fun newInstance(): MarkVisitMainFragment {
        return MarkVisitMainFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_mark_visit_main, container, false)
        initUi(view)
        return view
    }

    /**
     * The dialog, TinyDB, DataManager and Gson are all set up before getZoneCityDetails sends its
     * request, because the response handler dismisses the dialog and parses with oGson.
     */
    fun initUi(view: View) {
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this
        oGson = Gson()
        alSelectedCustomers = ArrayList()
        getZoneCityDetails()
    }


    /**
     * When offline it only shows a toast. No dialog appears and no request is sent, so the
     * selectors stay unfilled.
     */
    fun getZoneCityDetails() {
        if (AppStatus.isNetworkAvailable(context)) {
            progressDialog.show()
            // Sends the mobile number stored under Key.MOBILE_NO. The reply comes back to
            // setJsonDataResponse tagged GET_DETAILS.
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getZoneCityDetails", dataValue,
                    ApiParameter.getZoneCityDetails(oDatabase.getString(Key.MOBILE_NO)), From.GET_DETAILS)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }


    /**
     * Runs on every customer selection. Each call attaches a new MarkVisitPagerAdapter, and the
     * offscreen limit equal to NUM_ITEMS keeps every page alive.
     */
    private fun setupTabs() {
        view.findViewById<LinearLayout>(R.id.customerView).visibility = View.VISIBLE
        view.findViewById<ViewPager>(R.id.viewPager).setAdapter(MarkVisitPagerAdapter(activity!!,childFragmentManager))
        view.findViewById<ViewPager>(R.id.viewPager).setOffscreenPageLimit(MarkVisitPagerAdapter.NUM_ITEMS)
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view.findViewById<ViewPager>(R.id.viewPager))
    }

    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {

            From.GET_DETAILS -> {
                try {
                    progressDialog.dismiss()
                     // StateZoneCityCommon also receives dataValue and dataManager. After it
                     // returns, the zone, branch and city selector layouts are hidden.
                     StateZoneCityCommon.stateView(activity!!,response,oGson!!,view,dataValue,dataManager)
                    view.findViewById<LinearLayout>(R.id.zone_selector_ley).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure while building the view is shown to the user as the exception
                    // message.
                    AppStatus.toast(activity, "" + e.message)
                }
            }

            From.getCustomerMaster -> {
                try {
                    progressDialog.dismiss()
                    // The customer list and the name selector are emptied before parsing, so each
                    // response replaces the earlier one rather than adding to it.
                    alSelectedCustomers.clear()
                    strSelectedCustomer.clear()
                    view.findViewById<Spinner>(R.id.name_selector).adapter = null
                    val jsonobj = JSONObject(response)
                    // Only a ResponseCode of "0" is handled. Any other code leaves the spinner
                    // emptied and shows no message.
                    if (jsonobj.getString("ResponseCode") == "0") {
                        val customerArray = jsonobj.getJSONArray("Response")
                        if(customerArray.length()>0){
                            for (i in 0 .. customerArray.length() - 1) {
                                // Each array element is turned back into a string and mapped to
                                // GetCustomerData by Gson.
                                alSelectedCustomers.add(oGson!!.fromJson(customerArray.getJSONObject(i).toString(), GetCustomerData::class.java))
                            }
                        }

                        if (alSelectedCustomers.size > 0) {
                            for (i in 0..alSelectedCustomers.size - 1) {
                                // Both branches add the name, so strSelectedCustomer ends with one
                                // entry per customer, in list order.
                                if (alSelectedCustomers[i].msisdn.length == 0) {
                                    strSelectedCustomer.add(alSelectedCustomers[i].name)
                                } else {
                                    strSelectedCustomer.add(alSelectedCustomers[i].name)
                                }
                            }

                            if (strSelectedCustomer.size > 0) {
                                // The hint entry is appended last and shown as the initial selection
                                val adapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                                adapter.addAll(strSelectedCustomer)
                                adapter.add("Select Customer Name")
                                view.findViewById<Spinner>(R.id.name_selector).adapter = adapter
                                // For example, with three names the hint sits at position 3 and
                                // the names sit at positions 0 to 2.
                                view.findViewById<Spinner>(R.id.name_selector).setSelection(adapter.count)
                                view.findViewById<Spinner>(R.id.name_selector).setPadding(0, 0, 0, 0)
                                view.findViewById<LinearLayout>(R.id.name_selector_ley).visibility = View.VISIBLE

                                view.findViewById<Spinner>(R.id.name_selector).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                        when (adapterView!!.id) {
                                            // Picking the hint stores nothing. This also keeps the
                                            // initial hint selection from saving a customer or
                                            // opening the tabs.
                                            R.id.name_selector -> if (!adapterView.getItemAtPosition(position).toString().equals("Select Customer Name")) {
                                                if (position >= 0) {
                                                    // Spinner position is also the list index, because
                                                    // names were added in list order and the hint sits
                                                    // after them.
                                                    oDatabase.putString(Key.custIdMarkF004, alSelectedCustomers[position].custID)
                                                    // The image and locate pages act on the customer stored under custId.
                                                    oDatabase.putString(Key.custId, alSelectedCustomers[position].custID)
                                                    // Stores the displayed name along with the full
                                                    // customer response, so other screens can read both
                                                    // from TinyDB.
                                                    oDatabase.putString(Key.selectedUser, adapterView.getItemAtPosition(position).toString())
                                                    oDatabase.putString(Key.MARK_RESPONSE,response)
                                                    setupTabs()
                                                }
                                            }
                                        }
                                    }

                                    override fun onNothingSelected(adapterView: AdapterView<*>?) {
                                    }
                                }
                            } else {
                                // Reached when the parsed list yields no names.
                                AppStatus.toast(activity!!, getString(R.string.NO_DATA_FOUND))
                            }
                        } else {
                            // Reached when ResponseCode is "0" but the Response array is empty.
                            AppStatus.toast(activity!!, getString(R.string.NO_DATA_FOUND))
                        }
                    }
                } catch (e: Exception) {
                    // Parse failures are only printed. Unlike the GET_DETAILS branch, they show no
                    // toast.
                    e.printStackTrace()
                }

            }

            else -> {
            }
        }

    }

    /**
     * On a network error, the dialog is dismissed and the Volley message is shown as a toast.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity, "" + volleyError.message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
