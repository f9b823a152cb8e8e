/*
 * A fragment form for submitting a sales lead referral. On view creation it builds empty lists,
 * wires five spinners to one selection listener and requests getCityLocality data. The response
 * fills the connection-type, lead-type, zone, city and locality lists. Choosing a zone filters
 * cities and choosing a city filters localities, and each choice is stored as a code string.
 * Submit runs validateCheck, which sends salesLeadReferalApi only when every check passes;
 * DataManager reports both requests back through setJsonDataResponse or setVolleyErrorResponse,
 * and they share one progressDialog.
 */
package com.alvalix.franchise.f008fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.activity.HomeActivity
import com.alvalix.franchise.adapter.CityAdapter
import com.alvalix.franchise.adapter.ConnectTypeAdapter
import com.alvalix.franchise.adapter.LeadTypeAdapter
import com.alvalix.franchise.adapter.LocalityAdapter
import com.alvalix.franchise.adapter.ZoneAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.f008activity.ReferHistoryActivity
import com.alvalix.franchise.model.City
import com.alvalix.franchise.model.ConnType
import com.alvalix.franchise.model.Leadtype
import com.alvalix.franchise.model.Locality
import com.alvalix.franchise.model.Zone
import com.google.gson.Gson
import com.rengwuxian.materialedittext.MaterialEditText

import org.json.JSONObject

/**
 * Implements DataValue so that it receives the results of its own requests, and uses one
 * onItemSelected to tell the five spinners apart by view id.
 */
class EmployeeReferralActivity : Fragment(), DataValue, AdapterView.OnItemSelectedListener {

    /**
     * Created in initUi. It is shown before each request and dismissed on a Volley error, on a
     * failed getCityLocality reply, on every submit reply, and when a zone is selected.
     */
    lateinit var progressDialog: ProgressDialog
    var oDataBase: TinyDB? = null
    internal lateinit var dataManager: DataManager
    /**
     * Set to this in initUi and passed to DataManager as the callback for both requests.
     */
    internal lateinit var dataValue: DataValue

    /**
     * The full lists are filled once from the getCityLocality reply. sortCityArray and
     * localitySortArray are subsets rebuilt on each zone or city choice, and the city and locality
     * spinner positions index into those subsets.
     */
    var arrayConnType: ArrayList<ConnType>? = null
    var arrayLeadtype: ArrayList<Leadtype>? = null
    var arrayZone: ArrayList<Zone>? = null
    var arrayCity: ArrayList<City>? = null
    var sortCityArray: ArrayList<City>? = null
    var localityArray: ArrayList<Locality>? = null
    var localitySortArray: ArrayList<Locality>? = null

    var gson: Gson? = null
    var name: MaterialEditText? = null
    var number: MaterialEditText? = null
    var email: MaterialEditText? = null
    var address: MaterialEditText? = null
    var remarks: MaterialEditText? = null

    var zoneSpinner: Spinner? = null

    /**
     * An empty string means nothing has been chosen, which validateCheck rejects. strCityCode and
     * strLocalityCode are reset to empty whenever the zone or city above them changes.
     */
    var strZone = ""
    var strCityCode = ""
    var strLocalityCode = ""
    var strReferralCode = ""
    var strConnectCode = ""


    fun newInstance(): EmployeeReferralActivity {
        return EmployeeReferralActivity()
    }

