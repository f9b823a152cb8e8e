/*
 * Lists the enterprise customer complaint requests stored on the device. The order of setup
 * matters: onCreateView sets view first, and initUi then prepares the TinyDB store, the Gson
 * parser and the list before jsonResponse uses them. jsonResponse reads the saved enterprise
 * response and turns each CustComplaint object into a GetEnterpriseRequestHistory. It then shows
 * either the list, through an EnterpriseHistoryRequestAdapter, or the error text.
 */
package com.alvalix.franchise.f001fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.EnterpriseHistoryRequestAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.model.GetEnterpriseRequestHistory
import com.google.gson.Gson

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Class uses to show Enterprise Request History .
 */
class EnterpriseRequestHistoryFragment : Fragment() {

    /**
     * Holds the inflated layout. It must be set before jsonResponse looks up its child views.
     */
    internal lateinit var view : View
    internal lateinit var oDatabase : TinyDB
    var oGson : Gson? = null
    /**
     * Refilled from scratch on each jsonResponse call and handed to the adapter itself.
     */
    internal lateinit var enterPriseRequestArray : ArrayList<GetEnterpriseRequestHistory>

    fun newInstance() : EnterpriseRequestHistoryFragment{
        return EnterpriseRequestHistoryFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_enterprise_request_history, container, false)
        initUi()
        return view
    }

    /*Method to call on initialization  of Fragment GUI*/
    fun initUi(){
        oDatabase = TinyDB(this.activity!!)
        oGson = Gson()
        enterPriseRequestArray = ArrayList<GetEnterpriseRequestHistory>()
        /*calling a jsonResponse Methods*/
        jsonResponse()
    }

    /**
     * Method to set Response into the /set  Adapter .
     * @code EnterpriseHistoryRequestAdapter( Context context, ArrayList Object  declared in this fragment )
     */
    fun  jsonResponse(){
        var eRepsonse : JSONObject
        var complaint :JSONArray
        try{
            eRepsonse = JSONObject(oDatabase.getString(Key.ENTERPRISE_RESPONSE_F001))
            // Emptied first so that entries from an earlier parse are not kept alongside the new
            // ones.
            enterPriseRequestArray.clear()
            val code = eRepsonse.getString("ResponseCode")
            // A missing ResponseMsg key throws JSONException here even though the value is
            // discarded.
            eRepsonse.getString("ResponseMsg")
            if(code == "0"){
                // Reached only for ResponseCode "0". A missing CustComplaint key throws, and an
                // empty array changes no view.
                complaint = eRepsonse.getJSONArray("CustComplaint")
                if(complaint.length() > 0){
                    for(i in 0..(complaint.length()-1)){
                        val json = complaint.getJSONObject(i)
                        // Each array element is turned back into a string so Gson can map its
                        // fields onto GetEnterpriseRequestHistory.
                        var histoty = oGson!!.fromJson(json.toString(),GetEnterpriseRequestHistory::class.java)
                        enterPriseRequestArray.add(histoty)
                    }
                    // Only the first complaint is checked. If its COMPALINT_ID is empty, the error
                    // text replaces the whole list.
                    if(enterPriseRequestArray[0].COMPALINT_ID == ""){
                        view.findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE
                        view.findViewById<ListView>(R.id.list).visibility = View.GONE
                    }else{
                        view.findViewById<TextView>(R.id.error_text).visibility = View.GONE
                        view.findViewById<ListView>(R.id.list).visibility = View.VISIBLE
                        view.findViewById<ListView>(R.id.list).adapter = EnterpriseHistoryRequestAdapter(activity!!,enterPriseRequestArray)
                    }
                }
            }
        }catch(e:NullPointerException){
            // Any failure is reported as a toast of the exception message, and the views are left
            // unchanged.
            AppStatus.toast(activity,e.message.toString())
        }catch(e:JSONException){
            AppStatus.toast(activity,e.message.toString())
        }catch(e:Exception){
            AppStatus.toast(activity,e.message.toString())
        }
    }

}
