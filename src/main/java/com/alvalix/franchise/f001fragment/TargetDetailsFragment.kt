/*
 * Loads zone and city details for the saved mobile number each time the fragment is created or
 * resumed, and lists customer names for the user to pick from. The fragment is its own DataValue
 * callback: DataManager sends Volley requests and reports back through setJsonDataResponse with a
 * From tag, or through setVolleyErrorResponse. A GET_DETAILS reply is handed to
 * StateZoneCityCommon to build the state selector, and a getCustomerMaster reply fills the name
 * spinner. Picking a real name stores the raw reply, passes the name and address on, and opens the
 * update screen. initUi must run before any request because it creates the dialog, storage,
 * manager and Gson that every later step uses.
 */
package com.alvalix.franchise.f001fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner

import com.android.volley.VolleyError
import com.alvalix.franchise.R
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

class TargetDetailsFragment : Fragment(), DataValue {
    internal lateinit var view: View
    internal lateinit var dataValue: DataValue
    internal lateinit var dataManager: DataManager
    var oGson: Gson? = null
    internal lateinit var oDatabase: TinyDB
    lateinit var progressDialog: ProgressDialog
    /**
     * Customers parsed from the latest getCustomerMaster reply, in reply order; spinner positions
     * are used as indexes into this list.
     */
    internal var alSelectedCustomers = ArrayList<GetCustomerData>()
    /**
     * Display names built from alSelectedCustomers in the same order, so index i here matches
     * index i there.
     */
    internal var strSelectedCustomer = ArrayList<String>()
    /**
     * Created in initUi; receives the chosen customer's name and address before the update screen
     * is started.
     */
    internal lateinit var targetDetailUpdateFragment: TargetDetailUpdateFragment
    /**
     * Routes each reply by its From tag. Any exception is printed and swallowed, so bad JSON
     * leaves the screen as it was, though the dialog may already be dismissed.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.GET_DETAILS -> {
                try {
                    progressDialog.dismiss()

                    // view, dataValue and dataManager are passed so the state view can send
                    // further requests whose replies come back to this method.
                    StateZoneCityCommon.stateView(
                        activity!!,
                        response,
                        oGson!!,
                        view,
                        dataValue,
                        dataManager
                    )

                    // Runs after stateView, so of these rows only the state selector stays
                    // visible.
                    view.findViewById<LinearLayout>(R.id.zone_selector_ley).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.branch_selector_ley).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.city_selector_ley).visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            From.getCustomerMaster -> {

                try {
                    progressDialog.dismiss()
                    // Cleared first so a repeated reply replaces the list instead of adding to it;
                    // the name selector drops the old names with it.
                    alSelectedCustomers.clear()
                    view.findViewById<Spinner>(R.id.name_selector).adapter = null
                    val responseObject = JSONObject(response)
                    // Only ResponseCode "0" is handled; any other code shows no toast and leaves
                    // the list empty and the selector without an adapter.
                    if (responseObject.getString("ResponseCode") == "0") {

                        val jsonArray = responseObject.getJSONArray("Response")
                        for (i in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(i)
                            val data = jsonObject.toString()
                            val customerData = oGson!!.fromJson(data, GetCustomerData::class.java)
                            alSelectedCustomers.add(customerData)
                        }

                        if (alSelectedCustomers.size > 0) {
                            strSelectedCustomer.clear()
                            // Each customer adds exactly one name, so the name list and the
                            // customer list have the same length and order.
                            for (i in alSelectedCustomers.indices) {

                                if (alSelectedCustomers[i].msisdn.isEmpty()) {
                                    strSelectedCustomer.add(alSelectedCustomers[i].name)
                                } else {
                                    strSelectedCustomer.add(alSelectedCustomers[i].name)
                                }
                            }

                            if (strSelectedCustomer.size > 0) {
                                val hinttextspinnerdataAdapter =
                                    AppStatus.SpinnerAdapter(
                                        activity!!,
                                        android.R.layout.simple_list_item_1
                                    )
                                // Names go in first, so position i still maps to
                                // alSelectedCustomers[i]; the hint lands after them, at position 3
                                // when there are three names.
                                hinttextspinnerdataAdapter.addAll(strSelectedCustomer)
                                // the hint entry goes last and is preselected
                                hinttextspinnerdataAdapter.add("Select Customer Name")
                                view.findViewById<Spinner>(R.id.name_selector).adapter =
                                    hinttextspinnerdataAdapter
                                view.findViewById<Spinner>(R.id.name_selector).setSelection(
                                    hinttextspinnerdataAdapter.count
                                )
                                view.findViewById<Spinner>(R.id.name_selector).setPadding(
                                    0, 0, 0, 0
                                )
                                view.findViewById<LinearLayout>(R.id.name_selector_ley).visibility =
                                    View.VISIBLE

                                // The listener's closure captures this reply's response string,
                                // which is what gets stored when a name is picked.
                                view.findViewById<Spinner>(R.id.name_selector).onItemSelectedListener =
                                    object : AdapterView.OnItemSelectedListener {
                                        override fun onItemSelected(
                                            parent: AdapterView<*>?,
                                            view: View?,
                                            position: Int,
                                            id: Long
                                        ) {

                                            // Checks that the event comes from the name selector
                                            // itself.
                                            if (parent!!.id == R.id.name_selector) {
                                                // Skips the hint entry, so preselecting it when the
                                                // adapter is set does not open the update screen;
                                                // this also keeps the hint's position from being
                                                // used as a list index.
                                                if (!parent.getItemAtPosition(position).toString()
                                                        .equals("Select Customer Name")
                                                ) {
                                                    if (position >= 0) {
                                                        // Indexes the customer list by spinner position and
                                                        // acts only when that customer's name matches the
                                                        // shown text.
                                                        if (alSelectedCustomers[position].name == parent.getItemAtPosition(
                                                                position
                                                            ).toString()
                                                        ) {
                                                            val address=alSelectedCustomers[position].address
                                                            // Saves the whole customer-master reply under
                                                            // Key.MARK_RESPONSE, replacing any earlier one.
                                                            oDatabase.putString(
                                                                Key.MARK_RESPONSE,
                                                                response
                                                            )
                                                            targetDetailUpdateFragment.data(activity!!,parent.getItemAtPosition(
                                                                    position
                                                                ).toString(), address
                                                            )

                                                            // The intent names the TargetDetailUpdateFragment
                                                            // class; it does not pass along the instance that
                                                            // just received data().
                                                            val intent = Intent(activity, TargetDetailUpdateFragment::class.java)
                                                            startActivity(intent)
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        override fun onNothingSelected(parent: AdapterView<*>?) {

                                        }

                                    }

                            } else {
                                AppStatus.toast(
                                    activity!!,
                                    getString(R.string.NO_DATA_FOUND)
                                )
                            }
                        } else {
                            AppStatus.toast(
                                activity!!,
                                getString(R.string.NO_DATA_FOUND)
                            )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else -> {
            }
        }
    }


    /**
     * On a request error the dialog closes and the error's text is shown as a toast.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {

        try {
            progressDialog.dismiss()
            AppStatus.toast(activity, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Returns a new fragment with no arguments; it is an instance method, so a fragment is needed
     * to call it.
     */
    fun newInstance(): TargetDetailsFragment {
        return TargetDetailsFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Kept in a field because the reply callbacks and onResume find the selectors through it.
        view = inflater.inflate(R.layout.fragment_target_details, container, false)

        initUi(view)

        return view
    }

