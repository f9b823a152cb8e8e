/*
 * Shows a zone's attendance as a collapsible tree of up to six reporting levels, L0 to L5. initUi
 * reads the zone from the launching intent and posts it, with the stored mobile number, to the
 * homeNewAttDetails endpoint. The JSON reply arrives in setJsonDataResponse, which turns each row
 * into a GetAttendanceFHead in attendenceDetailsList and then calls levelWiseData. levelWiseData
 * groups the rows by the username at each level with getFilteredData and getMatchingData, labels
 * every person with counts from getCountValue, and nests each level's views inside the hidden
 * container of the level above. The progress dialog shown before the request is dismissed on each
 * reply path: success, error code, parse failure or network error.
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
import com.alvalix.franchise.model.GetAttendanceFHead
import com.google.gson.Gson

import org.json.JSONObject

/**
 * Activity that is also its own DataValue listener, so it is the object handed to the network
 * layer for the reply of its request.
 */
class AttendenceDetailsFHeadActivity : AppCompatActivity(), DataValue {
    /**
     * Created in initUi before any request; callAttendanceDetailsApiNew shows it and the reply
     * handlers dismiss it, so it must exist before any callback can arrive.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Flat list of every row of the latest successful reply. It is cleared before each refill, so
     * a repeated reply replaces rows rather than appending them; levelWiseData reads it with !!,
     * which relies on initUi having created it.
     */
    var attendenceDetailsList:ArrayList<GetAttendanceFHead> ?= null

    /**
     * Points at this activity; it is passed to sendVolleyRequest as the listener for the reply.
     */
    internal lateinit var dataValue: DataValue
    /**
     * Local key-value store, read for the user's mobile number each time the request is built.
     */
    internal var oDatabase: TinyDB? = null
    internal var strMobileNo: String? = null
    var oGson: Gson? = null
    /**
     * Left indent given to every nested data container so each level sits further right than its
     * parent; it is set to 25 in initUi and passed to setPadding, which takes pixels, so the value
     * is not scaled by screen density.
     */
    internal var PIXELS_IN_DP: Int = 0
    /**
     * Root LinearLayout that receives one header per distinct L0 username.
     */
    internal var viewContainer: LinearLayout? = null
    /**
     * Zone taken from the launching intent's "zone" extra and sent as the request parameter;
     * callAttendanceDetailsApiNew applies !! to it, so the activity has to be started with that
     * extra.
     */
    var zone: String? = null
    /**
     * Sends the request; created with this activity as its context in initUi.
     */
    internal lateinit var dataManager: DataManager

    /**
     * Handles a reply tagged with a From value; only HOME_NEW_ATT_DETAILS is matched, and any
     * other tag is ignored and leaves the dialog as it is.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.HOME_NEW_ATT_DETAILS -> {
                try {
                    var jsonObject = JSONObject(response)

                    // Only a ResponseCode equal to the string "0" counts as success; any other
                    // code just closes the dialog and leaves the previous list and views
                    // unchanged.
                    if (jsonObject.getString("ResponseCode").equals("0")) {
                      // Cleared here rather than before the request, so a failed reply keeps
                      // whatever data was loaded earlier.
                      attendenceDetailsList!!.clear()
                        var jsonArray= jsonObject.getJSONArray("Response")
                        for(i in 0 until jsonArray.length()){
                            // This jsonObject and the zone below are loop locals that shadow the
                            // outer reply object and the zone field; the field keeps the value
                            // from the intent.
                            var jsonObject = jsonArray.getJSONObject(i)
                            // getString throws when a key is absent, which jumps to the catch
                            // below: the remaining rows are dropped, rows already added stay in
                            // the list, and levelWiseData is not called.
                            var zone=jsonObject.getString("zone")
                            var l0name=jsonObject.getString("L0_USERNAME")
                            var l0mobile_no=jsonObject.getString("L0_MOBILE_NO")
                            var l0empcode=jsonObject.getString("L0_EMPCODE")
                            var l0desg=jsonObject.getString("L0_DESIG")
                            var l1username=jsonObject.getString("L1_USERNAME")
                            var l1mobile=jsonObject.getString("L1_MOBILE_NO")
                            var l1empcode=jsonObject.getString("L1_EMPCODE")
                            var l1desg=jsonObject.getString("L1_DESIG")
                            var l2username=jsonObject.getString("L2_USERNAME")
                            var l2mobile_no=jsonObject.getString("L2_MOBILE_NO")
                            var l2empcode=jsonObject.getString("L2_EMPCODE")
                            var l2desg=jsonObject.getString("L2_DESIG")
                            var l3username=jsonObject.getString("L3_USERNAME")
                            var l3mobile_no=jsonObject.getString("L3_MOBILE_NO")
                            var l3empcode=jsonObject.getString("L3_EMPCODE")
                            var l3desg=jsonObject.getString("L3_DESIG")
                            var l4username=jsonObject.getString("L4_USERNAME")
                            var l4mobile=jsonObject.getString("L4_MOBILE_NO")
                            var l4empcode=jsonObject.getString("L4_EMPCODE")
                            var l4desg=jsonObject.getString("L4_DESIG")
                            var status=jsonObject.getString("STATUS")
                            var intime=jsonObject.getString("INTIME")
                            var outtime=jsonObject.getString("OUTTIME")
                            var inloc=jsonObject.getString("IN_LOC")
                            var outloc=jsonObject.getString("OUT_LOC")

                            // Arguments are positional, so their order must match the
                            // GetAttendanceFHead constructor; the four empty strings fill slots
                            // that this code does not read from the reply.
                            var data=GetAttendanceFHead(intime, inloc, l0desg, l0empcode, l0mobile_no, l0name, l1desg, l1empcode, l1mobile, l1username, l2desg, l2empcode,
                                    l2mobile_no, l2username, l3desg, l3empcode, l3mobile_no, l3username, l4desg, l4empcode, l4mobile, l4username, "", "", "", "", outtime, outloc, status, zone )
                            attendenceDetailsList!!.add(data)
                        }
                        // The tree is built only after every row has parsed; levelWiseData also
                        // dismisses the dialog.
                        levelWiseData()
                    } else {
                        progressDialog.dismiss()
                    }
                } catch (e: Exception) {
                    // A parse failure only closes the dialog and logs the stack trace; no message
                    // reaches the user.
                    progressDialog.dismiss()
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns six counts in a fixed order that the header text indexes by position: [0] all rows,
     * [1] P, [2] A, [3] O, [4] L, [5] OD. For rows with statuses P, P, A and X the result is [4,
     * 2, 1, 0, 0, 0], because X adds to the total but to no status.
     */
    private fun getCountValue(filteredData: ArrayList<GetAttendanceFHead>): IntArray {
        return intArrayOf(
                filteredData.size,
                getDataCount(filteredData, "P"),
                getDataCount(filteredData, "A"),
                getDataCount(filteredData, "O"),
                getDataCount(filteredData, "L"),
                getDataCount(filteredData, "OD")
                )
    }

