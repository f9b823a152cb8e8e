/*
 * Fetches the inbox tasks for the mobile number stored in TinyDB and shows them in an expandable
 * list grouped by request type, then opens a detail screen when a task is tapped. initUi sets up
 * the helpers and empty lists and sends the first request, and onStart and onResume send it again.
 * Requests go through DataManager with this fragment as the DataValue callback, so replies arrive
 * in setJsonDataResponse or setVolleyErrorResponse. setJsonDataResponse rebuilds listDataChild and
 * headerName and gives both to a new adapter, and the click listener reads the same two fields to
 * find the tapped task.
 */
package com.alvalix.franchise.fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.TextView
import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.activity.InboxSelectedItemAttReg
import com.alvalix.franchise.activity.InboxSelectedItemDetails
import com.alvalix.franchise.adapter.ExpandableListAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetInboxDataResp
import com.google.gson.Gson
import org.json.JSONObject

class InboxDetailFragment : Fragment(), DataValue {


    internal lateinit var dataManager: DataManager

    /**
     * Set to this fragment in initUi and passed to DataManager, so responses are delivered back to
     * setJsonDataResponse.
     */
    internal lateinit var dataValue: DataValue

    lateinit var progressDialog: ProgressDialog
    internal lateinit var oDatabase: TinyDB
    var gson: Gson? = null
    var expandableListAdapter: ExpandableListAdapter? = null
    /**
     * Kept as a field, so it still holds the last item's code from the previous load, but the
     * first item of a new load always starts a group because splitData begins false.
     */
    var lastRequestCode = ""
    var headerName: ArrayList<String>? = null
    /**
     * A LinkedHashMap keeps insertion order, so the headers built from its keys appear in the
     * order each request type was first seen in the response.
     */
    internal var listDataChild: LinkedHashMap<String, List<GetInboxDataResp>>? = null
    var mainArray: ArrayList<GetInboxDataResp>? = null
    var gatePass: ArrayList<GetInboxDataResp>? = null
    var leaveArray: ArrayList<GetInboxDataResp>? = null
    var reglLArray: ArrayList<GetInboxDataResp>? = null
    var schReglLArray: ArrayList<GetInboxDataResp>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootview = inflater.inflate(R.layout.fragment_inbox_detail, container, false)
        initUi(rootview)
        return rootview
    }

    fun initUi(rootview: View) {
        // Every helper here needs the host activity, which is why this runs from onCreateView,
        // before any request is sent.
        dataManager = DataManager(activity!!)
        dataValue = this
        oDatabase = TinyDB(activity!!)
        gson = Gson()
        // The dialog must exist before getInboxDetailsApi runs, because that method shows it and
        // both response callbacks dismiss it.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        mainArray = ArrayList()
        gatePass = ArrayList()
        leaveArray = ArrayList()
        reglLArray = ArrayList()
        schReglLArray = ArrayList()
        headerName = ArrayList()
        listDataChild = LinkedHashMap()
        getInboxDetailsApi()

        // The listener finds the task through headerName[groupPosition] and then
        // listDataChild[header][childPosition], so it depends on headerName being rebuilt from the
        // same map's keys each time the adapter is replaced.
        rootview.findViewById<ExpandableListView>(R.id.expListView).setOnChildClickListener(object :
            android.widget.ExpandableListView.OnChildClickListener {

            override fun onChildClick(
                parent: android.widget.ExpandableListView?, v: View?,
                groupPosition: Int, childPosition: Int, id: Long
            ): Boolean {

                // Gate pass, leave and conveyance requests open the details screen, all others the regularisation screen
                if (!headerName!![groupPosition].equals("Gate Pass", true)
                    && !headerName!![groupPosition].equals(
                        "Leave/OFF Day/Tour (OD)",
                        true
                    ) && !headerName!![groupPosition].equals("Local Conveyance", true)
                ) {
                    // Only this screen also receives the employee name and code.
                    startActivity(Intent(activity, InboxSelectedItemAttReg::class.java)
                        .putExtra("header", headerName!![groupPosition])
                        .putExtra("REQUEST_CODE", listDataChild!![headerName!![groupPosition]]!![childPosition].REQUEST_CODE)
                        .putExtra("TASK_ID", listDataChild!![headerName!![groupPosition]]!![childPosition].taskId)
                        .putExtra("userName", listDataChild!![headerName!![groupPosition]]!![childPosition].EMP_NAME)
                        .putExtra("empCode", listDataChild!![headerName!![groupPosition]]!![childPosition].EMP_CODE))

                } else {
                    startActivity(Intent(activity, InboxSelectedItemDetails::class.java)
                        .putExtra("header", headerName!![groupPosition])
                        .putExtra("REQUEST_CODE", listDataChild!![headerName!![groupPosition]]!![childPosition].REQUEST_CODE)
                        .putExtra("TASK_ID", listDataChild!![headerName!![groupPosition]]!![childPosition].taskId))
                }

                // Returning true marks the click as handled.
                return true
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // This and onStart each send a new request, so the list reloads every time the fragment
        // becomes visible again.
        getInboxDetailsApi()
    }

    override fun onStart() {
        super.onStart()
        getInboxDetailsApi()
    }

    fun getInboxDetailsApi() {
        // With no network, only a toast is shown and the current list stays as it is.
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(
                activity!!,
                Api.BASE_URL + "getInboxDetails",
                dataValue, ApiParameter.getInboxDetails(oDatabase.getString(Key.MOBILE_NO)),
                From.getInboxDetails
            )
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.getInboxDetails -> {
                try {
                    // Dismissed first so the dialog also closes when parsing later throws into the
                    // catch below.
                    progressDialog.dismiss()

                    // The groups are emptied before each parse so that a reload shows only the
                    // tasks still pending.
                    listDataChild!!.clear()
                    mainArray!!.clear()
                    gatePass!!.clear()
                    leaveArray!!.clear()
                    reglLArray!!.clear()
                    schReglLArray!!.clear()

                    var lastRequestType = ""
                    var resp: GetInboxDataResp? = null
                    val jsonObject = JSONObject(response)
                    val responseCode = jsonObject.getString("ResponseCode")
                    jsonObject.getString("ResponseMsg")
                    // A ResponseCode of "0" means success; any other value hides the list and
                    // shows the error text. In that case resp stays null, so no group is stored
                    // and the adapter gets an empty map.
                    if (responseCode == "0") {
                        view!!.findViewById<ExpandableListView>(R.id.expListView).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.error_text).visibility = View.GONE
                        val jsonArray = jsonObject.getJSONArray("Response")

                        // Consecutive items with the same request code are grouped under one request type
                        var splitData = false
                        for (i in 0..jsonArray.length() - 1) {
                            val itemJson = jsonArray.getJSONObject(i)
                            resp =
                                gson!!.fromJson(itemJson.toString(), GetInboxDataResp::class.java)

                            // Worked example: the codes A, A, B with types X, X, Y. Item 0 starts
                            // the group because splitData is false, and item 1 joins it because
                            // its code matches. Item 2 does not match, so X is stored with the
                            // first two items and a new list starts with the third. The block
                            // after the loop then stores Y with that list, giving the headers X
                            // and Y.
                            if (lastRequestCode.contains(resp.REQUEST_CODE, false) || !splitData) {
                                mainArray!!.add(resp)
                                splitData = true
                            } else {
                                // The finished group is keyed by the previous item's REQUEST_TYPE.
                                // A type that appears again later is added to the earlier list
                                // under the same key, which keeps the first position in the
                                // LinkedHashMap.
                                listDataChild!!.put(lastRequestType, listDataChild!![lastRequestType].orEmpty() + mainArray!!)
                                // The next group starts in a new list.
                                mainArray = ArrayList()
                                mainArray!!.add(resp)
                            }
                            // These are set after the branch so that the next item is compared
                            // with this one, and a finished group is stored under the type of its
                            // own last item.
                            lastRequestType = resp.REQUEST_TYPE
                            lastRequestCode = resp.REQUEST_CODE
                        }
                    } else {
                        view!!.findViewById<ExpandableListView>(R.id.expListView).visibility =
                            View.GONE
                        view!!.findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE

                    }

                    // After the loop, lastRequestCode holds the last item's code, so the last group,
                    // which the loop never stores, is stored here. With no items there is no
                    // group, and the list is emptied.
                    if (lastRequestCode.equals(resp?.REQUEST_CODE)) {
                        // orEmpty lets the first list for a type be stored when the map has no
                        // entry for it yet.
                        listDataChild!!.put(lastRequestType, listDataChild!![lastRequestType].orEmpty() + mainArray!!)
                    }
                    // A new list is built, so the click listener sees the same group order that
                    // the adapter was given.
                    headerName = ArrayList(listDataChild!!.keys)
                    expandableListAdapter = ExpandableListAdapter(
                        activity!!,
                        headerName!!,
                        listDataChild!!
                    )
                    view!!.findViewById<ExpandableListView>(R.id.expListView)
                        .setAdapter(expandableListAdapter)
                    // A new adapter is set on every response, replacing the old one.
                    expandableListAdapter!!.notifyDataSetChanged()
                } catch (e: Exception) {
                    // Any failure in parsing or in a view lookup stops this update and leaves the
                    // list as it was last built. This includes a null view after the fragment's
                    // view is gone.
                    e.printStackTrace()
                }
            }
            else -> {

            }
        }
    }

    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            // String concatenation turns a null message into the text "null".
            AppStatus.toast(activity!!, "" + volleyError.message)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns a new fragment with no arguments, and its state is built later in onCreateView.
     */
    fun newInstance(): InboxDetailFragment {
        return InboxDetailFragment()
    }


}
