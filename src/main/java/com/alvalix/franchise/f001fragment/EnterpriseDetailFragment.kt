/*
 * Looks up an enterprise customer in one of two modes, picked by the search_option radio group,
 * and shows the result inside this fragment's view. In "SNG" mode it fetches the customer list for
 * the mobile number stored in TinyDB and shows it in a filterable ListView; tapping a row fetches
 * that customer's full details. In "OTH" mode the number typed into cust_dn_oth goes straight to
 * the details request. Both requests go through DataManager with this fragment as the DataValue
 * callback, and setJsonDataResponse routes each reply by its From tag. The TAG field holds the
 * mode and decides what onResume requests and which number the log buttons pass on, and initUi
 * must run first because it sets the lateinit progressDialog, oDatabase and dataManager that every
 * request uses.
 */
package com.alvalix.franchise.f001fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.activity.EnterpriseHistoryF001Activity
import com.alvalix.franchise.activity.LogRequestActivity
import com.alvalix.franchise.activity.LogSalesActivity
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.EnterpriseCustomer
import com.alvalix.franchise.model.GetEnterpriseFullDetails
import com.google.gson.Gson
import com.rengwuxian.materialedittext.MaterialEditText
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own DataValue callback and as the click listener for the four buttons, so replies
 * and clicks all land in methods of this class.
 */
class EnterpriseDetailFragment : Fragment(), DataValue, View.OnClickListener {
    /**
     * These detail views are assigned only in initUiSng, all in the same call, so they stay null
     * while the fragment has been in "OTH" mode from the start.
     */
    private var contactNumberEdt: MaterialEditText? = null
    private var bandwidthEdt: MaterialEditText? = null
    private var salEdt: MaterialEditText? = null
    private var billCycleEdt: MaterialEditText? = null
    private var outstandingAmount: MaterialEditText? = null
    private var dnEdt: MaterialEditText? = null
    private var statusEdt: MaterialEditText? = null
    private var technologyEdt: MaterialEditText? = null
    private var actdateEdt: MaterialEditText? = null
    private var emailEdt: MaterialEditText? = null
    /**
     * setCustomerListAdapter builds a new adapter for each non-empty customer list. The search
     * watcher updates whichever adapter is current and does nothing while this is null.
     */
    var adapter: CustomerAdapter? = null
    /**
     * Kept so that addSearchText can detach the previous watcher before attaching a new one.
     * Without that, every list reload would stack one more filter on cust_dn_number.
     */
    private var searchWatcher: TextWatcher? = null
    private var contactNameEdt: MaterialEditText? = null
    private var cityEdt: MaterialEditText? = null
    private var stateEdt: MaterialEditText? = null
    /**
     * Set in initUi and used with !! in both response branches to turn each JSON object into a
     * model, so a reply that arrives before initUi would throw.
     */
    var oGson: Gson? = null
    /**
     * The mode is "SNG" or "OTH", or null if the radio group did not start on sng and has not
     * changed yet. onResume treats null like "SNG", because a null String? never equals "OTH".
     */
    private var TAG: String? = null
    /**
     * Set only when a list row is tapped, from that customer's remarks. The log buttons pass it on
     * in "SNG" mode, and it is null if no row has been tapped.
     */
    var SNG_NUMBER: String? = null
    /**
     * initUi creates this once and reuses it. Both request methods show it, and every reply path
     * and the error callback dismiss it.
     */
    lateinit var progressDialog: ProgressDialog
    internal lateinit var view: View
    /**
     * The full, unfiltered customer list. The search filter builds its matches from this list and
     * never edits it; only a fresh getCustF001Details reply clears and refills it.
     */
    internal var enterpriseCustomerArray: ArrayList<EnterpriseCustomer> = ArrayList()
    /**
     * Holds at most one entry, the first element of the last successful details reply. It is
     * cleared at the start of each details reply and sent whole to LogSalesActivity.
     */
    internal var enterpriseFullDetailsArray: ArrayList<GetEnterpriseFullDetails> = ArrayList()
    internal lateinit var dataManager: DataManager
    internal lateinit var oDatabase: TinyDB
    /**
     * Passed to every sendVolleyRequest call as the callback, so replies come back to
     * setJsonDataResponse or setVolleyErrorResponse on this fragment.
     */
    internal lateinit var dataValue: DataValue


