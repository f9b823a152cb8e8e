/*
 * Collects a sales lead in a form and posts it to the saleLeadF001 endpoint, then reports the
 * server's answer to the user. onCreate calls initUi, which must run first because it fills the
 * lateinit progress dialog, DataManager and callback reference. It also prefills fields from
 * intent extras and builds the connection-type spinner. Pressing submit runs checkValidation,
 * which stops at the first missing or invalid field; otherwise saleLeadF001 shows the progress
 * dialog and sends the request with this activity as its DataValue. Later, setJsonDataResponse or
 * setVolleyErrorResponse dismisses the dialog and shows the outcome.
 */
package com.alvalix.franchise.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetEnterpriseFullDetails
import com.google.gson.JsonParseException
import com.rengwuxian.materialedittext.MaterialEditText
import java.util.ArrayList
import org.json.JSONObject

class LogSalesActivity : AppCompatActivity(), DataValue, View.OnClickListener {
    internal lateinit var oDatabase: TinyDB
    /**
     * Created in initUi but shown only in saleLeadF001 while a request is in flight; both response
     * callbacks dismiss it.
     */
    lateinit var progressDialog: ProgressDialog
    internal lateinit var dataManager: DataManager
    /**
     * Set to this activity in initUi and handed to DataManager, so replies arrive at
     * setJsonDataResponse or setVolleyErrorResponse.
     */
    internal lateinit var dataValue: DataValue

    private var sng_number: MaterialEditText? = null
    private var name: MaterialEditText? = null
    private var contact: MaterialEditText? = null
    private var email_id: MaterialEditText? = null
    private var city: MaterialEditText? = null
    private var locality: MaterialEditText? = null
    private var conn_number: MaterialEditText? = null
    private var remarks: MaterialEditText? = null
    /**
     * Connection type id chosen in the spinner; it stays empty until a real type is picked, and
     * checkValidation's last check depends on that.
     */
    var catId: String = ""
    internal var conn_Name: Array<String>? = null
    /**
     * Read from a resource array parallel to conn_Name, so entry i is the id for name i; the
     * spinner listener indexes it by selected position.
     */
    internal var conn_Id: Array<String>? = null
    internal var connName: ArrayList<String>? = null
    internal var connId: ArrayList<String>? = null
    internal var arrayList: ArrayList<GetEnterpriseFullDetails>? = null


    override fun onClick(view: View?) {
        val buttonId = view!!.id
        when (buttonId)
        {
            R.id.submit_btn ->
            checkValidation()
        }
    }

