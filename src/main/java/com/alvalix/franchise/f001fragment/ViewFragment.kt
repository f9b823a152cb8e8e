/*
 * Shows a user's visit details for a date picked from a spinner, optionally narrowed to one target
 * user picked from a second spinner. initUi sets up the helpers and both spinners, and a date pick
 * stores strCreatedDate and calls getJPplanDetailsNew. That sends a Volley request with this
 * fragment as the DataValue callback. setJsonDataResponse then refills getJpVisitDetailArray
 * through Gson and either lists every visit or reveals the target selector. A target pick filters
 * that same array by matching J_USER against alComparableUsers, so the three user lists must stay
 * index-aligned with the target spinner entries.
 */
package com.alvalix.franchise.f001fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.VisitViewListAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Config
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetJpVisitDetail
import com.google.gson.Gson

import org.json.JSONObject

class ViewFragment : Fragment(), DataValue, AdapterView.OnItemSelectedListener {

    /**
     * Holds the visits from the latest response; initUi creates it, and each successful response
     * clears and refills it, so it never mixes dates.
     */
    private var getJpVisitDetailArray: ArrayList<GetJpVisitDetail>? = null
    private var oGson: Gson? = null
    lateinit var progressDialog: ProgressDialog
    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataValue: DataValue
    internal lateinit var dataManager: DataManager
    /**
     * alListedUsers, alListedUserIDs and alComparableUsers are parallel lists filled in one loop,
     * so index i names the same user in all three and matches row i of the target spinner.
     */
    internal var alListedUsers = ArrayList<String>()
    internal var alListedUserIDs = ArrayList<String>()
    internal var alComparableUsers = ArrayList<String>()
    /**
     * Date sent with the request, after AppStatus.dateFormat converts the spinner text; reset to
     * an empty string when no row is selected.
     */
    internal var strCreatedDate = ""
    internal var strTargetUserId = ""

    /**
     * Returns a new fragment that has no arguments or state; it is not a static factory, so it
     * needs an existing instance.
     */
    fun newInstance(): ViewFragment {
        return ViewFragment()
    }

