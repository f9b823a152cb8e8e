/*
 * Fetches one zone's attendance rows from the server and renders them as a collapsible tree of
 * nested header views, with one nesting level for each of the L0 to L5 name fields. onCreate calls
 * initUi, which prepares the dialog, storage and DataManager and then calls
 * callAttendanceDetailsApi. The reply returns through the DataValue callbacks: setJsonDataResponse
 * parses each JSON row into a ResponseAttendanceDataF008, stores it in attendenceDetailsList and
 * then calls levelWiseData. levelWiseData reads that shared list. It uses getFilteredData to find
 * each distinct name at a level, getMatchingData to gather that name's rows, and getCountValue
 * with getDataCount to total the STATUS codes shown in each header. Rows with no name at the next
 * level become leaf entries, and leaves with an INTIME also feed a map icon that opens
 * MapAttendanceActivity.
 */
package com.alvalix.franchise.f008activity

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
import com.alvalix.franchise.R
import com.alvalix.franchise.activity.MapAttendanceActivity
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.ResponseAttendanceDataF008
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own DataValue listener, so the request made through DataManager reports back to this
 * activity. The lateinit fields and attendenceDetailsList must be set by initUi before either
 * callback can run.
 */
class AttendenceDetailsF008Activity : AppCompatActivity(), DataValue {
    /**
     * Zone passed with the request. callAttendanceDetailsApi dereferences it with !!, so the
     * launching Intent must carry a "zone" extra or sending the request throws a
     * NullPointerException.
     */
    var zone: String? = null;
    /**
     * Created in initUi and shown only when a request is actually sent. Both the error callback
     * and the HOME_NEW_ATT_DETAILS branch dismiss it before any parsing, so a parse failure still
     * closes it.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Receives this activity as the DataValue target in callAttendanceDetailsApi, together with
     * the From tag that setJsonDataResponse switches on.
     */
    internal lateinit var dataManager: DataManager

    /**
     * Local store read for Key.MOBILE_NO, the number sent alongside the zone in the request
     * parameters.
     */
    internal var oDatabase: TinyDB? = null
    var oGson: Gson? = null

    //VolleyValues.....................
    internal lateinit var dataValue: DataValue

    /**
     * Holds every row parsed from the latest successful response. It is cleared at the start of
     * each parse and then read by levelWiseData for the top level. It stays null until initUi
     * assigns it, and setJsonDataResponse dereferences it with !!.
     */
    var attendenceDetailsList: ArrayList<ResponseAttendanceDataF008>? = null
    /**
     * Left padding, in raw pixels because setPadding takes pixels, applied to each level's child
     * container. This indents nested rows one step deeper than their header.
     */
    internal var PIXELS_IN_DP: Int = 0
    internal var strMobileNo: String? = null
    /**
     * Top-level LinearLayout that receives one header for each distinct L0_NAME.
     */
    internal var viewContainer: LinearLayout? = null

    /**
     * Volley failure path: closes the dialog and shows the error's toString text as a toast. No
     * tree is built and the existing views are left as they are.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        progressDialog.dismiss()
        AppStatus.toast(this, volleyError.toString())
    }

    /**
     * Only the HOME_NEW_ATT_DETAILS tag is handled, and any other From value is ignored. Any
     * exception thrown while parsing or building views is caught and printed, so the user sees
     * nothing for that response beyond the closed dialog.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.HOME_NEW_ATT_DETAILS -> try {
                progressDialog.dismiss()
                val jsonObject = JSONObject(response)

                // A ResponseCode other than "0" skips the whole rebuild, which leaves the old list
                // and views untouched.
                if (jsonObject.getString("ResponseCode") == "0") {
                    // The list is cleared before refilling. If a later row throws, the list keeps
                    // only the rows parsed before it, and levelWiseData is never called for that
                    // response.
                    attendenceDetailsList!!.clear()
                    val jsonArray = jsonObject.getJSONArray("Response")
                    val size = jsonArray.length()
                    for (i in 0 until size) {
                        val attendanceJsonObject = jsonArray.getJSONObject(i)

                        // Every key read here is required. JSONObject.getString throws if any key
                        // is missing, and the catch below then abandons the rest of the array.
                        val strZone = attendanceJsonObject.getString("ZONE")
                        val strL0_NAME = attendanceJsonObject.getString("L0_NAME")
                        val strL0_MOBILE_NO = attendanceJsonObject.getString("L0_MOBILE_NO")
                        val strL0_EMP_CODE = attendanceJsonObject.getString("L0_EMP_CODE")
                        val strL0_DEPT = attendanceJsonObject.getString("L0_DEPT")
                        val strL1_NAME = attendanceJsonObject.getString("L1_NAME")
                        val strL1_MOBILE_NO = attendanceJsonObject.getString("L1_MOBILE_NO")
                        val strL1_EMP_CODE = attendanceJsonObject.getString("L1_EMP_CODE")
                        val strL1_DEPT = attendanceJsonObject.getString("L1_DEPT")
                        val strSTATUS = attendanceJsonObject.getString("STATUS")
                        val strINTIME = attendanceJsonObject.getString("INTIME")
                        val strOUTTIME = attendanceJsonObject.getString("OUTTIME")
                        val strIN_LOC = attendanceJsonObject.getString("IN_LOC")
                        val strOUT_LOC = attendanceJsonObject.getString("OUT_LOC")

                        // The argument order must match the ResponseAttendanceDataF008
                        // constructor. Every value is a String, so swapping two of them would
                        // still compile. The sixteen empty strings fill every constructor position
                        // between strL1_NAME and strOUTTIME.
                        val oResponseAttendanceDataF008 = ResponseAttendanceDataF008(strINTIME, strIN_LOC, strL0_DEPT, strL0_EMP_CODE, strL0_MOBILE_NO, strL0_NAME, strL1_DEPT, strL1_EMP_CODE, strL1_MOBILE_NO, strL1_NAME, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", strOUTTIME, strOUT_LOC, strSTATUS, strZone)
                        attendenceDetailsList!!.add(oResponseAttendanceDataF008)
                    }
                                    // Runs only after the whole array has parsed without an
                                    // exception.
                                    levelWiseData()
                }
            } catch (e: Exception) {
                // Failures are only printed to the log. The dialog was already dismissed at the
                // top of this branch.
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns six counts for one group. Slot [0] is the row total, and slots [1] to [5] count rows
     * whose STATUS is exactly "P", "A", "O", "L" and "OD". Example: statuses P, P, A, OD, X give
     * [5, 2, 1, 0, 0, 1]. The X row counts only toward the total, so [0] can exceed the sum of the
     * other slots. Headers print the slots in this same order.
     */
    private fun getCountValue(alTeamData: ArrayList<ResponseAttendanceDataF008>): IntArray {
        val iCountResult = IntArray(6)
        iCountResult[0] = alTeamData.size
        iCountResult[1] = getDataCount(alTeamData, "P")
        iCountResult[2] = getDataCount(alTeamData, "A")
        iCountResult[3] = getDataCount(alTeamData, "O")
        iCountResult[4] = getDataCount(alTeamData, "L")
        iCountResult[5] = getDataCount(alTeamData, "OD")
        return iCountResult
    }