    /**
     * This is a member rather than a companion function, so calling it needs an existing instance.
     * It returns a new fragment with no arguments set.
     */
    fun newInstance(): EnterpriseDetailFragment {
        return EnterpriseDetailFragment()
    }

    /**
     * Handles the four buttons that initUi registers. Each branch reads its input from the current
     * view when clicked, so it sees what the user has typed at that moment.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.history -> {
                startActivity(Intent(activity, EnterpriseHistoryF001Activity::class.java))
            }
            R.id.log_request -> {
                // In "SNG" mode the number comes from SNG_NUMBER, set by the last row tap. In any
                // other mode it is the text currently in cust_dn_oth, which may be empty.
                if (TAG!!.contentEquals("SNG")) {
                    startActivity(
                        Intent(activity, LogRequestActivity::class.java)
                            .putExtra("TAG", TAG)
                            .putExtra("SNG_NUMBER", SNG_NUMBER)
                    )
                } else {
                    startActivity(
                        Intent(activity, LogRequestActivity::class.java).putExtra(
                            "TAG",
                            TAG
                        )
                            .putExtra(
                                "SNG_NUMBER",
                                view.findViewById<EditText>(R.id.cust_dn_oth).text.toString()
                            )
                    )
                }
            }
            R.id.log_sales -> {
                // The same number choice as log_request, plus the last loaded details list, which
                // is empty if the latest lookup failed or returned no rows.
                if (TAG!!.contentEquals("SNG")) {
                    startActivity(
                        Intent(activity, LogSalesActivity::class.java)
                            .putParcelableArrayListExtra("arrayList", enterpriseFullDetailsArray)
                            .putExtra("SNG_NUMBER", SNG_NUMBER)
                    )
                } else {
                    startActivity(
                        Intent(activity, LogSalesActivity::class.java)
                            .putParcelableArrayListExtra("arrayList", enterpriseFullDetailsArray)
                            .putExtra("SNG_NUMBER",view.findViewById<EditText>(R.id.cust_dn_oth).text.toString())

                    )
                }
            }
            // This search button is visible only in "OTH" mode. Empty text such as "" shows a
            // toast and sends nothing, while "98765" sends gethomeSummEntF001("98765", "OTH").
            R.id.dn_number -> {
                AppStatus.hideKeyboard(activity, view.findViewById(R.id.cust_dn_oth))
                if (view.findViewById<EditText>(R.id.cust_dn_oth).text.toString() != "") {
                    gethomeSummEntF001(
                        view.findViewById<EditText>(R.id.cust_dn_oth).text.toString(), "OTH"
                    )
                } else {
                    AppStatus.toast(activity, "Please Enter Customer Data !")
                }
            }

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stored in the field because onClick, the radio listener, the adapter and both reply
        // branches all find child views through it. initUi needs it right after inflation.
        view = inflater.inflate(R.layout.fragment_enterprise_detail, container, false)
        initUi(view)
        return view
    }

    fun initUi(view: View) {
        // These three lateinit values are set before the initUiSng call below. initUiSng ends by
        // calling onResume, which sends a request through them at once.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this
        // Both lists are replaced on every view inflation, so data from an earlier view does not
        // carry over.
        enterpriseCustomerArray = ArrayList()
        enterpriseFullDetailsArray = ArrayList()
        oGson = Gson()
        view.findViewById<Button>(R.id.log_request).setOnClickListener(this)
        view.findViewById<Button>(R.id.log_sales).setOnClickListener(this)
        view.findViewById<Button>(R.id.history).setOnClickListener(this)
        view.findViewById<Button>(R.id.dn_number).setOnClickListener(this)
        // Only the radio group's starting selection is checked here. If it does not start on sng,
        // TAG stays null and the detail views are not looked up until the user picks a mode.
        if(view.findViewById<RadioGroup>(R.id.search_option).checkedRadioButtonId==R.id.sng)
        {
            TAG = "SNG"
            view.findViewById<LinearLayout>(R.id.parent_layout_first).visibility = View.VISIBLE
            view.findViewById<EditText>(R.id.cust_dn_number).visibility = View.VISIBLE
            view.findViewById<EditText>(R.id.cust_dn_oth).visibility = View.GONE
            initUiSng()
        }
        view.findViewById<RadioGroup>(R.id.search_option)
            .setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    when (checkedId) {
                        // Switching to "SNG" clears the typed "OTH" number and hides the search
                        // button and error text. initUiSng then re-fetches the customer list
                        // through onResume.
                        R.id.sng -> {
                            TAG = "SNG"
                            view.findViewById<LinearLayout>(R.id.parent_layout_first).visibility =
                                View.VISIBLE
                            view.findViewById<Button>(R.id.dn_number).visibility = View.GONE
                            view.findViewById<EditText>(R.id.cust_dn_number).visibility =
                                View.VISIBLE
                            view.findViewById<EditText>(R.id.cust_dn_oth).visibility = View.GONE
                            view.findViewById<TextView>(R.id.error_text).visibility =
                                View.GONE
                            view.findViewById<EditText>(R.id.cust_dn_oth).setText("")
                            initUiSng()

                        }
                        // Switching to "OTH" hides both the list and the details and shows the
                        // number box. No request is sent until dn_number is clicked.
                        R.id.oth -> {
                            TAG = "OTH"
                            view.findViewById<LinearLayout>(R.id.parent_layout_first).visibility =
                                View.VISIBLE
                            view.findViewById<ListView>(R.id.list).visibility =
                                View.GONE
                            view.findViewById<Button>(R.id.dn_number).visibility = View.VISIBLE
                            view.findViewById<LinearLayout>(R.id.contentView).visibility =
                                View.GONE
                            view.findViewById<EditText>(R.id.cust_dn_number).visibility = View.GONE
                            view.findViewById<EditText>(R.id.cust_dn_oth).visibility = View.VISIBLE
                        }
                    }
                }
            })
    }

    /**
     * Re-registers the button listeners, hides any shown details and looks up the detail views. It
     * then calls onResume directly, and since both callers set TAG to "SNG" first, that ends in
     * getCustF001Details.
     */
    fun initUiSng(){

        view.findViewById<Button>(R.id.dn_number).setOnClickListener(this)
        view.findViewById<Button>(R.id.history).setOnClickListener(this)
        view.findViewById<Button>(R.id.log_request).setOnClickListener(this)
        view.findViewById<Button>(R.id.log_sales).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.contentView).visibility = View.GONE