    /**
     * The view is passed to initUi because the fragment's own view property is not yet set while
     * onCreateView runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_view, container, false)
        initUi(view)
        return view
    }

    /**
     * Only GET_JP_PLAN_DETAILS_NEW is handled; other sources fall through to the empty branch.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.GET_JP_PLAN_DETAILS_NEW -> try {
                progressDialog.dismiss()
                getJpVisitDetailArray?.clear()

                val res = JSONObject(response)
                // Only a ResponseCode of "0" is parsed; any other code switches to the empty view.
                if (res.getString("ResponseCode") == "0") {
                    val arr = res.getJSONArray("Response");
                    var i = 0
                    while (i < arr.length()) {
                        val resdata = arr.getJSONObject(i).toString()
                        // Each array element is turned back into a JSON string and mapped by Gson
                        // into one GetJpVisitDetail.
                        val visitDetail = oGson!!.fromJson(resdata, GetJpVisitDetail::class.java)
                        getJpVisitDetailArray?.add(visitDetail)
                        i++
                    }
                    // One listed user (or none stored) means there is nothing to filter, so all
                    // visits are shown at once. With several users, the selector appears and the
                    // list waits for a target choice.
                    if (alListedUsers.size <= 1) {
                        view!!.findViewById<LinearLayout>(R.id.userView).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.emptyView).visibility = View.GONE
                        val visitViewListAdapter = VisitViewListAdapter(getJpVisitDetailArray!!, activity!!)
                        view!!.findViewById<RecyclerView>(R.id.recycleView).setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
                        view!!.findViewById<RecyclerView>(R.id.recycleView).setAdapter(visitViewListAdapter)
                    } else {
                        // With several users, the list is not rebuilt here; it waits until
                        // onItemSelected receives a target pick.
                        view!!.findViewById<LinearLayout>(R.id.target_selector_ley).visibility = View.VISIBLE
                    }
                } else {
                    hideShowView(view!!)
                }
            } catch (e: Exception) {
                // Parsing or view errors are printed and swallowed, so the screen keeps whatever
                // state it had before.
                e.printStackTrace()
            }

            else -> {
            }
        }
    }

    /**
     * On a network error, the progress dialog shown by getJPplanDetailsNew is closed and the error
     * text is toasted.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Both spinners share this listener, and the parent's id decides which one fired.
     */
    override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
        when (parent!!.id) {
            R.id.target_selector -> if (position >= 0) {
                val filteredSelector = ArrayList<GetJpVisitDetail>()
                // The placeholder sits after the users, so real rows share indices with
                // alComparableUsers. With three users, rows 0 to 2 are users and row 3 is "Select
                // target", which is skipped.
                if (!parent.getItemAtPosition(position).toString().equals("Select target")) {
                    for (i in 0 until getJpVisitDetailArray!!.size) {
                        // The chosen username must exactly equal a visit's J_USER. Visits come
                        // from the last loaded date only.
                        if (alComparableUsers.get(position).contentEquals(getJpVisitDetailArray?.get(i)!!.J_USER)) {
                            filteredSelector.add(getJpVisitDetailArray!!.get(i))
                        }
                    }

                    // No matching visits gives the empty view instead of an empty list.
                    if (filteredSelector.size > 0) {

                        view!!.findViewById<LinearLayout>(R.id.userView).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.emptyView).visibility = View.GONE
                        val visitViewListAdapter = VisitViewListAdapter(filteredSelector, activity!!)
                        view!!.findViewById<RecyclerView>(R.id.recycleView).setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
                        view!!.findViewById<RecyclerView>(R.id.recycleView).setAdapter(visitViewListAdapter)

                    } else {
                        hideShowView(view!!)
                    }
                }
            } else {
                strTargetUserId = ""
            }
            R.id.date_selector -> if (position >= 0) {
                if (!parent.getItemAtPosition(position).toString().equals("Select a date")) {
                    strCreatedDate = AppStatus.dateFormat(parent.getItemAtPosition(position).toString())
                    // The request is asynchronous, so the steps below still see the previous
                    // date's visits.
                    getJPplanDetailsNew()

                    if (alListedUsers.size > 1) {
                        // Rebuilding the target spinner resets it to its placeholder. Setting a
                        // null adapter clears the old list until a target is chosen for the new
                        // date.
                        userTargetList(view!!)
                        val visitViewListAdapter = VisitViewListAdapter(getJpVisitDetailArray!!, activity!!)
                        view!!.findViewById<RecyclerView>(R.id.recycleView).setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
                        view!!.findViewById<RecyclerView>(R.id.recycleView).setAdapter(null)
                        visitViewListAdapter.notifyDataSetChanged()
                    }
                }
            } else
                strCreatedDate = ""
        }
    }

    /**
     * Returns the live list, not a copy, so changes by callers show up in the next filter or
     * display.
     */
    fun getGetJpVisitDetailArray(): ArrayList<GetJpVisitDetail>? {
        return getJpVisitDetailArray
    }

    /**
     * A null list makes the safe-call adds in setJsonDataResponse do nothing, and the later !!
     * throws inside its catch.
     */
    fun setGetJpVisitDetailArray(getJpVisitDetailArray: ArrayList<GetJpVisitDetail>?) {
        this.getJpVisitDetailArray = getJpVisitDetailArray
    }

    fun getOGson(): Gson? {
        return oGson
    }

    /**
     * A null Gson makes parsing fail at oGson!!, and setJsonDataResponse catches and prints the
     * error.
     */
    fun setOGson(oGson: Gson?) {
        this.oGson = oGson
    }

    /**
     * Everything the callbacks use is set up here before any request can be sent; dataValue is
     * this fragment, so responses come back to setJsonDataResponse.
     */
    fun initUi(view: View) {
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        this.oDatabase = TinyDB(activity!!)
        this.dataManager = DataManager(activity!!)
        this.dataValue = this
        oGson = Gson()

        getJpVisitDetailArray = ArrayList()
        // Listeners are attached before the adapters, so the initial placeholder selections also
        // reach onItemSelected and are ignored by its text checks.
        view.findViewById<Spinner>(R.id.date_selector).setOnItemSelectedListener(this)
        view.findViewById<Spinner>(R.id.target_selector).setOnItemSelectedListener(this)

        // The screen starts on the empty view until a response arrives.
        hideShowView(view)
        dateSelectedSpinner(view)
        userTargetList(view)
    }

    /**
     * Dates come from AppStatus.getDates(Config.VIEW_DATES), with the "Select a date" placeholder
     * appended after them.
     */
    fun dateSelectedSpinner(view: View) {
        val arrayAdapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
        arrayAdapter.addAll(AppStatus.getDates(Config.VIEW_DATES))
        arrayAdapter.add("Select a date")
        view.findViewById<Spinner>(R.id.date_selector).setAdapter(arrayAdapter)
        view.findViewById<Spinner>(R.id.date_selector).setSelection(arrayAdapter.getCount())
        view.findViewById<Spinner>(R.id.date_selector).setPadding(0, 0, 0, 0)
    }

    /**
     * Reads the user list cached under Key.GET_USER_LIST. An empty stored value only toasts, and a
     * non-"0" code does nothing, so the lists stay as they were.
     */
    fun userTargetList(view: View) {
        val userListJson = oDatabase.getString(Key.GET_USER_LIST)
        if (userListJson.equals("")) {
            AppStatus.toast(activity!!, "Error in Response!")
        } else {
            val response = JSONObject(userListJson)
            if (response.getString("ResponseCode").equals("0")) {
                // Clearing first lets this run on every date pick without duplicating users.
                alListedUsers.clear()
                alListedUserIDs.clear()
                alComparableUsers.clear()

                val jsonArray = response.getJSONArray("Response")
                for (i in 0 until jsonArray.length()) {
                    val userId = jsonArray.getJSONObject(i).getString("userId")
                    val username = jsonArray.getJSONObject(i).getString("USER_NAME")
                    val msisdn = jsonArray.getJSONObject(i).getString("msisdn")

                    // A user "Ann" with msisdn "555" appears as "Ann (555)", while
                    // alComparableUsers keeps "Ann" for matching J_USER.
                    alListedUsers.add("$username ($msisdn)")
                    alListedUserIDs.add(userId)
                    alComparableUsers.add(username)
                }
                // The target selector is shown only when more than one user is listed; otherwise
                // every visit is shown unfiltered.
                if (alListedUsers.size > 1) {
                    //user selector define!!
                    val arrayAdapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                    arrayAdapter.addAll(alListedUsers)
                    arrayAdapter.add("Select target")

                    view.findViewById<Spinner>(R.id.target_selector).setAdapter(arrayAdapter)
                    view.findViewById<Spinner>(R.id.target_selector).setSelection(arrayAdapter.getCount())
                    view.findViewById<Spinner>(R.id.target_selector).setPadding(0, 0, 0, 0)
                    view.findViewById<LinearLayout>(R.id.target_selector_ley).visibility = View.VISIBLE
                } else {
                    view.findViewById<LinearLayout>(R.id.target_selector_ley).visibility = View.GONE
                }
            }
        }
    }

    /**
     * Sends the request only when AppStatus reports a network; otherwise it toasts and no dialog
     * is shown. The request carries the stored USER_UID and strCreatedDate, and is tagged
     * GET_JP_PLAN_DETAILS_NEW so setJsonDataResponse handles it.
     */
    fun getJPplanDetailsNew() {
        if (AppStatus.isNetworkAvailable(context)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getJPplanDetailsNew",
                    dataValue, ApiParameter.getJPplanDetailsNew(oDatabase.getString(Key.USER_UID), strCreatedDate), From.GET_JP_PLAN_DETAILS_NEW)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Shows the empty message and hides the list container; the success paths reverse both
     * visibilities.
     */
    private fun hideShowView(view: View) {
        view.findViewById<TextView>(R.id.emptyView).visibility = View.VISIBLE
        view.findViewById<LinearLayout>(R.id.userView).visibility = View.GONE
    }
}