    /**
     * Counts rows whose STATUS equals the filter using case-sensitive string equality, in one
     * linear pass. A filter outside the five listed codes returns 0 without scanning, and an empty
     * list also gives 0.
     */
    private fun getDataCount(alVisitData: ArrayList<ResponseAttendanceDataF008>, strFilterType: String): Int {
        var iCount = 0
        when (strFilterType) {
            "P", "O", "A", "L", "OD" -> for (i in alVisitData.indices) {
                if (alVisitData[i].STATUS == strFilterType) {
                    iCount++
                }
            }
        }

        return iCount
    }
    /**
     * The layout must be set before initUi, because initUi looks up view_container and
     * levelWiseData later looks up the toolbar in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendence_details_f008)
        initUi()
    }

    /**
     * Assigns every lateinit field and the shared list before calling callAttendanceDetailsApi.
     * That call shows progressDialog, and its response handler uses attendenceDetailsList and
     * viewContainer, so moving the call earlier would reach them uninitialised.
     */
    fun initUi() {
        supportActionBar!!.title = "Smart Office"
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // A fixed indent for every level, the same value at all depths.
        PIXELS_IN_DP = 25
        oGson = Gson()
        // Created here but not shown until callAttendanceDetailsApi actually sends a request.
        progressDialog = AppStatus.showProgressDialog(this, "Please Wait.....")
        oDatabase = TinyDB(this)
        dataManager = DataManager(this)
        // Passing this activity as dataValue routes the request's outcome to setJsonDataResponse
        // or setVolleyErrorResponse.
        dataValue = this
        attendenceDetailsList = ArrayList()

        // Receives the L0 headers that levelWiseData builds.
        viewContainer = findViewById<View>(R.id.view_container) as LinearLayout

        zone = intent.getStringExtra("zone")

        // Starts the single network request, so the tree is filled only after the asynchronous
        // reply arrives.
        callAttendanceDetailsApi()
    }

    /**
     * Sends one request only when AppStatus reports a network connection. Otherwise it shows a
     * toast, leaves the dialog hidden and does not retry.
     */
    fun callAttendanceDetailsApi() {
        if (AppStatus.isNetworkAvailable(this)) {
            progressDialog.show()
            // Endpoint name appended to Api.BASE_URL.
            val strUrl = Api.BASE_URL + "homeAttTreeDetails"
            // This local reads the stored number from TinyDB and is passed with zone to
            // ApiParameter to build the request parameters.
            val strMobileNo = oDatabase!!.getString(Key.MOBILE_NO)
            val param = ApiParameter.getAttendanceDetailsF008(strMobileNo, zone!!)
            // The From tag given here is the one setJsonDataResponse matches on. Changing one
            // without the other means the response is ignored.
            dataManager.sendVolleyRequest(this, strUrl, dataValue, param, From.HOME_NEW_ATT_DETAILS)
        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }

    }