    /**
     * Routes each reply by its From tag, and ResponseCode "0" means success. getString and
     * getJSONArray throw if a key is missing, and no exception is caught here.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.getCityLocality -> {
                val obj = JSONObject(response)
                val responseCode = obj.getString("ResponseCode")
                val responseMsg = obj.getString("ResponseMsg")
                // Parsed entries are appended to the lists, which initUi creates empty for each
                // new view.
                if (responseCode == "0") {
                    val array = obj.getJSONArray("conn_type")
                    for (i in 0 until array.length()) {
                        val item = array.optJSONObject(i)
                        // optJSONObject yields null for an element that is not an object, and the
                        // !! then throws.
                        val data = gson!!.fromJson(item!!.toString(), ConnType::class.java)
                        arrayConnType!!.add(data)
                    }
                    val array1 = obj.getJSONArray("leadtype")
                    for (i in 0 until array1.length()) {
                        val item = array1.optJSONObject(i)
                        val data = gson!!.fromJson(item!!.toString(), Leadtype::class.java)
                        arrayLeadtype!!.add(data)
                    }
                    val array2 = obj.getJSONArray("zone")
                    for (i in 0 until array2.length()) {
                        val item = array2.optJSONObject(i)
                        val data = gson!!.fromJson(item!!.toString(), Zone::class.java)
                        arrayZone!!.add(data)
                    }
                    val array3 = obj.getJSONArray("city")
                    for (i in 0 until array3.length()) {
                        val item = array3.optJSONObject(i)
                        val data = gson!!.fromJson(item!!.toString(), City::class.java)
                        arrayCity!!.add(data)
                    }
                    val array4 = obj.getJSONArray("locality")
                    for (i in 0 until array4.length()) {
                        val item = array4.optJSONObject(i)
                        val data = gson!!.fromJson(item!!.toString(), Locality::class.java)
                        localityArray!!.add(data)
                    }
                    // The city and locality rows stay hidden and get no adapters here;
                    // onItemSelected fills and shows them.
                    view!!.findViewById<LinearLayout>(R.id.cityLey).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.localityLey).visibility = View.GONE

                    view!!.findViewById<Spinner>(R.id.connection_type).adapter = ConnectTypeAdapter(activity!!, arrayConnType!!)
                    view!!.findViewById<Spinner>(R.id.referral_type).adapter = LeadTypeAdapter(activity!!, arrayLeadtype!!)
                    zoneSpinner!!.adapter = ZoneAdapter(activity!!, arrayZone!!)

                } else {
                    progressDialog.dismiss()
                    AppStatus.toast(activity, responseMsg)
                }
            }
            // Handles the submit reply and dismisses the dialog before checking the code, so it
            // closes on success and on failure.
            From.SALESLEADREFERALSTATUS -> {
                progressDialog.dismiss()
                val obj = JSONObject(response)
                val responseCode = obj.getString("ResponseCode")
                val responseMsg = obj.getString("ResponseMsg")
                if (responseCode == "0") {
                    val intent = Intent(activity, HomeActivity::class.java)
                    activity!!.startActivity(intent)
                    // On success the host activity is finished after HomeActivity starts, so the
                    // form is left.
                    activity!!.finish()
                    AppStatus.toast(activity!!, responseMsg)
                } else {
                    AppStatus.toast(activity!!, responseMsg)
                }
            }

            else -> {
            }
        }
    }

    /**
     * If activity is null, activity!! throws here; that exception, like any from dismiss, is
     * caught and printed.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(activity!!, volleyError.toString())
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * This branch chain cascades. Setting the city adapter in the zone branch selects a city,
     * which runs the city branch and sets the locality adapter, which in turn selects a locality.
     */
    override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
        when (parent!!.id) {

            R.id.zone -> {
                // A successful getCityLocality response doesn't dismiss the dialog shown for that
                // request. Setting the zone adapter makes the spinner select its first entry, and
                // this branch dismisses the dialog then.
                progressDialog.dismiss()
                // The same list object is cleared and refilled, and a new adapter is built over
                // it.
                sortCityArray!!.clear()
                strCityCode = ""
                view!!.findViewById<LinearLayout>(R.id.cityLey).visibility = View.GONE
                strZone = arrayZone!![position].zone
                for (i in 0 until arrayCity!!.size) {
                    // This is a substring test, not equality. For example, a selected zone "N1"
                    // keeps cities whose zone is "N1" and also those whose zone is "N".
                    if (strZone.contains(arrayCity!![i].zone)) {
                        // Copies the fields into a new City in the constructor order zone, code,
                        // name.
                        sortCityArray!!.add(City(arrayCity!![i].zone, arrayCity!![i].code, arrayCity!![i].name))
                    }
                }
                Log.e("sizeSort", "" + sortCityArray)
                view!!.findViewById<LinearLayout>(R.id.cityLey).visibility = View.VISIBLE
                val cityAdapter = CityAdapter(activity!!, sortCityArray!!)
                view!!.findViewById<Spinner>(R.id.city).adapter = cityAdapter
                cityAdapter.notifyDataSetChanged()
            }

            R.id.city -> {
                localitySortArray!!.clear()
                strLocalityCode = ""
                view!!.findViewById<LinearLayout>(R.id.localityLey).visibility = View.GONE
                // The position indexes sortCityArray because that is the list the city adapter
                // shows.
                strCityCode = sortCityArray!![position].code
                for (i in 0 until localityArray!!.size) {
                    // Only localities whose city_code equals the selected code are kept.
                    if (strCityCode == localityArray!![i].city_code) {
                        // Copies into a new Locality in the constructor order code, name,
                        // city_code.
                        localitySortArray!!.add(Locality(localityArray!![i].code, localityArray!![i].name, localityArray!![i].city_code))
                    }
                }
                Log.e("sizeSort", "" + localitySortArray)
                view!!.findViewById<LinearLayout>(R.id.localityLey).visibility = View.VISIBLE
                val localityAdapter = LocalityAdapter(activity!!, localitySortArray!!)
                view!!.findViewById<Spinner>(R.id.locality).adapter = localityAdapter
                localityAdapter.notifyDataSetChanged()
            }
            R.id.locality -> {
                // The position indexes localitySortArray, the list the locality adapter shows.
                strLocalityCode = localitySortArray!![position].code
            }

            R.id.connection_type -> {
                strConnectCode = arrayConnType!![position].code
            }

            R.id.referral_type -> {
                strReferralCode = arrayLeadtype!![position].type_code
            }

            else -> {
            }
        }
    }

    /**
     * setJsonDataResponse and onItemSelected read the fragment's view, which is available only
     * after this method returns the inflated layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_employee_referral, container, false)
        initUi(view)
        return view
    }

    fun initUi(view: View) {
        // Created here but not shown until getCityLocalityApi.
        progressDialog = AppStatus.showProgressDialog(activity!!, "Please Wait.....")
        oDataBase = TinyDB(activity!!)
        dataManager = DataManager(activity!!)
        dataValue = this


        arrayConnType = ArrayList()
        arrayLeadtype = ArrayList()
        arrayZone = ArrayList()
        arrayCity = ArrayList()
        sortCityArray = ArrayList()
        localityArray = ArrayList()
        localitySortArray = ArrayList()

        name = view.findViewById(R.id.name)
        number = view.findViewById(R.id.number)
        email = view.findViewById(R.id.email)
        address = view.findViewById(R.id.address)
        remarks = view.findViewById(R.id.remarks)
        gson = Gson()
        zoneSpinner = view.findViewById(R.id.zone)
        zoneSpinner!!.onItemSelectedListener = this
        view.findViewById<Spinner>(R.id.city).onItemSelectedListener = this
        view.findViewById<Spinner>(R.id.locality).onItemSelectedListener = this
        view.findViewById<Spinner>(R.id.connection_type).onItemSelectedListener = this
        view.findViewById<Spinner>(R.id.referral_type).onItemSelectedListener = this

        // The reply arrives later through setJsonDataResponse, which gives the spinners their
        // adapters.
        getCityLocalityApi()

        view.findViewById<Button>(R.id.submit_btn).setOnClickListener {
            validateCheck()
        }

        view.findViewById<LinearLayout>(R.id.ley_history).setOnClickListener {
            val intent = Intent(activity!!, ReferHistoryActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * With no network it only shows a toast. The lists then stay empty, the spinners get no
     * adapters, and every code stays empty, so validateCheck fails at the referral type.
     */
    fun getCityLocalityApi() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            // Sends the user UID stored in TinyDB. The From.getCityLocality tag routes the reply
            // to the first branch of setJsonDataResponse.
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "getCityLocality", dataValue, ApiParameter.getCityLocality(oDataBase!!.getString(Key.USER_UID)), From.getCityLocality)
        } else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }

    /**
     * The checks run in a fixed order, and only the first one that fails shows its toast, so each
     * tap reports one problem.
     */
    fun validateCheck() {
        if (strReferralCode == "") {
            AppStatus.toast(activity!!, "Please choose Referral Type.")
        } else if (strConnectCode == "") {
            AppStatus.toast(activity!!, "Please choose Connection Type.")
        } else if (name!!.text.toString().trim() == "") {
            AppStatus.toast(activity!!, "Please Enter Name")
        } else if (number!!.text.toString().trim() == "") {
            AppStatus.toast(activity!!, "Please Enter Phone Number")
        } else if (number!!.text.toString().trim().length > 10) {
            AppStatus.toast(activity!!, "Please Enter Valid Number")
        } else if (email!!.text.toString().trim() == "") {
            AppStatus.toast(activity!!, "Please Enter Email Id")
        } else if (!AppStatus.isValidEmailAddress(email!!.text.toString().trim())) {
            AppStatus.toast(activity!!, "Please Enter Valid  Email Id")
        } else if (strCityCode == "") {
            AppStatus.toast(activity!!, "Please choose Zone and City")
        } else if (strLocalityCode == "") {
            AppStatus.toast(activity!!, "Please choose Locality.")
        } else if (address!!.text.toString().trim() == "") {
            AppStatus.toast(activity!!, "Please Enter Address")
        } else if (remarks!!.text.toString().trim() == "") {
            AppStatus.toast(activity!!, "Please Enter Remarks")
        } else {
            salesLeadReferalApi()
        }
    }

    /**
     * Sends the trimmed field texts, the four stored codes and the user UID. The
     * From.SALESLEADREFERALSTATUS tag routes the reply to the submit branch.
     */
    fun salesLeadReferalApi() {
        if (AppStatus.isNetworkAvailable(activity)) {
            progressDialog.show()
            dataManager.sendVolleyRequest(activity!!, Api.BASE_URL + "salesLeadReferal", dataValue, ApiParameter.getSalesLeadReferal(name!!.text.toString().trim(), number!!.text.toString().trim(), email!!.text.toString().trim(), strCityCode, strLocalityCode, strConnectCode, address!!.text.toString().trim(), remarks!!.text.toString().trim(), oDataBase!!.getString(Key.USER_UID), strReferralCode), From.SALESLEADREFERALSTATUS)
        }else {
            AppStatus.toast(activity, getString(R.string.internetconeect))
        }
    }


}
