/*
 * Lets the user claim a vehicle allowance. The user picks a transport mode, enters trip details,
 * splits the claim across cost centers by percentage and submits it. `initUi` wires the spinner,
 * the distance watcher and the submit button, then asks the server for cost centers. The server's
 * reply comes back through `setJsonDataResponse`, which builds one percentage field per cost
 * center. Those fields feed two shared maps that `validation` and `saveCA` later read.
 * `transportPosition` holds the spinner choice and decides the rate, which fields are editable and
 * what mode text is sent.
 */
package com.alvalix.franchise.f008activity

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.rengwuxian.materialedittext.MaterialEditText

import org.json.JSONObject

/**
 * Acts as its own `DataValue`, so both network replies for this screen arrive in
 * `setJsonDataResponse`, told apart by the `From` tag.
 */
class VehicleAllowance : AppCompatActivity(), DataValue {

    lateinit var progressDialog: ProgressDialog
    /**
     * Mirrors the last spinner position, with 0 for "Other", 1 for four wheeler and 2 for two
     * wheeler. It starts at 0 before the spinner reports.
     */
    private var transportPosition = 0
    private var allocationLayout: LinearLayout? = null
    /**
     * Holds the raw percentage text of each cost center field, keyed by its index in the split
     * cost center array. `validation` sums these values.
     */
    internal var allocationValues = HashMap<Int, String>()
    /**
     * Holds the same entries as "Name-60%" strings, keyed by the same index. `saveCA` joins them
     * for the request.
     */
    internal var allocationValuesResult = HashMap<Int, String>()
    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue
    /**
     * Spinner positions index this array, and `saveCA` sends the label itself as the transport
     * mode for positions 1 and 2.
     */
    private val transportType = arrayOf("Other", "Own Four Wheeler", "Own Two Wheeler")
    /**
     * Rate per km used to fill the rate field and to compute the amount. For example, 12 km × 7.0
     * gives "84.0".
     */
    private val fourWheelerRate = 7.0
    private val twoWheelerRate = 3.5

