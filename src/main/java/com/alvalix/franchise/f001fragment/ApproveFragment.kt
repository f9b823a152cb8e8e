/*
 * Lets the user pick a date and, when more than one user is stored, a target user, then fetches
 * plan visit details for that date and shows them in a list. onCreateView inflates the layout, and
 * initUi sets up the shared helpers and both spinners. A date choice in onItemSelected calls
 * getJPplanDetailsNew, and the reply comes back to setJsonDataResponse through the DataValue
 * callback. That method fills getJpVisitDetailArray and decides whether the list or the empty view
 * is shown. A validateJP reply with code "0" opens a dialog whose OK button resets the spinners
 * and fetches again.
 */
package com.alvalix.franchise.f001fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.ApproveViewListAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Config
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.data.Refresher
import com.alvalix.franchise.model.GetJpVisitDetail
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_approve.view.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * The fragment is its own DataValue, so requests it starts through DataManager report back here.
 * It is also the shared listener for both spinners.
 */
class ApproveFragment : Fragment(), DataValue, AdapterView.OnItemSelectedListener, Refresher {


    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    internal lateinit var refresher: Refresher
    /**
     * Holds every record from the latest GET_JP_PLAN_DETAILS_NEW reply and is cleared on each new
     * reply. The target spinner filters this list in memory and never fetches again.
     */
    var getJpVisitDetailArray: ArrayList<GetJpVisitDetail>? = null
    var oGson: Gson? = null
    lateinit var progressDialog: ProgressDialog
    internal lateinit var view: View
    internal lateinit var dataValue: DataValue
    /**
     * These three lists are filled together from the stored user list, so one index means the same
     * user in each. alListedUsers holds the display text, alListedUserIDs the id, and
     * alComparableUsers the bare name matched against J_USER.
     */
    internal var alListedUsers: ArrayList<String> = ArrayList()
    internal var alListedUserIDs: ArrayList<String> = ArrayList()
    internal var alComparableUsers: ArrayList<String> = ArrayList()
    /**
     * Holds the chosen date after AppStatus.dateFormat and is sent as a request parameter.
     * alertRefresh reuses it when it fetches again.
     */
    internal var strCreatedDate = ""
    internal var strTargetUserId = ""

    fun newInstance(): ApproveFragment {
        return ApproveFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in a field because callbacks and the dialog buttons use it
        // later.
        view = inflater.inflate(R.layout.fragment_approve, container, false)
        initUi(view)
        return view
    }

    //initialization of View Items
    fun initUi(view: View) {

        // One progress dialog is created here, shown before each request, dismissed on each reply
        // and also handed to the list adapters.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this
        oGson = Gson()
        refresher = this
        getJpVisitDetailArray = ArrayList()

        // Both spinners share onItemSelected, which tells them apart by view id.
        view.date_selector.onItemSelectedListener = this
        view.target_selector.onItemSelectedListener = this

        dateSelectedSpinner(view)
        userTargetList(view)
    }

    fun dateSelectedSpinner(view: View) {
        val dateAdapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
        dateAdapter.addAll(AppStatus.getDates(Config.APPROVE_DATES))
        // The prompt is added after the real dates, and onItemSelected ignores it by comparing its
        // text.
        dateAdapter.add("Select a date")
        view.date_selector.adapter = dateAdapter
        view.date_selector.setSelection(dateAdapter.count)

        view.date_selector.setPadding(0, 0, 0, 0)
    }