    /**
     * Counts rows whose STATUS equals status exactly, and the match is case-sensitive. Any code other
     * than the five listed returns 0 without scanning.
     */
    private fun getDataCount(filteredData: ArrayList<GetAttendanceFHead>, status: String): Int {
        var count=0
        // The when guards the loop, so a new status code has to be listed here as well as in
        // getCountValue before it can be counted.
        when(status){
            "P","A","O","L","OD"->{
                for(i in 0 until filteredData.size){
                    if(filteredData[i].STATUS.equals(status)){
                        count++
                    }
                }
            }}
        return count

    }

    /**
     * The layout must be set before initUi, which looks up R.id.view_container and starts the
     * request straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendence_details_f008)
        initUi()
    }
    /**
     * Order matters: the dialog, TinyDB, DataManager, dataValue, list, container and zone must all
     * be set before callAttendanceDetailsApiNew runs on the last line, because the request and its
     * reply use them.
     */
    fun initUi()
    {
        // These settings go to whatever action bar the activity has at creation, before
        // setupActionBar later installs R.id.toolbar.
        getSupportActionBar()!!.setTitle("Smart Office")
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        PIXELS_IN_DP = 25
        oGson= Gson()
        progressDialog = AppStatus.showProgressDialog(this@AttendenceDetailsFHeadActivity,"Please Wait.....")
        oDatabase = TinyDB(this@AttendenceDetailsFHeadActivity)
        dataManager = DataManager(this)
        dataValue = this
        // Created before the request so setJsonDataResponse can clear and fill it.
        attendenceDetailsList= ArrayList<GetAttendanceFHead>()
        viewContainer = findViewById<View>(R.id.view_container) as LinearLayout
        // getStringExtra returns null when the extra is absent, and the request then fails on
        // zone!!.
        zone=intent.getStringExtra("zone")
        callAttendanceDetailsApiNew()
    }

    /**
     * Sends the attendance request when a network is available; otherwise it only shows a toast,
     * the dialog is never shown and the screen stays empty, with no retry in this class.
     */
    fun callAttendanceDetailsApiNew() {
        if (AppStatus.isNetworkAvailable(this@AttendenceDetailsFHeadActivity)) {
            progressDialog.show()
            val strUrl = Api.BASE_URL + "homeNewAttDetails"
            // A local val that shadows the strMobileNo field; the field is not assigned here.
            val strMobileNo =oDatabase!!.getString(Key.MOBILE_NO)
            // The From tag passed here is the one setJsonDataResponse matches on.
            dataManager.sendVolleyRequest(this@AttendenceDetailsFHeadActivity, strUrl, dataValue, ApiParameter.getAttendanceDetailsNew(strMobileNo,zone!!), From.HOME_NEW_ATT_DETAILS)
        }else {
            AppStatus.toast(this@AttendenceDetailsFHeadActivity, getString(R.string.internetconeect))
        }

    }




