/*
 * Loads the material approval history for the stored user over the network and shows it as a
 * vertical list. onCreateView calls initUi, which must run before onResume because it sets the
 * lateinit fields. Each onResume then calls getMatAppHistory, which shows the progress dialog and
 * sends a Volley request through DataManager with this fragment as the DataValue callback. The
 * reply comes back through setJsonDataResponse or setVolleyErrorResponse, and both dismiss the
 * dialog. On success the raw JSON is cached in TinyDB, and each entry is parsed with Gson into the
 * shared list before the blank message or the list is shown.
 */
package com.alvalix.franchise.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.MaterialApprovalAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetMaterialApprovalData
import com.google.gson.Gson
import com.google.gson.JsonParseException

import org.json.JSONObject

class MaterialApprovedFragment : Fragment(), DataValue {
    lateinit var progressDialog: ProgressDialog
    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue
    /**
     * The same list instance is handed to the adapter, so clearing or filling it changes the rows
     * that adapter shows.
     */
    internal lateinit var getMaterialApprovalData: ArrayList<GetMaterialApprovalData>
    var oGson: Gson? = null
    internal lateinit var recyclerView: RecyclerView

    /**
     * The From value picks the branch, and replies for any other From value are ignored.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.getMatAppHistory -> {
                try {
                    progressDialog.dismiss()

                    // Cleared before parsing so that repeated onResume reloads replace the list
                    // instead of appending duplicates. The shown adapter is told, so no stale row
                    // stays when nothing is added back.
                    getMaterialApprovalData.clear()
                    recyclerView.adapter?.notifyDataSetChanged()
                    val jsonObject = JSONObject(response)
                    val responseCode = jsonObject.getString("ResponseCode")
                    val responseMsg = jsonObject.getString("ResponseMsg")
                    // "0" is treated as success; any other code toasts ResponseMsg and leaves the
                    // list empty.
                    if (responseCode == "0") {
                        // Cache the raw response for later use
                        oDatabase.putString(Key.materialHistData, response)
                        val jsonArray = jsonObject.getJSONArray("Response")
                        // With an empty array, the list stays cleared and the earlier visibility
                        // of the blank message and the list is left as it was.
                        if (jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                val itemJson = jsonArray.getJSONObject(i)
                                val approvalData = oGson!!.fromJson(itemJson.toString(), GetMaterialApprovalData::class.java)
                                getMaterialApprovalData.add(approvalData)
                            }

                            // An empty request id in the first entry means there is nothing to show
                            if (getMaterialApprovalData[0].REQ_ID == "") {
                                view!!.findViewById<TextView>(R.id.blankData).visibility = View.VISIBLE
                                view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                            } else {
                                view!!.findViewById<TextView>(R.id.blankData).visibility = View.GONE
                                view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                                // Each successful reply builds a new adapter over the same list
                                // and attaches it with a fresh vertical layout manager.
                                val oMaterialApprovalAdapter = MaterialApprovalAdapter(getMaterialApprovalData, activity!!)
                                view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                                view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter = oMaterialApprovalAdapter
                            }
                        }
                    } else {
                        AppStatus.toast(activity, responseMsg)
                    }
                } catch (e: JsonParseException) {
                    e.printStackTrace()
                    AppStatus.toast(activity, e.message.toString())
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                    AppStatus.toast(activity, e.message.toString())
                } catch (e: Exception) {
                    AppStatus.toast(activity, e.message.toString())
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * On a network failure, the dialog is dismissed and the error text is toasted; any exception
     * while doing so is only printed.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun newInstance(): MaterialApprovedFragment {
        return MaterialApprovedFragment()
    }

    /**
     * The view is inflated without attaching it to the container, and initUi runs before it is
     * returned so the fields are ready for onResume.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_material_approved, container, false)
        initUi(view)



        return view
    }

    fun initUi(view: View) {
        // The dialog is only created here and is shown later by getMatAppHistory.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        // Passing this as dataValue routes the request's replies back to this fragment.
        dataValue = this
        oGson = Gson()
        recyclerView = view.findViewById(R.id.recyclerView)
        getMaterialApprovalData = ArrayList<GetMaterialApprovalData>()
    }

    /**
     * A new request goes out on every resume, so coming back to this screen reloads the history.
     */
    override fun onResume() {
        super.onResume()
        getMatAppHistory()
    }

    /**
     * The request sends the user uid stored in TinyDB; with no network, a toast is shown and no
     * dialog or request is started.
     */
    fun getMatAppHistory() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getMatAppHistory",
                    dataValue, ApiParameter.getMatAppHistory(oDatabase.getString(Key.USER_UID)), From.getMatAppHistory)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }


}
