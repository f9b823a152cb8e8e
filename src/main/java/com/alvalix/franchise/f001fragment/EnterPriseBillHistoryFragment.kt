/*
 * Shows bill history from a JSON response already saved in TinyDB under
 * Key.ENTERPRISE_RESPONSE_F001; it makes no request of its own. onCreateView inflates the layout
 * first, then initUi creates the store, Gson and the list and runs jsonResponse, so the view field
 * is set before parsing touches it. jsonResponse reads BillHistory when ResponseCode is "0", turns
 * each element into a GetEnterpriseBillHistory, and then shows either the error text or the list
 * bound to an EnterpriseHistoryBillAdapter. Any exception ends as a toast of its message.
 */
package com.alvalix.franchise.f001fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.EnterpriseHistoryBillAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.model.GetEnterpriseBillHistory
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_enter_prise_bill_history.view.*

import org.json.JSONException
import org.json.JSONObject

class EnterPriseBillHistoryFragment : Fragment() {

    internal lateinit var oDatabase: TinyDB
    var oGson: Gson? = null
    internal lateinit var view: View
    internal lateinit var enterPriseBillArray: ArrayList<GetEnterpriseBillHistory>

    /**
     * Builds a fresh fragment with no arguments; it is called on an instance, not on the class.
     */
    fun newInstance(): EnterPriseBillHistoryFragment {
        return EnterPriseBillHistoryFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_enter_prise_bill_history, container, false)
        initUi()
        return view
    }

    fun initUi() {
        // activity!! throws if the fragment is detached; during onCreateView it is attached.
        oDatabase = TinyDB(activity!!)
        oGson = Gson()
        enterPriseBillArray = ArrayList()
        jsonResponse()
    }

    fun jsonResponse() {
        try {
            // JSONObject throws JSONException if the stored text is not a JSON object, which the
            // catch below turns into a toast.
            val response = oDatabase.getString(Key.ENTERPRISE_RESPONSE_F001)
            val jsonObject = JSONObject(response)
            // Clearing lets a repeat call rebuild the list instead of appending to it.
            enterPriseBillArray.clear()
            val responseCode = jsonObject.getString("ResponseCode")
            // The message is unused, but getString throws if the key is absent, so such a response
            // goes to the catch.
            jsonObject.getString("ResponseMsg")

            // "0" means success
            if (responseCode == "0") {
                val jsonArray = jsonObject.getJSONArray("BillHistory")
                // With an empty array, or any code other than "0", the views stay as inflated.
                if (jsonArray.length() > 0) {
                    for (index in 0 until jsonArray.length()) {
                        val strJson = jsonArray.getJSONObject(index).toString()
                        val getBillDetails = oGson!!.fromJson(strJson, GetEnterpriseBillHistory::class.java)
                        enterPriseBillArray.add(getBillDetails)
                    }

                    // Only the first entry decides: a single entry with INVOICE_NUMBER "" shows
                    // the error text and hides the list.
                    if (enterPriseBillArray[0].INVOICE_NUMBER == "") {
                        view.error_text.visibility = View.VISIBLE
                        view.list.visibility = View.GONE
                    }else{
                        view.error_text.visibility = View.GONE
                        view.list.visibility = View.VISIBLE
                        val billHistoryAdapter = EnterpriseHistoryBillAdapter(activity!!,enterPriseBillArray)
                        view.list.adapter = billHistoryAdapter
                    }
                }
            }
        }catch (e:NullPointerException){
            // No catch rethrows, so onCreateView still returns the view after a toast.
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