    // Builds the collapsible L0..L5 hierarchy from the loaded attendance list.
    fun levelWiseData() {

        // Returns one representative row per distinct L0_NAME, in first-seen order, and each
        // becomes a top-level header. Example: rows whose L0_NAME values are A, C, A yield two
        // headers, A and then C. The !! relies on "L0" being a tag that getFilteredData handles.
        val l0Groups = getFilteredData(attendenceDetailsList!!, "L0")
        Log.d("attVisit", "" + l0Groups!!.size)
        for (l0 in l0Groups.indices) {


            // Each header is a fresh eh_view. Its eh_layout gets the click listener and is the
            // view attached to the parent, and its eh_data is the child container that the click
            // shows or hides.
            val l0View = layoutInflater.inflate(R.layout.eh_view, null)

            val l0Layout = l0View.findViewById<View>(R.id.eh_layout) as LinearLayout
            val l0Data = l0View.findViewById<View>(R.id.eh_data) as LinearLayout
            val ehName = l0View.findViewById<View>(R.id.eh_name) as TextView
            val ic = l0View.findViewById<View>(R.id.icon) as TextView
            ic.text = "L0"
            ic.setBackgroundResource(R.drawable.circle_orange)
            val ehArrow = l0View.findViewById<View>(R.id.eh_arrow) as ImageView
            val ehMap = l0View.findViewById<View>(R.id.eh_map) as ImageView
            val title = l0Groups[l0].L0_NAME
            l0Data.visibility = View.GONE
            // Collects every row with this L0 name across all branches beneath it. The header
            // totals therefore cover the whole subtree, not only its direct leaves.
            val l0ALData = getMatchingData(attendenceDetailsList!!, "L0", title)
            // Rows with a non-empty L1_NAME are collected here and passed down to build the L1
            // nodes.
            val l1VisitData = ArrayList<ResponseAttendanceDataF008>()
            val cv = getCountValue(l0ALData!!)
            // Leaf rows under this header that have a non-empty INTIME. The list is declared
            // inside the loop, so each header's map listener captures its own list.
            val l0MapData = ArrayList<ResponseAttendanceDataF008>()
            // Example: cv = [5, 2, 1, 0, 0, 1] renders the name followed by a smaller line reading
            // T-5, P-2, A-1, O-0, L-0, OD-1, each figure in its own colour.
            ehName.text = Html.fromHtml(title + "<small><br><font color=\"#1f5ee0\">T-" + cv[0] + "</font>, <font color=\"#2d8e2d\">P-" + cv[1] + "</font>, <font color='red'>A-" + cv[2]+
                    "</font>, <font color=\"#873831\">O-" + cv[3] + "</font>, <font color=\"#ff7700\">L-" + cv[4] + "</font>, <font color=\"#FFCB20\">OD-" + cv[5] + "</font></br>" +
                    "</small>")


            // The arrow is shown only when at least one row in the subtree has STATUS "P". The
            // header stays clickable and toggles its container either way.
            if (cv[1] == 0) {
                ehArrow.visibility = View.GONE
            } else {
                ehArrow.visibility = View.VISIBLE
            }
            // Splits this header's rows. An empty L1_NAME marks a row that ends at this level and
            // becomes a leaf here, while any other row is passed down one level.
            for (j in l0ALData.indices) {

                if (l0ALData[j].L1_NAME.length == 0) {

                    val view = layoutInflater.inflate(R.layout.layout_contact_info, null)

                    val contact_info = view.findViewById<View>(R.id.contact_info) as TextView
                    val ic = view.findViewById<View>(R.id.icon) as TextView
                    // The leaf's icon shows the raw STATUS code as received.
                    ic.text = l0ALData[j].STATUS
                    // The leaf text shows INTIME and OUTTIME on two lines, exactly as the server
                    // sent them.
                    val info = "INTIME: " + l0ALData[j].INTIME + " \nOUTTIME: " + l0ALData[j].OUTTIME
                    contact_info.text = info

                    // A leaf without an INTIME is built but never attached. It is still counted in
                    // the header totals, yet it is not listed and never reaches the map data.
                    if (l0ALData[j].INTIME.length != 0) {
                        l0Data.addView(view)
                        l0MapData.add(l0ALData[j])
                    }

                } else {
                    l1VisitData.add(l0ALData[j])
                }
            }
            // The map icon is made visible only when at least one leaf here has an INTIME.
            // Otherwise it is left as inflated and gets no listener.
            if (l0MapData.size > 0) {
                ehMap.visibility = View.VISIBLE
                ehMap.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(v: View?) {
                        try {
                        // Only the first mapped row's IN_LOC and OUT_LOC are sent, even when
                        // several leaves sit under this header. Any exception while building or
                        // starting the Intent is printed and swallowed.
                        val intent = Intent(this@AttendenceDetailsF008Activity, MapAttendanceActivity::class.java)
                        val inLoc: String
                                inLoc = if (l0MapData[0].IN_LOC.length != 0)
                                    l0MapData[0].IN_LOC
                                else
                                    ""

                            // IN_LOC and OUT_LOC are the extra keys used to start
                            // MapAttendanceActivity, and an empty location is sent as an empty
                            // string.
                            intent.putExtra("IN_LOC", inLoc)

                            val outLoc: String
                            outLoc = if (l0MapData[0].OUT_LOC.length != 0)
                                l0MapData[0].OUT_LOC
                            else
                                ""

                            intent.putExtra("OUT_LOC", outLoc)
                            this@AttendenceDetailsF008Activity.startActivity(intent)

                        } catch (e6: Exception) {
                            e6.printStackTrace()
                        }
                    }

                })

            }

            Log.e("_ohVisitData ", "" + l1VisitData.size)
            // l1VisitData holds only rows with a non-empty L1_NAME, so no L1 node ever has an
            // empty title. Names are grouped within this L0 only, so the same L1 name under two L0
            // headers yields two separate nodes.
            val l1Groups = getFilteredData(l1VisitData, "L1")
            Log.e("fohVisitData ", "" + l1Groups!!.size)

