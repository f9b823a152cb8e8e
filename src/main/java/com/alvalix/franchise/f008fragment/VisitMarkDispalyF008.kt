/*
 * Shows the visits for one zone and date as a collapsible tree of six user levels, L0 down to L5.
 * onCreate reads the date and zone extras, and initUi sets up shared state and sends the request.
 * The reply comes back through setJsonDataResponse, which refills visitMarkDetailsList and calls
 * levelWiseVisitCount to build the tree. That builder uses getFilteredData to find each distinct
 * name at a level and getMatchingData to collect that name's records. Rows open a detail screen by
 * batch id, and map icons open a map of the records that end at that header.
 */
package com.alvalix.franchise.f008fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.Html
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.VolleyError
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.f008activity.DetailedDataF008Activity
import com.alvalix.franchise.f008activity.MapActivityF008
import com.alvalix.franchise.model.ResponseVisitMarkDisplayF008

import java.util.ArrayList

import org.json.JSONObject

/**
 * Acts as its own DataValue listener, so network results and errors land in the two overrides
 * below. Both use progressDialog, and the result handler also uses visitMarkDetailsList, so they
 * rely on initUi having run first.
 */
class VisitMarkDispalyF008 : AppCompatActivity(), DataValue {

    /**
     * Created in initUi and shown only while a request is in flight.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Set to 25 in initUi and passed straight to setPadding, which takes pixels, as the indent of
     * every nested data layout.
     */
    internal var PIXELS_IN_DP: Int = 0
    /**
     * Key-value store, read once per request for the user's mobile number.
     */
    internal var oDatabase: TinyDB? = null
    internal var strMobileNo: String? = null
    internal lateinit var dataManager: DataManager
    /**
     * Holds this activity and is handed to the DataManager as the receiver of the reply.
     */
    internal lateinit var dataValue: DataValue
    /**
     * The outer LinearLayout that receives one header per distinct L0 name and nothing else.
     */
    internal var viewContainer: LinearLayout? = null
    /**
     * Every record from the last successful reply, cleared and refilled on each success; all tree
     * levels are filtered from this list.
     */
    var visitMarkDetailsList: ArrayList<ResponseVisitMarkDisplayF008>? = null
    /**
     * Both values come from intent extras and are sent as request parameters;
     * callVisitMarkDetailsApi asserts both are non-null, so the launching screen must supply
     * "zone" and "SelectedDate".
     */
    var zone: String? = null
    var selectedDate: String? = null

