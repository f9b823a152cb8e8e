/*
 * Shows one customer's details from a stored JSON response and saves that customer's location,
 * image path, name and address back to storage. onCreateView inflates the layout into the view
 * field, then initUi creates the storage wrapper, empty lists and Gson parser before calling
 * userDetail, which needs all of them. userDetail parses the response, keeps entries whose name
 * equals the stored selected user, and fills the text views from the first of them.
 */
package com.alvalix.franchise.f001fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.model.GetCustomerData
import com.alvalix.franchise.model.GetCustomerDataDetail
import com.google.gson.Gson
import org.json.JSONObject

class MarkDetailFragment : Fragment(){

    internal lateinit var oDatabase : TinyDB
    /**
     * Set in onCreateView before initUi runs, because userDetail writes into it and reading it
     * earlier throws an uninitialized-property error.
     */
    internal lateinit var view : View
    /**
     * Holds every customer parsed from the response, while getCustomerData holds only those whose
     * name matches the selected user, in response order.
     */
    internal var getCustomerDataArray : ArrayList<GetCustomerData>? = null
    internal var getCustomerData : ArrayList<GetCustomerDataDetail>?=null
    var oGson : Gson ?= null

    fun newInstance():MarkDetailFragment{
        return MarkDetailFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.fragment_mark_detail, container, false)
        initUi(view)

        return view
    }

    fun initUi(view: View){

        // activity!! throws if the fragment is not attached, so this must run from onCreateView or
        // later.
        oDatabase = TinyDB(activity!!)
        // New lists on each view creation stop entries from an earlier view from piling up.
        getCustomerDataArray = ArrayList()
        getCustomerData = ArrayList()
        oGson = Gson()

        userDetail()

    }

    fun userDetail(){


        val userDetail = oDatabase.getString(Key.MARK_RESPONSE)
        // An empty stored response only shows a toast, and a ResponseCode other than "0" shows
        // nothing at all.
        if (userDetail == ""){
            AppStatus.toast(activity!!,"Error in Response!")
        }else{
            // Malformed text or a missing ResponseCode key makes org.json throw here.
            val obj = JSONObject(userDetail)
            val responseCode = obj.getString("ResponseCode")
            if (responseCode == "0"){
                val arrayUser = obj.getJSONArray("Response")
                for (i in 0 until arrayUser.length()){
                    val objUser = arrayUser.getJSONObject(i)
                    val customerData = oGson!!.fromJson(objUser.toString(),GetCustomerData::class.java)
                    getCustomerDataArray?.add(customerData)
                }
                // show and store the entry matching the selected user
                if (getCustomerDataArray!!.size > 0){

                    // The name match is exact and case-sensitive, and with duplicate names every
                    // match is appended but only the first is shown.
                    getCustomerDataArray!!.forEachIndexed { index, _ ->
                        if (getCustomerDataArray!![index].name == oDatabase.getString(Key.selectedUser)){
                            val name = getCustomerDataArray!![index].name
                            val address = getCustomerDataArray!![index].address
                            val status = getCustomerDataArray!![index].status
                            val date = getCustomerDataArray!![index].activation_date
                            val lat = getCustomerDataArray!![index].latitude
                            val long = getCustomerDataArray!![index].longitude
                            val imgPath = getCustomerDataArray!![index].IMG_PATH
                            val getUserData = GetCustomerDataDetail(name,address,
                                status,date,lat,long,imgPath)
                            getCustomerData!!.add(getUserData)
                        }

                        // Runs after every entry, so once a match exists the views and keys are
                        // rewritten on each later pass; with three entries where the second
                        // matches, this happens on passes two and three with the same values.
                        if (getCustomerData!!.size > 0){
                            view.findViewById<TextView>(R.id.customer_name).text = getCustomerData!![0].name
                            view.findViewById<TextView>(R.id.customer_address).text = getCustomerData!![0].address
                            view.findViewById<TextView>(R.id.customer_status).text = getCustomerData!![0].status
                            view.findViewById<TextView>(R.id.customer_date).text = getCustomerData!![0].activation_date
                            // If no entry matches, these keys keep whatever they held before.
                            oDatabase.putString(Key.latVisit,getCustomerData!![0].latitude)
                            oDatabase.putString(Key.longVisit,getCustomerData!![0].longitude)
                            oDatabase.putString(Key.visitImage,getCustomerData!![0].IMG_PATH)
                            oDatabase.putString(Key.CUS_NAME,getCustomerData!![0].name)
                            oDatabase.putString(Key.CUS_ADDRESS,getCustomerData!![0].address)
                        }
                    }
                }
            }
        }
    }
}
