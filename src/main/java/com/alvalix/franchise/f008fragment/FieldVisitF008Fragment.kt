/*
 * Builds a visit form from the server and sends every request the form needs through one
 * DataManager, with this fragment receiving each response by its From tag. initUi clears the
 * selected customer, then getParamList loads the form. The submit response yields the batchId that
 * updateVisitImage needs, so the photo upload always follows a successful submit. The "Existing"
 * customer dialog goes from state to the lower levels, then city, then customer, each pick firing
 * the next request, and the chosen customer's id ends up in TinyDB.
 */
package com.alvalix.franchise.f008fragment

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.DynamicLayoutExistDialog
import com.alvalix.franchise.common.DynamicLayoutF001
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetCustomerData
import com.alvalix.franchise.model.StateZoneCity
import com.google.gson.Gson

import org.json.JSONObject

/**
 * Field visit form (F001/EBC, F003, F008, the SAM/KAM/ZEH "field" tab and the default route).
 * The form comes from getParamList and is built by DynamicLayoutF001.loadAllViews; this fragment is
 * the DataValue of every request the form sends: the "Existing" customer dialog
 * (getZoneCityDetails, getCustomerMaster), the submit (updateVisitDetailsNew) and the photo upload
 * (updateVisitImage).
 */
class FieldVisitF008Fragment : Fragment(), DataValue, AdapterView.OnItemSelectedListener {

    /**
     * Set to this in initUi and passed with every request, so all responses come back to
     * setJsonDataResponse or setVolleyErrorResponse.
     */
    internal lateinit var dataValue: DataValue
    internal lateinit var dataManager: DataManager
    internal lateinit var oDatabase: TinyDB
    /**
     * One dialog is shown before each request and dismissed in each response branch and on error.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * The container that loadAllViews fills with the server-defined form.
     */
    var contentView: LinearLayout? = null
    var oGson: Gson? = null
    /*Zone, City, Branch and State of the "Existing" customer dialog*/
    internal var stateZoneCityArray = ArrayList<StateZoneCity>()
    /**
     * Filled from getCustomerMaster. Customer spinner positions index it directly, since the names
     * are added in the same order.
     */
    internal var getCustomerDataArray = ArrayList<GetCustomerData>()

    /**
     * Set only by a successful submit; updateVisitImage reads it with !!, so the upload must come
     * after that response.
     */
    var batchId: String? = null
    /**
     * Sent to getParamList: ENTERPRISE_VISIT for the F001 code, GENERAL otherwise.
     */
    var visitType = ""