    /**
     * Handles only the reply tagged From.getHomeNewVisitDetails; any other From value falls
     * through the when and is ignored.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.getHomeNewVisitDetails -> try {
                // Dismissed before parsing, so the dialog closes whatever the response code is and
                // whether or not parsing succeeds.
                progressDialog.dismiss()
                val res = JSONObject(response)
                // A ResponseCode other than "0" leaves the list and the screen untouched; only the
                // dialog is dismissed.
                if (res.getString("ResponseCode") == "0") {
                    // Cleared before refilling so that records from an earlier reply are not mixed
                    // with this one.
                    visitMarkDetailsList!!.clear()
                    val jsonArray = res.getJSONArray("Response")
                    for (i in 0 until jsonArray.length()) {
                        val jobject = jsonArray.getJSONObject(i)
                        // getString throws if any of these keys is missing, which jumps to the
                        // catch below. So one incomplete record stops the whole reply from being
                        // rendered, even though the records before it are already in the list.
                        val visitData = ResponseVisitMarkDisplayF008(
                                jobject.getString("L0_USERNAME"),
                                jobject.getString("L0_MOBILE_NO"),
                                jobject.getString("L1_USERNAME"),
                                jobject.getString("L1_MOBILE_NO"),
                                jobject.getString("L2_USERNAME"),
                                jobject.getString("L2_MOBILE_NO"),
                                jobject.getString("L3_USERNAME"),
                                jobject.getString("L3_MOBILE_NO"),
                                jobject.getString("L4_USERNAME"),
                                jobject.getString("L4_MOBILE_NO"),
                                jobject.getString("L5_USERNAME"),
                                jobject.getString("L5_MOBILE_NO"),
                                jobject.getString("VISIT_DATE"),
                                jobject.getString("batchId"),
                                jobject.getString("VISIT_PURPOSE"),
                                jobject.getString("latitude"),
                                jobject.getString("longitude"))
                        visitMarkDetailsList!!.add(visitData)
                    }
                    // Runs only after the full array is parsed, because the tree is built from the
                    // complete list in one pass.
                    levelWiseVisitCount()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Called instead of setJsonDataResponse when the request fails; the toast shows the error's
     * string form.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(this@VisitMarkDispalyF008, "" + volleyError)
        } catch (e: Exception) {
            e.message
        }

    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alvalix.franchise.R.layout.activity_visit_mark_dispaly_f008)

        try {
            // getStringExtra returns null for a missing extra rather than throwing, so this try
            // does not guard against absent values; the !! in callVisitMarkDetailsApi is where a
            // missing one fails.
            selectedDate = intent.getStringExtra("SelectedDate")
            zone = intent.getStringExtra("zone")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Must follow setContentView, because initUi looks up view_container in the inflated
        // layout.
        initUi()
    }

    fun initUi() {
        // These calls act on the action bar the activity has at this point; setupActionBar later
        // installs the layout's Toolbar as the action bar once the tree is built.
        supportActionBar!!.title = getString(com.alvalix.franchise.R.string.app_name)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        PIXELS_IN_DP = 25
        // Created here but shown only in callVisitMarkDetailsApi.
        progressDialog = AppStatus.showProgressDialog(this@VisitMarkDispalyF008, "Please Wait.....")
        oDatabase = TinyDB(this)
        dataManager = DataManager(this)
        // The activity registers itself, so the DataManager's callbacks come back to
        // setJsonDataResponse and setVolleyErrorResponse.
        dataValue = this
        // Must exist before the reply arrives, because setJsonDataResponse dereferences it with
        // !!.
        visitMarkDetailsList = ArrayList()

        viewContainer = findViewById(com.alvalix.franchise.R.id.view_container) as LinearLayout
        // Reads the same extra as onCreate again, so the value sent is the one in the launching
        // Intent.
        zone = intent.getStringExtra("zone")
        callVisitMarkDetailsApi()
    }

    /**
     * Sends one request when a network is available; otherwise it shows the no-connection message
     * and does nothing else, and nothing retries.
     */
    fun callVisitMarkDetailsApi() {
        if (AppStatus.isNetworkAvailable(this@VisitMarkDispalyF008)) {
            progressDialog.show()
            // The URL is BASE_URL with the endpoint name appended. From.getHomeNewVisitDetails
            // tags the call so that setJsonDataResponse can tell the reply apart.
            val strUrl = Api.BASE_URL + "getHomeNewVisitDetails"
            // A local that shadows the strMobileNo field; the field itself is not set here.
            val strMobileNo = oDatabase!!.getString(Key.MOBILE_NO)
            // zone and selectedDate are asserted non-null, so a launch without either extra throws
            // a NullPointerException here.
            dataManager.sendVolleyRequest(this@VisitMarkDispalyF008, strUrl, dataValue,
                    ApiParameter.getVisitMarkDetailsF008(strMobileNo, zone!!, selectedDate!!), From.getHomeNewVisitDetails)
        } else {
            val strMessage = getString(com.alvalix.franchise.R.string.internetconeect)
            AppStatus.toast(this@VisitMarkDispalyF008, strMessage)
        }
    }

