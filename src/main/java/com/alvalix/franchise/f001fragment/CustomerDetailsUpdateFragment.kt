/*
 * Shows one customer's contact and business details in editable form and sends edits to the
 * server. initUi binds the views and calls userDetail, which parses a customer list saved in
 * TinyDB, picks the entry whose name matches the stored customer name, fills the fields and saves
 * its id, location and image path. Five buttons work as an accordion over the detail sections. The
 * update button fills two parallel lists of field codes and values, which jsonStr turns into the
 * request payload for updateCustMasterData. Replies come back through setJsonDataResponse or
 * setVolleyErrorResponse, and each dismisses the shared progress dialog.
 */
package com.alvalix.franchise.f001fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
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
import com.alvalix.franchise.model.GetCustomerData
import com.alvalix.franchise.model.UpdateCustomerMaster
import com.google.gson.Gson
import com.rengwuxian.materialedittext.MaterialEditText

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click listener for the section and update buttons and as the DataValue callback
 * for network replies, so dataValue below is simply this fragment.
 */
class CustomerDetailsUpdateFragment : Fragment(),View.OnClickListener, DataValue {
    /**
     * Root view from onCreateView; onClick and setJsonDataResponse look up layouts through it, so
     * they must only run after the view is inflated.
     */
    internal lateinit var view: View
    var et_it_contact_person: MaterialEditText? = null
    var et_it_contact_number: MaterialEditText? = null
    var et_it_email_id: MaterialEditText? = null
    var et_fin_contact_person: MaterialEditText? = null
    var et_fin_contact_number: MaterialEditText? = null
    var et_fin_email_id: MaterialEditText? = null
    var et_as_contact_person: MaterialEditText? = null
    var et_as_email_id: MaterialEditText? = null
    var et_as_contact_number: MaterialEditText? = null
    var et_other_contact_person: MaterialEditText? = null
    var et_other_contact_number: MaterialEditText? = null
    var et_other_email_id: MaterialEditText? = null
    var et_nature_of_b: MaterialEditText? = null
    var et_account_category: MaterialEditText? = null
    internal lateinit var oDatabase: TinyDB
    /**
     * Every customer parsed from the stored response, in the same order as its JSON array.
     */
    internal var getCustomerDataArray: ArrayList<GetCustomerData>? = null
    /**
     * Customers whose name matched the stored customer name; only index 0 is shown and used.
     */
    internal var getCustomerDataSingle: ArrayList<GetCustomerData>? = null
    internal var updateCustomerMasterArray: ArrayList<UpdateCustomerMaster>?=null
    var oGson: Gson? = null
    lateinit var progressDialog: ProgressDialog

    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue
    /**
     * Field codes and values are parallel lists: the value at index i belongs to the code at index
     * i, and jsonStr depends on both having the same size.
     */
    internal var alFieldNames:ArrayList<String> = ArrayList()
    internal var alFieldValues:ArrayList<String> = ArrayList()
    /**
     * Customer id sent with updates; it stays empty until userDetail finds a matching customer.
     */
    var custId:String = ""

    /**
     * Builds a fresh fragment with no arguments bundle; it has to be called on an existing
     * instance.
     */
    fun newInstance(): CustomerDetailsUpdateFragment {
        return CustomerDetailsUpdateFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the view to the container to the fragment manager.
        view = inflater.inflate(R.layout.fragment_customer_details_update, container, false)
        initUi(view)
        return view
    }

