/*
 * Shows the referral history for the stored user. onCreate runs initUi, which builds the helpers
 * and empty list and then sends the request through DataManager with this activity as the
 * callback. The reply comes back to setJsonDataResponse, which dismisses the progress dialog,
 * turns each array element into a ResponseReferHistory with Gson, adds it to the shared list and
 * binds that list to the list view. Error codes and network errors show a toast instead. initUi
 * must finish its setup before the request, because the callbacks use the dialog, Gson and list it
 * creates.
 */
package com.alvalix.franchise.f008activity

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.ReferHistoryAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.ResponseReferHistory
import com.google.gson.Gson

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_refer_history.*

import org.json.JSONObject

class ReferHistoryActivity : AppCompatActivity(), DataValue {
    lateinit var progressDialog: ProgressDialog
    internal lateinit var dataValue: DataValue
    internal lateinit var dataManager: DataManager
    var gson: Gson? = null
    var oDataBase: TinyDB?=null
    var referHistoryArray: ArrayList<ResponseReferHistory>? = null

    /**
     * Only the salesLeadReferalHistory source is handled; other sources fall through and do
     * nothing. A ResponseCode of "0" means success; any other code shows ResponseMsg as a toast.
     */
    override fun setJsonDataResponse(response: String, from: From) {

        when (from) {

            From.salesLeadReferalHistory->{
                try {

                    // The dialog is dismissed before parsing, so it still closes when the JSON
                    // throws and the exception is only printed.
                    progressDialog.dismiss()
                    val `object` = JSONObject(response)
                    val responseCode = `object`.getString("ResponseCode")
                    val responseMsg = `object`.getString("ResponseMsg")
                    if (responseCode.equals("0")) {
                        val jsonArray = `object`.getJSONArray("Response")
                        val lengthJsonArr = jsonArray.length()
                        for (i in 0 until lengthJsonArr) {
                            val jsonObject = jsonArray.optJSONObject(i)
                            var referHistory = gson!!.fromJson(jsonObject.toString(),ResponseReferHistory::class.java)
                            // Entries are appended to referHistoryArray, which is created empty in
                            // initUi and not cleared anywhere in this class.
                            referHistoryArray!!.add(referHistory)

                        }
                        listView.adapter = ReferHistoryAdapter(this@ReferHistoryActivity, referHistoryArray!!)
                    }else {
                        AppStatus.toast(this@ReferHistoryActivity, responseMsg)

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            else -> {
            }
        }
    }

    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            // Adding the message to "" turns a null message into the text "null" instead of
            // failing.
            AppStatus.toast(this, "" + volleyError.message)
        } catch (e: Exception) {
            e.stackTrace
        }

    }




    /*****************************WEB SERVICES INTERGRATE CALL BACK METHOD WORK END***************************/


    fun getSalesLeadReferalStatusApi(){
        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()
            val url = Api.BASE_URL + "salesLeadReferalStatus"
            // dataValue is this activity, so the reply arrives in setJsonDataResponse tagged with
            // From.salesLeadReferalHistory.
            dataManager.sendVolleyRequest(this, url, dataValue,
                    ApiParameter.getsalesLeadReferalStatus(oDataBase!!.getString(Key.USER_UID)), From.salesLeadReferalHistory)
        } else {
            AppStatus.toast(this@ReferHistoryActivity, getString(R.string.internetconeect))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_history)
        initUi()
    }

    fun initUi() {
        supportActionBar!!.title="Refer History"
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Created here because getSalesLeadReferalStatusApi shows it and both callbacks dismiss
        // it.
        progressDialog = AppStatus.showProgressDialog(this@ReferHistoryActivity, "Please Wait.....")
        oDataBase=TinyDB(this@ReferHistoryActivity)
        dataManager = DataManager(this@ReferHistoryActivity)
        dataValue = this
        gson= Gson()
        referHistoryArray=ArrayList<ResponseReferHistory>()
        getSalesLeadReferalStatusApi()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {

                finish()
                // A slide-out animation runs when leaving through the up button.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)

                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }


    }

}