    /**
     * A network error closes the progress dialog and shows the error.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        progressDialog.dismiss()
        // The toast shows volleyError.toString(), which is the error's class name followed by its
        // message, if it has one.
        AppStatus.toast(this, volleyError.toString())
    }

    // Builds the collapsible L0..L5 hierarchy with per-person attendance counts
    fun levelWiseData(){
        // Dismisses the dialog first because this runs only after a successful parse. Each level
        // repeats one pattern: take one row per distinct name at that level, collect all rows with
        // that name, count their statuses, show rows whose next-level name is empty as leaf
        // entries, and pass the rest down. Views are only added here, never removed, so a second
        // successful reply would append a second tree below the first.
        progressDialog.dismiss()
        val alAttendanceData = attendenceDetailsList!!
        // One row per distinct L0_USERNAME, in first-seen order; rows with an empty L0 name form
        // their own group.
        val alLevel0 = getFilteredData(alAttendanceData, "L0")
        Log.d("attVisit", "" + alLevel0!!.size)
        for (i1 in alLevel0.indices) {
            // eh_view supplies a header (eh_layout) with a name, icon, arrow and map button, plus
            // the eh_data container for children, which is hidden just below.
            val eh = layoutInflater.inflate(R.layout.eh_view, null)
            val llEh = eh.findViewById<LinearLayout>(R.id.eh_layout)
            val llEhData = eh.findViewById<LinearLayout>(R.id.eh_data)
            val tvName = eh.findViewById<TextView>(R.id.eh_name)
            val icon = eh.findViewById<TextView>(R.id.icon)
            icon.text = "L0"
            // Each level picks its icon drawable: L0 orange, L1 pink, L3 and L4 circle_light, L5
            // brown.
            icon.setBackgroundResource(R.drawable.circle_orange)
            val ivArrow = eh.findViewById<ImageView>(R.id.eh_arrow)
            val ivMap = eh.findViewById<ImageView>(R.id.eh_map)
            val strEhName = alLevel0[i1].L0_USERNAME
            llEhData.visibility = View.GONE
            // All rows under this L0 person, including rows that continue to deeper levels, so the
            // counts cover the whole subtree.
            val level1 = getMatchingData(alAttendanceData, "L0", strEhName)
            val alLevel1  = java.util.ArrayList<GetAttendanceFHead>()
            val lvl1MapData= java.util.ArrayList<GetAttendanceFHead>()
            // The list is non-null because "L0" is one of the tags getMatchingData handles.
            val count=getCountValue(level1!!)
            // Header text is the name plus the six counts in getCountValue order, each in its own
            // colour; for 10 rows with 6 P, 2 A, 1 L and 1 OD it reads T-10, P-6, A-2, O-0, L-1,
            // OD-1.
            tvName.text = Html.fromHtml(strEhName + "<small><br><font color=\"#1f5ee0\">T-" + count[0] + "</font>, <font color=\"#2d8e2d\">P-" + count[1] + "</font>, <font color='red'>A-" + count[2] + "</font>, <font color=\"#873831\">O-" + count[3] + "</font>, <font color=\"#ff7700\">L-" + count[4] + "</font>, <font color=\"#FFCB20\">OD-" + count[5] + "</font></br></small>")
            // The arrow depends on the present count, not on whether there are children: a person
            // whose rows have no P status shows no arrow, although the header still toggles on
            // click.
            if (count[1] == 0) {
                    ivArrow.visibility = View.GONE
            }else{

                ivArrow.visibility=View.VISIBLE
            }

            // Splits the person's rows: a row with an empty L1_USERNAME ends at this level and
            // becomes a leaf entry, while a row with a name goes to alLevel1 for the L1 pass.
            for (i in 0 until level1.size) {
                if (level1[i].L1_USERNAME.isEmpty()) {
                    val contactInfoLayout = layoutInflater.inflate(R.layout.layout_contact_info, null)
                    val contactInfo = contactInfoLayout.findViewById<TextView>(R.id.contact_info)
                    val icon1 = contactInfoLayout.findViewById<TextView>(R.id.icon)
                    // The leaf's icon shows its raw STATUS code, such as P or OD.
                    icon1.text=level1[i].STATUS
                    // An empty OUTTIME shows as a blank after its label; the entry is still shown
                    // as long as INTIME is set.
                    contactInfo.text = "INTIME: "+level1[i].INTIME+" \nOUTTIME: "+level1[i].OUTTIME
                    // Leaf rows with an empty INTIME are counted in the header but get neither a
                    // visible entry nor a map point.
                    if(level1[i].INTIME.isNotEmpty()) {
                        llEhData.addView(contactInfoLayout)
                        lvl1MapData.add(level1[i])
                    }
                } else {
                    alLevel1.add(level1[i])
                }
            }

            // The map button appears only when at least one leaf has an INTIME; the click uses
            // just the first such row's IN_LOC and OUT_LOC, so with several leaves the others are
            // not passed on.
            if(lvl1MapData.size>0){
                ivMap.visibility = View.VISIBLE
                ivMap.setOnClickListener {
                    try {
                        // The try covers building the intent and starting MapAttendanceActivity; a
                        // failure is logged and the click then does nothing visible.
                        val intent = Intent(this@AttendenceDetailsFHeadActivity, MapAttendanceActivity::class.java)
                        intent.putExtra("IN_LOC", if(lvl1MapData[0].IN_LOC.isNotEmpty()) lvl1MapData[0].IN_LOC else "")
                        intent.putExtra("OUT_LOC", if(lvl1MapData[0].OUT_LOC.isNotEmpty()) lvl1MapData[0].OUT_LOC else "")
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            Log.e("_ohVisitData ", "" + alLevel1.size)
            // Distinct L1 names among the rows that continue past L0; alLevel1 never holds an
            // empty L1_USERNAME, so no empty group appears here.
            val alLevel2 = getFilteredData(alLevel1, "L1")
            Log.e("fohVisitData ", "" + alLevel2!!.size)
            for (j in alLevel2.indices) {
                val eh1 = layoutInflater.inflate(R.layout.eh_view, null)
                val llEh1 = eh1.findViewById<LinearLayout>(R.id.eh_layout)
                val llEhData1 = eh1.findViewById<LinearLayout>(R.id.eh_data)
                val tvName1 = eh1.findViewById<TextView>(R.id.eh_name)
                val icon1 = eh1.findViewById<TextView>(R.id.icon)
                icon1.text = "L1"
                icon1.setBackgroundResource(R.drawable.circle_pink)
                val ivArrow1 = eh1.findViewById<ImageView>(R.id.eh_arrow)
                val ivMap1 = eh1.findViewById<ImageView>(R.id.eh_map)
                val strEhName1 = alLevel2[j].L1_USERNAME
                llEhData1.visibility = View.GONE
                // Matched within alLevel1, so only rows under the current L0 person are counted,
                // and the same L1 name under two different L0 people forms two separate groups.
                val level2 = getMatchingData(alLevel1, "L1", strEhName1)
                // This alLevel2 shadows the distinct-name list from just above for the rest of the
                // loop body; the L2 pass below reads this new row list, while the loop bounds and
                // the name lookup still use the outer one.
                val alLevel2 = java.util.ArrayList<GetAttendanceFHead>()
                val lvl2MapData= java.util.ArrayList<GetAttendanceFHead>()
                val count2=getCountValue(level2!!)
                tvName1.text = Html.fromHtml(strEhName1 + "<small><br><font color=\"#1f5ee0\">T-" + count2[0] + "</font>, <font color=\"#2d8e2d\">P-" + count2[1] + "</font>, <font color='red'>A-" + count2[2] + "</font>, <font color=\"#873831\">O-" + count2[3] + "</font>, <font color=\"#ff7700\">L-" + count2[4] + "</font>, <font color=\"#FFCB20\">OD-" + count2[5] + "</font></br></small>")

                if (count2[1] == 0) {
                    ivArrow1.visibility = View.GONE
                }else{

                    ivArrow1.visibility=View.VISIBLE
                }
                // Same split one level down: rows with an empty L2_USERNAME become leaves under
                // this L1 header, and the others feed the L2 pass.
                for (i in 0 until level2.size) {
                if (level2[i].L2_USERNAME.isEmpty()) {
                    val contactInfoLayout = layoutInflater.inflate(R.layout.layout_contact_info, null)
                    val contactInfo = contactInfoLayout.findViewById<TextView>(R.id.contact_info)
                    val icon1 = contactInfoLayout.findViewById<TextView>(R.id.icon)
                    icon1.text=level2[i].STATUS
                    contactInfo.text = "INTIME: "+level2[i].INTIME+" \nOUTTIME: "+level2[i].OUTTIME
                    if(level2[i].INTIME.isNotEmpty()) {
                        llEhData1.addView(contactInfoLayout)
                        lvl2MapData.add(level2[i])
                    }
                }else {
                    alLevel2.add(level2[i])
                    }
                }

                if(lvl2MapData.size>0){
                    ivMap1.visibility = View.VISIBLE
                    ivMap1.setOnClickListener {
                        try {
                            val intent = Intent(this@AttendenceDetailsFHeadActivity, MapAttendanceActivity::class.java)
                            intent.putExtra("IN_LOC", if(lvl2MapData[0].IN_LOC.isNotEmpty()) lvl2MapData[0].IN_LOC else "")
                            intent.putExtra("OUT_LOC", if(lvl2MapData[0].OUT_LOC.isNotEmpty()) lvl2MapData[0].OUT_LOC else "")
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Reads the shadowing alLevel2 declared inside this loop, that is, only the rows
                // of the current L1 person that reach L2.
                val alLevel3 = getFilteredData(alLevel2, "L2")
                Log.e("fzehVisitData ", "" + alLevel3!!.size)
                for (k in alLevel3.indices) {
                    val eh2 = layoutInflater.inflate(R.layout.eh_view, null)
                    val llEh2 = eh2.findViewById<LinearLayout>(R.id.eh_layout)
                    val llEhData2 = eh2.findViewById<LinearLayout>(R.id.eh_data)
                    val tvName2 = eh2.findViewById<TextView>(R.id.eh_name)
                    val icon2 = eh2.findViewById<TextView>(R.id.icon)
                    // No background resource is set on this icon, so it keeps the one from
                    // eh_view.
                    icon2.text = "L2"
                    val ivArrow2 = eh2.findViewById<ImageView>(R.id.eh_arrow)
                    val ivMap2 = eh2.findViewById<ImageView>(R.id.eh_map)
                    val strEhName2 = alLevel3[k].L2_USERNAME
                    llEhData2.visibility = View.GONE
                    val level3 = getMatchingData(alLevel2, "L2", strEhName2)
                    // Shadows the distinct-name alLevel3 above; from here on alLevel3 means the
                    // rows of this L2 person that reach L3.
                    val alLevel3 = java.util.ArrayList<GetAttendanceFHead>()
                    val lvl3MapData= java.util.ArrayList<GetAttendanceFHead>()
                    val count3=getCountValue(level3!!)
                    // Here the arrow is set before the header text, the reverse of the upper
                    // levels; the order has no effect because the two steps touch different views.
                    if (count3[1] == 0) {
                        ivArrow2.visibility = View.GONE
                    }else{

                        ivArrow2.visibility=View.VISIBLE
                    }
                    tvName2.text = Html.fromHtml(strEhName2 + "<small><br><font color=\"#1f5ee0\">T-" + count3[0] + "</font>, <font color=\"#2d8e2d\">P-" + count3[1] + "</font>, <font color='red'>A-" + count3[2] + "</font>, <font color=\"#873831\">O-" + count3[3] + "</font>, <font color=\"#ff7700\">L-" + count3[4] + "</font>, <font color=\"#FFCB20\">OD-" + count3[5] + "</font></br></small>")

                    for (i in 0 until level3.size) {
                        if (level3[i].L3_USERNAME.isEmpty()) {
                            val contactInfoLayout = layoutInflater.inflate(R.layout.layout_contact_info, null)
                            val contactInfo = contactInfoLayout.findViewById<TextView>(R.id.contact_info)
                            val icon1 = contactInfoLayout.findViewById<TextView>(R.id.icon)
                            icon1.text=level3[i].STATUS
                           contactInfo.text = "INTIME: "+level3[i].INTIME+" \nOUTTIME: "+level3[i].OUTTIME
                            if(level3[i].INTIME.isNotEmpty()) {
                                llEhData2.addView(contactInfoLayout)
                                lvl3MapData.add(level3[i])
                            }
                        }else {
                            alLevel3.add(level3[i])
                        }
                    }

                    if(lvl3MapData.size>0){
                        ivMap2.visibility = View.VISIBLE
                        ivMap2.setOnClickListener {
                            try {
                                val intent = Intent(this@AttendenceDetailsFHeadActivity, MapAttendanceActivity::class.java)
                                intent.putExtra("IN_LOC", if(lvl3MapData[0].IN_LOC.isNotEmpty()) lvl3MapData[0].IN_LOC else "")
                                intent.putExtra("OUT_LOC", if(lvl3MapData[0].OUT_LOC.isNotEmpty()) lvl3MapData[0].OUT_LOC else "")
                                startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    // alLevell4, with the doubled l, is the distinct-name list; alLevel4, declared
                    // inside the loop, is the row list passed on to the L4 pass.
                    val alLevell4 = getFilteredData(alLevel3, "L3")
                    Log.e("famVisitData ", "" + alLevell4!!.size)
                    for (l in alLevell4.indices) {
                        val eh3 = layoutInflater.inflate(R.layout.eh_view, null)
                        val llEh3 = eh3.findViewById<LinearLayout>(R.id.eh_layout)
                        val llEhData3 = eh3.findViewById<LinearLayout>(R.id.eh_data)
                        val tvName3 = eh3.findViewById<TextView>(R.id.eh_name)
                        val icon3 = eh3.findViewById<TextView>(R.id.icon)
                        icon3.text = "L3"
                        icon3.setBackgroundResource(R.drawable.circle_light)
                        val ivArrow3 = eh3.findViewById<ImageView>(R.id.eh_arrow)
                        val ivMap3 = eh3.findViewById<ImageView>(R.id.eh_map)
                        val strEhName3 = alLevell4[l].L3_USERNAME
                        llEhData3.visibility = View.GONE
                        val level4 = getMatchingData(alLevel3, "L3", strEhName3)
                        val alLevel4 = java.util.ArrayList<GetAttendanceFHead>()
                        val lvl4MapData= java.util.ArrayList<GetAttendanceFHead>()
                        val count4=getCountValue(level4!!)
                        tvName3.text = Html.fromHtml(strEhName3 + " <small><br><font color=\"#1f5ee0\">T-" + count4[0] + "</font>, <font color=\"#2d8e2d\">P-" + count4[1] + "</font>, <font color='red'>A-" + count4[2] + "</font>, <font color=\"#873831\">O-" + count4[3] + "</font>, <font color=\"#ff7700\">L-" + count4[4] + "</font>, <font color=\"#FFCB20\">OD-" + count4[5] + "</font></br></small>")

                        if (count4[1] == 0) {
                            ivArrow3.visibility = View.GONE
                        }else{

                            ivArrow3.visibility=View.VISIBLE
                        }

                        // Leaves at this level are rows with an empty L4_USERNAME; the rest
                        // continue to L4.
                        for (i in 0 until level4.size) {
                            if (level4[i].L4_USERNAME.isEmpty()) {
                                val contactInfoLayout = layoutInflater.inflate(R.layout.layout_contact_info, null)
                                val contactInfo = contactInfoLayout.findViewById<TextView>(R.id.contact_info)
                                val icon1 = contactInfoLayout.findViewById<TextView>(R.id.icon)
                                icon1.text=level4[i].STATUS
                                contactInfo.text = "INTIME: "+level4[i].INTIME+" \nOUTTIME: "+level4[i].OUTTIME
                                if(level4[i].INTIME.isNotEmpty()) {
                                    llEhData3.addView(contactInfoLayout)
                                    lvl4MapData.add(level4[i])
                                }
                            }else {
                                alLevel4.add(level4[i])
                            }
                        }
                        if(lvl4MapData.size>0){
                            ivMap3.visibility = View.VISIBLE
                            ivMap3.setOnClickListener {
                                try {
                                    val intent = Intent(this@AttendenceDetailsFHeadActivity, MapAttendanceActivity::class.java)
                                    intent.putExtra("IN_LOC", if(lvl4MapData[0].IN_LOC.isNotEmpty()) lvl4MapData[0].IN_LOC else "")
                                    intent.putExtra("OUT_LOC", if(lvl4MapData[0].OUT_LOC.isNotEmpty()) lvl4MapData[0].OUT_LOC else "")
                                    startActivity(intent)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }



                        // As at the upper levels, the alLevel5 declared inside the loop below
                        // shadows this list once it is declared.
                        val alLevel5 = getFilteredData(alLevel4, "L4")
                        Log.e("L4VisitData ", "" + alLevel5!!.size)
                        for (m in alLevel5.indices) {
                            val eh4 = layoutInflater.inflate(R.layout.eh_view, null)
                            val llEh4 = eh4.findViewById<LinearLayout>(R.id.eh_layout)
                            val llEhData4 = eh4.findViewById<LinearLayout>(R.id.eh_data)
                            val tvName4 = eh4.findViewById<TextView>(R.id.eh_name)
                            val icon4 = eh4.findViewById<TextView>(R.id.icon)
                            icon4.text = "L4"
                            icon4.setBackgroundResource(R.drawable.circle_light)
                            val ivArrow4 = eh4.findViewById<ImageView>(R.id.eh_arrow)
                            val ivMap4 = eh4.findViewById<ImageView>(R.id.eh_map)
                            val strEhName4 = alLevel5[m].L4_USERNAME
                            llEhData4.visibility = View.GONE
                            // Matching uses L4_USERNAME within the current L3 person's rows only.
                            val level5 = getMatchingData(alLevel4, "L4", strEhName4)
                            val alLevel5 = java.util.ArrayList<GetAttendanceFHead>()
                            val lvl5MapData= java.util.ArrayList<GetAttendanceFHead>()
                            val count5=getCountValue(level5!!)
                            tvName4.text = Html.fromHtml(strEhName4 + " <small><br><font color=\"#1f5ee0\">T-" + count5[0] + "</font>, <font color=\"#2d8e2d\">P-" + count5[1] + "</font>, <font color='red'>A-" + count5[2] + "</font>, <font color=\"#873831\">O-" + count5[3] + "</font>, <font color=\"#ff7700\">L-" + count5[4] + "</font>, <font color=\"#FFCB20\">OD-" + count5[5] + "</font></br></small>")

                            if (count5[1] == 0) {
                                ivArrow4.visibility = View.GONE
                            }else{

                                ivArrow4.visibility=View.VISIBLE
                            }

                            for (i in 0 until level5.size) {
                                // Rows whose L5_USERNAME is empty stop at L4; the others continue
                                // to the L5 pass.
                                if (level5[i].L5_USERNAME.isEmpty()) {
                                    val contactInfoLayout = layoutInflater.inflate(R.layout.layout_contact_info, null)
                                    val contactInfo = contactInfoLayout.findViewById<TextView>(R.id.contact_info)
                                    val icon1 = contactInfoLayout.findViewById<TextView>(R.id.icon)
                                    icon1.text=level5[i].STATUS
                                    contactInfo.text = "INTIME: "+level5[i].INTIME+" \nOUTTIME: "+level5[i].OUTTIME
                                    if(level5[i].INTIME.isNotEmpty()) {
                                        llEhData4.addView(contactInfoLayout)
                                        lvl5MapData.add(level5[i])
                                    }
                                }else {
                                    alLevel5.add(level5[i])
                                }
                            }

                            if(lvl5MapData.size>0){
                                ivMap4.visibility = View.VISIBLE
                                ivMap4.setOnClickListener {
                                    try {
                                        val intent = Intent(this@AttendenceDetailsFHeadActivity, MapAttendanceActivity::class.java)
                                        intent.putExtra("IN_LOC", if(lvl5MapData[0].IN_LOC.isNotEmpty()) lvl5MapData[0].IN_LOC else "")
                                        intent.putExtra("OUT_LOC", if(lvl5MapData[0].OUT_LOC.isNotEmpty()) lvl5MapData[0].OUT_LOC else "")
                                        startActivity(intent)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }



                            // Groups the rows passed down from L4 by L5_USERNAME; this is the
                            // deepest level built.
                            val alLevel6 = getFilteredData(alLevel5, "L5")
                            Log.e("febcVisitData ", "" + alLevel6!!.size)
                            for (n in alLevel6.indices) {
                                val eh5 = layoutInflater.inflate(R.layout.eh_view, null)
                                val llEh5 = eh5.findViewById<LinearLayout>(R.id.eh_layout)
                                val llEhData5 = eh5.findViewById<LinearLayout>(R.id.eh_data)
                                val tvName5 = eh5.findViewById<TextView>(R.id.eh_name)
                                val icon5 = eh5.findViewById<TextView>(R.id.icon)
                                icon5.text = "L5"
                                icon5.setBackgroundResource(R.drawable.circle_brown)
                                val ivArrow5 = eh5.findViewById<ImageView>(R.id.eh_arrow)
                                val ivMap5 = eh5.findViewById<ImageView>(R.id.eh_map)
                                val strEhName5 = alLevel6[n].L5_USERNAME
                                llEhData5.visibility = View.GONE
                                val level6 = getMatchingData(alLevel5, "L5", strEhName5)
                                val lvl6MapData= java.util.ArrayList<GetAttendanceFHead>()
                                val count6=getCountValue(level6!!)
                                if (count6[1] == 0) {
                                    ivArrow5.visibility = View.GONE
                                }else{

                                    ivArrow5.visibility=View.VISIBLE
                                }
                                tvName5.text = Html.fromHtml(strEhName5 + " <small><br><font color=\"#1f5ee0\">T-" + count6[0] + "</font>, <font color=\"#2d8e2d\">P-" + count6[1] + "</font>, <font color='red'>A-" + count6[2] + "</font>, <font color=\"#873831\">O-" + count6[3] + "</font>, <font color=\"#ff7700\">L-" + count6[4] + "</font>, <font color=\"#FFCB20\">OD-" + count6[5] + "</font></br></small>")

                                // With no level below L5, every matching row becomes a leaf entry;
                                // only the INTIME check still decides which ones are shown and
                                // mapped.
                                for (i in 0 until level6.size) {
                                    val contactInfoLayout = layoutInflater.inflate(R.layout.layout_contact_info, null)
                                    val contactInfo = contactInfoLayout.findViewById<TextView>(R.id.contact_info)
                                    val icon1 = contactInfoLayout.findViewById<TextView>(R.id.icon)
                                    icon1.text=level6[i].STATUS
                                    contactInfo.text = "INTIME: "+level6[i].INTIME+" \nOUTTIME: "+level6[i].OUTTIME
                                    if(level6[i].INTIME.isNotEmpty()) {
                                        llEhData5.addView(contactInfoLayout)
                                        lvl6MapData.add(level6[i])
                                    }

                                }

                                if(lvl6MapData.size>0){
                                    ivMap5.visibility = View.VISIBLE
                                    ivMap5.setOnClickListener {
                                        try {
                                            val intent = Intent(this@AttendenceDetailsFHeadActivity, MapAttendanceActivity::class.java)
                                            intent.putExtra("IN_LOC", if(lvl6MapData[0].IN_LOC.isNotEmpty())  lvl6MapData[0].IN_LOC else "")
                                            intent.putExtra("OUT_LOC", if(lvl6MapData[0].OUT_LOC.isNotEmpty()) lvl6MapData[0].OUT_LOC else "")
                                            startActivity(intent)
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }


                                // Clicking a header toggles its own data container and swaps the
                                // arrow between drop-up and drop-down; children keep their own
                                // open or closed state while hidden, so reopening a parent shows
                                // them as they were.
                                llEh5.setOnClickListener {
                                    if (llEhData5.visibility == View.VISIBLE) {
                                        llEhData5.visibility = View.GONE
                                        ivArrow5.setImageResource(R.drawable.ic_arrow_drop_down_white)
                                    } else {
                                        llEhData5.visibility = View.VISIBLE
                                        ivArrow5.setImageResource(R.drawable.ic_arrow_drop_up_white)
                                    }
                                }
                                // The L5 header goes into the L4 person's hidden container, so it
                                // appears only when that header is expanded; the padding call
                                // repeats for every child but always sets the same indent.
                                llEhData4.addView(llEh5)
                                llEhData4.setPadding(PIXELS_IN_DP, 0, 0, 0)
                            }

                            llEh4.setOnClickListener {
                                if (llEhData4.visibility == View.VISIBLE) {
                                    llEhData4.visibility = View.GONE
                                    ivArrow4.setImageResource(R.drawable.ic_arrow_drop_down_white)
                                } else {
                                    llEhData4.visibility = View.VISIBLE
                                    ivArrow4.setImageResource(R.drawable.ic_arrow_drop_up_white)
                                }
                            }
                            // Each L4 header is attached under its L3 person only after its own
                            // subtree is complete.
                            llEhData3.addView(llEh4)
                            llEhData3.setPadding(PIXELS_IN_DP, 0, 0, 0)
                        }


                        llEh3.setOnClickListener {
                            if (llEhData3.visibility == View.VISIBLE) {
                                llEhData3.visibility = View.GONE
                                ivArrow3.setImageResource(R.drawable.ic_arrow_drop_down_white)
                            } else {
                                llEhData3.visibility = View.VISIBLE
                                ivArrow3.setImageResource(R.drawable.ic_arrow_drop_up_white)
                            }
                        }
                        llEhData2.addView(llEh3)
                        llEhData2.setPadding(PIXELS_IN_DP, 0, 0, 0)
                    }


                    llEh2.setOnClickListener {
                        if (llEhData2.visibility == View.VISIBLE) {
                            llEhData2.visibility = View.GONE
                            ivArrow2.setImageResource(R.drawable.ic_arrow_drop_down_white)
                        } else {
                            llEhData2.visibility = View.VISIBLE
                            ivArrow2.setImageResource(R.drawable.ic_arrow_drop_up_white)
                        }
                    }
                    // Nesting is built bottom-up: a header is added to its parent's container
                    // after all its children and leaves are in place.
                    llEhData1.addView(llEh2)
                    llEhData1.setPadding(PIXELS_IN_DP, 0, 0, 0)
                }
                llEh1.setOnClickListener {
                    if (llEhData1.visibility == View.VISIBLE) {
                        llEhData1.visibility = View.GONE
                        ivArrow1.setImageResource(R.drawable.ic_arrow_drop_down_white)
                    } else {
                        llEhData1.visibility = View.VISIBLE
                        ivArrow1.setImageResource(R.drawable.ic_arrow_drop_up_white)
                    }
                }
                // Leaf entries were added to llEhData during the split, before any child header,
                // so inside a container the leaves always come first and the child headers follow.
                llEhData.addView(llEh1)
                llEhData.setPadding(PIXELS_IN_DP, 0, 0, 0)
            }
            llEh.setOnClickListener {
                if (llEhData.visibility == View.VISIBLE) {
                    llEhData.visibility = View.GONE
                    ivArrow.setImageResource(R.drawable.ic_arrow_drop_down_white)
                } else {
                    llEhData.visibility = View.VISIBLE
                    ivArrow.setImageResource(R.drawable.ic_arrow_drop_up_white)
                }
            }
            // Only the L0 headers are added to the screen directly; every other view is reached
            // through their containers.
            viewContainer!!.addView(llEh)
        }

        // Called with an empty string, so the toolbar subtitle is blank rather than showing the
        // zone; this only happens after a successful reply.
        setupActionBar("")
    }

    /**
     * Installs R.id.toolbar as the action bar, sets strZone as its subtitle and turns on the up
     * arrow, which onOptionsItemSelected handles.
     */
    private fun setupActionBar(strZone: String) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setSubtitle(strZone)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Returns every row whose username at the level named by strFilterType equals strTag exactly,
     * in source order; for rows named A, B, A and the tag A it returns rows 0 and 2. Any tag
     * outside L0 to L5 returns null, which is why callers apply !!.
     */
    private fun getMatchingData(alVisitData: java.util.ArrayList<GetAttendanceFHead>, strFilterType: String, strTag: String): java.util.ArrayList<GetAttendanceFHead>? {
        val alFilteredData = java.util.ArrayList<GetAttendanceFHead>()
        when (strFilterType) {
            "L0" -> {

                for (i in 0 until alVisitData.size) {
                    if (alVisitData.get(i).L0_USERNAME.equals(strTag)) {
                        alFilteredData.add(alVisitData.get(i))
                    }
                }
                return alFilteredData
            }
            "L1" -> {

                for (i in 0 until alVisitData.size) {
                    if (alVisitData.get(i).L1_USERNAME.equals(strTag)) {
                        alFilteredData.add(alVisitData.get(i))
                    }
                }

                return alFilteredData
            }
            "L2" -> {
                for (i in 0 until alVisitData.size) {
                    if (alVisitData.get(i).L2_USERNAME.equals(strTag)) {
                        alFilteredData.add(alVisitData.get(i))
                    }
                }
                return alFilteredData
            }
            "L3" -> {

                for (i in 0 until alVisitData.size) {
                    if (alVisitData.get(i).L3_USERNAME.equals(strTag)) {
                        alFilteredData.add(alVisitData.get(i))
                    }
                }
                return alFilteredData
            }
            "L4" -> {

                for (i in 0 until alVisitData.size) {
                    if (alVisitData.get(i).L4_USERNAME.equals(strTag)) {
                        alFilteredData.add(alVisitData.get(i))
                    }
                }
                return alFilteredData
            }
            "L5" -> {

                for (i in 0 until alVisitData.size) {
                    if (alVisitData.get(i).L5_USERNAME.equals(strTag)) {
                        alFilteredData.add(alVisitData.get(i))
                    }
                }
                return alFilteredData
            }
        }
                return null
    }

