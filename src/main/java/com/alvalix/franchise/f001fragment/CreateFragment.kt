/*
 * Lets the user build a plan by picking customers, a target user, a date and a purpose, then sends
 * it to the server with a createJPdetails request. Every request goes through
 * DataManager.sendVolleyRequest with this fragment as the DataValue callback, so results come back
 * to setJsonDataResponse, tagged by a From value, or to setVolleyErrorResponse. A
 * getCustomerMaster response fills the customer lists and sizes the dialog's selection state. Ok
 * in the multi-choice dialog runs onOkay, which shows the plan inputs and resets the spinners. The
 * create button runs validationCreateJPdetails, which turns the checked positions into customer
 * ids before sending.
 */
package com.alvalix.franchise.f001fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Config
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.StateZoneCityCommon
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.data.Refresher
import com.alvalix.franchise.listener.MultiCustomerSelector
import com.alvalix.franchise.model.GetCustomerData
import com.google.gson.Gson
import com.rengwuxian.materialedittext.MaterialEditText

import kotlinx.android.synthetic.main.fragment_create.*

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own DataValue, click listener, MultiCustomerSelector and Refresher, so network
 * results, button clicks and dialog results all land in this one object.
 */
class CreateFragment : Fragment(), DataValue, View.OnClickListener, MultiCustomerSelector, Refresher {

    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    internal lateinit var dataValue: DataValue
    var oGson: Gson? = null
    internal lateinit var iOnCustomerSelected: MultiCustomerSelector
    lateinit var progressDialog: ProgressDialog
    var customer_selector: MaterialEditText? = null
    /**
     * Customers from the last getCustomerMaster response. Their order defines the positions that
     * the dialog, iCheckedCustomer and finalSelectedCustomerIds refer to.
     */
    internal var alSelectedCustomers: ArrayList<GetCustomerData> = ArrayList()
    /**
     * Display names, one per entry of alSelectedCustomers and in the same order, used as the
     * dialog's item labels.
     */
    internal var strSelectedCustomer: ArrayList<String> = ArrayList()
    /**
     * One slot per customer: the slot's own position when checked, or -1 when not. Sized by
     * setCustomerData and passed whole to onOkay.
     */
    internal val iCheckedCustomer = ArrayList<Int>()
    /**
     * Positions of the checked customers, in ascending order, rebuilt on each Ok.
     */
    internal var finalSelectedCustomerIds = ArrayList<Int>()
    var etPurposeText: MaterialEditText? = null

    /**
     * Checked flags parallel to strSelectedCustomer. They are passed to the dialog so that
     * reopening it shows the earlier checks.
     */
    internal var isSelectedCustomer = ArrayList<Boolean>()
    /**
     * Customer ids of the checked customers, rebuilt on each validation and joined by strJoiner.
     */
    internal var joinArrayCustId = ArrayList<String>()

    /**
     * Spinner labels for users, kept index for index with alListedUserIDs.
     */
    internal var alListedUsers = ArrayList<String>()
    internal var alListedUserIDs = ArrayList<String>()

    /**
     * An empty string means no target or date has been chosen yet. Validation refuses to send
     * until both are filled.
     */
    internal var strTargetUserId = ""
    internal var strCreatedDate = ""