    fun initUi(view: View) {
        // The dialog, Gson, TinyDB and DataManager are set up before the views and before
        // userDetail, which relies on oGson and oDatabase already being assigned.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        getCustomerDataArray = ArrayList<GetCustomerData>()
        getCustomerDataSingle = ArrayList<GetCustomerData>()
        updateCustomerMasterArray = ArrayList<UpdateCustomerMaster>()
        oGson = Gson()
        oDatabase = TinyDB(activity!!)
        dataManager= DataManager(activity!!)
        // Network replies are routed back to this fragment through this reference.
        dataValue=this

        et_it_contact_person = view.findViewById(R.id.et_it_contact_person)
        et_it_contact_number = view.findViewById(R.id.et_it_contact_number)
        et_it_email_id = view.findViewById(R.id.et_it_email_id)

        et_fin_contact_person = view.findViewById(R.id.et_fin_contact_person)
        et_fin_contact_number = view.findViewById(R.id.et_fin_contact_number)
        et_fin_email_id = view.findViewById(R.id.et_fin_email_id)

        et_as_contact_person = view.findViewById(R.id.et_as_contact_person)
        et_as_email_id = view.findViewById(R.id.et_as_email_id)
        et_as_contact_number = view.findViewById(R.id.et_as_contact_number)

        et_other_contact_person = view.findViewById(R.id.et_other_contact_person)
        et_other_contact_number = view.findViewById(R.id.et_other_contact_number)
        et_other_email_id = view.findViewById(R.id.et_other_email_id)

        et_nature_of_b= view.findViewById(R.id.et_nature_of_b)
        et_account_category= view.findViewById(R.id.et_account_category)

        // All six buttons share onClick, which tells them apart by view id.
        view.findViewById<Button>(R.id.b_action_add_show_it_info).setOnClickListener(this)
        view.findViewById<Button>(R.id.b_action_add_show_fin_info).setOnClickListener(this)
        view.findViewById<Button>(R.id.b_action_add_show_auth_info).setOnClickListener(this)
        view.findViewById<Button>(R.id.b_action_add_show_other_info).setOnClickListener(this)
        view.findViewById<Button>(R.id.b_action_add_show_misc_info).setOnClickListener(this)
        view.findViewById<Button>(R.id.b_action_update_details).setOnClickListener(this)

        // Runs last so the edit texts are bound before they are filled.
        userDetail()


    }

    fun userDetail()
    {
        // Reads a customer list response saved in TinyDB rather than fetching one; an empty value
        // only shows a toast and leaves the form blank.
        val oResponse = oDatabase.getString(Key.MARK_RESPONSE)
        if (oResponse == "") {
            AppStatus.toast(activity!!,"Error in Response!")
        } else {
            // Clearing both lists keeps entries from an earlier call from piling up.
            getCustomerDataArray?.clear()
            getCustomerDataSingle?.clear()
            // A malformed string or a missing ResponseCode key throws JSONException here, which
            // this method does not catch.
            val oJsonObjectMain = JSONObject(oResponse)
            val ccode = oJsonObjectMain.getString("ResponseCode")

            // Only a ResponseCode of "0" fills the form; any other code leaves it untouched
            // without a message.
            if (ccode == "0") {
                val oJsonArrayRes = oJsonObjectMain.getJSONArray("Response")

                for (i in 0 until oJsonArrayRes.length()) {
                    val oJsonObjectRes = oJsonArrayRes.getJSONObject(i).toString()
                    val oCustomerData = oGson!!.fromJson(oJsonObjectRes, GetCustomerData::class.java)
                    getCustomerDataArray?.add(oCustomerData)
                }

                if (getCustomerDataArray!!.size > 0) {
                    for (i in 0 until getCustomerDataArray!!.size) {
                        // Exact, case-sensitive string match against the stored customer name.
                        if (getCustomerDataArray!!.get(i).name==oDatabase.getString(Key.CUS_NAME))
                        {
                            // Parses the raw element again instead of reusing the parsed object;
                            // index i lines up because getCustomerDataArray was filled one entry
                            // per array element, in order.
                            val oJsonObjectRes = oJsonArrayRes.getJSONObject(i).toString()
                            val oCustomerData = oGson!!.fromJson(oJsonObjectRes, GetCustomerData::class.java)
                            getCustomerDataSingle?.add(oCustomerData)
                        }

                        // This check sits inside the loop, so after the first match each later
                        // iteration writes the first match's values again. For three customers
                        // with a match at index 1, the form is filled at indexes 1 and 2, both
                        // times from the same entry.
                        if (getCustomerDataSingle!!.size>0)
                        {
                            // Stores the matched customer's location, image path and id in TinyDB;
                            // custId also becomes the id that updateCustMasterData sends.
                            oDatabase.putString(Key.latVisit, getCustomerDataSingle!![0].latitude)
                            oDatabase.putString(Key.longVisit, getCustomerDataSingle!![0].longitude)
                            oDatabase.putString(Key.visitImage, getCustomerDataSingle!![0].IMG_PATH)
                            custId=getCustomerDataSingle!![0].custID
                            oDatabase.putString(Key.custId, custId)
                            et_it_contact_person?.setText(getCustomerDataSingle!![0].IT_CONTACT_PERSON)
                            et_it_contact_number?.setText(getCustomerDataSingle!![0].IT_CONTACT_NO)
                            et_it_email_id?.setText(getCustomerDataSingle!![0].IT_EMAIL_ID)

                            et_fin_contact_person?.setText(getCustomerDataSingle!![0].FIN_CONTACT_PERSON)
                            et_fin_contact_number?.setText(getCustomerDataSingle!![0].FIN_CONTACT_NO)
                            et_fin_email_id?.setText(getCustomerDataSingle!![0].FIN_CONTACT_EMAIL_ID)

                            et_as_contact_person?.setText(getCustomerDataSingle!![0].AS_CONTACT_PERSON)
                            et_as_email_id?.setText(getCustomerDataSingle!![0].AS_CONTACT_EMAIL)
                            et_as_contact_number?.setText(getCustomerDataSingle!![0].AS_CONTACT_NO)

                            et_other_contact_person?.setText(getCustomerDataSingle!![0].OTH_CONTACT_PERSON)
                            et_other_contact_number?.setText(getCustomerDataSingle!![0].OTH_CONTACT_NO)
                            et_other_email_id?.setText(getCustomerDataSingle!![0].OTHE_CONTACT_EMAIL)

                            et_nature_of_b?.setText(getCustomerDataSingle!![0].NATURE_OF_B)
                            et_account_category?.setText(getCustomerDataSingle!![0].ACCOUNT_CATEGORY)

                        }
                    }
                }
            }
        }
    }

