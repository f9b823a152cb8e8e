/*
 * Shows the details of one visit batch. initUi reads "batchId" from the fragment arguments, stores
 * it in TinyDB and shows it, then asks the server for the batch's details through DataManager,
 * passing the fragment itself as the DataValue callback. The reply comes back through
 * setJsonDataResponse, which saves a few coded rows to TinyDB and lists the rest;
 * setVolleyErrorResponse handles request failures. initUi must run before either callback, because
 * it creates the dialog, manager and lists they use.
 */
package com.alvalix.franchise.f008fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.VisiDetailsDataF008tAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.RespesonseDetailData

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class VisitInformation : Fragment(), DataValue {

    internal lateinit var dataManager: DataManager
    /**
     * Set to this in initUi and handed to sendVolleyRequest, so replies come back to this
     * fragment.
     */
    internal lateinit var dataValue: DataValue

    lateinit var progressDialog: ProgressDialog
    var oDataBase: TinyDB? = null
    var batchId: String? = null
    /**
     * Holds every parsed row of the last reply, including the rows kept off the screen.
     */
    var visitDetailsDataList: ArrayList<RespesonseDetailData>? = null
    /**
     * Only the rows shown in the ListView.
     */
    var visitNewList: ArrayList<RespesonseDetailData>? = null
    var data:TextView?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view=inflater.inflate(R.layout.fragment_visit_information, container, false)
        initUi(view)
        return view
    }
    fun initUi(view: View){
        // Created here but shown only when a request is sent; both callbacks dismiss it.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDataBase = TinyDB(activity!!)
        dataManager= DataManager(activity!!)
        dataValue=this
        data=view.findViewById<TextView>(R.id.data)
        // Throws if the fragment has no arguments, and the next line throws if they lack
        // "batchId".
        batchId = arguments!!.getString("batchId")
        oDataBase!!.putString(Key.batchId,batchId!!)
        data!!.setText(batchId.toString())

        visitDetailsDataList = ArrayList()
        visitNewList = ArrayList()
         // The request goes out each time the view is created.
         callvisitDetailsDataApi()

    }
    fun callvisitDetailsDataApi() {
        // Without a network no request is sent and the dialog stays hidden; only a toast appears.
        if(AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            val url = Api.BASE_URL + "getVisitDetailsNew"
            // From.getVisitDetailsNew tags the reply so setJsonDataResponse can tell which request
            // it answers.
            dataManager.sendVolleyRequest(activity!!, url, dataValue, ApiParameter.getVisitMarkDetailsDataF008(batchId!!), From.getVisitDetailsNew)
        } else {
            val message=getString(R.string.internetconeect)
            AppStatus.toast(activity, message)
        }
    }
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.getVisitDetailsNew -> {
                try {
                    // Dismissed before parsing, so the dialog closes even when parsing throws.
                    progressDialog.dismiss()
                    val obj = JSONObject(response)
                    val ResponseCode = obj.getString("ResponseCode")
                    val ResponseMsg = obj.getString("ResponseMsg")
                    // "0" means success; any other code shows ResponseMsg in an alert instead.
                    if (ResponseCode == "0") {
                        visitDetailsDataList!!.clear()
                        val jArray = obj.optJSONArray("Response")
                        // optJSONArray gives null when "Response" is absent, so this call throws
                        // NullPointerException, caught below, and the list is not bound.
                        val len = jArray.length()
                        for (i in 0 until len) {
                            val dataObject: JSONObject = jArray.optJSONObject(i)
                            // A row without p_code, p_name or p_value throws JSONException, which
                            // ends the loop before the adapter is set.
                            val p_code = dataObject.getString("p_code");
                            val p_name = dataObject.getString("p_name");
                            val p_value = dataObject.getString("p_value");
                            val data = RespesonseDetailData(p_code, p_name, p_value)
                            visitDetailsDataList!!.add(data)

                            // Rows coded 9001, 9002, 9010 and 9003 are saved to TinyDB under
                            // Key.latVisit, Key.longVisit, Key.visitImage and Key.custId and kept off the
                            // screen; every other row goes to visitNewList. Index i is the row
                            // just appended, since the list was cleared above.
                            if(visitDetailsDataList!![i].p_code.equals("9001")){
                                oDataBase!!.putString(Key.latVisit,visitDetailsDataList!![i].p_value)
                            }else if(visitDetailsDataList!![i].p_code.equals("9002")){
                                oDataBase!!.putString(Key.longVisit,visitDetailsDataList!![i].p_value)
                            }else if(visitDetailsDataList!![i].p_code.equals("9010")){
                                oDataBase!!.putString(Key.visitImage,visitDetailsDataList!![i].p_value)
                            }else if(visitDetailsDataList!![i].p_code.equals("9003")){
                                // The visit's customer, whom the Image and Locate tabs update.
                                oDataBase!!.putString(Key.custId,visitDetailsDataList!![i].p_value)
                            }else{
                                visitNewList!!.add(data)
                            }
                        }
                        // view is null once the fragment's view is gone, and the exception is
                        // caught below.
                        view!!.findViewById<ListView>(R.id.listVisit).adapter = VisiDetailsDataF008tAdapter(activity!!,visitNewList!!)
                    } else {
                        AppStatus.alert(activity, ResponseMsg)
                    }
                } catch (e: IllegalStateException) {
                    // Every failure is caught and its message dropped, so the screen keeps its
                    // previous content with no notice.
                    e.message
                } catch (e: JSONException) {
                    e.message
                } catch (e: NullPointerException) {
                    e.message
                } catch (e: Exception) {
                    e.message
                }

            }
        }
    }

    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            // Shows the error's text as a toast; if the fragment is detached, activity!! throws
            // and the catch below absorbs it.
            AppStatus.toast(activity!!, volleyError.toString())
        } catch (e: Exception) {
            e.message
        }
    }
}