    // Builds the expandable L0..L5 hierarchy of visits; entries without a next-level user are listed at their own level
    fun levelWiseVisitCount() {
        // One header per distinct L0 name, in the order of each name's first record in the reply.
        // For example, L0 names A, B, A, C give the headers A, B, C.
        val l0Groups = getFilteredData(visitMarkDetailsList!!, "L0")!!
        for (i in l0Groups.indices) {
            // Inflated with a null parent, and then only eh_layout is added to a container.
            // addView throws if the view already has a parent, so at every level eh_layout has to
            // be the root of eh_view.
            val l0View = layoutInflater.inflate(com.alvalix.franchise.R.layout.eh_view, null)
            val l0Layout = l0View.findViewById(com.alvalix.franchise.R.id.eh_layout) as LinearLayout
            val l0DataLayout = l0View.findViewById(com.alvalix.franchise.R.id.eh_data) as LinearLayout
            val l0TextView = l0View.findViewById(com.alvalix.franchise.R.id.eh_name) as TextView
            var icon = l0View.findViewById(com.alvalix.franchise.R.id.icon) as TextView
            icon.text = "L0"
            icon.setBackgroundResource(com.alvalix.franchise.R.drawable.circle_orange)
            val l0ImageArrow = l0View.findViewById(com.alvalix.franchise.R.id.eh_arrow) as ImageView
            val l0ImageMap = l0View.findViewById(com.alvalix.franchise.R.id.eh_map) as ImageView
            val l0Name = l0Groups[i].L0_USERNAME
            // Every data layout starts hidden, so the tree first shows only the L0 headers, and
            // each level opens on click.
            l0DataLayout.visibility = View.GONE
            // Collects every record under this L0 name from the full list, in reply order.
            val l0ALData = getMatchingData(visitMarkDetailsList!!, "L0", l0Name)
            val l1VisitData = ArrayList<ResponseVisitMarkDisplayF008>()
            val l0AlMapData = ArrayList<ResponseVisitMarkDisplayF008>()
            // The count covers every record under this name, including ones shown at deeper
            // levels. Three records for A, one with an empty L1 name and two with L1 name B, give
            // "A (3)", one row here, and a nested header "B (2)".
            l0TextView.text = l0Name + " ("+l0ALData!!.size+")"
            for (j in l0ALData.indices) {
                // This splits the L0 group. Records with an empty L1 name end at this level as
                // clickable rows and map points. All others pass down as l1VisitData to be
                // grouped by L1, so a record is shown as a row at the first level whose next-level
                // name is empty.
                if (l0ALData.get(j).L1_USERNAME.length == 0) {
                    val rowView = layoutInflater.inflate(com.alvalix.franchise.R.layout.layout_contact_info, null)
                    val textView = rowView.findViewById(com.alvalix.franchise.R.id.contact_info) as TextView
                    textView.text = l0ALData.get(j).VISIT_PURPOSE
                    // The tag is the index j in l0ALData, and the click lambda passes that same
                    // list to showDataDetails. So a row resolves to its own record even though
                    // only some indices get rows.
                    rowView.tag=j

                    rowView.setOnClickListener{showDataDetails(it,l0ALData)}
                    l0DataLayout.addView(rowView)
                    // Only records that end at this level go into the map list; deeper records get
                    // map icons on their own headers.
                    l0AlMapData.add(l0ALData.get(j))
                } else {
                    l1VisitData.add(l0ALData.get(j))
                }
            }

            // The map icon is made visible only when at least one record ends at this level;
            // otherwise it keeps the visibility it was inflated with.
            if (l0AlMapData.size > 0) {
                l0ImageMap.visibility = View.VISIBLE
                l0ImageMap.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val i = Intent(this@VisitMarkDispalyF008, MapActivityF008::class.java)
                        // The list goes in as an ArrayList extra, which Intent stores as
                        // Serializable, so the records must be serializable for the map screen to
                        // receive them.
                        i.putExtra("mapData", l0AlMapData)
                        startActivity(i)
                    }
                })
            }
            // Logs the count at error level on each pass; it has no effect on the tree.
            Log.e("_ohVisitData ", "" + l1VisitData.size)
            // l1VisitData holds only records with a non-empty L1 name, so no L1 header is built
            // for an empty name. The same holds at each deeper level.
            val l1Groups = getFilteredData(l1VisitData, "L1")!!
            Log.e("fohVisitData ", "" + l1Groups.size)
            // Each L1 header is fully built, deeper levels included, before it is added to
            // l0DataLayout. In that layout the leaf rows of this level therefore always come
            // before the sub-headers.
            for (k in l1Groups.indices) {
                val l1View = layoutInflater.inflate(com.alvalix.franchise.R.layout.eh_view, null)
                val l1Layout = l1View.findViewById(com.alvalix.franchise.R.id.eh_layout) as LinearLayout
                val l1DataLayout = l1View.findViewById(com.alvalix.franchise.R.id.eh_data) as LinearLayout
                val l1TextView = l1View.findViewById(com.alvalix.franchise.R.id.eh_name) as TextView
                var icon = l1View.findViewById(com.alvalix.franchise.R.id.icon) as TextView
                icon.text = "L1"
                icon.setBackgroundResource(com.alvalix.franchise.R.drawable.circle_pink)
                val l1ImageArrow = l1View.findViewById(com.alvalix.franchise.R.id.eh_arrow) as ImageView
                val l1ImageMap = l1View.findViewById(com.alvalix.franchise.R.id.eh_map) as ImageView
                // The group representative is the first record with this name; only its name is
                // used here, and the group's records come from getMatchingData.
                val l1Name = l1Groups.get(k).L1_USERNAME
                l1DataLayout.visibility = View.GONE
                // Searches l1VisitData, not the full list, so an L1 name that appears under two L0
                // users gets a separate header and count under each. The same scoping holds at
                // every deeper level.
                val l1ALData = getMatchingData(l1VisitData, "L1", l1Name)
                val l2VisitData = ArrayList<ResponseVisitMarkDisplayF008>()
                val l1AlMapData = ArrayList<ResponseVisitMarkDisplayF008>()
                l1TextView.text = l1Name + " ("+l1ALData!!.size+")"
                for (j in l1ALData.indices) {
                    // The same split as at L0, one level down: a record with an empty L2 name ends
                    // here as a row.
                    if (l1ALData.get(j).L2_USERNAME.length == 0) {
                        val rowView = layoutInflater.inflate(com.alvalix.franchise.R.layout.layout_contact_info, null)
                        val textView = rowView.findViewById(com.alvalix.franchise.R.id.contact_info) as TextView
                        textView.text = l1ALData.get(j).VISIT_PURPOSE
                        rowView.tag=j
                        rowView.setOnClickListener{showDataDetails(it,l1ALData)}
                        l1AlMapData.add(l1ALData.get(j))
                        l1DataLayout.addView(rowView)
                    } else {
                        l2VisitData.add(l1ALData.get(j))
                    }
                }

                if (l1AlMapData.size > 0) {
                    l1ImageMap.visibility = View.VISIBLE
                    l1ImageMap.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val i = Intent(this@VisitMarkDispalyF008, MapActivityF008::class.java)
                            i.putExtra("mapData", l1AlMapData)
                            startActivity(i)
                        }
                    })
                }

                // Grouped only within the records this L1 header passed down.
                val l2Groups = getFilteredData(l2VisitData, "L2")!!
                Log.e("fzehVisitData ", "" + l2Groups.size)
                for (l in l2Groups.indices) {
                    val l2View = layoutInflater.inflate(com.alvalix.franchise.R.layout.eh_view, null)
                    val l2Layout = l2View.findViewById(com.alvalix.franchise.R.id.eh_layout) as LinearLayout
                    val l2DataLayout = l2View.findViewById(com.alvalix.franchise.R.id.eh_data) as LinearLayout
                    val l2TextView = l2View.findViewById(com.alvalix.franchise.R.id.eh_name) as TextView
                    var icon = l2View.findViewById(com.alvalix.franchise.R.id.icon) as TextView
                    icon.text = "L2"
                    val l2ImageArrow = l2View.findViewById(com.alvalix.franchise.R.id.eh_arrow) as ImageView
                    val l2ImageMap = l2View.findViewById(com.alvalix.franchise.R.id.eh_map) as ImageView
                    val l2Name = l2Groups.get(l).L2_USERNAME
                    l2DataLayout.visibility = View.GONE
                    val l2ALData = getMatchingData(l2VisitData, "L2", l2Name)
                    val l3VisitData = ArrayList<ResponseVisitMarkDisplayF008>()
                    val l2AlMapData = ArrayList<ResponseVisitMarkDisplayF008>()
                    l2TextView.text = l2Name + " ("+l2ALData!!.size+")"
                    for (j in l2ALData.indices) {
                        if (l2ALData.get(j).L3_USERNAME.length == 0) {
                            val rowView = layoutInflater.inflate(com.alvalix.franchise.R.layout.layout_contact_info, null)
                            val textView = rowView.findViewById(com.alvalix.franchise.R.id.contact_info) as TextView
                            textView.text = l2ALData.get(j).VISIT_PURPOSE
                            rowView.tag=j
                            rowView.setOnClickListener{showDataDetails(it,l2ALData)}
                            l2DataLayout.addView(rowView)
                            l2AlMapData.add(l2ALData.get(j))
                        } else {
                            l3VisitData.add(l2ALData.get(j))
                        }
                    }

                    if (l2AlMapData.size > 0) {
                        l2ImageMap.visibility = View.VISIBLE
                        l2ImageMap.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val i = Intent(this@VisitMarkDispalyF008, MapActivityF008::class.java)
                                i.putExtra("mapData", l2AlMapData)
                                startActivity(i)
                            }
                        })
                    }

                    // The same grouping as the levels above, applied to records that have a
                    // non-empty L3 name.
                    val l3Groups = getFilteredData(l3VisitData, "L3")!!
                    for (m in l3Groups.indices) {
                        val l3View = layoutInflater.inflate(com.alvalix.franchise.R.layout.eh_view, null)
                        val l3Layout = l3View.findViewById(com.alvalix.franchise.R.id.eh_layout) as LinearLayout
                        val l3DataLayout = l3View.findViewById(com.alvalix.franchise.R.id.eh_data) as LinearLayout
                        val l3TextView = l3View.findViewById(com.alvalix.franchise.R.id.eh_name) as TextView
                        var icon = l3View.findViewById(com.alvalix.franchise.R.id.icon) as TextView
                        icon.text = "L3"
                        icon.setBackgroundResource(com.alvalix.franchise.R.drawable.circle_light)
                        val l3ImageArrow = l3View.findViewById(com.alvalix.franchise.R.id.eh_arrow) as ImageView
                        val l3ImageMap = l3View.findViewById(com.alvalix.franchise.R.id.eh_map) as ImageView
                        val l3Name = l3Groups.get(m).L3_USERNAME
                        l3DataLayout.visibility = View.GONE
                        val l3ALData = getMatchingData(l3VisitData, "L3", l3Name)
                        val l4VisitData = ArrayList<ResponseVisitMarkDisplayF008>()
                        val l3AlMapData = ArrayList<ResponseVisitMarkDisplayF008>()
                        l3TextView.text = l3Name + " ("+l3ALData!!.size+")"
                        for (j in l3ALData.indices) {
                            if (l3ALData.get(j).L4_USERNAME.length == 0) {
                                val rowView = layoutInflater.inflate(com.alvalix.franchise.R.layout.layout_contact_info, null)
                                val textView = rowView.findViewById(com.alvalix.franchise.R.id.contact_info) as TextView
                                textView.text = l3ALData.get(j).VISIT_PURPOSE
                                rowView.tag=j
                                rowView.setOnClickListener{showDataDetails(it,l3ALData)}
                                l3AlMapData.add(l3ALData.get(j))
                                l3DataLayout.addView(rowView)
                            } else {
                                l4VisitData.add(l3ALData.get(j))
                            }
                        }

                        if (l3AlMapData.size > 0) {
                            l3ImageMap.visibility = View.VISIBLE
                            l3ImageMap.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    val i = Intent(this@VisitMarkDispalyF008, MapActivityF008::class.java)
                                    i.putExtra("mapData", l3AlMapData)
                                    startActivity(i)
                                }
                            })
                        }
                        // Only records with a non-empty L4 name under this L3 header reach this
                        // point.
                        val l4Groups = getFilteredData(l4VisitData, "L4")!!
                        Log.e("famVisitData ", "" + l4Groups.size)
                        for (m1 in l4Groups.indices) {
                            val l4View = layoutInflater.inflate(com.alvalix.franchise.R.layout.eh_view, null)
                            val l4Layout = l4View.findViewById(com.alvalix.franchise.R.id.eh_layout) as LinearLayout
                            val l4DataLayout = l4View.findViewById(com.alvalix.franchise.R.id.eh_data) as LinearLayout
                            val l4TextView = l4View.findViewById(com.alvalix.franchise.R.id.eh_name) as TextView
                            var icon = l4View.findViewById(com.alvalix.franchise.R.id.icon) as TextView
                            icon.text = "L4"
                            icon.setBackgroundResource(com.alvalix.franchise.R.drawable.circle_light)
                            val l4ImageArrow = l4View.findViewById(com.alvalix.franchise.R.id.eh_arrow) as ImageView
                            val l4ImageMap = l4View.findViewById(com.alvalix.franchise.R.id.eh_map) as ImageView
                            val l4Name = l4Groups.get(m1).L4_USERNAME
                            l4DataLayout.visibility = View.GONE
                            val l4ALData = getMatchingData(l4VisitData, "L4", l4Name)
                            val l5VisitData = ArrayList<ResponseVisitMarkDisplayF008>()
                            val l4AlMapData = ArrayList<ResponseVisitMarkDisplayF008>()
                            l4TextView.text = l4Name + " ("+l4ALData!!.size+")"
                            for (q in l4ALData.indices) {
                                if (l4ALData.get(q).L5_USERNAME.length == 0) {
                                    val rowView = layoutInflater.inflate(com.alvalix.franchise.R.layout.layout_contact_info, null)
                                    val textView = rowView.findViewById(com.alvalix.franchise.R.id.contact_info) as TextView
                                    textView.text = l4ALData.get(q).VISIT_PURPOSE
                                    rowView.tag=q
                                    rowView.setOnClickListener{showDataDetails(it,l4ALData)}
                                    l4AlMapData.add(l4ALData.get(q))
                                    l4DataLayout.addView(rowView)
                                } else {
                                    l5VisitData.add(l4ALData.get(q))
                                }
                            }

                            if (l4AlMapData.size > 0) {
                                l4ImageMap.visibility = View.VISIBLE
                                l4ImageMap.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        val i = Intent(this@VisitMarkDispalyF008, MapActivityF008::class.java)
                                        i.putExtra("mapData", l4AlMapData)
                                        startActivity(i)
                                    }
                                })
                            }

                            // L5 is the deepest level, so every record that reaches it is shown
                            // under one of these headers.
                            val l5Groups = getFilteredData(l5VisitData, "L5")!!
                            Log.e("febcVisitData ", "" + l5Groups.size)
                            for (p in l5Groups.indices) {
                                val l5View = layoutInflater.inflate(com.alvalix.franchise.R.layout.eh_view, null)
                                val l5Layout = l5View.findViewById(com.alvalix.franchise.R.id.eh_layout) as LinearLayout
                                val l5DataLayout = l5View.findViewById(com.alvalix.franchise.R.id.eh_data) as LinearLayout
                                val l5TextView = l5View.findViewById(com.alvalix.franchise.R.id.eh_name) as TextView
                                var icon = l5View.findViewById(com.alvalix.franchise.R.id.icon) as TextView
                                icon.text = "L5"
                                icon.setBackgroundResource(com.alvalix.franchise.R.drawable.circle_brown)
                                val l5ImageArrow = l5View.findViewById(com.alvalix.franchise.R.id.eh_arrow) as ImageView
                                val l5ImageMap = l5View.findViewById(com.alvalix.franchise.R.id.eh_map) as ImageView
                                val l5Name = l5Groups.get(p).L5_USERNAME
                                l5DataLayout.visibility = View.GONE
                                // The records for this L5 name, scoped to the ones passed down by
                                // the current L4 header.
                                val l5ALData = getMatchingData(l5VisitData, "L5", l5Name)
                                val l5AlMapData = ArrayList<ResponseVisitMarkDisplayF008>()
                                // Unlike the other levels, this header goes through Html.fromHtml,
                                // so markup characters in the name are parsed as HTML, and the
                                // small tags enclose no text. The count has a space before the
                                // parenthesis, for example "E (2 )".
                                l5TextView.setText(Html.fromHtml(l5Name + " ("+l5ALData!!.size+" )"+ "<br><small><small>"))

                                // There is no split at L5: every matching record becomes both a
                                // row and a map point, so every L5 header shows its map icon.
                                for (j in l5ALData.indices) {
                                    val rowView = layoutInflater.inflate(com.alvalix.franchise.R.layout.layout_contact_info, null)
                                    val textView = rowView.findViewById(com.alvalix.franchise.R.id.contact_info) as TextView
                                    textView.text = l5ALData.get(j).VISIT_PURPOSE
                                    rowView.tag=j
                                    rowView.setOnClickListener{showDataDetails(it,l5ALData)}
                                    l5DataLayout.addView(rowView)
                                    l5AlMapData.add(l5ALData.get(j))
                                    // Set on each pass with the same value, so the result is a
                                    // single indent of PIXELS_IN_DP.
                                    l5DataLayout.setPadding(PIXELS_IN_DP, 0, 0, 0)
                                }

                                if (l5AlMapData.size > 0) {
                                    l5ImageMap.visibility = View.VISIBLE
                                    l5ImageMap.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            val i = Intent(this@VisitMarkDispalyF008, MapActivityF008::class.java)
                                            i.putExtra("mapData", l5AlMapData)
                                            startActivity(i)
                                        }
                                    })
                                }
                                // Tapping a header toggles only its own data layout and swaps the
                                // arrow. Collapsing a parent hides its children without changing
                                // their visibility, so they reopen in their earlier state.
                                l5Layout.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        if (l5DataLayout.getVisibility() === View.VISIBLE) {
                                            l5DataLayout.setVisibility(View.GONE)
                                            l5ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_down_white)
                                        } else {
                                            l5DataLayout.setVisibility(View.VISIBLE)
                                            l5ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_up_white)
                                        }
                                    }
                                })
                                // Appended after the L4 rows already placed in l4DataLayout by the
                                // split loop above.
                                l4DataLayout.addView(l5Layout)
                                l4DataLayout.setPadding(PIXELS_IN_DP, 0, 0, 0)
                            }

                            // The same toggle as at L5, attached once the L4 header's nested
                            // content is complete.
                            l4Layout.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    if (l4DataLayout.visibility == View.VISIBLE) {
                                        l4DataLayout.visibility = View.GONE
                                        l4ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_down_white)
                                    } else {
                                        l4DataLayout.visibility = View.VISIBLE
                                        l4ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_up_white)
                                    }
                                }
                            })
                            // The finished L4 header is added to its parent's data layout after
                            // that parent's own rows.
                            l3DataLayout.addView(l4Layout)
                            l3DataLayout.setPadding(PIXELS_IN_DP, 0, 0, 0)
                        }

                        l3Layout.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                if (l3DataLayout.visibility == View.VISIBLE) {
                                    l3DataLayout.visibility = View.GONE
                                    l3ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_down_white)
                                } else {
                                    l3DataLayout.visibility = View.VISIBLE
                                    l3ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_up_white)
                                }
                            }
                        })
                        l2DataLayout.addView(l3Layout)
                        l2DataLayout.setPadding(PIXELS_IN_DP, 0, 0, 0)
                    }
                     l2Layout.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (l2DataLayout.visibility == View.VISIBLE) {
                                l2DataLayout.visibility = View.GONE
                                l2ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_down_white)
                            } else {
                                l2DataLayout.visibility = View.VISIBLE
                                l2ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_up_white)
                            }
                        }
                    })
                    l1DataLayout.addView(l2Layout)
                    l1DataLayout.setPadding(PIXELS_IN_DP, 0, 0, 0)
                }

                l1Layout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (l1DataLayout.getVisibility() === View.VISIBLE) {
                            l1DataLayout.setVisibility(View.GONE)
                            l1ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_down_white)
                        } else {
                            l1DataLayout.setVisibility(View.VISIBLE)
                            l1ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_up_white)
                        }
                    }
                })
                l0DataLayout.addView(l1Layout)
                l0DataLayout.setPadding(PIXELS_IN_DP, 0, 0, 0)
            }

            // The L0 toggle is attached last, after every nested level under this header has been
            // built.
            l0Layout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (l0DataLayout.getVisibility() === View.VISIBLE) {
                        l0DataLayout.setVisibility(View.GONE)
                        l0ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_down_white)
                    } else {
                        l0DataLayout.setVisibility(View.VISIBLE)
                        l0ImageArrow.setImageResource(com.alvalix.franchise.R.drawable.ic_arrow_drop_up_white)
                    }
                }
            })
            // Only the header view joins the outer container; its nested levels are already
            // attached inside l0DataLayout.
            viewContainer!!.addView(l0Layout)
        }

        // Called after the tree is built and with an empty string, so the subtitle reads " Visit
        // Details" with a leading space.
        setupActionBar("")
    }

    /**
     * Installs the layout's Toolbar as the action bar. Home-as-up is set again here so the new
     * toolbar shows the up arrow handled in onOptionsItemSelected.
     */
    private fun setupActionBar(strZone: String) {
        val toolbar = findViewById(com.alvalix.franchise.R.id.tool_bar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.subtitle = strZone + " Visit Details"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Returns one record per distinct username at the given level, the first one in list order, as
     * group representatives. An empty name counts as a value like any other. An unknown tag
     * returns null, and every caller applies !!, so only "L0" to "L5" may be passed. For example,
     * names A, "", A, B give three records: A, "" and B.
     */
    internal fun getFilteredData(alDataSource: ArrayList<ResponseVisitMarkDisplayF008>, filterTag: String): ArrayList<ResponseVisitMarkDisplayF008>? {
        val alFilteredData = ArrayList<ResponseVisitMarkDisplayF008>()
        val alUserNames = ArrayList<String>()
        when (filterTag) {
            "L0" -> for (i in alDataSource.indices) {
                // Names are compared with equals, so names that differ in case or spacing form
                // separate groups.
                if (!alUserNames.contains(alDataSource.get(i).L0_USERNAME)) {
                    alUserNames.add(alDataSource.get(i).L0_USERNAME)
                    alFilteredData.add(alDataSource.get(i))
                }
            }
            "L1" -> for (i in alDataSource.indices) {
                if (!alUserNames.contains(alDataSource.get(i).L1_USERNAME)) {
                    alUserNames.add(alDataSource.get(i).L1_USERNAME)
                    alFilteredData.add(alDataSource.get(i))
                }
            }
            "L2" -> for (i in alDataSource.indices) {
                if (!alUserNames.contains(alDataSource.get(i).L2_USERNAME)) {
                    alUserNames.add(alDataSource.get(i).L2_USERNAME)
                    alFilteredData.add(alDataSource.get(i))
                }
            }
            "L3" -> for (i in alDataSource.indices) {
                if (!alUserNames.contains(alDataSource.get(i).L3_USERNAME)) {
                    alUserNames.add(alDataSource.get(i).L3_USERNAME)
                    alFilteredData.add(alDataSource.get(i))
                }
            }
            "L4" -> for (i in alDataSource.indices) {
                if (!alUserNames.contains(alDataSource.get(i).L4_USERNAME)) {
                    alUserNames.add(alDataSource.get(i).L4_USERNAME)
                    alFilteredData.add(alDataSource.get(i))
                }
            }
            "L5" -> for (i in alDataSource.indices) {
                if (!alUserNames.contains(alDataSource.get(i).L5_USERNAME)) {
                    alUserNames.add(alDataSource.get(i).L5_USERNAME)
                    alFilteredData.add(alDataSource.get(i))
                }
            }
            else -> return null
        }

        // An empty source list gives an empty result, so the loop that calls this builds no
        // headers.
        return alFilteredData
    }

    /**
     * Returns every record whose username at the given level exactly equals strTag, in the
     * original order. No match gives an empty list, and an unknown level gives null.
     */
    private fun getMatchingData(alVisitData: ArrayList<ResponseVisitMarkDisplayF008>, strFilterType: String, strTag: String): ArrayList<ResponseVisitMarkDisplayF008>? {
        val alMatchingData = ArrayList<ResponseVisitMarkDisplayF008>()
        when (strFilterType) {
            "L0" -> for (i in alVisitData.indices) {
                if (alVisitData.get(i).L0_USERNAME == strTag) {
                    alMatchingData.add(alVisitData.get(i))
                }
            }
            "L1" -> for (i in alVisitData.indices) {
                if (alVisitData.get(i).L1_USERNAME == strTag) {
                    alMatchingData.add(alVisitData.get(i))
                }
            }
            "L2" -> for (i in alVisitData.indices) {
                if (alVisitData.get(i).L2_USERNAME == strTag) {
                    alMatchingData.add(alVisitData.get(i))
                }
            }
            "L3" -> for (i in alVisitData.indices) {
                if (alVisitData.get(i).L3_USERNAME == strTag) {
                    alMatchingData.add(alVisitData.get(i))
                }
            }
            "L4" -> for (i in alVisitData.indices) {
                if (alVisitData.get(i).L4_USERNAME == strTag) {
                    alMatchingData.add(alVisitData.get(i))
                }
            }
            "L5" -> for (i in alVisitData.indices) {
                if (alVisitData.get(i).L5_USERNAME == strTag) {
                    alMatchingData.add(alVisitData.get(i))
                }
            }
            else -> return null
        }

        // Holds references to the same record objects as the source list.
        return alMatchingData
    }

    /**
     * Opens the detail screen for the tapped row. The view's tag must be the row's index in the
     * very list passed in; a different list would open the wrong batch or throw
     * IndexOutOfBoundsException.
     */
    private fun showDataDetails(view: View, ohVisitData: ArrayList<ResponseVisitMarkDisplayF008>) {

        // Cast to Int because every row stores its loop index as the tag.
        val position=view.tag as Int
        // Only the batch id is passed on; the detail screen receives no other field of the record.
        startActivity(Intent(this@VisitMarkDispalyF008, DetailedDataF008Activity::class.java)
                .putExtra("batchId", ohVisitData.get(position).BATCH_ID))
    }

    /**
     * The up arrow closes this screen; every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Called right after finish so that the closing transition uses these slide
                // animations.
                finish()
                overridePendingTransition(com.alvalix.franchise.R.anim.slide_in_left, com.alvalix.franchise.R.anim.slide_out_right)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Returning true marks the home press as handled.
        return true
    }

}