    /**
     * Keeps the first row for each distinct username at the given level, in first-seen order, by
     * tracking the names already seen in alFilteredEH; for names A, B, A, C it returns rows 0, 1
     * and 3. The kept row only stands for its group: callers read just its name and fetch the full
     * group with getMatchingData. Because contains scans a list, time grows with the square of the
     * row count. An unknown tag returns null.
     */
    fun getFilteredData(alDataSource: java.util.ArrayList<GetAttendanceFHead>, filterTag: String): java.util.ArrayList<GetAttendanceFHead>? {
        val alFilteredData = java.util.ArrayList<GetAttendanceFHead>()
        val alFilteredEH = java.util.ArrayList<String>()

        when (filterTag) {
            "L0" -> {
                // Debug log of the input size, written only for the L0 pass.
                Log.d("data", alDataSource.size.toString() + filterTag)
                for (i in 0 until alDataSource.size) {
                    if (!alFilteredEH.contains(alDataSource.get(i).L0_USERNAME)) {
                        alFilteredEH.add(alDataSource.get(i).L0_USERNAME)
                        alFilteredData.add(alDataSource.get(i))
                    }
                }
                return alFilteredData
            }
            "L1" -> {

                for (i in 0 until alDataSource.size) {
                    if (!alFilteredEH.contains(alDataSource.get(i).L1_USERNAME)) {
                        alFilteredEH.add(alDataSource.get(i).L1_USERNAME)
                        alFilteredData.add(alDataSource.get(i))
                    }
                }
                return alFilteredData
            }
            "L2" -> {

                for (i in 0 until alDataSource.size) {
                    if (!alFilteredEH.contains(alDataSource.get(i).L2_USERNAME)) {
                        alFilteredEH.add(alDataSource.get(i).L2_USERNAME)
                        alFilteredData.add(alDataSource.get(i))
                    }
                }
                return alFilteredData
            }
            "L3" -> {

                for (i in 0 until alDataSource.size) {
                    if (!alFilteredEH.contains(alDataSource.get(i).L3_USERNAME)) {
                        alFilteredEH.add(alDataSource.get(i).L3_USERNAME)
                        alFilteredData.add(alDataSource.get(i))
                    }
                }

                return alFilteredData
            }
            "L4" -> {
                for (i in 0 until alDataSource.size) {
                    if (!alFilteredEH.contains(alDataSource.get(i).L4_USERNAME)) {
                        alFilteredEH.add(alDataSource.get(i).L4_USERNAME)
                        alFilteredData.add(alDataSource.get(i))
                    }
                }
                return alFilteredData
            }
            "L5" -> {

                for (i in 0 until alDataSource.size) {
                    if (!alFilteredEH.contains(alDataSource.get(i).L5_USERNAME)) {
                        alFilteredEH.add(alDataSource.get(i).L5_USERNAME)
                        alFilteredData.add(alDataSource.get(i))
                    }
                }
                return alFilteredData
            }

        }
        return null
    }




    /**
     * The up arrow closes the activity with a slide animation and returns true to mark the item as
     * handled; every other item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                // Called right after finish so the slide animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }



}