    fun userTargetList(view: View) {
        // Reads the user-list JSON cached in TinyDB. An empty string only raises a toast, and a
        // ResponseCode other than "0" leaves the lists and spinner unchanged.
        val jResponseUserArray: String = oDatabase.getString(Key.GET_USER_LIST)
        if (jResponseUserArray == "") {
            AppStatus.toast(activity!!, "Error in Response!")
        } else {
            val oResponse = JSONObject(jResponseUserArray)
            if (oResponse.getString("ResponseCode") == "0") {
                alListedUsers.clear()
                alListedUserIDs.clear()
                alComparableUsers.clear()
                val jRegistrationArray: JSONArray = oResponse.getJSONArray("Response")
                // Each entry adds one item to each list. For example, USER_NAME "N" with msisdn
                // "M" becomes the display text "N (M)" and the name "N" used for matching.
                for (i in 0 until jRegistrationArray.length()) {
                    var oUserObj: JSONObject = jRegistrationArray.getJSONObject(i)
                    var strUserId: String = oUserObj.getString("userId")
                    var strUserName: String = oUserObj.getString("USER_NAME")
                    var strUserMobile: String = oUserObj.getString("msisdn")
                    alListedUsers.add(strUserName + " (" + strUserMobile + ")")
                    alListedUserIDs.add(strUserId)
                    alComparableUsers.add(strUserName)

                }
                // The target spinner appears only when there are at least two users. With fewer,
                // its layout is hidden and setJsonDataResponse shows the list directly.
                if (alListedUsers.size > 1) {
                    val userAdapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                    userAdapter.addAll(alListedUsers)
                    userAdapter.add("Select target")
                    view.target_selector.adapter = userAdapter
                    view.target_selector.setSelection(userAdapter.count)
                    view.target_selector.setPadding(0, 0, 0, 0)
                    view.target_selector_ley.visibility = View.VISIBLE
                } else {
                    view.target_selector_ley.visibility = View.GONE
                }
            }
        }

    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {

    }

    override fun refresh() {
        TODO("not implemented")
    }

    /**
     * Both branches go through this method, which picks one by the spinner's view id.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, selectedView: View?, position: Int, rowId: Long) {
        when (adapterView!!.id) {
            R.id.date_selector -> {
                if (position >= 0) {
                    // Any real date is formatted and fetched. With several users, the target
                    // spinner is rebuilt so it returns to its prompt, and the recycler adapter is
                    // cleared so the old rows disappear until a target is picked.
                    if (adapterView.getItemAtPosition(position).toString() != "Select a date") {
                        strCreatedDate = AppStatus.dateFormat(adapterView.getItemAtPosition(position).toString())
                        getJPplanDetailsNew()
                        if (alListedUsers.size > 1) {
                            userTargetList(view)
                            val oAdapter = ApproveViewListAdapter(getJpVisitDetailArray!!, activity!!, dataValue, dataManager,progressDialog)
                            view.recycleView.layoutManager = LinearLayoutManager(activity, LinearLayout.VERTICAL, false)
                            view.recycleView.adapter = null
                            oAdapter.notifyDataSetChanged()

                        }
                    }
                }
            }
            R.id.target_selector -> {
                if (position >= 0) {
                    val filteredResponseList = ArrayList<GetJpVisitDetail>()
                    // The position indexes alComparableUsers directly, which works because the
                    // spinner lists users in the same order. The trailing prompt is excluded by
                    // text first. For example, with items "A (1)", "B (2)", "Select target",
                    // position 1 compares "B" against each record's J_USER.
                    if (adapterView.getItemAtPosition(position).toString() != "Select target") {
                        for (i in 0 until getJpVisitDetailArray!!.size) {
                            if (alComparableUsers[position].contentEquals(getJpVisitDetailArray?.get(i)!!.J_USER)) {
                                filteredResponseList.add(getJpVisitDetailArray!![i])
                            }
                        }
                    }
                    // No match leaves the views as they were. Otherwise the first matched record
                    // decides: PLAN_STATUS "A" shows the empty view, and anything else shows the
                    // matches.
                    if (filteredResponseList.size > 0) {
                        if(filteredResponseList[0].PLAN_STATUS=="A"){
                            hideShowView(view)
                        }else {
                            view.userView.visibility = View.VISIBLE
                            view.emptyView.visibility = View.GONE
                            val oAdapter = ApproveViewListAdapter(filteredResponseList, activity!!, dataValue, dataManager,progressDialog)
                            view.recycleView.layoutManager = LinearLayoutManager(activity, LinearLayout.VERTICAL, false)
                            view.recycleView.adapter = oAdapter
                        }

                    }
                } else {
                    // Reached only for a negative position, and it clears strTargetUserId.
                    strTargetUserId = ""
                }
            }
        }

    }

    /**
     * When offline this only shows a toast. Otherwise it sends the user uid from TinyDB and
     * strCreatedDate. The reply arrives in setJsonDataResponse tagged GET_JP_PLAN_DETAILS_NEW, and
     * failures arrive in setVolleyErrorResponse.
     */
    fun getJPplanDetailsNew() {
        if (AppStatus.isNetworkAvailable(context)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getJPplanDetailsNew", dataValue, ApiParameter.getJPplanDetailsNew(
                    oDatabase.getString(Key.USER_UID),
                    strCreatedDate
            ), From.GET_JP_PLAN_DETAILS_NEW)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Dismisses the progress dialog and shows the error text as a toast. Any exception here is
     * only printed.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setJsonDataResponse(response: String, from: From) {
        // The From tag passed with each request picks the branch.
        when (from) {
            From.validateJP -> {
                try {
                    progressDialog.dismiss()
                    val oResponse = JSONObject(response)
                    val strResponseCode: String = oResponse.getString("ResponseCode")
                    val strResponseMesg: String = oResponse.getString("ResponseMsg")

                    // Only ResponseCode "0" opens the refresh dialog. Any other code just
                    // dismisses the progress dialog.
                    if (strResponseCode.equals("0")) {
                        alertRefresh(strResponseMesg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            From.GET_JP_PLAN_DETAILS_NEW -> {
                try {
                    progressDialog.dismiss()
                    // The list is cleared before parsing, so a failed reply leaves it empty. Each
                    // Response element is converted to a GetJpVisitDetail through Gson.
                    getJpVisitDetailArray?.clear()
                    val oResponse = JSONObject(response)
                    if (oResponse.getString("ResponseCode").equals("0")) {
                        val jSetArray = oResponse.getJSONArray("Response")
                        for (i in 0 until jSetArray.length()) {
                            val strObject: String = jSetArray.getJSONObject(i).toString()
                            val visitDetail = oGson!!.fromJson<GetJpVisitDetail>(strObject, GetJpVisitDetail::class.java)
                            getJpVisitDetailArray?.add(visitDetail)
                        }
                        // With one user or none, the first record decides: PLAN_STATUS "A" or a
                        // non-MASTER RCD_TYPE shows the empty view, and MASTER shows the whole
                        // list. An empty Response array throws on index 0, and the catch only
                        // prints it.
                        if (alListedUsers.size <= 1) {
                            if (getJpVisitDetailArray!![0].PLAN_STATUS == "A") {
                                hideShowView(view)
                            } else {
                                if (getJpVisitDetailArray!![0].RCD_TYPE.equals("MASTER")) {
                                    view.userView.visibility = View.VISIBLE
                                    view.emptyView.visibility = View.GONE
                                    val oAdapter = ApproveViewListAdapter(getJpVisitDetailArray!!, activity!!, dataValue, dataManager,progressDialog)
                                    view.recycleView.layoutManager = LinearLayoutManager(activity, LinearLayout.VERTICAL, false)
                                    view.recycleView.adapter = oAdapter
                                } else {
                                    hideShowView(view)
                                }
                            }
                        } else {
                            // With several users, nothing is listed yet, and the list waits for a
                            // choice in the target spinner.
                            view.target_selector_ley.visibility = View.VISIBLE
                        }
                    } else {
                        // A non-zero ResponseCode shows the empty view.
                        hideShowView(view)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Shows emptyView and hides userView. Passing a null view throws.
     */
    private fun hideShowView(view: View?) {
        view!!.emptyView.visibility = View.VISIBLE
        view.userView.visibility = View.GONE
    }

    /**
     * Asks the user to confirm before refreshing the screen.
     */
    fun alertRefresh(msg: String) {

        val alertbox = AlertDialog.Builder(activity)

        val eventValidate = alertbox

                .setTitle(activity!!.getString(R.string.app_name))

                .setMessage(msg)


        // On OK, both spinners are rebuilt and data is fetched again for the same strCreatedDate.
        // The empty view is shown at once, and the reply may then replace it. Cancel only closes
        // the dialog.
        eventValidate.setPositiveButton("ok") { _, _ ->
            dateSelectedSpinner(view)
            userTargetList(view)
            getJPplanDetailsNew()
            hideShowView(view)
        }

        eventValidate.setNegativeButton("Cancel"
        ) { dialog, _ -> dialog.cancel() }
        eventValidate.show()

    }
}