    /**
     * Matched in onActivityResult to recognise the camera's result.
     */
    val REQUEST_IMAGE_CAPTURE = 1001
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * Empty until a photo is taken, and sent as it is by updateVisitImage, so a submit without a
     * photo uploads an empty string.
     */
    private var bitmapAsString = ""

    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        // Exceptions while dismissing or alerting are caught and not rethrown.
        try {
            progressDialog.dismiss()
            AppStatus.alert(activity, "" + volleyError.message)
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun setJsonDataResponse(response: String, from: From) {
        // Each request passes a From tag, and this switch routes its response; tags not listed
        // fall to the empty else.
        when (from) {

            From.GET_PARAM_LIST -> {
                try {
                    progressDialog.dismiss()
                    val mainObject = JSONObject(response)
                    // A ResponseCode of "0" means success for every response handled here.
                    if (mainObject.getString("ResponseCode") == "0") {
                        // loadAllViews and its dialog reach back to this fragment through this
                        // static field.
                        DynamicLayoutF001.fieldVisitF008Fragment = this
                        DynamicLayoutF001.loadAllViews(activity!!, response, contentView!!, dataManager, dataValue, progressDialog)
                        // The photo button exists only once loadAllViews has built the form.
                        DynamicLayoutF001.b_action_update_picture!!.setOnClickListener {
                            if (checkPermissions(activity!!)) capturePicture() else requestPermission()
                        }
                    } else {
                        view!!.findViewById<TextView>(R.id.errortxt).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            From.UPDATE_VISIT_DETAILS -> {
                try {
                    progressDialog.dismiss()
                    val mainObject = JSONObject(response)
                    if (mainObject.getString("ResponseCode") == "0") {
                        // The batch id is taken from the first element of the Response array.
                        batchId = mainObject.getJSONArray("Response").getJSONObject(0).getString("batchId")
                        // VehicleAllowance ("Add vehicles allowance") sends the visit's batch from here.
                        oDatabase.putString(Key.batchVisit, batchId!!)
                        // The upload is chained here so that it has the batch id. The success
                        // alert below appears at once, while the upload is still running.
                        updateVisitImage()
                        AppStatus.alertGoNew(activity!!, "Visit Update Sucessfully", activity!!)
                    } else {
                        AppStatus.toast(activity!!, mainObject.getString("ResponseMsg"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            From.UPLOAD_VISIT_IMAGE -> {
                // The upload's result is not inspected; only the dialog is closed.
                progressDialog.dismiss()
            }

            /*State, zone, branch and city for the "Existing" dialog opened by DynamicLayoutF001.initDialog*/
            From.GET_DETAILS -> {
                try {
                    progressDialog.dismiss()
                    val mainObject = JSONObject(response)
                    if (mainObject.getString("ResponseCode") == "0") {
                        // Cleared before the refill, so opening the dialog again does not
                        // duplicate rows.
                        stateZoneCityArray.clear()
                        val alState = ArrayList<String>()
                        val jsonArray = mainObject.getJSONArray("Response")
                        for (i in 0 until jsonArray.length()) {
                            val row = oGson!!.fromJson(jsonArray.getJSONObject(i).toString(), StateZoneCity::class.java)
                            // Empty levels become NOT_DEFINED so DynamicLayoutExistDialog skips them.
                            if (row.zone.isEmpty()) row.zone = DynamicLayoutExistDialog.NOT_DEFINED
                            if (row.branch.isEmpty()) row.branch = DynamicLayoutExistDialog.NOT_DEFINED
                            if (row.city.isEmpty()) row.city = DynamicLayoutExistDialog.NOT_DEFINED
                            stateZoneCityArray.add(row)
                            // Rows without a state stay in stateZoneCityArray but add nothing to
                            // the state list.
                            if (row.STATE.isNotEmpty()) alState.add(row.STATE)
                        }
                        if (alState.size > 0) {
                            // dataView/zoneView/branchView index this list with the state position.
                            DynamicLayoutExistDialog.uniqueStates = AppStatus.getUniqueArrayList(alState)
                            val stateAdapter = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
                            stateAdapter.addAll(DynamicLayoutExistDialog.uniqueStates)
                            // The hint is added last and hidden by SpinnerAdapter.getCount, e.g. 3
                            // states plus the hint give a count of 3, so setSelection(3) picks the
                            // hint.
                            stateAdapter.add("Select State")
                            val stateSelector = DynamicLayoutF001.mStateSelector!!
                            stateSelector.adapter = stateAdapter
                            stateSelector.setSelection(stateAdapter.count)
                            // Only the state level shows until a state is picked; the lower levels
                            // and the empty view stay hidden.
                            stateSelector.visibility = View.VISIBLE
                            DynamicLayoutF001.mZoneSelector?.visibility = View.GONE
                            DynamicLayoutF001.mBranchSelector?.visibility = View.GONE
                            DynamicLayoutF001.mCitySelector?.visibility = View.GONE
                            DynamicLayoutF001.mCustomerSelector?.visibility = View.GONE
                            DynamicLayoutF001.emptyView?.visibility = View.GONE
                            // DynamicLayoutExistDialog wires zone and branch; the state, city and
                            // customer picks come here.
                            stateSelector.onItemSelectedListener = this
                            // A Spinner reports its current selection once laid out, even when the
                            // listener is set afterwards; selecting the hint first makes that
                            // report fail the guard in onItemSelected.
                            DynamicLayoutF001.mCitySelector?.onItemSelectedListener = this
                        } else {
                            // No row carried a state, so the dialog gets no state spinner.
                            AppStatus.toast(activity, getString(R.string.STATE_NOT_FOUND))
                        }
                    } else {
                        AppStatus.toast(activity, mainObject.getString("ResponseMsg"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            From.getCustomerMaster -> {
                try {
                    progressDialog.dismiss()
                    // Cleared before parsing, so a failed response leaves the list empty and
                    // customerView shows the empty view.
                    getCustomerDataArray.clear()
                    val mainObject = JSONObject(response)
                    if (mainObject.getString("ResponseCode") == "0") {
                        val jsonArray = mainObject.getJSONArray("Response")
                        for (i in 0 until jsonArray.length()) {
                            getCustomerDataArray.add(oGson!!.fromJson(jsonArray.getJSONObject(i).toString(), GetCustomerData::class.java))
                        }
                    }
                    customerView()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else -> {
            }
        }
    }

    /**
     * Returns a fresh fragment; the instance it is called on is not used.
     */
    fun newInstance(): FieldVisitF008Fragment {
        return FieldVisitF008Fragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_other_visit, container, false)
        initUi(view)
        return view
    }

    fun initUi(view: View) {
        // The dialog, store, manager and Gson are created here, before getParamList sends the
        // first request.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this
        oGson = Gson()
        contentView = view.findViewById(R.id.contentView)
        visitType = if (oDatabase.getString(Key.F_CODE) == "F001") "ENTERPRISE_VISIT" else "GENERAL"
        // A new form starts as a new customer's visit; only a pick in the "Existing" dialog sets it.
        oDatabase.putString(Key.custIdMarkF004, "")
        // Cleared together with the customer id, so nothing from an earlier form carries over.
        DynamicLayoutF001.validateCheckData = ""
        getParamList()
    }

    private fun getParamList() {
        // When offline, no request is sent and the dialog is not shown; only a toast appears.
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getParamList", dataValue,
                    ApiParameter.getVisitFieldDataF008(oDatabase.getString(Key.MOBILE_NO), visitType), From.GET_PARAM_LIST)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    private fun updateVisitImage() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            // The image name joins USER_UID with DynamicLayoutF001.millis.
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "updateVisitImage", dataValue,
                    ApiParameter.updateVisitImage(oDatabase.getString(Key.USER_UID) + DynamicLayoutF001.millis, batchId!!, bitmapAsString, "V"),
                    From.UPLOAD_VISIT_IMAGE)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    private fun getCustomerData(strCityName: String) {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            // The city text chosen in the spinner is sent as the filter.
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getCustomerMaster", dataValue,
                    ApiParameter.getCustomerMaster(oDatabase.getString(Key.MOBILE_NO), "C", strCityName), From.getCustomerMaster)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * Every list here ends with a hint item that getCount hides, so the hint's position equals the
     * adapter's count (whatever its text): only real items act.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // With 3 items plus the hint, count is 3 and the hint's position 3 returns here.
        if (parent == null || position < 0 || position >= parent.adapter.count) return
        when (parent.id) {
            // DynamicLayoutExistDialog fills the first defined level below the state.
            R.id.spinnerState -> DynamicLayoutExistDialog.dataView(position, activity!!, stateZoneCityArray)
            // getItemAtPosition gives the city name string itself.
            R.id.spinnerCity -> getCustomerData(parent.getItemAtPosition(position).toString())
            // Positions match getCustomerDataArray: one name per customer, the hint last.
            R.id.spinnerCustomer -> {
                // Stored under Key.custIdMarkF004, which initUi clears for each new form.
                oDatabase.putString(Key.custIdMarkF004, getCustomerDataArray[position].custID)
                // The customer is chosen, so the form may be submitted.
                DynamicLayoutF001.validateCheckData = ""
                DynamicLayoutF001.dialog?.dismiss()
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    private fun customerView() {
        // Returns when the dialog's customer spinner has not been built.
        val customerSelector = DynamicLayoutF001.mCustomerSelector ?: return
        if (getCustomerDataArray.size > 0) {
            val customerAdapter = SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
            for (customer in getCustomerDataArray) customerAdapter.add(customer.name)
            // The hint goes last, so positions below it line up with getCustomerDataArray.
            customerAdapter.add("Select Customer")
            customerSelector.adapter = customerAdapter
            customerSelector.setSelection(customerAdapter.count)
            customerSelector.visibility = View.VISIBLE
            DynamicLayoutF001.emptyView?.visibility = View.GONE
            customerSelector.onItemSelectedListener = this
        } else {
            // No customers for the city hides the spinner and shows the empty view.
            customerSelector.visibility = View.GONE
            DynamicLayoutF001.emptyView?.visibility = View.VISIBLE
        }
    }

    /**
     * Both camera and storage permissions must be granted before capturing.
     */
    fun checkPermissions(context: Context): Boolean {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission() {
        requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Both results must be granted; a partial or denied grant does nothing, with no toast.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.size > 1 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "Permission Granted", Toast.LENGTH_SHORT).show()
            capturePicture()
        }
    }

    fun capturePicture() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Starting from the fragment routes the result to this fragment's onActivityResult with
        // REQUEST_IMAGE_CAPTURE.
        activity!!.startActivityFromFragment(this, takePictureIntent, REQUEST_IMAGE_CAPTURE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // With no output URI given, the camera app returns a small bitmap in the "data" extra.
            val imageBitmap = data?.extras?.get("data") as? Bitmap
            if (resultCode == Activity.RESULT_OK && imageBitmap != null) {
                bitmapAsString = AppStatus.getBitmapCompressString(imageBitmap)
                DynamicLayoutF001.imageView?.visibility = View.VISIBLE
                DynamicLayoutF001.imageView?.setImageBitmap(imageBitmap)
            } else {
                // A cancelled or failed capture clears any earlier photo string.
                bitmapAsString = ""
                AppStatus.toast(activity, getString(R.string.FAILED_TO_ATTACH))
            }
        }
    }

    /**
     * Hides its last item, the "Select …" hint callers add after the data and select with
     * setSelection(count).
     */
    class SpinnerAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<String>(context, textViewResourceId) {
        override fun getCount(): Int {
            val count = super.getCount()
            // Hides the last item, so 4 stored items report 3; an empty adapter reports 0 instead
            // of -1.
            return if (count > 0) count - 1 else count
        }
    }
}
