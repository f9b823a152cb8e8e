/*
 * Shows the signed-in user's material request history. On every resume it posts the stored user
 * UID to the getMatAppHistory endpoint through DataManager, with the fragment itself as the
 * DataValue callback. The JSON reply arrives in setJsonDataResponse. There each Response1 item is
 * parsed by Gson into a GetMaterialHistory, and then either the RecyclerView or the blank-data
 * text is shown. initUi must run in onCreateView before onResume, because the request uses the
 * dialog, store and manager that initUi creates.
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
import com.alvalix.franchise.adapter.MaterialHistoryAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetMaterialHistory
import com.google.gson.Gson
import com.google.gson.JsonParseException

import org.json.JSONObject

class MaterialHistoryFragment : Fragment(), DataValue {



    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue
    var oGson: Gson?=null
    /**
     * One list is kept for the fragment's lifetime and is cleared on each reply, so repeated
     * resumes do not append duplicate rows.
     */
    internal lateinit var getMaterialHistory:ArrayList<GetMaterialHistory>
    /**
     * Built once in initUi, shown for each request, and dismissed in both the success and the
     * error callback.
     */
    lateinit var progressDialog: ProgressDialog

    fun newInstance(): MaterialHistoryFragment {
        return MaterialHistoryFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view= inflater.inflate(R.layout.fragment_material_history, container, false)
        initUi(view)
        return view
    }

    fun initUi(view: View){
        progressDialog= AppStatus.showProgressDialog(activity!!,"Please Wait.....")
        oDatabase= TinyDB(activity!!)
        dataManager= DataManager(activity!!)
        // Passing this makes the two overrides below receive the request's outcome.
        dataValue=this
        oGson=Gson()
        getMaterialHistory=ArrayList()
    }
    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, returning to the screen fetches the history again.
        getMatAppHistory()
    }
    fun getMatAppHistory(){
        // When offline, only a toast appears and the progress dialog is never shown.
        if (AppStatus.isNetworkAvailable(activity!!)){
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!,Api.BASE_URL+"getMatAppHistory",dataValue,
                    ApiParameter.getMatAppHistory(oDatabase.getString(Key.USER_UID)),From.getMatAppHistory)
        }else   {
            AppStatus.toast(activity!!,getString(R.string.internetconeect))
        }
    }
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.getMatAppHistory->{
                try {
                    // The dialog is dismissed before parsing, so an exception thrown below does
                    // not leave it on screen.
                    progressDialog.dismiss()
                    getMaterialHistory.clear()
                    val jsonObject = JSONObject(response)
                    val responseCode = jsonObject.getString("ResponseCode")
                    val responseMsg = jsonObject.getString("ResponseMsg")
                    // The code "0" is the success path. Any other code shows the server's
                    // ResponseMsg as a toast instead.
                    if (responseCode == "0") {
                        val jsonArray = jsonObject.getJSONArray("Response1")
                        // If Response1 is empty, neither view is toggled, and both keep the
                        // visibility they had before.
                        if (jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                val itemJson = jsonArray.getJSONObject(i)
                                val materialHistory = oGson!!.fromJson(itemJson.toString(), GetMaterialHistory::class.java)
                                getMaterialHistory.add(materialHistory)
                            }
                            // An empty REQ_ID on the first entry means there is no history to show
                            if (getMaterialHistory.get(0).REQ_ID.equals("")){
                                view!!.findViewById<TextView>(R.id.blankData).visibility=View.VISIBLE
                                view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility=View.GONE
                            }else{
                                view!!.findViewById<TextView>(R.id.blankData).visibility=View.GONE
                                view!!.findViewById<RecyclerView>(R.id.recyclerView).visibility=View.VISIBLE

                                // A new adapter over the shared list, with a vertical linear
                                // layout, is attached on every successful reply.
                                val oAdapter= MaterialHistoryAdapter(getMaterialHistory,activity!!)
                                view!!.findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
                                view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter=oAdapter
                            }


                        }

                    } else {
                        AppStatus.toast(activity!!,responseMsg)
                    }
                }catch (e:JsonParseException){
                    e.printStackTrace()
                    AppStatus.toast(activity!!,e.message.toString())

                }catch (e:NullPointerException){
                    e.printStackTrace()
                    AppStatus.toast(activity!!,e.message.toString())

                }catch (e:Exception) {
                    AppStatus.toast(activity!!,e.message.toString())
                    e.printStackTrace()
                }


            }
        }

    }

    /**
     * Network and server failures from Volley end here: the dialog is closed and the error's text
     * is toasted.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        progressDialog.dismiss()
        AppStatus.toast(activity!!, volleyError.toString())
    }

}