            // Builds one L1 node per distinct L1_NAME within this L0 branch. Each node is built
            // the same way as the L0 header, and L2_NAME decides whether a row is a leaf or
            // descends.
            for (l1 in l1Groups.indices) {
                val l1View = layoutInflater.inflate(R.layout.eh_view, null)

                val l1Layout = l1View.findViewById<View>(R.id.eh_layout) as LinearLayout
                val l1Data = l1View.findViewById<View>(R.id.eh_data) as LinearLayout
                val ehName = l1View.findViewById<View>(R.id.eh_name) as TextView

                val ic = l1View.findViewById<View>(R.id.icon) as TextView
                ic.text = "L1"
                ic.setBackgroundResource(R.drawable.circle_pink)
                val ehArrow = l1View.findViewById<View>(R.id.eh_arrow) as ImageView
                val ehMap = l1View.findViewById<View>(R.id.eh_map) as ImageView
                // The title comes from the group's representative row, and every row gathered for
                // this node shares it.
                val title = l1Groups[l1].L1_NAME
                l1Data.visibility = View.GONE
                // Searches l1VisitData, not the full list, so this node's rows stay inside the
                // current L0 branch. Each deeper level narrows the same way.
                val l1ALData = getMatchingData(l1VisitData, "L1", title)
                val l2VisitData = ArrayList<ResponseAttendanceDataF008>()
                // Counts cover this L1 subtree only. The same rows are also included in the
                // enclosing L0 header's totals, because l0ALData contains them too.
                val cv1 = getCountValue(l1ALData!!)
                val l1MapData = ArrayList<ResponseAttendanceDataF008>()
                ehName.text = Html.fromHtml(title + "<small><br><font color=\"#1f5ee0\">T-" + cv1[0] + "</font>, <font color=\"#2d8e2d\">P-" + cv1[1] + "</font>, <font color='red'>A-" + cv1[2]+
                        "</font>, <font color=\"#873831\">O-" + cv1[3] + "</font>, <font color=\"#ff7700\">L-" + cv1[4] + "</font>, <font color=\"#FFCB20\">OD-" + cv1[5] + "</font></br>" +
                        "</small>")


                if (cv1[1] == 0) {
                    ehArrow.visibility = View.GONE
                } else {
                    ehArrow.visibility = View.VISIBLE
                }
                for (j in l1ALData.indices) {

                    // An empty L2_NAME ends the row at L1. Example: a row with L0 A, L1 B and no
                    // L2 name appears as a leaf under B, not under A.
                    if (l1ALData[j].L2_NAME.length == 0) {

                        val view = layoutInflater.inflate(R.layout.layout_contact_info, null)

                        val contact_info = view.findViewById<View>(R.id.contact_info) as TextView
                        val ic = view.findViewById<View>(R.id.icon) as TextView
                        ic.text = l1ALData[j].STATUS
                        val info = "INTIME: " + l1ALData[j].INTIME + " \nOUTTIME: " + l1ALData[j].OUTTIME
                        contact_info.text = info

                        if (l1ALData[j].INTIME.length != 0) {
                            l1Data.addView(view)
                            l1MapData.add(l1ALData[j])
                        }

                    } else {
                        l2VisitData.add(l1ALData[j])
                    }
                }
                // Same rule as the L0 map icon: only l1MapData[0]'s locations are sent.
                if (l1MapData.size > 0) {
                    ehMap.visibility = View.VISIBLE
                    ehMap.setOnClickListener(object: View.OnClickListener{
                        override fun onClick(v: View?) {
                            try {
                                val intent = Intent(this@AttendenceDetailsF008Activity, MapAttendanceActivity::class.java)
                                val inLoc: String
                                inLoc = if (l1MapData[0].IN_LOC.length != 0)
                                    l1MapData[0].IN_LOC
                                else
                                    ""

                                intent.putExtra("IN_LOC", inLoc)

                                val outLoc: String
                                outLoc = if (l1MapData[0].OUT_LOC.length != 0)
                                    l1MapData[0].OUT_LOC
                                else
                                    ""

                                intent.putExtra("OUT_LOC", outLoc)
                                this@AttendenceDetailsF008Activity.startActivity(intent)

                            } catch (e6: Exception) {
                                e6.printStackTrace()
                            }
                        }

                    })
                }
                // Every row in l2VisitData has a non-empty L2_NAME because of the split above, so
                // no L2 node has an empty title.
                val l2Groups = getFilteredData(l2VisitData, "L2")
                Log.e("fzehVisitData ", "" + l2Groups!!.size)

                for (l2 in l2Groups.indices) {
                    val l2View = layoutInflater.inflate(R.layout.eh_view, null)

                    val l2Layout = l2View.findViewById<View>(R.id.eh_layout) as LinearLayout
                    val l2Data = l2View.findViewById<View>(R.id.eh_data) as LinearLayout
                    val ehName = l2View.findViewById<View>(R.id.eh_name) as TextView

                    val ic = l2View.findViewById<View>(R.id.icon) as TextView
                    // No background resource is set on this level's icon, so it keeps whatever
                    // eh_view defines.
                    ic.text = "L2"
                    val ehArrow = l2View.findViewById<View>(R.id.eh_arrow) as ImageView
                    val ehMap = l2View.findViewById<View>(R.id.eh_map) as ImageView
                    val title = l2Groups[l2].L2_NAME
                    l2Data.visibility = View.GONE
                    // Rows for this L2 name, taken only from rows that reached the current L1
                    // node.
                    val l2ALData = getMatchingData(l2VisitData, "L2", title)
                    val l3VisitData = ArrayList<ResponseAttendanceDataF008>()
                    val l2MapData = ArrayList<ResponseAttendanceDataF008>()
                    // Counts for this L2 subtree. They also feed the L1 and L0 totals above it,
                    // because those lists hold the same rows.
                    val cv2 = getCountValue(l2ALData!!)
                    if (cv2[1] == 0) {
                        ehArrow.visibility = View.GONE
                    } else {
                        ehArrow.visibility = View.VISIBLE
                    }
                    ehName.text = Html.fromHtml(title + "<small><br><font color=\"#1f5ee0\">T-" + cv2[0] + "</font>, <font color=\"#2d8e2d\">P-" + cv2[1] + "</font>, <font color='red'>A-" + cv2[2] + "</font>, <font color=\"#873831\">O-" + cv2[3]+
                            "</font>, <font color=\"#ff7700\">L-" + cv2[4] + "</font>, <font color=\"#FFCB20\">OD-" + cv2[5] + "</font></br>" +
                            "</small>")
                    for (j in l2ALData.indices) {

                        // An empty L3_NAME makes the row a leaf of this L2 node, and any other row
                        // descends to L3.
                        if (l2ALData[j].L3_NAME.length == 0) {

                            val view = layoutInflater.inflate(R.layout.layout_contact_info, null)

                            val contact_info = view.findViewById<View>(R.id.contact_info) as TextView
                            val ic = view.findViewById<View>(R.id.icon) as TextView
                            ic.text = l2ALData[j].STATUS
                            val info = "INTIME: " + l2ALData[j].INTIME + " \nOUTTIME: " + l2ALData[j].OUTTIME
                            contact_info.text = info

                            if (l2ALData[j].INTIME.length != 0) {
                                l2Data.addView(view)
                                l2MapData.add(l2ALData[j])
                            }


                        } else {
                            l3VisitData.add(l2ALData[j])
                        }
                    }
                    // Again, only the first mapped leaf's locations are sent when the icon is
                    // tapped.
                    if (l2MapData.size > 0) {
                        ehMap.visibility = View.VISIBLE
                        ehMap.setOnClickListener(object: View.OnClickListener{
                            override fun onClick(v: View?) {
                                try {
                                    val intent = Intent(this@AttendenceDetailsF008Activity, MapAttendanceActivity::class.java)
                                    val inLoc: String
                                    inLoc = if (l2MapData[0].IN_LOC.length != 0)
                                        l2MapData[0].IN_LOC
                                    else
                                        ""

                                    intent.putExtra("IN_LOC", inLoc)

                                    val outLoc: String
                                    outLoc = if (l2MapData[0].OUT_LOC.length != 0)
                                        l2MapData[0].OUT_LOC
                                    else
                                        ""

                                    intent.putExtra("OUT_LOC", outLoc)
                                    this@AttendenceDetailsF008Activity.startActivity(intent)

                                } catch (e6: Exception) {
                                    e6.printStackTrace()
                                }
                            }

                        })
                    }
                    // L3 names come only from rows that reached this L2 node with a non-empty
                    // L3_NAME.
                    val l3Groups = getFilteredData(l3VisitData, "L3")
                    Log.e("famVisitData ", "" + l3Groups!!.size)

                    for (l3 in l3Groups.indices) {
                        val l3View = layoutInflater.inflate(R.layout.eh_view, null)

                        val l3Layout = l3View.findViewById<View>(R.id.eh_layout) as LinearLayout
                        val l3Data = l3View.findViewById<View>(R.id.eh_data) as LinearLayout
                        val ehName = l3View.findViewById<View>(R.id.eh_name) as TextView

                        val ic = l3View.findViewById<View>(R.id.icon) as TextView
                        ic.text = "L3"
                        ic.setBackgroundResource(R.drawable.circle_light)
                        val ehArrow = l3View.findViewById<View>(R.id.eh_arrow) as ImageView
                        val ehMap = l3View.findViewById<View>(R.id.eh_map) as ImageView
                        val title = l3Groups[l3].L3_NAME
                        l3Data.visibility = View.GONE
                        // Rows for this L3 name within the current L2 branch.
                        val l3ALData = getMatchingData(l3VisitData, "L3", title)
                        val l4VisitData = ArrayList<ResponseAttendanceDataF008>()
                        val l3MapData = ArrayList<ResponseAttendanceDataF008>()
                        val cv = getCountValue(l3ALData!!)

                        ehName.text = Html.fromHtml(title + " <small><br><font color=\"#1f5ee0\">T-" + cv[0] + "</font>, <font color=\"#2d8e2d\">P-" + cv[1] + "</font>, <font color='red'>A-" + cv[2]+
                                "</font>, <font color=\"#873831\">O-" + cv[3] + "</font>, <font color=\"#ff7700\">L-" + cv[4] + "</font>, <font color=\"#FFCB20\">OD-" + cv[5] + "</font></br></small>")

                        if (cv[1] == 0) {
                            ehArrow.visibility = View.GONE
                        } else {
                            ehArrow.visibility = View.VISIBLE
                        }
                        for (j in l3ALData.indices) {

                            // An empty L4_NAME stops the row at L3.
                            if (l3ALData[j].L4_NAME.length == 0) {

                                val view = layoutInflater.inflate(R.layout.layout_contact_info, null)

                                val contact_info = view.findViewById<View>(R.id.contact_info) as TextView
                                val ic = view.findViewById<View>(R.id.icon) as TextView
                                ic.text = l3ALData[j].STATUS
                                val info = "INTIME: " + l3ALData[j].INTIME + " \nOUTTIME: " + l3ALData[j].OUTTIME

                                contact_info.text = info

                                if (l3ALData[j].INTIME.length != 0) {
                                    l3Data.addView(view)
                                    l3MapData.add(l3ALData[j])
                                }

                            } else {
                                l4VisitData.add(l3ALData[j])
                            }
                        }
                        // The map icon at this level follows the same first-row rule as the levels
                        // above.
                        if (l3MapData.size > 0) {
                            ehMap.visibility = View.VISIBLE
                            ehMap.setOnClickListener(object: View.OnClickListener{
                                override fun onClick(v: View?) {
                                    try {
                                        val intent = Intent(this@AttendenceDetailsF008Activity, MapAttendanceActivity::class.java)
                                        val inLoc: String
                                        inLoc = if (l3MapData[0].IN_LOC.length != 0)
                                            l3MapData[0].IN_LOC
                                        else
                                            ""

                                        intent.putExtra("IN_LOC", inLoc)

                                        val outLoc: String
                                        outLoc = if (l3MapData[0].OUT_LOC.length != 0)
                                            l3MapData[0].OUT_LOC
                                        else
                                            ""

                                        intent.putExtra("OUT_LOC", outLoc)
                                        this@AttendenceDetailsF008Activity.startActivity(intent)

                                    } catch (e6: Exception) {
                                        e6.printStackTrace()
                                    }
                                }

                            })
                        }
                        // L4 groups come only from rows under this L3 node that carry an L4 name.
                        val l4Groups = getFilteredData(l4VisitData, "L4")
                        Log.e("L4VisitData ", "" + l4Groups!!.size)

                        for (l4 in l4Groups.indices) {
                            val l4View = layoutInflater.inflate(R.layout.eh_view, null)

                            val l4Layout = l4View.findViewById<View>(R.id.eh_layout) as LinearLayout
                            val l4Data = l4View.findViewById<View>(R.id.eh_data) as LinearLayout
                            val ehName = l4View.findViewById<View>(R.id.eh_name) as TextView

                            val ic = l4View.findViewById<View>(R.id.icon) as TextView
                            ic.text = "L4"
                            ic.setBackgroundResource(R.drawable.circle_light)
                            val ehArrow = l4View.findViewById<View>(R.id.eh_arrow) as ImageView
                            val ehMap = l4View.findViewById<View>(R.id.eh_map) as ImageView
                            val title = l4Groups[l4].L4_NAME
                            l4Data.visibility = View.GONE

                            // Rows for this L4 name within the current L3 branch.
                            val l4ALData = getMatchingData(l4VisitData, "L4", title)
                            val l5VisitData = ArrayList<ResponseAttendanceDataF008>()


                            val l4MapData = ArrayList<ResponseAttendanceDataF008>()
                            val cv = getCountValue(l4ALData!!)
                            ehName.text = Html.fromHtml(title + " <small><br><font color=\"#1f5ee0\">T-" + cv[0] + "</font>, <font color=\"#2d8e2d\">P-" + cv[1] + "</font>, <font color='red'>A-" + cv[2]+
                                    "</font>, <font color=\"#873831\">O-" + cv[3] + "</font>, <font color=\"#ff7700\">L-" + cv[4] + "</font>, <font color=\"#FFCB20\">OD-" + cv[5] + "</font></br></small>")

                            if (cv[1] == 0) {
                                ehArrow.visibility = View.GONE
                            } else {
                                ehArrow.visibility = View.VISIBLE
                            }
                            for (j in l4ALData.indices) {

                                // An empty L5_NAME stops the row at L4, and any row with an L5
                                // name descends to the last level.
                                if (l4ALData[j].L5_NAME.length == 0) {

                                    val view = layoutInflater.inflate(R.layout.layout_contact_info, null)

                                    val contact_info = view.findViewById<View>(R.id.contact_info) as TextView
                                    val ic = view.findViewById<View>(R.id.icon) as TextView
                                    ic.text = l4ALData[j].STATUS
                                    val info = "INTIME: " + l4ALData[j].INTIME + " \nOUTTIME: " + l4ALData[j].OUTTIME

                                    contact_info.text = info

                                    if (l4ALData[j].INTIME.length != 0) {
                                        l4Data.addView(view)
                                        l4MapData.add(l4ALData[j])
                                    }

                                } else {
                                    l5VisitData.add(l4ALData[j])
                                }
                            }
                            if (l4MapData.size > 0) {
                                ehMap.visibility = View.VISIBLE
                                ehMap.setOnClickListener(object: View.OnClickListener{
                                    override fun onClick(v: View?) {
                                        try {
                                            val intent = Intent(this@AttendenceDetailsF008Activity, MapAttendanceActivity::class.java)
                                            val inLoc: String
                                            inLoc = if (l4MapData[0].IN_LOC.length != 0)
                                                l4MapData[0].IN_LOC
                                            else
                                                ""

                                            intent.putExtra("IN_LOC", inLoc)

                                            val outLoc: String
                                            outLoc = if (l4MapData[0].OUT_LOC.length != 0)
                                                l4MapData[0].OUT_LOC
                                            else
                                                ""

                                            intent.putExtra("OUT_LOC", outLoc)
                                            this@AttendenceDetailsF008Activity.startActivity(intent)

                                        } catch (e6: Exception) {
                                            e6.printStackTrace()
                                        }
                                    }

                                })
                            }
                            // Builds the last level: L5 nodes have no further split below them.
                            val l5Groups = getFilteredData(l5VisitData, "L5")
                            Log.e("febcVisitData ", "" + l5Groups!!.size)

                            for (l5 in l5Groups.indices) {
                                val l5View = layoutInflater.inflate(R.layout.eh_view, null)
                                val l5Layout = l5View.findViewById<View>(R.id.eh_layout) as LinearLayout
                                val l5Data = l5View.findViewById<View>(R.id.eh_data) as LinearLayout
                                val ehName = l5View.findViewById<View>(R.id.eh_name) as TextView

                                val ic = l5View.findViewById<View>(R.id.icon) as TextView
                                ic.text = "L5"
                                ic.setBackgroundResource(R.drawable.circle_brown)
                                val ehArrow = l5View.findViewById<View>(R.id.eh_arrow) as ImageView
                                val ehMap = l5View.findViewById<View>(R.id.eh_map) as ImageView
                                val title = l5Groups[l5].L5_NAME
                                l5Data.visibility = View.GONE
                                // Rows for this L5 name within the current L4 branch.
                                val l5ALData = getMatchingData(l5VisitData, "L5", title)
                                val l5MapData = ArrayList<ResponseAttendanceDataF008>()
                                val cv = getCountValue(l5ALData!!)

                                if (cv[1] == 0) {
                                    ehArrow.visibility = View.GONE
                                } else {
                                    ehArrow.visibility = View.VISIBLE
                                }
                                ehName.text = Html.fromHtml(title + " <small><br><font color=\"#1f5ee0\">T-" + cv[0] + "</font>, <font color=\"#2d8e2d\">P-" + cv[1] + "</font>, <font color='red'>A-" + cv[2]+
                                        "</font>, <font color=\"#873831\">O-" + cv[3] + "</font>, <font color=\"#ff7700\">L-" + cv[4] + "</font>, <font color=\"#FFCB20\">OD-" + cv[5] + "</font></br></small>")
                                // Every row at L5 is a leaf because there is no deeper name to
                                // test. A row still needs an INTIME to be listed or mapped.
                                for (j in l5ALData.indices) {

                                    val view = layoutInflater.inflate(R.layout.layout_contact_info, null)
                                    val contact_info = view.findViewById<View>(R.id.contact_info) as TextView
                                    val ic = view.findViewById<View>(R.id.icon) as TextView

                                    ic.text = l5ALData[j].STATUS

                                    val info = "INTIME: " + l5ALData[j].INTIME + " \nOUTTIME: " + l5ALData[j].OUTTIME

                                    contact_info.text = info

                                    if (l5ALData[j].INTIME.length != 0) {
                                        l5Data.addView(view)
                                        l5MapData.add(l5ALData[j])
                                    }

                                }
                                if (l5MapData.size > 0) {
                                    ehMap.visibility = View.VISIBLE
                                    ehMap.setOnClickListener(object: View.OnClickListener{
                                        override fun onClick(v: View?) {
                                            try {
                                                val intent = Intent(this@AttendenceDetailsF008Activity, MapAttendanceActivity::class.java)
                                                val inLoc: String
                                                inLoc = if (l5MapData[0].IN_LOC.length != 0)
                                                    l5MapData[0].IN_LOC
                                                else
                                                    ""

                                                intent.putExtra("IN_LOC", inLoc)

                                                val outLoc: String
                                                outLoc = if (l5MapData[0].OUT_LOC.length != 0)
                                                    l5MapData[0].OUT_LOC
                                                else
                                                    ""

                                                intent.putExtra("OUT_LOC", outLoc)
                                                this@AttendenceDetailsF008Activity.startActivity(intent)

                                            } catch (e6: Exception) {
                                                e6.printStackTrace()
                                            }
                                        }

                                    })
                                }
                                // Tapping the header flips the child container between GONE and
                                // VISIBLE and swaps the arrow image to match. Collapsing a parent
                                // hides all descendants without changing their own state, so
                                // reopening the parent restores them as they were.
                                l5Layout.setOnClickListener {
                                    if (l5Data.visibility == View.VISIBLE) {
                                        l5Data.visibility = View.GONE
                                        ehArrow.setImageResource(R.drawable.ic_arrow_drop_down_white)
                                    } else {
                                        l5Data.visibility = View.VISIBLE
                                        ehArrow.setImageResource(R.drawable.ic_arrow_drop_up_white)
                                    }
                                }
                                // The node is attached only after its own children are built, so
                                // it joins the parent complete. The padding call repeats the same
                                // value on each pass.
                                l4Data.addView(l5Layout)
                                l4Data.setPadding(PIXELS_IN_DP, 0, 0, 0)
                            }

                            // The ehArrow used here is the L4 node's own arrow. The L5 loop's
                            // ehArrow was declared in an inner scope and is not visible at this
                            // point.
                            l4Layout.setOnClickListener {
                                if (l4Data.visibility == View.VISIBLE) {
                                    l4Data.visibility = View.GONE
                                    ehArrow.setImageResource(R.drawable.ic_arrow_drop_down_white)
                                } else {
                                    l4Data.visibility = View.VISIBLE
                                    ehArrow.setImageResource(R.drawable.ic_arrow_drop_up_white)
                                }
                            }
                            // The finished L4 subtree goes into the L3 node's hidden container,
                            // indented by PIXELS_IN_DP.
                            l3Data.addView(l4Layout)
                            l3Data.setPadding(PIXELS_IN_DP, 0, 0, 0)
                        }

                        // Toggles the L3 container and this node's own arrow, not any arrow from
                        // the nested levels.
                        l3Layout.setOnClickListener {
                            if (l3Data.visibility == View.VISIBLE) {
                                l3Data.visibility = View.GONE
                                ehArrow.setImageResource(R.drawable.ic_arrow_drop_down_white)
                            } else {
                                l3Data.visibility = View.VISIBLE
                                ehArrow.setImageResource(R.drawable.ic_arrow_drop_up_white)
                            }
                        }
                        // The finished L3 subtree is added to its L2 parent in the order
                        // getFilteredData returned the names.
                        l2Data.addView(l3Layout)
                        l2Data.setPadding(PIXELS_IN_DP, 0, 0, 0)

                    }
                    // Toggles the L2 container, using the same GONE and VISIBLE flip as every
                    // other level.
                    l2Layout.setOnClickListener {
                        if (l2Data.visibility == View.VISIBLE) {
                            l2Data.visibility = View.GONE
                            ehArrow.setImageResource(R.drawable.ic_arrow_drop_down_white)
                        } else {
                            l2Data.visibility = View.VISIBLE
                            ehArrow.setImageResource(R.drawable.ic_arrow_drop_up_white)
                        }
                    }
                    // The finished L2 subtree goes into the L1 node's hidden container.
                    l1Data.addView(l2Layout)
                    l1Data.setPadding(PIXELS_IN_DP, 0, 0, 0)

                }
                // The listener closes over this iteration's l1Data and ehArrow, so each L1 header
                // controls only its own branch.
                l1Layout.setOnClickListener {
                    if (l1Data.visibility == View.VISIBLE) {
                        l1Data.visibility = View.GONE
                        ehArrow.setImageResource(R.drawable.ic_arrow_drop_down_white)
                    } else {
                        l1Data.visibility = View.VISIBLE
                        ehArrow.setImageResource(R.drawable.ic_arrow_drop_up_white)
                    }
                }
                // The finished L1 subtree goes into this L0 header's hidden container, indented by
                // PIXELS_IN_DP.
                l0Data.addView(l1Layout);
                l0Data.setPadding(PIXELS_IN_DP, 0, 0, 0);
            }


