/*
 * Shows the detail rows of one claim, picked by the id and month in the launching Intent, and lets
 * the user delete single rows or submit the whole claim. Each network call goes through
 * DataManager.getVolleyRequest with this activity as the DataValue callback and a From tag.
 * setJsonDataResponse then switches on that tag to fill the list, react to a deletion or report
 * the final submission. One shared progressDialog is shown before each request and dismissed in
 * whichever callback answers it.
 */
package com.alvalix.franchise.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.ClaimViewAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.listener.onDeleteClaim
import com.alvalix.franchise.model.GetClaimViewData
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_claim_view.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own network callback (DataValue) and as the row-delete listener handed to
 * ClaimViewAdapter.
 */
class ClaimViewActivity : AppCompatActivity(), DataValue, onDeleteClaim {
    /**
     * Claim id from the "ID" extra, appended to the detail and final-submit URLs; it must be set
     * in initViews before any request is built.
     */
    lateinit var NPC_EC_ID : String
    lateinit var alertDialog: AlertDialog
    lateinit var dataManager: DataManager
    lateinit var dataValue: DataValue
    lateinit var dialogBuilder: AlertDialog.Builder
    lateinit var getClaimViewDataList: ArrayList<GetClaimViewData>
    lateinit var gson: Gson
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var month: String
    /**
     * Created in initViews but never read in this activity.
     */
    var oDataBase: TinyDB? = null
    lateinit var onDeleteClaim: onDeleteClaim
    lateinit var progressDialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_claim_view)
        initViews()
    }

    @SuppressLint("RestrictedApi")
    private fun initViews() {
        val intent: Intent = getIntent()
        NPC_EC_ID = intent.getStringExtra("ID")
        month = intent.getStringExtra("month")
        Log.d("Tag","myValue"+NPC_EC_ID)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The month is joined to "Details" with no separator, so "March" gives the subtitle
        // "MarchDetails".
        supportActionBar!!.subtitle = month+"Details"
        supportActionBar!!.setDefaultDisplayHomeAsUpEnabled(true);
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The same non-cancelable dialog serves all three requests, so the user cannot dismiss it
        // while a call is pending.
        progressDialog = AppStatus.showProgressDialog(this@ClaimViewActivity, "Please Wait.....")
        progressDialog.setCancelable(false)
        dataManager = DataManager(this@ClaimViewActivity)
        // Both references point at this activity, so DataManager and the adapter route their
        // callbacks back here.
        dataValue = this@ClaimViewActivity
        gson = Gson()
        oDataBase = TinyDB(this@ClaimViewActivity)
        getClaimViewDataList = ArrayList<GetClaimViewData>()
        onDeleteClaim = this
        // The detail list loads as soon as the screen is built.
        callViewClaimData()
        finalSubmit.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                callFinalSubmissionClaimData()
            }

        })
    }
    private fun callFinalSubmissionClaimData() {
        // With no network only a toast appears; the progress dialog is never shown, so nothing is
        // left to dismiss.
        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()
            dataManager.getVolleyRequest(this@ClaimViewActivity,Api.BASE_URL_NEW + "CLAIM_FINAL_SUB_REQ?NPC_EC_ID="+NPC_EC_ID,dataValue,From.FINALSUBMISSIONCLAIMDATA)
        } else {
            AppStatus.toast(this@ClaimViewActivity,getString(R.string.internetconeect))
        }
    }

    private fun callViewClaimData() {
        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()
            dataManager.getVolleyRequest(this@ClaimViewActivity,Api.BASE_URL_NEW + "GET_CLAIM_DET?NPC_EC_ID="+NPC_EC_ID,dataValue,From.CLAIMDATADETAILS)
        } else {
            AppStatus.toast(this@ClaimViewActivity,getString(R.string.internetconeect))
        }
    }

    /**
     * Receives every successful response; the From tag given with the request decides how the body
     * is parsed.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when(from){
            From.CLAIMDATADETAILS -> {
                try {
                    progressDialog.dismiss()
                    // The list is cleared first, so a reload after a delete replaces the rows
                    // instead of appending duplicates.
                    getClaimViewDataList.clear()
                    val array = JSONArray(response)
                    // An empty array shows the error text and hides both the list and the submit
                    // button, so an empty claim cannot be submitted.
                    if (array.length() > 0) {
                        for (i in 0 until array.length()) {
                            val jsonObject = array.getJSONObject(i)
                            val claimViewData =
                                gson.fromJson(jsonObject.toString(), GetClaimViewData::class.java)
                            getClaimViewDataList.add(claimViewData)
                        }
                        errorTxt.setVisibility(View.GONE)
                        // A fresh layout manager and adapter are attached on every load, which
                        // rebuilds the list from getClaimViewDataList.
                        linearLayoutManager = LinearLayoutManager(this@ClaimViewActivity)
                        recyclerView.setLayoutManager(linearLayoutManager)
                        recyclerView.setVisibility(View.VISIBLE)
                        finalSubmit.setVisibility(View.VISIBLE)
                        recyclerView.setAdapter(ClaimViewAdapter(this@ClaimViewActivity, getClaimViewDataList,onDeleteClaim))
                    } else {
                        errorTxt.setVisibility(View.VISIBLE)
                        recyclerView.setVisibility(View.GONE)
                        finalSubmit.setVisibility(View.GONE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            From.DELETECLAIMDATA ->{
                try {
                    progressDialog.dismiss()
                    val `object` = JSONObject(response)
                    val errorCode = `object`.getString("ERROR_CODE")
                    val message = `object`.getString("ERROR_DES")
                    // The server reports success as the string "0"; reloading the details drops
                    // the deleted row from the list.
                    if (errorCode == "0"){
                        callViewClaimData()
                    }else{
                        AppStatus.showErrorDialog(this@ClaimViewActivity, message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            From.FINALSUBMISSIONCLAIMDATA ->{
                try {
                    progressDialog.dismiss()
                    val `object` = JSONObject(response)
                    val errorCode = `object`.getString("ERROR_CODE")
                    val message = `object`.getString("ERROR_DES")
                    // On success the server's ERROR_DES text is shown as a toast, and the list is
                    // not reloaded.
                    if (errorCode == "0"){
                        AppStatus.toast(this@ClaimViewActivity,message)
                    }else{
                        AppStatus.showErrorDialog(this@ClaimViewActivity, message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Any Volley failure, whichever request caused it, dismisses the shared dialog and toasts the
     * error's text.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(this@ClaimViewActivity, volleyError.toString())
        } catch (e: java.lang.Exception) {
            e.getStackTrace()
        }
    }

    /**
     * Called through the listener given to ClaimViewAdapter with the id of the row to delete; it
     * only asks for confirmation.
     */
    override fun onDeleteClaimData(context: Context, NPC_EC_LC_DET_ID: String) {
        showDeleteDialog(context, NPC_EC_LC_DET_ID)
    }
    /**
     * Builds the confirmation dialog from a custom layout. alertDialog is assigned before show(),
     * so it is set before either button can be clicked.
     */
    private fun showDeleteDialog(context: Context, NPC_EC_LC_DET_ID: String) {
        dialogBuilder = AlertDialog.Builder(context)
        val inflater: LayoutInflater = this.layoutInflater
        val dialogView: View = inflater.inflate(R.layout.deleteclaimdialog, null)
        val text_title = dialogView.findViewById<TextView>(R.id.text_title)
        val text_message = dialogView.findViewById<TextView>(R.id.text_message)
        val btn_No = dialogView.findViewById<Button>(R.id.btn_No)
        val btn_Yes = dialogView.findViewById<Button>(R.id.btn_Yes)
        text_title.setAllCaps(true)
        text_title.setText("Delete Claim Data")
        text_message.setText("Are you sure you want to delete claim data ?")
        btn_Yes.setOnClickListener({
            // The delete request is sent first and the confirmation is then closed; the progress
            // dialog covers the wait for the response.
            callDeleteClaimData(NPC_EC_LC_DET_ID)
            alertDialog.dismiss()
        })
        btn_No.setOnClickListener({
            alertDialog.dismiss()
        })
        dialogBuilder.setView(dialogView)
        alertDialog = dialogBuilder.create()
        alertDialog.show()
    }

    private fun callDeleteClaimData(NPC_EC_LC_DET_ID: String) {
        if (AppStatus.isNetworkAvailable(this@ClaimViewActivity)) {
            progressDialog.show()
            // The row is identified by its own detail id, not by the claim id used in the other
            // two requests.
            dataManager.getVolleyRequest(this@ClaimViewActivity, Api.BASE_URL_NEW + "CLAIM_REQ_DEL?NPC_EC_LC_DET_ID=" + NPC_EC_LC_DET_ID, dataValue, From.DELETECLAIMDATA)
        } else {
            AppStatus.toast(this@ClaimViewActivity, getString(R.string.internetconeect))
        }
    }

    /**
     * The toolbar's up arrow finishes the activity with a slide-out animation; other items fall
     * through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