    /**
     * Returns a new fragment with no arguments. It is an instance method, so a CreateFragment is
     * needed to call it.
     */
    fun newInstance(): CreateFragment {
        return CreateFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_create, container, false)
        initUi(view)
        return view
    }

    /**
     * The progress dialog, TinyDB and DataManager must be assigned before the two requests at the
     * end, because both requests use them.
     */
    fun initUi(view: View) {
        AppStatus.hideKeyboard(activity, view)
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        // Pointing dataValue at this fragment is what routes every network result back to
        // setJsonDataResponse.
        dataValue = this
        iOnCustomerSelected = this
        oGson = Gson()
        customer_selector = view.findViewById(R.id.customer_selector)
        etPurposeText = view.findViewById(R.id.purpose_text_input)
        customer_selector!!.setOnClickListener(this)
        view.findViewById<Button>(R.id.b_action_create_plan).setOnClickListener(this)
        getZoneCityDetails()
        getUserList()
    }


    fun getZoneCityDetails() {
        // Without a network, only a toast is shown and no progress dialog opens.
        if (AppStatus.isNetworkAvailable(context)) {
            progressDialog.show()
            val url: String = Api.BASE_URL + "getZoneCityDetails"
            // The zone and city request is keyed by the stored mobile number; its result arrives
            // as From.GET_DETAILS.
            dataManager.sendVolleyRequest(activity!!, url, dataValue, ApiParameter.getZoneCityDetails(
                    oDatabase.getString(Key.MOBILE_NO)), From.GET_DETAILS)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }


    fun getUserList() {
        if (AppStatus.isNetworkAvailable(context)) {
            progressDialog.show()
            val url: String = Api.BASE_URL + "getUserList"
            // The user list request is keyed by the stored user id; its result arrives as
            // From.GET_USER_LIST.
            dataManager.sendVolleyRequest(activity!!, url, dataValue, ApiParameter.getUserList(
                    oDatabase.getString(Key.USER_UID)), From.GET_USER_LIST)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }


    fun createJPdetails() {
        if (AppStatus.isNetworkAvailable(context)) {
            progressDialog.show()
            val url: String = Api.BASE_URL + "createJPdetails"
            // Sends target user id, chosen date, own user id, purpose text and the "|"-joined
            // customer ids, in that order. validationCreateJPdetails must run first so that
            // joinArrayCustId is current.
            dataManager.sendVolleyRequest(activity!!, url, dataValue, ApiParameter.createJPdetails(
                    strTargetUserId, strCreatedDate, oDatabase.getString(
                    Key.USER_UID), etPurposeText!!.text.toString(), strJoiner()), From.CREATE_JP_DETAILS)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Reloads the same two lists that initUi loads.
     */
    override fun refresh() {
        getZoneCityDetails()
        getUserList()
    }

    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.GET_DETAILS -> {
                try {
                    progressDialog.dismiss()
                    // stateView is given the raw response, this view, the callback and the data
                    // manager.
                    StateZoneCityCommon.stateView(activity!!, response, oGson!!, view!!, dataValue, dataManager)
                    // All customer and plan views are hidden here. The customer selector shows
                    // again on a customer load, and the plan views show again on Ok in the dialog.
                    zone_selector_ley.visibility = View.GONE
                    branch_selector_ley.visibility = View.GONE
                    city_selector_ley.visibility = View.GONE
                    customer_selector!!.visibility = View.GONE
                    createPlanView.visibility = View.GONE
                    etPurposeText!!.visibility = View.GONE
                    b_action_create_plan.visibility = View.GONE
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            From.getCustomerMaster -> {
                try {
                    progressDialog.dismiss()
                    // The customers, their names and the dialog's selection state are all cleared
                    // before refilling.
                    alSelectedCustomers.clear()
                    strSelectedCustomer.clear()
                    resetCustomerSelection()
                    val jsonObject = JSONObject(response)
                    val code: String = jsonObject.getString("ResponseCode")
                    if (code.equals("0")) {
                        val jsonArray: JSONArray = jsonObject.getJSONArray("Response")
                        for (i in 0 until jsonArray.length()) {
                            val json: String = jsonArray.getJSONObject(i).toString()
                            // Gson maps each JSON element straight to a GetCustomerData.
                            val select = oGson!!.fromJson<GetCustomerData>(json, GetCustomerData::class.java)
                            alSelectedCustomers.add(select)
                        }

                        if (alSelectedCustomers.size > 0) {
                            for (i in alSelectedCustomers.indices) {
                                if (alSelectedCustomers[i].msisdn.isEmpty()) {
                                    strSelectedCustomer.add(alSelectedCustomers[i].name)
                                } else {
                                    strSelectedCustomer.add(alSelectedCustomers[i].name)
                                }
                            }

                            if (strSelectedCustomer.size > 0) {
                                // Called only with a non-empty list. It adds one false flag and
                                // one -1 slot per name to the lists that were just cleared, so all
                                // the parallel lists end up the same length.
                                setCustomerData()
                                customer_selector!!.visibility = View.VISIBLE
                            } else {
                                AppStatus.toast(activity!!, getString(R.string.NO_DATA_FOUND))
                            }
                        } else {
                            AppStatus.toast(activity!!, getString(R.string.NO_DATA_FOUND))
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            From.GET_USER_LIST -> {
                try {
                    progressDialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val code: String = jsonObject.getString("ResponseCode")
                    if (code.equals("0")) {
                        alListedUsers.clear()
                        alListedUserIDs.clear()
                        val jsonArray: JSONArray = jsonObject.getJSONArray("Response")
                        for (i in 0 until jsonArray.length()) {
                            // A missing userId, USER_NAME or msisdn key throws. The catch then
                            // stops the loop, so earlier users stay listed but no adapter is set.
                            val strUserID: String = jsonArray.getJSONObject(i).getString("userId")
                            val strUserName: String = jsonArray.getJSONObject(i).getString("USER_NAME")
                            val strUserMobile: String = jsonArray.getJSONObject(i).getString("msisdn")
                            // A label reads as the name followed by the msisdn in parentheses.
                            alListedUsers.add(strUserName + " (" + strUserMobile + ")")
                            alListedUserIDs.add(strUserID)
                        }

                        val mTargetAdapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                        mTargetAdapter.addAll(alListedUsers)
                        // The hint goes after all users, so user positions 0 to n-1 match
                        // alListedUserIDs. With users A and B, the adapter holds [A, B, Select
                        // target], and position 1 picks alListedUserIDs[1].
                        mTargetAdapter.add("Select target")
                        target_selector.adapter = mTargetAdapter
                        target_selector.setSelection(mTargetAdapter.count)
                        target_selector.setPadding(0, 0, 0, 0)
                        // This listener stays on target_selector even when onOkay later swaps in a
                        // new adapter, because changing the adapter does not replace the listener.
                        target_selector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                                when (parent!!.id) {
                                    R.id.target_selector -> {
                                        if (position >= 0) {
                                            val item: String = parent.getItemAtPosition(position).toString()
                                            // Picking the hint leaves strTargetUserId as it was.
                                            if (!item.equals("Select target")) {
                                                // position is used directly as an index into
                                                // alListedUserIDs, which relies on the ordering set
                                                // up above.
                                                strTargetUserId = alListedUserIDs[position]
                                            }
                                        } else {
                                            strTargetUserId = ""
                                        }
                                    }
                                }
                            }

                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            From.CREATE_JP_DETAILS -> {
                try {
                    progressDialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val code: String = jsonObject.getString("ResponseCode")
                    // ResponseMsg must be present for either outcome. Success and failure both
                    // show it in the same dialog.
                    val msg: String = jsonObject.getString("ResponseMsg")
                    if (code.equals("0")) {
                        alertDialog(activity!!, msg)
                    } else {
                        alertDialog(activity!!, msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            // On a failed request the spinner closes and the error text is shown as a toast.
            progressDialog.dismiss()
            AppStatus.toast(activity, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.customer_selector -> {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(getString(R.string.select_customer))
                // The arrays are fresh copies made on each open. Changes in the dialog are written
                // back through the click listener, not through these arrays.
                builder.setMultiChoiceItems(toPrimitiveStringArray(strSelectedCustomer), toPrimitiveBoolArray(isSelectedCustomer),
                        object : DialogInterface.OnMultiChoiceClickListener {
                            override fun onClick(dialog: DialogInterface?, position: Int, isChecked: Boolean) {
                                if (isChecked) {
                                    isSelectedCustomer[position] = true
                                    // Each click updates the state at once, so checks survive even
                                    // if the dialog is later cancelled.
                                    iCheckedCustomer[position] = position
                                } else {
                                    iCheckedCustomer[position] = -1
                                    isSelectedCustomer[position] = false
                                }
                            }

                        })

                builder.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // iOnCustomerSelected is this fragment, so the whole slot list goes to
                        // onOkay here.
                        iOnCustomerSelected.onOkay(iCheckedCustomer)
                        dialog!!.dismiss()
                    }
                })

                builder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        dialog!!.cancel()
                        // Cancel only hides the message view. Checks made before cancelling stay
                        // in isSelectedCustomer and iCheckedCustomer.
                        iOnCustomerSelected.onCancel()
                    }

                }).show()

            }

            R.id.b_action_create_plan -> {
                validationCreateJPdetails()
            }
        }

    }

    /**
     * Copies the list in order into the primitive array that setMultiChoiceItems takes.
     */
    private fun toPrimitiveBoolArray(booleanList: List<Boolean>): BooleanArray {
        val primitives = BooleanArray(booleanList.size)
        var index = 0
        for (value in booleanList) {
            primitives[index++] = value
        }
        return primitives
    }

    /**
     * Copies names in order. Item i of the dialog is strSelectedCustomer[i].
     */
    private fun toPrimitiveStringArray(stringList: List<String>): Array<String?> {
        val primitives = arrayOfNulls<String>(stringList.size)
        var index = 0
        for (value in stringList) {
            primitives[index++] = value
        }
        return primitives
    }

    /**
     * alPositions holds positions or -1. For example, checks at 0 and 2 give [0, -1, 2],
     * finalSelectedCustomerIds [0, 2] and checkedCount = 2. These are indexes into
     * alSelectedCustomers, not customer ids.
     */
    override fun onOkay(alPositions: ArrayList<Int>) {
        // Cleared first so that unchecked customers from an earlier Ok do not carry over.
        finalSelectedCustomerIds.clear()

        var checkedCount = 0
        for (index in alPositions.indices) {
            if (alPositions[index] != -1) {
                finalSelectedCustomerIds.add(alPositions[index])
                checkedCount++
            }
        }
        // The plan inputs appear, and date, target and purpose are reset. After each Ok, all three
        // must be picked again before validation passes.
        createPlanView.visibility = View.VISIBLE
        b_action_create_plan.visibility = View.VISIBLE
        messageView.visibility = View.GONE
        etPurposeText!!.visibility = View.VISIBLE
        etPurposeText!!.setText("")
        strCreatedDate = ""
        strTargetUserId = ""


        // Same list and hint order as in the user list case, so the position-to-id mapping in the
        // target listener still holds.
        val mTargetAdapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
        mTargetAdapter.addAll(alListedUsers)
        mTargetAdapter.add("Select target")
        target_selector.adapter = mTargetAdapter
        target_selector.setSelection(mTargetAdapter.count)
        target_selector.setPadding(0, 0, 0, 0)


        val mDateAdapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
        // The dates come from AppStatus.getDates with Config.CREATE_DATES. The hint is added last,
        // as with the target spinner.
        mDateAdapter.addAll(AppStatus.getDates(Config.CREATE_DATES))
        mDateAdapter.add("Select a date")
        date_selector.adapter = mDateAdapter
        date_selector.setSelection(mDateAdapter.count)
        date_selector.setPadding(0, 0, 0, 0)
        date_selector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (parent!!.id) {
                    R.id.date_selector -> {
                        if (position >= 0) {
                            val item: String = parent.getItemAtPosition(position).toString()
                            if (!item.equals("Select a date")) {
                                // The stored value is the picked label passed through
                                // AppStatus.dateFormat, not the label itself.
                                strCreatedDate = AppStatus.dateFormat(parent.getItemAtPosition(position).toString())
                            }
                        } else {
                            strCreatedDate = ""
                        }
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // If the user list has not arrived yet, it is requested again so the target spinner can be
        // filled.
        if (alListedUsers.isEmpty()) {
            progressDialog.show()
            getUserList()
        }

        // checkedCount is the number of checked customers. Zero clears the field; any other count
        // shows, for example, "3 entries selected".
        when (checkedCount) {
            0 -> {
                customer_selector!!.setText("")
            }
            1 -> {
                customer_selector!!.setText(checkedCount.toString() + " entries selected")
            }
            2 -> {
                customer_selector!!.setText(checkedCount.toString() + " entries selected")
            }
            else -> {
                customer_selector!!.setText(checkedCount.toString() + " entries selected")
            }
        }
    }

    override fun onCancel() {
        messageView.visibility = View.GONE
    }

    /**
     * Joins the ids with "|". For ids C1 and C3 it gives "C1|C3"; an empty list gives an empty
     * string.
     */
    fun strJoiner(): String {
        return TextUtils.join("|", joinArrayCustId)
    }

    // collects the selected customer ids and checks the inputs before creating the plan
    fun validationCreateJPdetails() {

        joinArrayCustId.clear()
        for (position in finalSelectedCustomerIds.indices) {
            // Each checked position is looked up in alSelectedCustomers. Positions [0, 2] give the
            // custIDs of the first and third loaded customers.
            val strCustId: String = alSelectedCustomers[finalSelectedCustomerIds[position]].custID
            joinArrayCustId.add(strCustId)
        }

        // Checks run in order: customers, date, target, purpose. Only the first missing input is
        // reported, and the request is sent only when all four are set.
        if (strJoiner().equals("")) {
            AppStatus.toast(activity, getString(R.string.select_customer))
        } else if (strCreatedDate.equals("")) {
            AppStatus.toast(activity, getString(R.string.select_date))
        } else if (strTargetUserId.equals("")) {
            AppStatus.toast(activity, getString(R.string.select_target))
        } else if (etPurposeText!!.text.toString().equals("")) {
            AppStatus.toast(activity, getString(R.string.type_purpose))
        } else {
            createJPdetails()
        }

    }

    // fills the selection state for the loaded customers, or shows the empty message
    internal fun setCustomerData() {

        // Makes the selector usable with nothing checked and keeps the plan inputs hidden until Ok
        // is pressed.
        if (alSelectedCustomers.size > 0) {
            for (position in strSelectedCustomer.indices) {
                isSelectedCustomer.add(false)
                iCheckedCustomer.add(-1)
            }
            customer_selector!!.visibility = View.VISIBLE
            customer_selector!!.setText("")
            enableViews(true)
            messageView.visibility = View.GONE
            createPlanView.visibility = View.GONE
        } else {
            // With no customers, it shows the empty message and clears any selection state.
            messageView.visibility = View.VISIBLE
            messageView.text = getString(R.string.NO_DATA_FOUND)
            createPlanView.visibility = View.GONE
            resetCustomerSelection()
        }
    }

    // enables or disables the plan input views
    private fun enableViews(flagStatus: Boolean) {
        // Applies one flag to all four plan inputs at once.
        customer_selector!!.isEnabled = flagStatus
        target_selector.isEnabled = flagStatus
        date_selector.isEnabled = flagStatus
        etPurposeText!!.isEnabled = flagStatus
    }

    //clearing values
    private fun resetCustomerSelection() {
        // Hides and empties the selector and drops the dialog state. alSelectedCustomers and
        // finalSelectedCustomerIds are left as they are.
        customer_selector!!.visibility = View.GONE
        customer_selector!!.setText("")
        isSelectedCustomer.clear()
        iCheckedCustomer.clear()
    }

    //alert dialog
    fun alertDialog(context: Context, msg: String) {
        val builder = android.support.v7.app.AlertDialog.Builder(context)
        builder.setTitle(R.string.app_name)
        builder.setMessage(msg)
        // Ok reloads zone and city details and the user list. The GET_DETAILS result then hides
        // the plan views again, which takes the form back to its first step.
        builder.setPositiveButton("ok") { dialog, which -> getZoneCityDetails();getUserList() }
        val dialog = builder.create()
        dialog.show()
    }

}
