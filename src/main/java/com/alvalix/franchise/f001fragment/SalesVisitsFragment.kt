/*
 * Inflates the sales-visits screen, sets up its helpers and then asks the server for a parameter
 * list keyed by the stored mobile number and the "ENTERPRISE_VISIT" tag. The fragment passes
 * itself as the DataValue callback, so every reply comes back into setJsonDataResponse. There, the
 * From tag sent with the request picks the branch. GET_PARAM_LIST replies are only read for their
 * code, while GET_DETAILS replies are parsed into StateZoneCity items held in alSourceDetails.
 * initUi must run before any request or reply, since progressDialog, dataManager and oDatabase are
 * lateinit.
 */
package com.alvalix.franchise.f001fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.StateZoneCity
import com.google.gson.Gson

import org.json.JSONObject

class SalesVisitsFragment : Fragment(),DataValue{

    val  REQUEST_IMAGE_CAPTURE =1001
    private val PERMISSION_REQUEST_CODE = 200

    internal lateinit  var dataValue: DataValue
    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    lateinit var progressDialog: ProgressDialog
    var listParms: ArrayList<String>?=null
    /**
     * Filled only by the GET_DETAILS branch and never cleared in this class, so each such reply
     * appends to the items already held.
     */
    var alSourceDetails: ArrayList<StateZoneCity>? = null
    private var bitmapAsString:String =""
    var contentView:LinearLayout?=null
    var batchId: String? = null
    var gson: Gson? = null
    private var flagPhotoStatus: Int = 0

    /**
     * This is an instance method, so a caller needs an existing fragment to get a new one.
     */
    fun newInstance(): SalesVisitsFragment {
        return SalesVisitsFragment()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=inflater.inflate(R.layout.fragment_sales_visits, container, false)

        // Setup runs on the freshly inflated view before it is returned, so the parameter request
        // goes out as soon as the view is created.
        initUi(view)
        return view

    }

    fun initUi(view: View) {
        // activity!! throws if the fragment is detached; onCreateView runs while it is attached.
        progressDialog = AppStatus.showProgressDialog(activity!!,"Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        // Registering this fragment as the callback routes both reply types to setJsonDataResponse
        // below.
        dataValue =this
        listParms = ArrayList()
        contentView=view.findViewById<LinearLayout>(R.id.contentView)

        alSourceDetails = ArrayList()
        gson = Gson()

        // The request is sent last, after progressDialog and gson exist, because the reply handler
        // uses both.
        getParamList()

    }



    private fun getParamList() {
        if (AppStatus.isNetworkAvailable(activity)) {
            // The dialog is shown before sending, and each handled reply branch dismisses it.
            progressDialog.show()

            val url = Api.BASE_URL +"getParamList"
            dataManager.sendVolleyRequest(activity!!, url, dataValue, ApiParameter.getVisitFieldDataF008(oDatabase.getString(Key.MOBILE_NO),"ENTERPRISE_VISIT"),From.GET_PARAM_LIST)
        } else {
            // When offline, nothing is sent and no dialog is shown.
            AppStatus.toast(activity, getString(R.string.internetconeect))

        }
    }





    @RequiresApi(16)
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {


            From.GET_PARAM_LIST -> try {
                // The dialog is dismissed before parsing, so it closes even if the JSON is
                // malformed and the catch runs.
                progressDialog.dismiss()
                val jsonObject = JSONObject(response)
                val responseCode = jsonObject.getString("ResponseCode")
                jsonObject.getString("ResponseMsg")
                // ResponseCode is compared as the string "0", not as a number.
                if (responseCode == "0") {
                }
            } catch (e: Exception) {
                e.stackTrace
            }


            From.GET_DETAILS ->
                try {
                    progressDialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val responseCode =jsonObject.getString("ResponseCode")
                    val responseMessage = jsonObject.getString("ResponseMsg")
                    if (responseCode == "0") {
                        val responseArray = jsonObject.getJSONArray("Response")
                        // Each element is turned back into a JSON string and mapped by Gson into
                        // one StateZoneCity; gson!! relies on initUi having run.
                        for (i in 0 until responseArray.length()) {
                            val obj = responseArray.getJSONObject(i).toString()
                            val soruceDetails = gson!!.fromJson(obj, StateZoneCity::class.java)
                            alSourceDetails!!.add(soruceDetails)

                        }
                    } else {
                        // For any code other than "0", the server's ResponseMsg is shown as a
                        // toast.
                        AppStatus.toast(activity, responseMessage)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            else -> {
            }
        }
    }


    private fun callApiExistingCustomers() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()

            val url = Api.BASE_URL +"getZoneCityDetails"
            // The GET_DETAILS tag sends this reply into the parsing branch that fills
            // alSourceDetails.
            dataManager.sendVolleyRequest(activity!!, url, dataValue, ApiParameter.getZoneCityDetails(oDatabase.getString(Key.MOBILE_NO)),From.GET_DETAILS)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))

        }
    }

    override fun setVolleyErrorResponse(volleyError: VolleyError) {

    }

}// Required empty public constructor