    fun initUi(view: View) {

        // Created here but only shown when a request is sent.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")

        oDatabase = TinyDB(this.activity!!)
        dataManager = DataManager(activity!!)
        // Makes this fragment the receiver of every reply from dataManager.
        dataValue = this
        oGson = Gson()
alSelectedCustomers=ArrayList()
        targetDetailUpdateFragment= TargetDetailUpdateFragment()

        // onResume also calls this, and it runs after onCreateView, so the first display sends the
        // request from both places.
        getZoneCityDetails()
    }

    fun getZoneCityDetails() {
        // When offline, only a toast is shown; no dialog is opened and no request is sent.
        if (AppStatus.isNetworkAvailable(context)) {
            progressDialog.show()
            val url = Api.BASE_URL + "getZoneCityDetails"

            // Sends the mobile number saved in TinyDB, and the reply comes back tagged
            // GET_DETAILS.
            dataManager.sendVolleyRequest(
                activity!!, url, dataValue,
                ApiParameter.getZoneCityDetails(oDatabase.getString(Key.MOBILE_NO)), From.GET_DETAILS
            )
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    override fun onResume() {
        super.onResume()

        getZoneCityDetails()
        // Hides the name row on every resume; it becomes visible again only when a
        // getCustomerMaster reply with customers arrives.
        view.findViewById<LinearLayout>(R.id.name_selector_ley).visibility=View.GONE
    }
}