            // The container starts collapsed, since l0Data was set to GONE above, so the first tap
            // expands it.
            l0Layout.setOnClickListener {
                // The ehArrow used here is the L0 header's own arrow, because the arrows declared
                // in the nested loops are out of scope by this point.
                if (l0Data.visibility == View.VISIBLE) {
                    l0Data.visibility = View.GONE
                    ehArrow.setImageResource(R.drawable.ic_arrow_drop_down_white)
                } else {
                    l0Data.visibility = View.VISIBLE
                    ehArrow.setImageResource(R.drawable.ic_arrow_drop_up_white)
                }
            }

            // Headers are appended to viewContainer in the order getFilteredData returned the L0
            // names.
            viewContainer!!.addView(l0Layout)

        }
        // Runs after the tree is built, so the toolbar becomes the support action bar only once a
        // successful response has been rendered. Its subtitle is set to an empty string.
        setupActionBar("")
    }

    /**
     * Installs the layout's toolbar as the support action bar, sets its subtitle and enables the
     * up arrow that onOptionsItemSelected handles as android.R.id.home.
     */
    private fun setupActionBar(strZone: String) {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar!!.subtitle = strZone
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Returns every row whose name at the given level equals strTag exactly, in source order. For
     * example, "L1" with "B" keeps all rows whose L1_NAME is B. An unknown level returns null, and
     * every caller dereferences the result with !!, so only "L0" to "L5" may be passed. An empty
     * strTag matches rows whose name at that level is empty.
     */
    private fun getMatchingData(alVisitData: ArrayList<ResponseAttendanceDataF008>, strFilterType: String, strTag: String): ArrayList<ResponseAttendanceDataF008>? {

        var alFilterData: java.util.ArrayList<ResponseAttendanceDataF008>? = null
        when (strFilterType) {

            "L0" -> {
                alFilterData = java.util.ArrayList<ResponseAttendanceDataF008>()
                for (i in alVisitData.indices) {
                    if (alVisitData[i].L0_NAME == strTag) {
                        alFilterData.add(alVisitData[i])
                    }
                }
                return alFilterData
            }

            "L1" -> {
                alFilterData = java.util.ArrayList<ResponseAttendanceDataF008>()
                for (i in alVisitData.indices) {
                    if (alVisitData[i].L1_NAME == strTag) {
                        alFilterData.add(alVisitData[i])
                    }
                }
                return alFilterData
            }

            "L2" -> {
                alFilterData = java.util.ArrayList<ResponseAttendanceDataF008>()
                for (i in alVisitData.indices) {
                    if (alVisitData[i].L2_NAME == strTag) {
                        alFilterData.add(alVisitData[i])
                    }
                }
                return alFilterData
            }
            "L3" -> {
                alFilterData = java.util.ArrayList<ResponseAttendanceDataF008>()
                for (i in alVisitData.indices) {
                    if (alVisitData[i].L3_NAME == strTag) {
                        alFilterData.add(alVisitData[i])
                    }
                }
                return alFilterData
            }

            "L4" -> {
                alFilterData = java.util.ArrayList<ResponseAttendanceDataF008>()
                for (i in alVisitData.indices) {
                    if (alVisitData[i].L4_NAME == strTag) {
                        alFilterData.add(alVisitData[i])
                    }
                }
                return alFilterData
            }
            "L5" -> {
                alFilterData = java.util.ArrayList<ResponseAttendanceDataF008>()
                for (i in alVisitData.indices) {
                    if (alVisitData[i].L5_NAME == strTag) {
                        alFilterData.add(alVisitData[i])
                    }
                }
                return alFilterData
            }
        }
        return null

    }

    /**
     * Returns the first row seen for each distinct name at the given level, in first-seen order,
     * with fList recording names already taken. Example: L1 names B, D, B and an empty name give
     * three rows, one each for B, D and the empty name. Each contains check scans fList, so the
     * cost grows with rows times distinct names. An unknown tag returns null.
     */
    fun getFilteredData(alDataSource: ArrayList<ResponseAttendanceDataF008>, filterTag: String): ArrayList<ResponseAttendanceDataF008>? {

        val alFilterData = ArrayList<ResponseAttendanceDataF008>()


        val fList = ArrayList<String>()


        when (filterTag) {
            "L0" -> {
                Log.d("data", alDataSource.size.toString()+filterTag)
                for (i in alDataSource.indices) {
                    if (!fList.contains(alDataSource[i].L0_NAME)) {
                        fList.add(alDataSource[i].L0_NAME)
                        alFilterData.add(alDataSource[i])
                    }
                }
                return alFilterData
            }
            "L1" -> {
                for (i in alDataSource.indices) {
                    if (!fList.contains(alDataSource[i].L1_NAME)) {
                        fList.add(alDataSource[i].L1_NAME)
                        alFilterData.add(alDataSource[i])
                    }
                }
                return alFilterData
            }

            "L2" -> {
                for (i in alDataSource.indices) {
                    if (!fList.contains(alDataSource[i].L2_NAME)) {
                        fList.add(alDataSource[i].L2_NAME)
                        alFilterData.add(alDataSource[i])
                    }
                }
                return alFilterData
            }
            "L3" -> {
                for (i in alDataSource.indices) {
                    if (!fList.contains(alDataSource[i].L3_NAME)) {
                        fList.add(alDataSource[i].L3_NAME)
                        alFilterData.add(alDataSource[i])
                    }
                }
                return alFilterData
            }

            "L4" -> {
                for (i in alDataSource.indices) {
                    if (!fList.contains(alDataSource[i].L4_NAME)) {
                        fList.add(alDataSource[i].L4_NAME)
                        alFilterData.add(alDataSource[i])
                    }
                }
                return alFilterData
            }

            "L5" -> {
                for (i in alDataSource.indices) {
                    if (!fList.contains(alDataSource[i].L5_NAME)) {
                        fList.add(alDataSource[i].L5_NAME)
                        alFilterData.add(alDataSource[i])
                    }
                }
                return alFilterData
            }
        }
        return null

    }

    /**
     * The up button finishes the activity with a slide animation and reports the item as handled.
     * All other items fall through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }




}
