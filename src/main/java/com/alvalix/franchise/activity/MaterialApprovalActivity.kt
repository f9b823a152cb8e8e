/*
 * Shows one material request passed in through intent extras and lets the user approve or reject
 * it with a remark. Two checkboxes set updFlag, and the submit button checks that a box is ticked
 * and a remark is entered before updateMaterialReq posts the decision through DataManager. The
 * activity is its own DataValue, so the server reply or network error comes back to
 * setJsonDataResponse or setVolleyErrorResponse. Those two callbacks dismiss the progress dialog
 * that updateMaterialReq showed.
 */
package com.alvalix.franchise.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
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
import com.google.gson.JsonParseException
import com.rengwuxian.materialedittext.MaterialEditText
import org.json.JSONObject

class MaterialApprovalActivity : AppCompatActivity(), DataValue {
    /**
     * Read only in updateMaterialReq, to get the user's UID stored under Key.USER_UID.
     */
    internal lateinit var oDatabase: TinyDB

    internal lateinit var remark: MaterialEditText
    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue
    lateinit var progressDialog: ProgressDialog
    /**
     * Stays empty until a checkbox picks a decision, then holds "A" for approve or "R" for reject.
     * It keeps the last value set even if that box is later unticked.
     */
    internal var updFlag: String = ""

    /**
     * Only replies tagged From.updateMaterialReq are handled; any other tag is ignored. The dialog
     * is dismissed first, so it closes even when parsing fails. A missing key or a malformed body
     * throws org.json.JSONException, which the general catch only logs.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {

            From.updateMaterialReq -> try {
                progressDialog.dismiss()
                val joResponse = JSONObject(response)
                val responseCode = joResponse.getString("ResponseCode")
                val responseMsg = joResponse.getString("ResponseMsg")

                // A ResponseCode of "0" uses alertDialogclose; any other code, such as "1", uses
                // alertDialogFrag. Both show the server's ResponseMsg.
                if (responseCode == "0") {
                    AppStatus.alertDialogclose(this, responseMsg, this)
                } else {
                    AppStatus.alertDialogFrag(this, responseMsg, this)
                }
            } catch (e: JsonParseException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * A network or server failure closes the dialog and shows the error's text as a toast.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(this, volleyError.toString())

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_approval)
        initUi()

    }

    fun initUi() {
        /*----------Get Id's From Xml-------------*/

        supportActionBar!!.setTitle("Material Approval")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // Created once here; shown only in updateMaterialReq and dismissed when its reply or error
        // arrives.
        progressDialog = AppStatus.showProgressDialog(this, "Please Wait.....")

        oDatabase = TinyDB(this)
        dataManager = DataManager(this)
        // The activity passes itself as the callback target, which is why it implements DataValue.
        dataValue = this

        remark = findViewById(R.id.remark)

        // The detail fields are filled only when REQ_ID is present and is not a single space.
        // Otherwise they keep their layout defaults.
        if (intent.getStringExtra("REQ_ID") != null && !intent.getStringExtra("REQ_ID").equals(" ", ignoreCase = true)) {

            findViewById<TextView>(R.id.requestDate).text = intent.getStringExtra("REQUEST_DATE")
            findViewById<TextView>(R.id.matType).text = intent.getStringExtra("MAT_TYPE")
            findViewById<TextView>(R.id.zoneFrom).text = intent.getStringExtra("ZONE_FROM")
            findViewById<TextView>(R.id.zoneTo).text = intent.getStringExtra("ZONE_TO")
            findViewById<TextView>(R.id.locFrom).text = intent.getStringExtra("LOC_FROM")
            findViewById<TextView>(R.id.locTo).text = intent.getStringExtra("LOC_TO")
            findViewById<TextView>(R.id.recName).text = intent.getStringExtra("REC_NAME")
            findViewById<TextView>(R.id.recContact).text = intent.getStringExtra("REC_CONTACT_NO")
            findViewById<TextView>(R.id.submitBy).text = intent.getStringExtra("SUBMIT_BY")
            findViewById<TextView>(R.id.remarks).text = intent.getStringExtra("REMARKS")
        }

        // This runs once, before any listener exists, so it only catches a box that the layout
        // already ticks. The flag is set only if the box's label reads "Approved", ignoring case.
        if (findViewById<CheckBox>(R.id.chkApprove).isChecked) {
            if (findViewById<CheckBox>(R.id.chkApprove).text.toString().equals("Approved", ignoreCase = true)) {
                updFlag = "A"
            }
        }

        // Checking one box clears the other. The cleared box's listener then sees it unchecked and
        // leaves updFlag alone.
        findViewById<CheckBox>(R.id.chkApprove).setOnCheckedChangeListener { buttonView, isChecked ->
            if (findViewById<CheckBox>(R.id.chkApprove).isChecked()) {
                findViewById<CheckBox>(R.id.chkReject).isChecked = false
                if (findViewById<CheckBox>(R.id.chkApprove).text.toString().equals("Approved", ignoreCase = true)) {
                    updFlag = "A"
                }
            }
        }
        findViewById<CheckBox>(R.id.chkReject).setOnCheckedChangeListener { buttonView, isChecked ->
            if (findViewById<CheckBox>(R.id.chkReject).isChecked()) {
                findViewById<CheckBox>(R.id.chkApprove).isChecked = false
                if (findViewById<CheckBox>(R.id.chkReject).text.toString().equals("Rejected", ignoreCase = true)) {
                    updFlag = "R"
                }
            }
        }

        findViewById<Button>(R.id.submit_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Submitting needs at least one box ticked; the remark is checked only after that.
                if (findViewById<CheckBox>(R.id.chkReject).isChecked || findViewById<CheckBox>(R.id.chkApprove).isChecked)
                    validationCheck()
                else {
                    AppStatus.toast(this@MaterialApprovalActivity, "Please Check Atleast One")
                }
            }
        })
    }

    private fun validationCheck() {


        // The trim drops every character up to and including space, so a remark of only blanks
        // counts as empty.
        if (remark.text.toString().trim { it <= ' ' }.equals("", ignoreCase = true)) {
            AppStatus.toast(this, "Please Enter Remarks.")
        } else {
            updateMaterialReq()
        }
    }

    /**
     * Without a network connection only a toast is shown, and no dialog or request is started. The
     * request carries the REQ_ID extra, the current updFlag, the trimmed remark and a fixed user
     * level of "FM".
     */
    fun updateMaterialReq() {
        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()
            val url = Api.BASE_URL + "updateMaterialReq"

            val UID = oDatabase.getString(Key.USER_UID)
            val REQ_ID = intent.getStringExtra("REQ_ID")
            val UPD_FLAG = updFlag
            val REMARKS = remark.text.toString()
            val USER_LEVEL = "FM"

            // The From tag sent here is the one setJsonDataResponse matches on when the reply
            // arrives.
            dataManager.sendVolleyRequest(this, url, dataValue, ApiParameter.updateMaterialReq(UID, REQ_ID, UPD_FLAG, REMARKS.trim(), USER_LEVEL), From.updateMaterialReq)

        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }

    }


    /**
     * The toolbar's up arrow closes the screen with a slide-right animation; other menu items go
     * to the default handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


}