        stateEdt = view.findViewById(R.id.state_edt)
        cityEdt = view.findViewById(R.id.city_edt)
        dnEdt = view.findViewById(R.id.dn_edt)
        statusEdt = view.findViewById(R.id.status_edt)
        actdateEdt = view.findViewById(R.id.actdate_edt)
        technologyEdt = view.findViewById(R.id.technology_edt)
        contactNameEdt = view.findViewById(R.id.contact_name_edt)
        contactNumberEdt = view.findViewById(R.id.contact_number_edt)
        emailEdt = view.findViewById(R.id.email_edt)
        bandwidthEdt = view.findViewById(R.id.bandwidth_edt)
        salEdt = view.findViewById(R.id.sal_edt)
        billCycleEdt = view.findViewById(R.id.bill_cycle_edt)
        outstandingAmount = view.findViewById(R.id.outstanding_amount)

        onResume()
    }


    /**
     * Asks for the customer list tied to the stored MOBILE_NO, and the reply returns tagged
     * From.getCustF001Details. Without a network it only shows a toast and leaves the dialog
     * hidden.
     */
    fun getCustF001Details() {
        if (AppStatus.isNetworkAvailable(context)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(
                activity!!,
                Api.BASE_URL + "getCustF001Details",
                dataValue,
                ApiParameter.getCustF001Details(oDatabase.getString(Key.MOBILE_NO)),
                From.getCustF001Details
            )

        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Dispatches each reply by the From tag given when it was sent. A ResponseCode of "0" means
     * success, and any exception while parsing or updating views becomes a toast of its message.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {

            From.GET_HOMESUMM_001 -> {
                try {
                    // Dismissed before parsing, so the dialog closes even when the reply is
                    // malformed and the catch blocks take over.
                    progressDialog.dismiss()
                    val responseObject = JSONObject(response)
                    val ResponseCode = responseObject.getString("ResponseCode")
                    val ResponseMsg = responseObject.getString("ResponseMsg")
                    // Cleared before the code is checked, so a failed lookup leaves LogSales with
                    // an empty list rather than the previous customer.
                    enterpriseFullDetailsArray.clear()
                    if (ResponseCode == "0") {
                        oDatabase.putString(Key.ENTERPRISE_RESPONSE_F001, response)
                        AppStatus.hideKeyboard(activity!!, view.findViewById(R.id.cust_dn_number))
                        // This runs before the visibility changes below. Clearing the box fires
                        // the search watcher, which hides contentView, and the lines after this
                        // show the details again.
                        if (TAG.equals("SNG")) {
                            view.findViewById<EditText>(R.id.cust_dn_number).setText("")
                        }
                        // Only element 0 is used. An empty array on success leaves the views as
                        // they were and enterpriseFullDetailsArray empty.
                        val jsonArray = responseObject.getJSONArray("Response")
                        if (jsonArray.length() > 0) {
                            val jsonObject = jsonArray.getJSONObject(0)
                            val enterpriseDetails = oGson!!.fromJson(
                                jsonObject.toString(),
                                GetEnterpriseFullDetails::class.java
                            )
                            enterpriseFullDetailsArray.add(enterpriseDetails)
                            Log.d("size", enterpriseFullDetailsArray.size.toString())
                            view.findViewById<LinearLayout>(R.id.contentView).visibility =
                                View.VISIBLE
                            view.findViewById<TextView>(R.id.error_text).visibility =
                                View.GONE
                            loadData(enterpriseDetails)
                        }
                    } else {
                        // On a non-zero code the details are hidden and the generic error_text is
                        // shown. ResponseMsg is not displayed in this branch.
                        view.findViewById<LinearLayout>(R.id.contentView).visibility =
                            View.GONE
                        view.findViewById<TextView>(R.id.error_text).visibility =
                            View.VISIBLE
                        AppStatus.hideKeyboard(activity!!, view.findViewById(R.id.cust_dn_oth))
                    }
                } catch (e: JSONException) {
                    AppStatus.toast(activity, e.message.toString())
                } catch (e: NullPointerException) {
                    AppStatus.toast(activity, e.message.toString())
                } catch (e: Exception) {
                    AppStatus.toast(activity, e.message.toString())
                }

            }
            From.getCustF001Details -> {
                try {
                    progressDialog.dismiss()
                    // The adapter holds this same list object, not a copy, until a search replaces
                    // it through update.
                    enterpriseCustomerArray.clear()
                    val responseObject = JSONObject(response)
                    val ResponseCode = responseObject.getString("ResponseCode")
                    val ResponseMsg = responseObject.getString("ResponseMsg")
                    if (ResponseCode == "0") {
                        val jsonArray = responseObject.getJSONArray("Response")
                        if (jsonArray.length() > 0) {

                            // Every element is parsed in reply order. An empty success array skips
                            // setCustomerListAdapter, so the list view is not rebuilt.
                            for (i in 0 until jsonArray.length()) {

                                val jsonObject = jsonArray.getJSONObject(i)
                                val enterpriseCustomer = oGson!!.fromJson(
                                    jsonObject.toString(),
                                    EnterpriseCustomer::class.java
                                )
                                enterpriseCustomerArray.add(enterpriseCustomer)
                            }
                            view.findViewById<TextView>(R.id.error_text).visibility =
                                View.GONE
                            setCustomerListAdapter(enterpriseCustomerArray)
                        }
                    } else {
                        // Unlike the details branch, a failed list lookup shows the server's
                        // ResponseMsg as a toast.
                        AppStatus.toast(activity, ResponseMsg)
                    }
                } catch (e: JSONException) {
                    AppStatus.toast(activity, e.message.toString())
                } catch (e: NullPointerException) {
                    AppStatus.toast(activity, e.message.toString())
                } catch (e: Exception) {
                    AppStatus.toast(activity, e.message.toString())
                }

            }
        }
    }

    /**
     * Any request failure closes the dialog and toasts the error's text. An exception here, for
     * example with no view or activity, is printed rather than thrown.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity, volleyError.toString())
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun setCustomerListAdapter(customerList: List<EnterpriseCustomer>?) {
        // A null or empty list only hides the ListView and leaves the adapter and watcher as they
        // were.
        if (customerList == null || customerList.size == 0) {
            view.findViewById<ListView>(R.id.list).visibility = View.GONE
        } else {
            view.findViewById<LinearLayout>(R.id.contentView).visibility = View.GONE
            view.findViewById<ListView>(R.id.list).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.error_text).visibility = View.GONE
            // The adapter receives customerList itself. Until a search calls update, its rows
            // reflect any later changes to that list.
            adapter = CustomerAdapter(activity!!, customerList)
            view.findViewById<ListView>(R.id.list).adapter = adapter
            // addSearchText replaces the watcher an earlier load attached to cust_dn_number.
            addSearchText()
        }

    }

    private fun addSearchText() {
        // Detaches the watcher from the previous load, if any, so only one filter reacts to
        // typing.
        view.findViewById<EditText>(R.id.cust_dn_number).removeTextChangedListener(searchWatcher)
        searchWatcher = object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    view.findViewById<LinearLayout>(R.id.contentView).visibility = View.GONE
                    view.findViewById<ListView>(R.id.list).visibility = View.VISIBLE
                    val tempArrayList = java.util.ArrayList<EnterpriseCustomer>()
                    // Each customer is matched on its lowercased name, remarks and city joined
                    // with no separator. For example, name "north", remarks "1234" and city
                    // "delhi" give "north1234delhi", so the query "4Del" matches across the
                    // remarks–city join. A customer with any of the three null throws at !!, which
                    // is caught, so that customer is left out.
                    for (i in enterpriseCustomerArray.indices)
                        try {
                            if ((enterpriseCustomerArray[i].name!!.toLowerCase() + enterpriseCustomerArray[i].remarks!!.toLowerCase()+ enterpriseCustomerArray[i].city!!.toLowerCase())
                                    .contains(s.toString().toLowerCase())
                            ) tempArrayList.add(enterpriseCustomerArray[i])
                        } catch (ex: java.lang.Exception) {
                            ex.printStackTrace()
                        }

                    // Empty text restores the full list. Any other text shows the matches, even
                    // when there are none, so the last two branches do the same thing.
                    if (s.length == 0) {
                        adapter?.update(enterpriseCustomerArray)
                    } else if (tempArrayList.size != 0) {
                        adapter?.update(tempArrayList)
                    } else {
                        adapter?.update(tempArrayList)
                    }
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                // Hides the details again after every edit, including the setText calls made by a
                // row tap or a successful lookup.
                override fun afterTextChanged(s: Editable) {
                    view.findViewById<LinearLayout>(R.id.contentView).visibility = View.GONE
                }
        }
        view.findViewById<EditText>(R.id.cust_dn_number).addTextChangedListener(searchWatcher)
    }


    /**
     * Inner, so that a row tap can set the fragment's TAG and SNG_NUMBER, reach its view and start
     * gethomeSummEntF001. The list shown is whatever update last supplied.
     */
    inner class CustomerAdapter(context: Activity, list: List<EnterpriseCustomer>) :
        BaseAdapter() {
        var context: Activity
        var inflater: LayoutInflater
        /**
         * One holder field shared by all rows, overwritten on each getView call. It is valid only
         * for the row currently being bound.
         */
        lateinit var holder: ViewHolder
        var list: List<EnterpriseCustomer>
        val fragment get() = this@EnterpriseDetailFragment

        init {
            this.context = context
            this.list = list
            inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        inner class ViewHolder {
            var customerNames: TextView? = null
            var sng_number: TextView? = null
            var city: TextView? = null
        }

        fun update(list: List<EnterpriseCustomer>) {
            this.list = list
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Reuses convertView when given and takes its holder from the tag, inflating a new row
         * only when there is none. Each field is set in its own try, so one failure does not stop
         * the others.
         */
        override fun getView(position: Int, convertView: View?,parent: ViewGroup): View {
            var rowView = convertView
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.enterprise_customer_item, null)
                // configure view holder
                holder = ViewHolder()
                holder.customerNames = rowView.findViewById(R.id.customer_names) as TextView
                holder.sng_number = rowView.findViewById(R.id.sng_number) as TextView
                holder.city = rowView.findViewById(R.id.city) as TextView

                rowView.tag = holder
            } else {

                holder = rowView.tag as ViewHolder
            }

            val enterpriseCustomer = this.list[position]
            try {
                val custName =
                    if (enterpriseCustomer.name.isNullOrEmpty()) "" else enterpriseCustomer.name
                holder.customerNames!!.text = custName
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                val enterpriseName =
                    if (enterpriseCustomer.remarks.isNullOrEmpty()) "" else enterpriseCustomer.remarks
                // The remarks value is shown as the SNG number. A null or empty remarks gives the
                // label "SNG Number: " with nothing after it.
                holder.sng_number!!.text = "SNG Number: $enterpriseName"
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                val enterpriseCity =
                    if (enterpriseCustomer.city.isNullOrEmpty()) "" else enterpriseCustomer.city
                holder.city!!.text = "City: $enterpriseCity"
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Selecting a customer loads its full details by SNG number
            rowView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    TAG = "SNG"
                    SNG_NUMBER = enterpriseCustomer.remarks
                    // Putting the number in the search box fires the watcher, which filters the
                    // list and hides the details. The two lines after it then hide the list and
                    // show the details.
                    view.findViewById<EditText>(R.id.cust_dn_number)
                        .setText(enterpriseCustomer.remarks)
                    view.findViewById<ListView>(R.id.list).visibility = View.GONE
                    view.findViewById<LinearLayout>(R.id.contentView).visibility = View.VISIBLE
                    // remarks must be non-null here, or !! throws inside the click handler.
                    gethomeSummEntF001(enterpriseCustomer.remarks!!, "SNG")
                }
            })
            return rowView!!
        }
    }

    /**
     * Sends the number and its mode, "SNG" or "OTH", together with the stored MOBILE_NO. The reply
     * returns tagged From.GET_HOMESUMM_001 and, on success, ends in loadData.
     */
    fun gethomeSummEntF001(
        remarks: String, type: String
    ) {
        if (AppStatus.isNetworkAvailable(context)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(
                activity!!,
                Api.BASE_URL + "homeSummEntF001",
                dataValue,
                ApiParameter.gethomeSummEntF001(oDatabase.getString(Key.MOBILE_NO), type, remarks),
                From.GET_HOMESUMM_001
            )

        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Each field is trimmed, and a blank or missing field hides its view instead of showing an
     * empty box. The field views are null unless initUiSng has run. In that case ?. skips them,
     * and only customer_name and conn_type are filled.
     */
    private fun loadData(details: GetEnterpriseFullDetails?) {
        // Switches the screen from the list to the details panel before any field is filled, even
        // when details is null.
        view.findViewById<ListView>(R.id.list).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.contentView).visibility = View.VISIBLE
        if (details != null) {
            try {
                // The name is shown untrimmed, because only its emptiness is checked. A name of "
                // x " keeps its spaces.
                val sName =
                    if (details.name.isNullOrEmpty()) "" else details.name
                view.findViewById<TextView>(R.id.customer_name).text = sName

                val sConnectionType = if (details.CON_TYPE.isNullOrBlank()) "" else details.CON_TYPE.trim()
                view.findViewById<TextView>(R.id.conn_type).text = sConnectionType

                // For example, STATE "  North  " shows "North" and makes stateEdt visible, while "
                // " is blank, becomes "" and hides stateEdt. The same rule applies to each field
                // below.
                val state =
                    if (details.STATE.isNullOrBlank()) "" else details.STATE.trim()
                if (state.isNullOrEmpty())
                    stateEdt?.visibility = View.GONE
                else{
                    stateEdt?.visibility = View.VISIBLE
                    stateEdt?.setText(state)
                }

                val city =
                    if (details.city.isNullOrBlank()) "" else details.city.trim()
                if (city.isNullOrEmpty())
                    cityEdt?.visibility = View.GONE
                else{
                    cityEdt?.visibility = View.VISIBLE
                    cityEdt?.setText(city)
                }

                val dn =
                    if (details.DN.isNullOrBlank()) "" else details.DN.trim()
                if (dn.isNullOrEmpty())
                    dnEdt?.visibility = View.GONE
                else{
                    dnEdt?.visibility = View.VISIBLE
                    dnEdt?.setText(dn)
                }

                val status =
                    if (details.STATUS.isNullOrBlank()) "" else details.STATUS.trim()
                if (status.isNullOrEmpty())
                    statusEdt?.visibility = View.GONE
                else{
                    statusEdt?.visibility = View.VISIBLE
                    statusEdt?.setText(status)
                }

                val actDate =
                    if (details.ACTIVATION_DATE.isNullOrBlank()) "" else details.ACTIVATION_DATE.trim()
                if (actDate.isNullOrEmpty())
                    actdateEdt?.visibility = View.GONE
                else{
                    actdateEdt?.visibility = View.VISIBLE
                    actdateEdt?.setText(actDate)
                }

                val technology =
                    if (details.TECHNOLOGY.isNullOrBlank()) "" else details.TECHNOLOGY.trim()
                if (technology.isNullOrEmpty())
                    technologyEdt?.visibility = View.GONE
                else{
                    technologyEdt?.visibility = View.VISIBLE
                    technologyEdt?.setText(technology)
                }

                val contctname =
                    if (details.CONTACT_NAME.isNullOrBlank()) "" else details.CONTACT_NAME.trim()
                if (contctname.isNullOrEmpty())
                    contactNameEdt?.visibility = View.GONE
                else{
                    contactNameEdt?.visibility = View.VISIBLE
                    contactNameEdt?.setText(contctname)
                }

                val contactno =
                    if (details.CONTACT_PHONENO.isNullOrBlank()) "" else details.CONTACT_PHONENO.trim()
                if (contactno.isNullOrEmpty())
                    contactNumberEdt?.visibility = View.GONE
                else{
                    contactNumberEdt?.visibility = View.VISIBLE
                    contactNumberEdt?.setText(contactno)
                }

                val emailId =
                    if (details.EMAIL_ID.isNullOrBlank()) "" else details.EMAIL_ID.trim()
                if (emailId.isNullOrEmpty())
                    emailEdt?.visibility = View.GONE
                else{
                    emailEdt?.visibility = View.VISIBLE
                    emailEdt?.setText(emailId)
                }

                val bandwidth =
                    if (details.BANDWITH.isNullOrBlank()) "" else details.BANDWITH.trim()
                if (bandwidth.isNullOrEmpty())
                    bandwidthEdt?.visibility = View.GONE
                else{
                    bandwidthEdt?.visibility = View.VISIBLE
                    bandwidthEdt?.setText(bandwidth)
                }

                val sal_media =
                    if (details.SAL_MEDIA.isNullOrBlank()) "" else details.SAL_MEDIA.trim()
                if (sal_media.isNullOrEmpty())
                    salEdt?.visibility = View.GONE
                else{
                    salEdt?.visibility = View.VISIBLE
                    salEdt?.setText(sal_media)
                }

                val bill_cycle =
                    if (details.BILL_CYCLE.isNullOrBlank()) "" else details.BILL_CYCLE.trim()
                if (bill_cycle.isNullOrEmpty())
                    billCycleEdt?.visibility = View.GONE
                else{
                    billCycleEdt?.visibility = View.VISIBLE
                    billCycleEdt?.setText(bill_cycle)
                }

                val outstanding =
                    if (details.OUTSTANDING.isNullOrBlank()) "" else details.OUTSTANDING.trim()
                if (outstanding.isNullOrEmpty())
                    outstandingAmount?.visibility = View.GONE
                else{
                    outstandingAmount?.visibility = View.VISIBLE
                    outstandingAmount?.setText(outstanding)
                }

                // This check uses the raw DN with isNullOrEmpty rather than the trimmed value. A
                // DN of "  " hides dnEdt above yet still shows the btnLey buttons and hides
                // error_text.
                if (details.DN.isNullOrEmpty()) {
                    getView()!!.findViewById<LinearLayout>(R.id.btnLey).visibility = View.GONE
                    getView()!!.findViewById<TextView>(R.id.error_text).visibility = View.VISIBLE
                } else {
                    getView()!!.findViewById<LinearLayout>(R.id.btnLey).visibility = View.VISIBLE
                    getView()!!.findViewById<TextView>(R.id.error_text).visibility = View.GONE
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Runs on each lifecycle resume and on every initUiSng call. In "OTH" mode it repeats the
     * lookup of the current cust_dn_oth text without the empty check that dn_number applies;
     * otherwise it reloads the customer list.
     */
    override fun onResume() {
        super.onResume()
        if (TAG.equals("OTH")) {
            gethomeSummEntF001(view.findViewById<EditText>(R.id.cust_dn_oth).text.toString(), "OTH")
        } else {
            getCustF001Details()
        }

    }
}