    /**
     * Handles only replies tagged From.saleLeadF001; other tags fall through the when untouched. A
     * ResponseCode of "0" is treated as success and opens a closing alert, while any other code
     * shows ResponseMsg as a toast.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.saleLeadF001 -> {
                try {
                    progressDialog.dismiss()
                    val obj = JSONObject(response)

                    val responseCode = obj.getString("ResponseCode")
                    val responseMsg = obj.getString("ResponseMsg")
                    if (responseCode == "0") {
                        AppStatus.alertDialogclose(this, responseMsg,this)
                    } else {
                        AppStatus.toast(this, responseMsg)
                    }
                } catch (e: JsonParseException) {
                    AppStatus.toast(this, "${e.message}")
                } catch (e: NullPointerException) {
                    AppStatus.toast(this, "${e.message}")
                } catch (e: Exception) {
                    AppStatus.toast(this, "${e.message}")
                }

            }
        }

    }

    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            // Dismissing first keeps the dialog from staying up after a network failure, and the
            // toast shows the error's text.
            progressDialog.dismiss()
            AppStatus.toast(this, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_sales)
        initUi()
        hideKeyBoardAlways()
    }
    fun initUi(){
        supportActionBar!!.setTitle("Log Sales")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        progressDialog = AppStatus.showProgressDialog(this, "Please Wait.....")
        oDatabase = TinyDB(this)
        dataManager = DataManager(this)
        dataValue = this

        sng_number =findViewById(R.id.sng_number)
        name =findViewById(R.id.name)
        contact =findViewById(R.id.contact)
        email_id =findViewById(R.id.email_id)
        city =findViewById(R.id.city)
        locality =findViewById(R.id.locality)
        conn_number =findViewById(R.id.conn_number)
        remarks =findViewById(R.id.remarks)

        conn_Name = resources.getStringArray(R.array.connTypeName)
        conn_Id = resources.getStringArray(R.array.connTypeId)
        connName = ArrayList<String>()
        connId = ArrayList<String>()

        findViewById<Button>(R.id.submit_btn).setOnClickListener(this)


        // A non-empty SNG_NUMBER extra is taken to mean the screen was opened for a known
        // enterprise, so the first record of the arrayList extra prefills the form.
        val isSngNumberEmpty = intent.getStringExtra("SNG_NUMBER").equals("")
        if(isSngNumberEmpty==false){
            try{
                arrayList = intent.getParcelableArrayListExtra<GetEnterpriseFullDetails>("arrayList")
                sng_number!!.setText(intent.getStringExtra("SNG_NUMBER"))
                name!!.setText(arrayList!!.get(0).name)
                contact!!.setText(arrayList!!.get(0).CONTACT_PHONENO)
                email_id!!.setText(arrayList!!.get(0).EMAIL_ID)
                city!!.setText(arrayList!!.get(0).city)
            }catch (e:Exception){
                sng_number!!.setText("")
                name!!.setText("")
                contact!!.setText("")
                email_id!!.setText("")
                city!!.setText("")
            }

        }
        // Names and ids are paired by index from the two resource arrays
        for(index in conn_Name!!.indices){
            connName!!.add(conn_Name!![index])
            connId!!.add(conn_Id!![index])
        }
        complainData()
    }
    private fun hideKeyBoardAlways() {
        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }
    fun complainData(){
        // With no types in the resources, no adapter or listener is set, so catId stays empty and
        // a submission can never pass the connection type check.
        if(connName!!.size>0)
        {
            val spinnerAdapter = AppStatus.SpinnerAdapter(this,
                    android.R.layout.simple_list_item_1)
            spinnerAdapter.addAll(connName!!)
            // The hint goes after the real names so that positions 0 to n-1 still match conn_Id.
            // With three types, position 2 maps to conn_Id[2] and the hint sits at position 3.
            spinnerAdapter.add( "Choose Connection Type")
            findViewById<Spinner>(R.id.conn_type).setAdapter(spinnerAdapter)
            findViewById<Spinner>(R.id.conn_type).setSelection(spinnerAdapter.getCount())
            findViewById<Spinner>(R.id.conn_type).setPadding(0, 0, 0, 0)
            findViewById<Spinner>(R.id.conn_type).setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (adapterView!!.id == R.id.conn_type) {
                        // Selecting the hint leaves catId at its previous value instead of
                        // clearing it.
                        if (!adapterView.getItemAtPosition(position).toString().equals("Choose Connection Type")) {
                            if (position >= 0) {
                                catId = conn_Id!![position]
                            }
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            })
        }

    }

    /**
     * Checks run top to bottom, and only the first failing one shows a toast; locality is the one
     * field that may be empty. The email is tested for emptiness before its format, so the two
     * cases get distinct messages.
     */
    fun checkValidation(){
        when {
            name!!.text.toString().equals("") -> AppStatus.toast(this                ,"Name is Missing!")
            sng_number!!.text.toString().equals("") -> AppStatus.toast(this,"SNG Number is Missing!")
            city!!.text.toString().equals("") -> AppStatus.toast(this,"City is Missing!")


            contact!!.text.toString().equals("") -> AppStatus.toast(this,"Please enter Contact Number!")

            email_id!!.text.toString().equals("") -> AppStatus.toast(this,"Please enter Email ID!")

            !AppStatus.isValidEmailAddress(email_id!!.text.toString())-> AppStatus.toast(this,"Please Valid Email ID!")

            conn_number!!.text.toString().equals("") -> AppStatus.toast(this,"Please enter Number of Connections!")

            remarks!!.text.toString().equals("") -> AppStatus.toast(this,"Please enter Remarks!")

            catId.equals("") -> AppStatus.toast(this,"Please choose Connection Type!")

            else ->{
                val SNG_NUMBER = sng_number!!.text.toString()
                val NAME = name!!.text.toString()
                val CONTACT_PHONENO = contact!!.text.toString()
                val EMAIL_ID = email_id!!.text.toString()
                val CITY = city!!.text.toString()
                val LOCALITY = locality!!.text.toString()
                val CONN_TYPE = catId
                val CONNECTION_NXT = conn_number!!.text.toString()
                val REMARKS = remarks!!.text.toString()
                saleLeadF001(SNG_NUMBER,
                         NAME,
                         CONTACT_PHONENO,
                         EMAIL_ID,
                         CITY,
                         LOCALITY,
                         CONN_TYPE,
                         CONNECTION_NXT,
                         REMARKS)
            }
        }
    }

    fun saleLeadF001(sng: String,
                     name: String,
                     contact: String,
                     email: String,
                     city: String,
                     locality: String,
                     connType: String,
                     numberConnection: String,
                     remarks: String
) {

        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()
            // The endpoint URL is the API base plus the same name as the From tag used to route
            // the reply back.
            var path ="saleLeadF001"
            var URL: String = Api.BASE_URL + path
            dataManager.sendVolleyRequest(this, URL,dataValue, ApiParameter.saleLeadF001( sng,
                    name,
                    contact,
                    email,
                    city,
                    locality,
                    connType,
                    numberConnection,
                    remarks)
                    , From.saleLeadF001)
        } else {
            // Without a network the dialog is never shown, so nothing needs dismissing.
            AppStatus.toast(this, getString(R.string.internetconeect))
        }

    }
    /**
     * The action bar's up arrow finishes this screen and plays the slide_in_left and
     * slide_out_right transitions; other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