    /**
     * Handles successful replies for both requests. Each branch first dismisses the progress
     * dialog, so a reply that fails to parse still hides it.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.GETCOSTCENTER -> {
                try {
                    progressDialog.dismiss()
                    val jObj = JSONObject(response)
                    val responseCode = jObj.getString("ResponseCode")
                    val responseMsg = jObj.getString("ResponseMsg")
                    if (responseCode == "0") {
                        val arr = jObj.getJSONArray("Response")
                        // Only the first result object is read, and its `cost_center` value is one
                        // comma separated string of names.
                        val allocationString = arr.getJSONObject(0).getString("cost_center")
                        // Splits the names and drops trailing empty pieces. "A,B," gives [A, B],
                        // and an empty string gives an empty array, which hides the allocation
                        // area.
                        val allocationArray = allocationString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        drawAllocationView(allocationArray)
                    } else {
                        AppStatus.toast(this, responseMsg)
                    }
                } catch (ex: Exception) {
                    ex.stackTrace
                }

            }
            From.SAVE_CA -> {
                try {
                    progressDialog.dismiss()
                    val jObj = JSONObject(response)
                    val responseCode = jObj.getString("ResponseCode")
                    val responseMsg = jObj.getString("ResponseMsg")
                    if (responseCode == "0") {
                        // A successful save returns to `HomeActivity` and finishes this screen so
                        // Back does not reopen the submitted form.
                        startActivity(Intent(this, HomeActivity::class.java))
                        finish()
                    } else {
                        AppStatus.toast(this, responseMsg)
                    }
                } catch (ex: Exception) {
                    ex.stackTrace
                }

            }

        }
    }

    override fun setVolleyErrorResponse(volleyError: VolleyError) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before `initUi` runs, since everything there looks up views by
        // id.
        setContentView(R.layout.activity_vehicle_aollowance)
        initUi()
    }

    fun initUi() {
        supportActionBar!!.title = "Allowance Details"
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // The dialog is created here but shown only when a request starts. `getCostCenter` below
        // needs it already set, or the lateinit access throws.
        progressDialog = AppStatus.showProgressDialog(this, "Please Wait.....")
        oDatabase = TinyDB(this)
        dataManager = DataManager(this)
        // `dataValue` points at this activity, so request callbacks come back to
        // `setJsonDataResponse`.
        dataValue = this

        val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, transportType)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val transportMode = findViewById<Spinner>(R.id.transport_mode)
        transportMode.adapter = dataAdapter
        transportMode.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // The position is stored before `clearViews` runs, so any distance watcher call
                // fired by the clearing already sees the new mode.
                transportPosition = position

                // "Other" shows the free text mode field, hides and empties the rate and makes the
                // amount editable, because no rate applies and the user types the amount.
                if (position == 0) {
                    // `clearViews` empties `total_km`. When that field held text, the distance
                    // watcher then clears the amount too, so a figure from the previous mode is
                    // not kept.
                    clearViews()
                    findViewById<MaterialEditText>(R.id.others).visibility = View.VISIBLE
                    findViewById<MaterialEditText>(R.id.rate).visibility = View.GONE
                    findViewById<MaterialEditText>(R.id.rate).setText("")
                    findViewById<MaterialEditText>(R.id.amount).isFocusable = true
                    findViewById<MaterialEditText>(R.id.amount).isFocusableInTouchMode = true
                } else if(position == 1){
                    clearViews()
                    findViewById<MaterialEditText>(R.id.others).visibility = View.GONE
                    findViewById<MaterialEditText>(R.id.rate).visibility = View.VISIBLE
                    // A Double formats with a decimal point, so the rate field shows "7.0" here
                    // and "3.5" for two wheelers.
                    findViewById<MaterialEditText>(R.id.rate).setText(fourWheelerRate.toString())
                    findViewById<MaterialEditText>(R.id.amount).isFocusable = false
                    findViewById<MaterialEditText>(R.id.amount).isFocusableInTouchMode = false
                }else if(position == 2){
                    clearViews()
                    findViewById<MaterialEditText>(R.id.others).visibility = View.GONE
                    findViewById<MaterialEditText>(R.id.rate).visibility = View.VISIBLE
                    findViewById<MaterialEditText>(R.id.rate).setText(twoWheelerRate.toString())
                    findViewById<MaterialEditText>(R.id.amount).isFocusable = false
                    findViewById<MaterialEditText>(R.id.amount).isFocusableInTouchMode = false
                }else if(position == -1){
                    clearViews()
                    findViewById<MaterialEditText>(R.id.others).visibility = View.GONE
                    findViewById<MaterialEditText>(R.id.rate).visibility = View.VISIBLE
                    findViewById<MaterialEditText>(R.id.rate).text!!.clear()
                    findViewById<MaterialEditText>(R.id.amount).isFocusable = false
                    findViewById<MaterialEditText>(R.id.amount).isFocusableInTouchMode = false
                }
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // Requested once per `onCreate`, and the allocation fields appear only after this reply
        // arrives.
        getCostCenter()

        findViewById<MaterialEditText>(R.id.total_km).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Recomputes the amount on every distance edit for modes 1 and 2. In "Other" mode a
            // typed amount is left alone unless the distance is emptied.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                try {
                    if (s.toString().isNotEmpty()) {
                        if (transportPosition == 1) {
                            // Example: "12" in four wheeler mode sets the amount to "84.0", and in
                            // two wheeler mode to "42.0".
                            findViewById<MaterialEditText>(R.id.amount).setText((findViewById<MaterialEditText>(R.id.total_km).text.toString().toDouble() * fourWheelerRate).toString())
                        } else if (transportPosition == 2) {
                            findViewById<MaterialEditText>(R.id.amount).setText((findViewById<MaterialEditText>(R.id.total_km).text.toString().toDouble() * twoWheelerRate).toString())
                        }
                    }else{
                        findViewById<MaterialEditText>(R.id.amount).text!!.clear()
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        findViewById<Button>(R.id.submit_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Submits only when every check in `validation` passes, and each failed check
                // shows its own toast.
                if (validation(view)) {
                    saveCA()
                }
            }
        })
    }

    fun getCostCenter() {
        if (AppStatus.isNetworkAvailable(this)) {
            // The dialog stays up until `setJsonDataResponse` dismisses it.
            progressDialog.show()
            val url = Api.BASE_URL + "GETCOSTCENTER"
            // The cost center request is keyed by the mobile number stored in `TinyDB`.
            dataManager.sendVolleyRequest(this, url, dataValue, ApiParameter.getCostCenter(oDatabase.getString(Key.MOBILE_NO)), From.GETCOSTCENTER)
        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }

    fun saveCA() {
        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()
            val userId = oDatabase.getString(Key.USER_UID)
            val latitude = oDatabase.getString(Key.CUST_LAT)
            val longitude = oDatabase.getString(Key.CUST_LONG)
            // Sends the typed text for "Other", the array label such as "Own Two Wheeler" for
            // positions 1 and 2, and an empty string for -1.
            val mode_of_transport = if (transportPosition == 0) findViewById<MaterialEditText>(R.id.others).text.toString().trim { it <= ' ' } else if (transportPosition == -1) "" else transportType[transportPosition]
            val from = findViewById<MaterialEditText>(R.id.from).text.toString().trim { it <= ' ' }
            val to = findViewById<MaterialEditText>(R.id.to).text.toString().trim { it <= ' ' }
            val purpose = findViewById<MaterialEditText>(R.id.purpose).text.toString().trim { it <= ' ' }
            val total_kms = findViewById<MaterialEditText>(R.id.total_km).text.toString().trim { it <= ' ' }
            // In "Other" mode the rate field was emptied, so an empty rate is sent.
            val rate = findViewById<MaterialEditText>(R.id.rate).text.toString().trim { it <= ' ' }
            val amount = findViewById<MaterialEditText>(R.id.amount).text.toString().trim { it <= ' ' }
            val vehicle_no = findViewById<MaterialEditText>(R.id.vehicle_number).text.toString().trim { it <= ' ' }
            val fmId = oDatabase.getString(Key.batchVisit)
            // Joins the labeled entries with commas, such as "A-60%,B-40%". Their order follows
            // `HashMap` iteration, not the on-screen field order.
            val allocationValuesStr = TextUtils.join(",", allocationValuesResult.values)
            val url = Api.BASE_URL + "saveCA"
            dataManager.sendVolleyRequest(this, url, dataValue, ApiParameter.saveCA(userId, latitude, longitude, mode_of_transport, from, to, purpose, total_kms, rate, amount, vehicle_no, allocationValuesStr, fmId), From.SAVE_CA)
        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }

    /**
     * Lays out numeric percentage fields two per row, each bound to the maps through an
     * `EditTextWatcher` with its array index.
     */
    private fun drawAllocationView(allocationArray: Array<String>) {
        allocationLayout = findViewById<View>(R.id.allocation_layout) as LinearLayout
        var llAllocationRow: LinearLayout? = null
        if (allocationArray.isNotEmpty()) {
            // With a single cost center no input is needed. The maps are filled with 100 percent
            // for index 0, so the sum check in `validation` passes at once.
            if (allocationArray.size == 1) {
                allocationLayout!!.visibility = View.GONE
                allocationValues[0] = "100"
                allocationValuesResult[0] = allocationArray[0] + "-100%"
            } else {
                allocationLayout!!.visibility = View.VISIBLE

                // Two percentage fields per row
                for (a in allocationArray.indices) {

                    // An even index starts a new row holding the first field of the pair.
                    if (a % 2 == 0) {
                        llAllocationRow = LinearLayout(this)
                        llAllocationRow.orientation = LinearLayout.HORIZONTAL
                        llAllocationRow.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        val editText = MaterialEditText(this)
                        editText.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                        // The view id and the watcher index both equal the array index, so map
                        // keys line up with cost center positions.
                        editText.id = a
                        editText.inputType = InputType.TYPE_CLASS_NUMBER
                        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                        editText.floatingLabelText = allocationArray[a]
                        editText.setFloatingLabelPadding(2)
                        editText.setSingleLine(true)
                        editText.setSingleLineEllipsis(true)
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.dynamic_text_size).toFloat())
                        editText.setHintTextColor(resources.getColor(R.color.disabled))
                        editText.setPrimaryColor(resources.getColor(R.color.colorPrimary))
                        editText.setBaseColor(resources.getColor(R.color.colorPrimary))
                        editText.addTextChangedListener(EditTextWatcher(a, allocationArray[a]))
                        // Three characters are enough for the largest valid share, "100".
                        editText.setMaxCharacters(3)
                        editText.hint = "Enter " + allocationArray[a] + " percentage."
                        llAllocationRow.addView(editText)

                        // With an odd count the last field has no partner, so its half row is
                        // attached here. With three centers, row one gets 0 and 1 at a=1, and row
                        // two gets 2 at a=2.
                        if (a == allocationArray.size - 1) {
                            allocationLayout!!.addView(llAllocationRow)
                        }
                    } else {
                        val editText = MaterialEditText(this)
                        editText.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                        editText.id = a
                        editText.inputType = InputType.TYPE_CLASS_NUMBER
                        editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                        editText.floatingLabelText = allocationArray[a]
                        editText.setFloatingLabelPadding(2)
                        editText.setSingleLine(true)
                        editText.setSingleLineEllipsis(true)
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, resources.getInteger(R.integer.dynamic_text_size).toFloat())
                        editText.setHintTextColor(resources.getColor(R.color.disabled))
                        editText.setPrimaryColor(resources.getColor(R.color.colorPrimary))
                        editText.setBaseColor(resources.getColor(R.color.colorPrimary))
                        editText.addTextChangedListener(EditTextWatcher(a, allocationArray[a]))
                        editText.setMaxCharacters(3)
                        editText.hint = "Enter " + allocationArray[a] + " percentage."
                        llAllocationRow!!.addView(editText)
                        // An odd index completes the pair started by the previous even index and
                        // attaches the finished row.
                        allocationLayout!!.addView(llAllocationRow)
                    }
                }
            }
        } else {
            allocationLayout!!.visibility = View.GONE
        }
    }

    //TextWatcher class with Dynamic Fields
    private inner class EditTextWatcher internal constructor(internal var viewCode: Int, internal var allocation: String) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Every edit overwrites the entry for this field. Clearing a field leaves "" in
            // `allocationValues` and "Name-%" in the result map rather than removing the key.
            allocationValues[viewCode] = charSequence.toString()
            allocationValuesResult[viewCode] = "$allocation-$charSequence%"
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    /**
     * Checks run in order and stop at the first failure: mode, allocation, from, to, purpose,
     * distance, then the amount for "Other".
     */
    private fun validation(v: View): Boolean {
        if (transportPosition == -1){
            AppStatus.toast(this, "Please choose Mode of Transport")
            return false
        }else if (transportPosition == 0) {
            val others = findViewById<MaterialEditText>(R.id.others).text.toString().trim { it <= ' ' }
            if (others.isEmpty()) {
                AppStatus.toast(this, "Please Enter Other Mode of Transport.")
                return false
            }
        }
        // The map stays empty when several cost centers were drawn but none has been typed in, and
        // also when the server returned no names.
        if (allocationValues.isEmpty()) {
            AppStatus.toast(this, "Please Enter Business Allocation percentage.")
            return false
        } else if (ArrayList(allocationValues.values).sumBy { it.toIntOrNull() ?: 0 } != 100) {
            AppStatus.toast(this, "Please Enter 100% Allocation.")
            return false
        }else {
            val from = findViewById<MaterialEditText>(R.id.from).text.toString().trim { it <= ' ' }
            if (from.isEmpty()) {
                AppStatus.toast(this, "Please Enter Source Place.")
                return false
            }
            val to = findViewById<MaterialEditText>(R.id.to).text.toString().trim { it <= ' ' }
            if (to.isEmpty()) {
                AppStatus.toast(this, "Please Enter Destination Place.")
                return false
            }
            val purpose = findViewById<MaterialEditText>(R.id.purpose).text.toString().trim { it <= ' ' }
            if (purpose.isEmpty()) {
                AppStatus.toast(this, "Please Enter Purpose.")
                return false
            }
            val total_km = findViewById<MaterialEditText>(R.id.total_km).text.toString().trim { it <= ' ' }
            if (total_km.isEmpty()) {
                AppStatus.toast(this, "Please Enter Total distance in Kms.")
                return false
            } else if (findViewById<MaterialEditText>(R.id.total_km).text.toString().toInt() > 100) {
                AppStatus.toast(this, "Total distance should not be greater than 100Kms.")
                return false
            }else if (transportPosition == 0) {
                    val amount = findViewById<MaterialEditText>(R.id.amount).text.toString().trim { it <= ' ' }
                    if (amount.isEmpty()) {
                        AppStatus.toast(this, "Please Enter Amount.")
                        return false
                    }
                }
            return true
        }
    }

    /**
     * Empties the trip fields on every mode change but not the rate, amount or allocation fields.
     * The rate is reset by the spinner branch, and the amount follows from clearing `total_km`.
     */
    private fun clearViews() {
        findViewById<MaterialEditText>(R.id.others).text!!.clear()
        findViewById<MaterialEditText>(R.id.area_location).text!!.clear()
        findViewById<MaterialEditText>(R.id.from).text!!.clear()
        findViewById<MaterialEditText>(R.id.to).text!!.clear()
        findViewById<MaterialEditText>(R.id.purpose).text!!.clear()
        findViewById<MaterialEditText>(R.id.total_km).text!!.clear()
        findViewById<MaterialEditText>(R.id.vehicle_number).text!!.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar up arrow closes the screen with a slide out animation instead of
            // going through the default handling.
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