    /**
     * Handles replies for the update request only; replies tagged with any other From value are
     * ignored.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.updateCustMaster -> {
                try {
                    // The dialog is dismissed before parsing, so it closes even when the reply
                    // cannot be parsed.
                    progressDialog.dismiss()
                    val oJsonObject = JSONObject(response)
                    val ccode = oJsonObject.getString("ResponseCode")
                    // getString throws if ResponseMsg is missing, so such a reply falls to the
                    // catch and shows no toast.
                    val responseMsg=oJsonObject.getString("ResponseMsg")
                // On success the keyboard is hidden and all five sections are collapsed, leaving
                // only the section buttons.
                if (ccode.equals("0")) {
                    AppStatus.toast(activity!!,responseMsg)
                    AppStatus.hideKeyboard(activity!!,view.findViewById<MaterialEditText>(R.id.et_as_email_id))
                    view.findViewById<LinearLayout>(R.id.layout_add_show_it_info).visibility =View.GONE
                    view.findViewById<LinearLayout>(R.id.layout_add_show_fin_info).visibility =View.GONE
                    view.findViewById<LinearLayout>(R.id.layout_add_show_auth_info).visibility =View.GONE
                    view.findViewById<LinearLayout>(R.id.layout_add_show_other_info).visibility =View.GONE
                    view.findViewById<LinearLayout>(R.id.layout_add_show_misc_info).visibility =View.GONE
                }
                else {
                   AppStatus.toast(activity!!,responseMsg)
                }


            } catch (e: Exception) {
                // Parse errors and a detached activity, where activity!! throws, end up here and
                // are only logged.
                e.printStackTrace()
            }
            }
            else -> {
            }
        }
        }


    /**
     * Closes the progress dialog and shows the Volley error text as a toast. The try guards
     * against failures while showing it, such as the fragment no longer being attached.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity!!, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun updateCustMasterData()
    {
        // Without a network the dialog is not shown and only a toast appears.
        if (AppStatus.isNetworkAvailable(context)) {
            // Shown here and dismissed in whichever callback DataManager calls.
            progressDialog.show()


            // Sends custId (empty if userDetail found no match), the user UID stored in TinyDB and
            // the field array from jsonStr. The tag From.updateCustMaster is what
            // setJsonDataResponse switches on.
            dataManager.sendVolleyRequest(activity!!,
                    Api.BASE_URL + "updateCustMaster",
                    dataValue,
                    ApiParameter.updateCustMaster(
                            custId,
                            oDatabase.getString(Key.USER_UID),
                            jsonStr()),
                    From.updateCustMaster)

        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }

    }

    /**
     * Turns the parallel field lists into a JSON array with one object per field code. For code
     * IT_CONTACT_NO with value 12345 the element is {"pCode":"IT_CONTACT_NO","pValue":"12345"}; an
     * empty name list yields "[]".
     */
    fun jsonStr():String
    {

        val oJsonA = JSONArray()

        for (i in 0 until alFieldNames.size) {
            val oJsonAI = JSONObject()

            try {
                oJsonAI.put("pCode",alFieldNames[i])
                // Indexing the value list by the name index means it must hold at least as many
                // entries as alFieldNames.
                oJsonAI.put("pValue", alFieldValues[i])

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Added outside the try, so if a put failed the object still goes in with whatever
            // keys it got.
            oJsonA.put(oJsonAI)
        }

        Log.d("jsonArray", oJsonA.toString())
        return oJsonA.toString()
    }

    /**
     * Each section button makes its own layout visible and hides the other four, so at most one
     * section is open at a time.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.b_action_add_show_it_info->{
                view.findViewById<LinearLayout>(R.id.layout_add_show_it_info).visibility =View.VISIBLE
                view.findViewById<LinearLayout>(R.id.layout_add_show_fin_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_auth_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_other_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_misc_info).visibility =View.GONE
            }
            R.id.b_action_add_show_fin_info->{
                view.findViewById<LinearLayout>(R.id.layout_add_show_it_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_fin_info).visibility =View.VISIBLE
                view.findViewById<LinearLayout>(R.id.layout_add_show_auth_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_other_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_misc_info).visibility =View.GONE
            }
            R.id.b_action_add_show_auth_info->{
                view.findViewById<LinearLayout>(R.id.layout_add_show_it_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_fin_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_auth_info).visibility =View.VISIBLE
                view.findViewById<LinearLayout>(R.id.layout_add_show_other_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_misc_info).visibility =View.GONE
            }
            R.id.b_action_add_show_other_info->{
                view.findViewById<LinearLayout>(R.id.layout_add_show_it_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_fin_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_auth_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_other_info).visibility =View.VISIBLE
                view.findViewById<LinearLayout>(R.id.layout_add_show_misc_info).visibility =View.GONE
            }
            R.id.b_action_add_show_misc_info->{
                view.findViewById<LinearLayout>(R.id.layout_add_show_it_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_fin_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_auth_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_other_info).visibility =View.GONE
                view.findViewById<LinearLayout>(R.id.layout_add_show_misc_info).visibility =View.VISIBLE
            }
            // Builds the update payload from scratch on every tap; clearing first keeps repeated
            // taps from sending duplicate entries.
            R.id.b_action_update_details->{
                alFieldNames.clear()
                alFieldValues.clear()
                // The order of codes here must match the order of values added below. For example,
                // index 0 pairs AS_CONTACT_EMAIL with et_as_email_id, and index 13 pairs
                // ACCOUNT_CATEGORY with et_account_category.
                alFieldNames.add("AS_CONTACT_EMAIL")
                alFieldNames.add("AS_CONTACT_NO")
                alFieldNames.add("AS_CONTACT_PERSON")
                alFieldNames.add("FIN_CONTACT_EMAIL_ID")
                alFieldNames.add("FIN_CONTACT_NO")
                alFieldNames.add("FIN_CONTACT_PERSON")
                alFieldNames.add("IT_CONTACT_NO")
                alFieldNames.add("IT_CONTACT_PERSON")
                alFieldNames.add("IT_EMAIL_ID")
                alFieldNames.add("OTHE_CONTACT_EMAIL")
                alFieldNames.add("OTH_CONTACT_NO")
                alFieldNames.add("OTH_CONTACT_PERSON")
                alFieldNames.add("NATURE_OF_B")
                alFieldNames.add("ACCOUNT_CATEGORY")


                // Each value is trimmed, so surrounding spaces are not sent. If an edit text were
                // null, the safe call gives null and toString turns it into the text "null".
                alFieldValues.add(et_as_email_id?.text.toString().trim())
                alFieldValues.add(et_as_contact_number?.text.toString().trim())
                alFieldValues.add(et_as_contact_person?.text.toString().trim())
                alFieldValues.add(et_fin_email_id?.text.toString().trim())
                alFieldValues.add(et_fin_contact_number?.text.toString().trim())
                alFieldValues.add(et_fin_contact_person?.text.toString().trim())
                alFieldValues.add(et_it_contact_number?.text.toString().trim())
                alFieldValues.add(et_it_contact_person?.text.toString().trim())
                alFieldValues.add(et_it_email_id?.text.toString().trim())
                alFieldValues.add(et_other_email_id?.text.toString().trim())
                alFieldValues.add(et_other_contact_number?.text.toString().trim())
                alFieldValues.add(et_other_contact_person?.text.toString().trim())
                alFieldValues.add(et_nature_of_b?.text.toString().trim())
                alFieldValues.add(et_account_category?.text.toString().trim())

                // Sends the lists just built; the server reply arrives later in
                // setJsonDataResponse.
                updateCustMasterData()

            }
        }
    }
}
