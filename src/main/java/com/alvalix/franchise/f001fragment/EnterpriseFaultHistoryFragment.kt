/*
 * Shows fault history taken from the same saved response as the bill history screen, the JSON
 * string TinyDB holds under Key.ENTERPRISE_RESPONSE_F001. onCreateView inflates the layout and
 * then initUi sets up the store, Gson and the list before calling jsonResponse, so the view field
 * exists when parsing writes to it. When ResponseCode is "0", each FaultHistory element becomes a
 * GetEnterpriseFaultDetails, and the result either shows the error text or fills the list through
 * an EnterpriseHistoryFaultAdapter. Every failure is caught and shown as a toast.
 */
package com.alvalix.franchise.f001fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.EnterpriseHistoryFaultAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.model.GetEnterpriseFaultDetails
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_enterprise_fault_history.view.*

import org.json.JSONException
import org.json.JSONObject

class EnterpriseFaultHistoryFragment : Fragment() {

    internal lateinit var oDatabase: TinyDB
    var oGson: Gson? = null
    internal lateinit var view: View
    internal lateinit var enterpriseFaultHistoryArray: ArrayList<GetEnterpriseFaultDetails>

    /**
     * Returns a new fragment without arguments; it needs an existing instance to be called.
     */
    fun newInstance(): EnterpriseFaultHistoryFragment {
        return EnterpriseFaultHistoryFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view =  inflater.inflate(R.layout.fragment_enterprise_fault_history, container, false)
        initUi()
        return view
    }

    fun initUi() {
        // activity!! throws when the fragment is detached; it is attached while onCreateView runs.
        oDatabase = TinyDB(activity!!)
        oGson = Gson()
        enterpriseFaultHistoryArray = ArrayList()
        jsonResponse()
    }

    fun jsonResponse() {
        try {
            val response = oDatabase.getString(Key.ENTERPRISE_RESPONSE_F001)
            // Unparsable stored text throws JSONException here and ends in the catch below.
            val jsonObject = JSONObject(response)
            // Emptying first means a second call replaces the entries rather than adding to them.
            enterpriseFaultHistoryArray.clear()
            val responseCode = jsonObject.getString("ResponseCode")
            // The value is dropped, but getString throws on a missing key, sending such a response
            // to the catch.
            jsonObject.getString("ResponseMsg")

            // "0" means success
            if (responseCode == "0") {
                val jsonArray = jsonObject.getJSONArray("FaultHistory")
                // A code other than "0" or an empty array leaves both views as inflated.
                if (jsonArray.length() > 0) {
                    for (index in 0 until jsonArray.length()) {
                        val strJson = jsonArray.getJSONObject(index).toString()
                        val faultDetails = oGson!!.fromJson(strJson, GetEnterpriseFaultDetails::class.java)
                        enterpriseFaultHistoryArray.add(faultDetails)
                    }
                    // Only the first entry is tested: one entry with ACCOUNT_NUMBER "" shows the
                    // error text and no list.
                    if (enterpriseFaultHistoryArray[0].ACCOUNT_NUMBER == "") {
                        view.error_text.visibility = View.VISIBLE
                        view.list.visibility = View.GONE
                    }else{
                        view.error_text.visibility = View.GONE
                        view.list.visibility = View.VISIBLE
                        val faultHistoryAdapter = EnterpriseHistoryFaultAdapter(activity!!,enterpriseFaultHistoryArray)
                        view.list.adapter = faultHistoryAdapter
                    }
                }
            }
        }catch (e:NullPointerException){
            // Each handler shows the message as a toast and swallows the exception, so the view is
            // still returned.
            AppStatus.toast(activity,e.message.toString())
        }
        catch (e:JSONException){
            AppStatus.toast(activity,e.message.toString())
        }
        catch (e: Exception){
            AppStatus.toast(activity,e.message.toString())
        }
    }
}
