/*
 * Shows the enterprise payment history saved on the device as a list. onCreateView inflates the
 * layout into view, then initUi creates the TinyDB store, the Gson parser and an empty list before
 * calling jsonResponse, which needs all of them. jsonResponse parses the saved enterprise response
 * and maps each PaymentHistory entry to a GetEnterprisePayment. It then binds the list to an
 * EnterpriseHistoryPaymentAdapter or shows the error text instead.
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
import com.alvalix.franchise.adapter.EnterpriseHistoryPaymentAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.model.GetEnterprisePayment
import com.google.gson.Gson

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Class uses to show List row of Enterprise Payment History .
 */
class EnterprisePaymentHistoryFragment : Fragment() {

    /**
     * Assigned in onCreateView before initUi runs, so jsonResponse can find error_text and list
     * inside it.
     */
    internal lateinit var view: View
    internal lateinit var oDatabase: TinyDB
    var oGson: Gson? = null

    internal lateinit var getEnterprisePaymentArray: ArrayList<GetEnterprisePayment>

    fun newInstance(): EnterprisePaymentHistoryFragment {
        return EnterprisePaymentHistoryFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_enterprise_payment_history, container, false)
        initUi()
        return view
    }

    /**
     * Method to initialize the UI .
     * @code oDatabase uses for saving declaring and using the TinyDb for saving data in device
     * @code oGson uses for set the Gson
     */
    fun initUi() {
        oDatabase = TinyDB(activity!!)
        oGson = Gson()
        getEnterprisePaymentArray = ArrayList()
        /*calling a jsonResponse Methods*/
        jsonResponse()
    }

    /**
     * Method to set Response into the /set  Adapter .
     * @code EnterpriseHistoryPaymentAdapter( Context context, ArrayList Object  declared in this fragment )
     */
    fun  jsonResponse(){
        var paymentHistory : JSONArray
        var eRepsonse : JSONObject
        try{
            eRepsonse = JSONObject(oDatabase.getString(Key.ENTERPRISE_RESPONSE_F001))
            // Cleared before refilling, so a repeated call does not append the same payments
            // twice.
            getEnterprisePaymentArray.clear()
            val code = eRepsonse.getString("ResponseCode")
            // The message is not kept, but if the ResponseMsg key is missing this throws
            // JSONException, which ends in the toast below.
            eRepsonse.getString("ResponseMsg")
            // Any ResponseCode other than "0" leaves both views as the layout inflated them.
            if(code == "0"){
                paymentHistory = eRepsonse.getJSONArray("PaymentHistory")
                if(paymentHistory.length() > 0){
                    // Walks indices 0 through length minus 1, so 3 entries give 0, 1 and 2.
                    for(i in 0..(paymentHistory.length()-1)){
                        val finalObj = paymentHistory.getJSONObject(i)
                        val paymentOBj = oGson!!.fromJson(finalObj.toString(),GetEnterprisePayment::class.java)
                        getEnterprisePaymentArray.add(paymentOBj)
                    }
                    // Only the first row decides: an empty ACCOUNT_NUMBER there hides the whole
                    // list and shows the error text.
                    if(getEnterprisePaymentArray[0].ACCOUNT_NUMBER == ""){
                        view.findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE
                        view.findViewById<ListView>(R.id.list).visibility = View.GONE
                    }else{
                        view.findViewById<TextView>(R.id.error_text).visibility = View.GONE
                        view.findViewById<ListView>(R.id.list).visibility = View.VISIBLE
                        view.findViewById<ListView>(R.id.list).adapter = EnterpriseHistoryPaymentAdapter(activity!!,getEnterprisePaymentArray)
                    }
                }
            }
        }catch(e:NullPointerException){
            // Failures are shown as a toast of the exception message and not rethrown. This
            // includes a null activity hit by activity!!. The views keep their earlier visibility.
            AppStatus.toast(activity,e.message.toString())
        }catch(e:JSONException){
            AppStatus.toast(activity,e.message.toString())
        }catch(e:Exception){
            AppStatus.toast(activity,e.message.toString())
        }
    }

}
