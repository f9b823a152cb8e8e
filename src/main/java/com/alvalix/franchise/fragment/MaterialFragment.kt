/*
 * Lets the user pick a material type and two zones from server-supplied lists, fill in free-text
 * shipment details and submit them to the server. Setup in initUi requests the lists. The reply,
 * routed through setJsonDataResponse, is parsed with Gson into two model lists, and each of the
 * three spinners is then rebuilt with a placeholder entry. onItemSelected turns each chosen
 * description back into a code stored in a field. validation gates submission on those codes and
 * the text fields before callPostDataApi sends them; the save reply also returns through
 * setJsonDataResponse.
 */
package com.alvalix.franchise.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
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
import com.alvalix.franchise.model.GetMaterialType
import com.alvalix.franchise.model.GetMaterialZone
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.rengwuxian.materialedittext.MaterialEditText
import org.json.JSONObject

/**
 * One object serves as both the DataValue callback target for requests and the selection listener
 * for all three spinners, telling them apart by From tag and view id.
 */
class MaterialFragment : Fragment(), DataValue,
    AdapterView.OnItemSelectedListener {
    /**
     * Created once in initUi, shown before each request and dismissed at the start of every
     * response and error handler.
     */
    lateinit var progressDialog: ProgressDialog
    internal lateinit var dataManager: DataManager
    internal lateinit var matDescription: MaterialEditText
    internal lateinit var locFrom: MaterialEditText
    internal lateinit var locTo: MaterialEditText
    internal lateinit var receiverName: MaterialEditText
    internal lateinit var receiverContact: MaterialEditText
    internal lateinit var remarks: MaterialEditText
    /**
     * Holds this fragment so request replies come back to setJsonDataResponse or
     * setVolleyErrorResponse.
     */
    internal lateinit var dataValue: DataValue
    internal lateinit var oDatabase: TinyDB
    var oGson: Gson? = null
    /**
     * Filled from the "Response" array and searched by onItemSelected to map a chosen description
     * to its code.
     */
    internal lateinit var getMaterialTypeArray: ArrayList<GetMaterialType>
    internal lateinit var getMaterialArray: ArrayList<String>
    /**
     * Scratch list rebuilt by both setCityType and setZoneType from getMaterialCityArray.
     */
    internal lateinit var getCityArray: ArrayList<String>
    /**
     * Filled from the "Response1" array; both zone spinners and both zone lookups use this one
     * list.
     */
    internal lateinit var getMaterialCityArray: ArrayList<GetMaterialZone>
    /**
     * An empty string means nothing has been chosen yet, and validation relies on that for all
     * three codes.
     */
    var materialC: String = ""
    var zoneFromC: String = ""
    var zoneToC: String = ""


    /**
     * The spinner's view id picks which code field the choice updates; the code is found by
     * matching the item text against the model descriptions.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
        when (adapterView!!.id) {
            // Choosing the placeholder leaves any earlier code in materialC unchanged.
            R.id.material_type -> if (!adapterView.getItemAtPosition(position).toString().equals("Choose Material Type")) {
                if (position >= 0) {
                    // The loop does not stop at the first match, so if two entries share a
                    // description the later one's code wins; for example, picking "Steel" from
                    // [{code "M1", "Steel"}, {code "M2", "Steel"}] sets materialC to "M2".
                    for (i in getMaterialTypeArray.indices) {
                        if (adapterView.getItemAtPosition(position).toString()
                                .contentEquals(getMaterialTypeArray[i].description)
                        ) {
                            materialC = getMaterialTypeArray[i].code
                        }
                    }
                }
            }
            R.id.zoneFrom -> if (!adapterView.getItemAtPosition(position).toString().equals("Zone From")) {
                if (position >= 0) {
                    for (i in getMaterialCityArray.indices) {
                        if (adapterView.getItemAtPosition(position).toString()
                                .contentEquals(getMaterialCityArray[i].description)
                        ) {
                            zoneFromC = getMaterialCityArray[i].code
                        }
                    }
                }

            }
            // The destination zone is looked up in the same list as the source zone, so both can
            // resolve to the same code.
            R.id.zoneTo -> if (!adapterView.getItemAtPosition(position).toString().equals("Zone From")) {
                if (position >= 0) {
                    for (i in getMaterialCityArray.indices) {
                        if (adapterView.getItemAtPosition(position).toString()
                                .contentEquals(getMaterialCityArray[i].description)
                        ) {
                            zoneToC = getMaterialCityArray[i].code
                        }
                    }
                }
            }
        }
    }

    /**
     * The From tag tells the list reply apart from the save reply; other tags are ignored.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.getMatLov -> {
                try {
                    progressDialog.dismiss()
                    // Clearing first keeps a repeated list request from piling duplicate entries
                    // into the lookup lists.
                    getMaterialTypeArray.clear()
                    getMaterialCityArray.clear()
                    val jsonObject = JSONObject(response)
                    // Only ResponseCode "0" is parsed; any other code leaves both lists empty and
                    // the spinners untouched, with no message shown.
                    if (jsonObject.getString("ResponseCode") == "0") {
                        val jsonArray = jsonObject.getJSONArray("Response")
                        if (jsonArray.length() > 0) {
                            for (i in 0 until jsonArray.length()) {
                                val itemJson = jsonArray.getJSONObject(i).toString()
                                val materialType = oGson!!.fromJson(itemJson, GetMaterialType::class.java)
                                getMaterialTypeArray.add(materialType)
                            }
                            setMaterialType()
                        }
                        // "Response1" is read even when "Response" was empty; a missing key makes
                        // org.json throw, which the generic catch below turns into a toast.
                        val jsonArrayZone = jsonObject.getJSONArray("Response1")
                        if (jsonArrayZone.length() > 0) {
                            for (i in 0 until jsonArrayZone.length()) {
                                val itemJson = jsonArrayZone.getJSONObject(i).toString()
                                val materialZone = oGson!!.fromJson(itemJson, GetMaterialZone::class.java)
                                getMaterialCityArray.add(materialZone)
                            }
                            // Each spinner is rebuilt only when its array has at least one entry,
                            // so an empty array leaves it as it was.
                            setCityType()
                            setZoneType()
                        }
                    }
                } catch (exception: JsonParseException) {
                    exception.printStackTrace()
                    AppStatus.toast(activity, exception.message.toString())
                } catch (exception: NullPointerException) {
                    exception.printStackTrace()
                    AppStatus.toast(activity, exception.message.toString())
                } catch (exception: Exception) {
                    AppStatus.toast(activity, exception.message.toString())
                    exception.printStackTrace()
                }
            }
            From.saveMaterial -> {
                try {
                    progressDialog.dismiss()
                    val jsonObject = JSONObject(response)
                    val responseCode = jsonObject.getString("ResponseCode")
                    val responseMessage = jsonObject.getString("ResponseMsg")
                    // ResponseCode "0" picks the alertDialogclose variant; any other code shows
                    // the server message through alertDialogFrag instead.
                    if (responseCode == "0") {
                        AppStatus.alertDialogclose(activity!!, responseMessage, activity!!)
                    } else {
                        AppStatus.alertDialogFrag(activity!!, responseMessage, activity!!)
                    }
                } catch (exception: JsonParseException) {
                    exception.printStackTrace()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            else -> {
            }
        }
    }

    /**
     * Network failures only dismiss the dialog and toast the error text; the entered form data is
     * kept, so the user can submit again.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity, volleyError.toString())
        } catch (exception: Exception) {
            exception.printStackTrace()
            AppStatus.toast(activity, exception.message.toString())
        }
    }

    /**
     * Builds a fresh fragment and takes nothing from the instance it is called on.
     */
    fun newInstance(): MaterialFragment {
        return MaterialFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,

                              savedInstanceState: Bundle?): View? {

        // initUi gets the freshly inflated view because the fragment's own view property is not
        // set until onCreateView returns.
        return inflater.inflate(R.layout.fragment_material, container, false).apply {
            initUi(this)

        }
    }

    /**
     * Every lateinit field is assigned here before getMatLov runs, since that request and its
     * handlers use progressDialog, dataManager, oDatabase and the lists.
     */
    fun initUi(view: View) {
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDatabase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this
        oGson = Gson()
        getMaterialTypeArray = ArrayList()
        getMaterialArray = ArrayList()
        getMaterialCityArray = ArrayList()
        getCityArray = ArrayList()
        val spinner = view.findViewById<Spinner>(R.id.material_type)
        spinner.onItemSelectedListener = this
        val zonefrom = view.findViewById<Spinner>(R.id.zoneFrom)
        zonefrom.onItemSelectedListener = this
        val zoneto = view.findViewById<Spinner>(R.id.zoneTo)
        zoneto.onItemSelectedListener = this
        matDescription = view.findViewById(R.id.matDescription)
        locFrom = view.findViewById(R.id.locFrom)
        locTo = view.findViewById(R.id.locTo)
        receiverName = view.findViewById(R.id.receiverName)
        receiverContact = view.findViewById(R.id.receiverContact)
        remarks = view.findViewById(R.id.remarks)
        // The spinner builders later read the root view through view!!, so they rely on the list
        // reply arriving after onCreateView has returned.
        getMatLov()
        view.findViewById<Button>(R.id.submit_btn).setOnClickListener { validation() }
    }

    /**
     * Sends the stored user id to getMatLov; with no network it only shows a toast and the
     * spinners stay empty.
     */
    fun getMatLov() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            val url = Api.BASE_URL + "getMatLov"
            dataManager.sendVolleyRequest(
                activity!!, url, dataValue,
                ApiParameter.getMatLov(oDatabase.getString(Key.USER_UID)), From.getMatLov
            )
        } else AppStatus.toast(activity, getString(R.string.internetconeect))
    }

    /**
     * Copies each type description into getMaterialArray and appends the "Choose Material Type"
     * placeholder after the real entries.
     */
    fun setMaterialType() {
        for (i in getMaterialTypeArray.indices) {
            getMaterialArray.add(getMaterialTypeArray[i].description)
        }
        val adapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
        adapter.addAll(getMaterialArray)
        adapter.add("Choose Material Type")
        val spinner = view!!.findViewById<Spinner>(R.id.material_type)
        spinner.adapter = adapter
        // The selection index is taken from the adapter's count after the placeholder was
        // appended.
        view!!.findViewById<Spinner>(R.id.material_type).setSelection(adapter.count)
        view!!.findViewById<Spinner>(R.id.material_type).setPadding(0, 0, 0, 0)
    }

    /**
     * Builds the source-zone spinner from the zone descriptions with "Zone From" appended at the
     * end.
     */
    fun setCityType() {
        // Clearing is needed because setZoneType refills the same scratch list right after this
        // method.
        getCityArray.clear()
        for (i in getMaterialCityArray.indices) {
            getCityArray.add(getMaterialCityArray[i].description)
        }
        val adapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
        adapter.addAll(getCityArray)
        adapter.add("Zone From")
        val spinner = view!!.findViewById<Spinner>(R.id.zoneFrom)
        spinner.adapter = adapter
        view!!.findViewById<Spinner>(R.id.zoneFrom).setSelection(adapter.count)
        view!!.findViewById<Spinner>(R.id.zoneFrom).setPadding(0, 0, 0, 0)
    }

    /**
     * Same steps as setCityType for the destination spinner, with "Zone To" as the last entry.
     */
    fun setZoneType() {
        getCityArray.clear()
        for (i in getMaterialCityArray.indices) {
            getCityArray.add(getMaterialCityArray[i].description)
        }
        val adapter = AppStatus.SpinnerAdapter(activity!!, android.R.layout.simple_list_item_1)
        adapter.addAll(getCityArray)
        adapter.add("Zone To")
        val spinner = view!!.findViewById<Spinner>(R.id.zoneTo)
        spinner.adapter = adapter
        view!!.findViewById<Spinner>(R.id.zoneTo).setSelection(adapter.count)
        view!!.findViewById<Spinner>(R.id.zoneTo).setPadding(0, 0, 0, 0)
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
        // Nothing to do when the selection is cleared
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast naming it, so the
     * user is prompted for one missing item at a time; only when every check passes is the request
     * sent.
     */
    private fun validation() {
        if (materialC.equals("", ignoreCase = true)) {
            AppStatus.toast(activity, "Please choose Material Type.")
        } else {
            // trim with it <= ' ' strips spaces and control characters at both ends, so an entry
            // of "   " becomes "" and counts as missing.
            val sMatDesc = matDescription.text.toString().trim { it <= ' ' }
            if (sMatDesc.equals("", ignoreCase = true)) {
                AppStatus.toast(activity, "Please Enter Material Description.")
            } else if (zoneFromC.equals("", ignoreCase = true)) {
                AppStatus.toast(activity, "Please choose Zone From.")
            } else if (zoneToC.equals("", ignoreCase = true)) {
                AppStatus.toast(activity, "Please choose Zone To.")
            } else {
                val sLocFrom = locFrom.text.toString().trim { it <= ' ' }
                if (sLocFrom.equals("", ignoreCase = true)) {
                    AppStatus.toast(activity, "Please Enter Location  From.")
                } else {
                    val sLocTo = locTo.text.toString().trim { it <= ' ' }
                    if (sLocTo.equals("", ignoreCase = true)) {
                        AppStatus.toast(activity, "Please Enter Location  To.")
                    } else {


                        val sReceiverName = receiverName.text.toString().trim { it <= ' ' }
                        if (sReceiverName.equals("", ignoreCase = true)) {
                            AppStatus.toast(activity, "Please Enter Receiver Name.")
                        } else {

                            val sReceiverContact = receiverContact.text.toString().trim { it <= ' ' }
                            if (sReceiverContact.equals("", ignoreCase = true)) {
                                AppStatus.toast(activity, "Please Enter Receiver Contact.")

                            } else {
                                val sRemarks = remarks.text.toString().trim { it <= ' ' }
                                if (sRemarks.equals("", ignoreCase = true)) {
                                    AppStatus.toast(activity, "Please Enter Remarks.")

                                } else {
                                    // Reached only with all three codes set and all six text
                                    // fields non-blank.
                                    callPostDataApi()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the text fields again instead of reusing the values checked in validation; both read
     * the fields the same way, so the sent values equal the checked ones.
     */
    private fun callPostDataApi() {
        try {
            if (AppStatus.isNetworkAvailable(activity)) {
                progressDialog.show()
                // The text is sent as typed, trimmed; Volley form-encodes '&', '%' and spaces.
                val sMatDesc = matDescription.text.toString().trim { it <= ' ' }
                val sLocFrom = locFrom.text.toString().trim { it <= ' ' }
                val sLocTo = locTo.text.toString().trim { it <= ' ' }
                val sReceiverName = receiverName.text.toString().trim { it <= ' ' }
                val sReceiverContact = receiverContact.text.toString().trim { it <= ' ' }
                val sRemarks = remarks.text.toString().trim { it <= ' ' }
                // The same stored user id as in getMatLov is sent with the saved material.
                val sUserId = oDatabase.getString(Key.USER_UID)
                val url = Api.BASE_URL + "saveMaterial"
                // Codes and texts go to ApiParameter.saveMaterial positionally, each zone code
                // followed by its location text; swapping arguments of the same type would still
                // compile.
                dataManager.sendVolleyRequest(
                    activity!!, url, dataValue,
                    ApiParameter.saveMaterial(
                        sUserId,
                        materialC,
                        sMatDesc,
                        zoneFromC,
                        sLocFrom,
                        zoneToC,
                        sLocTo,
                        sReceiverName,
                        sReceiverContact,
                        sRemarks
                    ), From.saveMaterial
                )
            } else {
                // With no network the form is left as it is and nothing is sent.
                AppStatus.toast(activity, getString(R.string.internetconeect))
            }
        } catch (e: Exception) {
        }

    }


}
