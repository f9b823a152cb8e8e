/*
 * Builds an input form at runtime from a JSON field list, keeps every field's code, type, label,
 * group, flag, options and current value in parallel lists on the companion object, and turns
 * those values back into a JSON payload. loadAllViews parses the "Response" array into the lists,
 * then inflates one header section per group holding that group's inputs, followed by a submit
 * section. Text watchers, checkbox defaults and other listeners call fillDynamicData, which stores
 * a value by field code and repaints every group's red or green status image from its mandatory
 * fields. getJsonString reads the same lists to build the pCode/pValue array that
 * updateVisitDetailsNew sends. All state is static, so only one form exists at a time, and
 * loadAllViews must run before values are stored or sent.
 */
package com.alvalix.franchise.common

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.support.annotation.RequiresApi
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetF002Data
import com.google.gson.Gson
import com.rengwuxian.materialedittext.MaterialEditText

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no instance members; every field and function lives in the companion object and is shared
 * process-wide.
 */
class DynamicLayout {


    /**
     * The companion is itself a spinner listener so initDialog can pass this to its selectors;
     * both callbacks do nothing, because the when has no branches.
     */
    companion object: AdapterView.OnItemSelectedListener {
        /**
         * Both are taken from the submit section inflated at the end of loadAllViews and are
         * replaced on each load; the photo image starts hidden.
         */
        var b_action_update_picture: Button? = null
        var imageView: ImageView? = null

        /**
         * Index k in alViewCodes, alViewLength, alViewValues, alViewTypes, alViewLabels,
         * alViewGrpNames, alViewFlags, alViewOptions, alDepValues and alDepIDs describes the same
         * field, in the order of the response array, because one parse step appends to all of
         * them.
         */
        internal var alViewCodes = ArrayList<Int>()
        internal var alViewLength = ArrayList<Int>()
        internal var alViewValues = ArrayList<String>()
        internal var alViewTypes = ArrayList<String>()
        internal var alViewLabels = ArrayList<String>()
        /**
         * Filled in build order, group by group, so its index lines up with the lists above only
         * when each group's rows are contiguous in the response; a field of an unknown type adds
         * nothing.
         */
        internal var alDynamicViews = ArrayList<View>()
        internal var alViewGrpNames = ArrayList<String>()
        /**
         * -1 marks a field whose DEP_ID was empty.
         */
        internal var alDepIDs = ArrayList<Int>()
        internal var alDepValues = ArrayList<String>()
        internal var alViewFlags = ArrayList<String>()
        internal var alViewOptions = ArrayList<String>()
        /**
         * One status image per group, in the order groups first appear; fillDynamicData finds a
         * group's image by that same position.
         */
        internal val idStatuses = ArrayList<ImageView>()

        /**
         * One entry per built row of any type, added before the type is checked, so a checkbox or
         * unknown type also contributes a star view that is never attached.
         */
        internal var alStars = ArrayList<TextView>()
        /**
         * INDEX and strBatchCode are reset to 0 and "" by both loadAllViews and clearDynamicViews.
         */
        private var INDEX: Int = 0
        private var strBatchCode: String = ""
        var cancelBtn: ImageButton? = null
        var mStateSelector: Spinner? = null
        var mZoneSelector: Spinner? = null
        var mBranchSelector: Spinner? = null
        var mCitySelector: Spinner? = null
        var mCustomerSelector: Spinner? = null
        private var flagPhotoStatus: Int = 0
        /**
         * Created anew by every initDialog call; cancelBtn and the five selectors below point into
         * its content.
         */
        var dialog: Dialog? = null
        private var tempBatchCode: String = ""
        internal var emptyView: TextView? = null
        private var flag: Int = 0
        /**
         * Options of the LIST field at response position 1; it stays as it was when that entry is
         * not a list.
         */
        var customerTypes: Array<String>? = null
        /**
         * Reassigned for every DATE field, so after a load it holds the last date field built;
         * reading it before any DATE field exists throws.
         */
        internal lateinit var dateView: MaterialEditText
        internal lateinit var gson: Gson
        /**
         * Receives one parsed GetF002Data per response entry, including an entry whose later field
         * reads fail.
         */
        internal lateinit var getF002DataArray: java.util.ArrayList<GetF002Data>
        /**
         * Time of the last loadAllViews call; updateVisitDetailsNew appends it to the user id, so
         * user "U1" and millis 12345 give "U112345".
         */
        var millis: Long? = null
        /**
         * Created in loadAllViews; updateVisitDetailsNew and getCustomerF002Details dereference it
         * with !!, so they fail if it was never set.
         */
        var oDatabase: TinyDB? = null
        private var bitmapAsString: String = ""
        var validateCheckData = ""

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (parent?.id) {

            }

        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

        /**
         * Replaces everything the previous call built: all lists, the content view and the
         * per-form counters are reset before the new form is inflated.
         */
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        fun loadAllViews(context: Context, response: String, contentView: LinearLayout, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog, activity: Activity) {
            oDatabase = TinyDB(context)
            gson = Gson()
            getF002DataArray = java.util.ArrayList()
            // A malformed response throws here, before any list is cleared, so the old form data
            // survives.
            val responseObject = JSONObject(response)
            millis = System.currentTimeMillis()
            alViewCodes.clear()
            alViewValues.clear()
            alViewTypes.clear()
            alDynamicViews.clear()
            alViewLabels.clear()
            alViewGrpNames.clear()
            alViewFlags.clear()
            alViewOptions.clear()
            alViewLength.clear()
            alDepValues.clear()
            alDepIDs.clear()
            alStars.clear()
            contentView.removeAllViews()
            INDEX = 0
            strBatchCode = ""
            flagPhotoStatus = 0
            bitmapAsString = ""
            // This read is outside the try, so a response without "Response" throws after the
            // lists and the content view have already been emptied.
            val array = responseObject.getJSONArray("Response")//extract JSON array from string
            // The first entry that fails a read or a number conversion stops the loop; entries
            // before it stay in the lists.
            try {
                for (l in 0 until array.length()) {
                    val json_data = array.getJSONObject(l)
                    val getData = gson.fromJson(json_data.toString(), GetF002Data::class.java)
                    getF002DataArray.add(getData)
                    val name = array.getJSONObject(l).getString("name")
                    val code = array.getJSONObject(l).getInt("code")
                    val type = array.getJSONObject(l).getString("type")
                    val length = array.getJSONObject(l).getString("length")
                    // An empty length becomes 0; any other non-numeric length throws and ends
                    // parsing at this entry.
                    val intLength = if (length.isEmpty()) 0 else length.toInt()
                    val list = array.getJSONObject(l).getString("list")
                    val grp_name = array.getJSONObject(l).getString("grp_name")
                    val flag = array.getJSONObject(l).getString("flag")
                    val depVal = array.getJSONObject(l).getString("DEP_VALUE")
                    val depID = array.getJSONObject(l).getString("DEP_ID")
                    alViewCodes.add(code)
                    alViewTypes.add(type)
                    alViewOptions.add(list)
                    alViewLength.add(intLength)
                    alViewLabels.add(name)
                    alViewGrpNames.add(grp_name)
                    alViewFlags.add(flag)
                    // Every value starts empty, so each mandatory field starts unfilled.
                    alViewValues.add("")
                    alDepValues.add(depVal)
                    val depIDInt = if (depID.isEmpty()) -1 else depID.toInt()
                    alDepIDs.add(depIDInt)
                }
            } catch (e: Exception) {
                // The exception is kept in a local only and is not rethrown, so the method goes on
                // to build whatever was parsed.
                val error = e.message
            }

            // Group names already built; a name is added once, so a group's header and status
            // image are created only at its first row.
            val alGroup = java.util.ArrayList<String>()
            // Collects the arrow image of each group in build order.
            val list = java.util.ArrayList<ImageView>()
            idStatuses.clear()
            val alPayload = java.util.ArrayList<LinearLayout>()
            // Each group is built once, when its name is first met; the inner loop then collects
            // all rows of that group even if they are not next to each other.
            // Only the entries parsed above are built: an entry that failed to parse ended the
            // lists early.
            for (l in alViewCodes.indices) {
                if (!alGroup.contains(alViewGrpNames[l])) {
                    alGroup.add(alViewGrpNames[l])
                    // Ids of the arrow, status and payload views of each group are offset from the first field code
                    val arrowViewID = alViewCodes[l] + 1000
                    val statusViewID = alViewCodes[l] + 1000000
                    // For a first field code of 12 this gives arrow 1012, status 1000012 and
                    // payload 1000000012; a code above 1147483647 makes the payload id wrap past
                    // Int.MAX_VALUE.
                    val payloadViewID = alViewCodes[l] + 1000000000
                    val li = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // Inflated without a parent and added to contentView only after all its rows
                    // are built.
                    val headerView = li.inflate(R.layout.view_header_other, null)
                    val iv_header = headerView.findViewById(R.id.headerView) as LinearLayout
                    val ll_payload = headerView.findViewById(R.id.payloadView) as LinearLayout
                    val ll_arrow = headerView.findViewById(R.id.arrowLey) as LinearLayout
                    // The payload starts visible and the arrow hidden, so every group is shown
                    // expanded.
                    ll_payload.visibility = View.VISIBLE
                    ll_payload.setId(payloadViewID)
                    alPayload.add(ll_payload)
                    ll_arrow.visibility = View.GONE
                    val tvHeaderName = headerView.findViewById(R.id.tvHeader) as TextView
                    val ivState = headerView.findViewById(R.id.iv_status) as ImageView
                    val iv_arrowView = headerView.findViewById(R.id.iv_arrow) as ImageView
                    iv_arrowView.setId(arrowViewID)
                    ivState.setId(statusViewID)
                    list.add(iv_arrowView)
                    idStatuses.add(ivState)
                    tvHeaderName.setText(alViewGrpNames[l])
                    // Receives one true for each mandatory row and for each checkbox; it decides
                    // the badge this header starts with.
                    val alBoolStatus = java.util.ArrayList<Boolean>()
                    for (k in alViewCodes.indices) {
                        if (alViewGrpNames[l] == alViewGrpNames[k]) {
                            val li1 = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            val dynamicView = li1.inflate(R.layout.f002dynamic, null)
                            val mDynamicRootView = dynamicView.findViewById(R.id.dynamicView) as LinearLayout
                            val starView = dynamicView.findViewById(R.id.starView) as TextView

                            // The star is registered before the type is known; types without a
                            // star branch leave it unattached.
                            alStars.add(starView)
                            when (alViewTypes[k]) {
                                "TEXT" -> {

                                    // Only a flag equal to "M" keeps the star visible and counts
                                    // the field toward the red badge.
                                    if (alViewFlags[k] != "M") {
                                        starView.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }
                                    val edit = MaterialEditText(context)
                                    edit.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                                    edit.setId(alViewCodes[k])
                                    edit.setMaxCharacters(alViewLength[k])
                                    edit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    edit.setFloatingLabelText(alViewLabels[k])
                                    edit.setFloatingLabelPadding(2)
                                    edit.setSingleLine(true)
                                    edit.setSingleLineEllipsis(true)
                                    edit.setMaxCharacters(alViewLength[k])
                                    edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    edit.setShowClearButton(true)
                                    edit.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    edit.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    edit.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    // The watcher is keyed by field code, so every edit stores the
                                    // text under that code and recolours the badges.
                                    edit.addTextChangedListener(EditTextWatcher(alViewCodes[k]))
                                    edit.setHint("Enter " + alViewLabels[k])
                                    mDynamicRootView.addView(edit)
                                    ll_payload.addView(mDynamicRootView)
                                    alDynamicViews.add(edit)
                                }
                                "DATE" -> {

                                    if (alViewFlags[k] != "M") {
                                        starView.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }
                                     // A new field is built per DATE row, while the shared
                                     // dateView only keeps the latest one.
                                     dateView = MaterialEditText(context)
                                    dateView.setId(alViewCodes[k])
                                    // Logs each date field's code under a fixed tag.
                                    Log.e("alVtion)", "" + alViewCodes[k])
                                    dateView.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                                    // Not focusable, so tapping does not bring up the keyboard;
                                    // the tap goes to the click listener set below.
                                    dateView.setFocusable(false)
                                    dateView.setFocusableInTouchMode(false)
                                    dateView.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    dateView.setFloatingLabelText(alViewLabels[k])
                                    dateView.setFloatingLabelPadding(2)
                                    dateView.setSingleLine(false)
                                    dateView.setSingleLineEllipsis(true)
                                    dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    dateView.setShowClearButton(true)
                                    dateView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    dateView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    dateView.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    dateView.setHint("Select " + alViewLabels[k])
                                    // No text watcher is attached here, so a date value reaches
                                    // alViewValues only through a call to fillDynamicData made
                                    // elsewhere.
                                    dateView.setOnClickListener(LoadAllViewsDateClickListener(context))
                                    mDynamicRootView.addView(dateView)
                                    ll_payload.addView(mDynamicRootView)
                                    alDynamicViews.add(dateView)
                                    // A date that waits on a parent's DEP_VALUE stays hidden until
                                    // LoadAllViewsItemSelectedListener shows it.
                                    if (alDepValues[k].isNotEmpty()) dateView.visibility = View.GONE
                                }
                                "CHECKBOX" -> {
                                    // The flag is not checked: a checkbox never shows a star, its
                                    // default "N" is stored at once and it always counts toward
                                    // the starting badge.
                                    val cb = CheckBox(context)
                                    cb.setId(alViewCodes[k])
                                    // Runs while the form is still being built; the value is
                                    // stored by code and badges are recomputed for groups whose
                                    // images already exist.
                                    fillDynamicData(cb.getId(), "N")
                                    alBoolStatus.add(true)
                                    cb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    cb.setText(alViewLabels[k])
                                    cb.setOnClickListener(LoadAllViewsCheckBoxListener(cb))
                                    // Added straight to the payload, without the inflated row that
                                    // carries the star.
                                    ll_payload.addView(cb)
                                    alDynamicViews.add(cb)
                                }

                                "LIST" -> {

                                    if (alViewFlags[k] != "M") {
                                        starView.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }
                                    var aSpinnerArrayList = ArrayList<String>()
                                    var spinnerAdapter : SpinnerAdapter? = null
                                    val spinner = Spinner(context)
                                    // The height of 80 is in raw pixels, as LayoutParams takes
                                    // pixel sizes.
                                    spinner.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80))
                                    spinner.setBackgroundResource(R.drawable.spinnerbg)
                                    var spinnerOption: Array<String>? = null
                                    var str = alViewOptions[k];
                                    // Options are separated by "|"; when "," is present only the first part is used
                                    if (str.contains(",")){
                                       // For "A|B|C,X|Y" only "A|B|C" is kept, giving A, B and C;
                                       // trailing empty pieces are dropped, so "A|B|" gives A and
                                       // B, while an empty middle piece as in "A||B" stays.
                                       val strs = str.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        spinnerOption = strs[0].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    }else{
                                         spinnerOption = str.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    }
                                    // k is the position in the response, not a field code, so only
                                    // the LIST field at position 1 sets customerTypes.
                                    if (k==1){
                                        customerTypes = spinnerOption
                                    }
                                    aSpinnerArrayList.addAll(spinnerOption)
                                    spinnerAdapter = SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                                    Log.e("ArryList", "" + aSpinnerArrayList.size)
                                    spinnerAdapter.addAll(aSpinnerArrayList)
                                    // The hint goes last so SpinnerAdapter can hide it from the
                                    // drop-down while it remains selectable.
                                    spinnerAdapter.add("Select " + alViewLabels[k])
                                    spinner.setAdapter(spinnerAdapter)
                                    // count is the adjusted count, which equals the hint's index:
                                    // options A and B give items A, B and "Select <label>", count
                                    // 2, and selection 2 is the hint; with no options the hint
                                    // sits at 0.
                                    spinner.setSelection(spinnerAdapter.count)
                                    spinner.setPadding(0, 5, 0, 0)
                                    spinner.setPopupBackgroundResource(R.color.white)
                                    mDynamicRootView.addView(spinner)
                                    // Only the list whose field code is 134 gets the extra
                                    // inflated layout, with id R.id.innerview, under its spinner.
                                    if (alViewCodes[k] == 134) {
                                        val li2 = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                        val laySpinner = li2.inflate(R.layout.f002_city_selector_info, null)
                                        laySpinner.setId(R.id.innerview)
                                        mDynamicRootView.addView(laySpinner)
                                    }
                                    ll_payload.addView(mDynamicRootView)
                                    alDynamicViews.add(spinner)
                                    // The listener gets the field's response index k together with
                                    // the adapter, so it can map a position back to this field.
                                    spinner.setOnItemSelectedListener(LoadAllViewsItemSelectedListener(k, context, spinnerAdapter, dataManager, dataValue, progressDialog))
                                }
                                "MTEXT" -> {

                                    if (alViewFlags[k] != "M") {
                                        starView.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }
                                    val edit = MaterialEditText(context)
                                    edit.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                                    edit.setId(alViewCodes[k])
                                    edit.setMaxCharacters(alViewLength[k])
                                    edit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    edit.setFloatingLabelText(alViewLabels[k])
                                    edit.setFloatingLabelPadding(2)
                                    edit.setSingleLine(true)
                                    edit.setSingleLineEllipsis(true)
                                    edit.setMaxCharacters(alViewLength[k])
                                    edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    edit.setShowClearButton(true)
                                    edit.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    edit.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    edit.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    edit.addTextChangedListener(EditTextWatcher(alViewCodes[k]))
                                    edit.setHint("Enter " + alViewLabels[k])
                                    mDynamicRootView.addView(edit)
                                    ll_payload.addView(mDynamicRootView)
                                    alDynamicViews.add(edit)
                                }

                                "HTEXT" -> {

                                    if (alViewFlags[k] != "M") {
                                        starView.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }
                                    val edit = MaterialEditText(context)
                                    edit.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                                    edit.setId(alViewCodes[k])
                                    edit.setMaxCharacters(alViewLength[k])
                                    edit.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    edit.setFloatingLabelText(alViewLabels[k])
                                    edit.setFloatingLabelPadding(2)
                                    edit.setSingleLine(true)
                                    edit.setSingleLineEllipsis(true)
                                    edit.setMaxCharacters(alViewLength[k])
                                    edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    edit.setShowClearButton(true)
                                    edit.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    edit.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    edit.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    edit.addTextChangedListener(EditTextWatcher(alViewCodes[k]))
                                    edit.setHint("Enter " + alViewLabels[k])
                                    mDynamicRootView.addView(edit)
                                    ll_payload.addView(mDynamicRootView)
                                    alDynamicViews.add(edit)
                                }

                            }
                        }
                    }
                    // Set after all rows of the group exist, this overrides any badge
                    // fillDynamicData set while checkbox defaults were stored; a group with any
                    // mandatory field or checkbox starts red.
                    if (alBoolStatus.contains(true)) {
                        ivState.setImageResource(R.drawable.circle_red)
                    } else {
                        ivState.setImageResource(R.drawable.circle_green)
                    }
                    // Headers are appended in the order groups first appear, which is also the
                    // order of idStatuses.
                    contentView.addView(headerView)
                }
            }
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The submit section is appended after every group, so it always sits at the bottom of
            // the form.
            val submitView = inflater.inflate(R.layout.view_submit_detail, null)
            b_action_update_picture = submitView.findViewById(R.id.b_action_update_picture) as Button
            imageView = submitView.findViewById(R.id.photo) as ImageView
            imageView!!.setVisibility(View.GONE)
            val submitDetailsButton = submitView.findViewById(R.id.b_action_update_details) as Button
            // The submit listener receives the same data objects as this load, so submission goes
            // through them.
            submitDetailsButton.setOnClickListener(LoadAllViewsSubmitListener(context, dataManager, dataValue, progressDialog))
            contentView.addView(submitView)
            contentView.setVisibility(View.VISIBLE)

        }

        /**
         * Sends the current values only when a network is available; offline it shows a toast and
         * the progress dialog is never shown.
         */
        internal fun updateVisitDetailsNew(context: Context, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog) {
            if (AppStatus.isNetworkAvailable(context)) {
                progressDialog.show()
                val url = Api.BASE_URL + "updateVisitDetailsNew"
                // The first argument joins the user id and millis into one string; the payload is
                // taken from getJsonString at call time, so later edits are not included.
                val apiParameter = ApiParameter.updateVisitDetailsNew(oDatabase!!.getString(Key.USER_UID)+millis, oDatabase!!.getString(Key.USER_UID),oDatabase!!.getString(Key.F_CODE), getJsonString(),oDatabase!!.getString(Key.CUST_LAT),oDatabase!!.getString(Key.CUST_LONG))
                // The request is tagged From.UPDATE_VISIT_DETAILS, so its result comes back
                // through dataValue under that tag.
                dataManager.sendVolleyRequest(context, url, dataValue, apiParameter, From.UPDATE_VISIT_DETAILS)
            } else {
                AppStatus.toast(context, context.getString(R.string.internetconeect))
            }
        }


        /**
         * Stores the trimmed value for every field whose code equals viewCode, then recomputes the
         * badge of every group. Any exception is swallowed, so a failing step leaves the rest of the
         * badges as they were.
         */
        fun fillDynamicData(viewCode: Int, strValue: String) {
            try {
                val alGroup = java.util.ArrayList<String>()

                // Trimming makes a value of only spaces count as empty for the badge.
                val str = strValue.trim()
                // Every call walks all fields and, per new group, all fields again, so each
                // keystroke costs work quadratic in the field count.
                for (k in alViewCodes.indices) {
                    // Every field sharing this code is updated, not only the first.
                    if (viewCode == alViewCodes[k]) {
                       Log.e("index",""+k)
                        alViewValues[k] = str
                    }

                    // A group's badge is computed once per call, at the first row of that group
                    // met in list order.
                    if (!alGroup.contains(alViewGrpNames[k])) {


                            alGroup.add(alViewGrpNames[k])
                        // position is the group's index in first-appearance order, the same order
                        // in which idStatuses was filled. A group not built yet (a checkbox's
                        // default is stored while loadAllViews runs) has no image to set.
                        val position = alGroup.size - 1
                        Log.e("position",""+position)
                            val alBoolStatus = java.util.ArrayList<Boolean>()
                            // Starts empty for each group, so one group's open fields never colour
                            // another group.
                            alBoolStatus.clear()
                        // A group is red while any of its mandatory fields is still empty
                        for (j in alViewCodes.indices) {
                            if ((alViewGrpNames[k] == alViewGrpNames[j]) && alViewFlags[j] == "M") {
                                // An empty value or a list's "Select <label>" hint keeps a mandatory
                                // field open; any other text, "N" included, counts as filled. The
                                // value being stored now counts even if its row comes later.
                                val value = if (viewCode == alViewCodes[j]) str else alViewValues[j]
                                if (value.length == 0 || value == "Select " + alViewLabels[j]) {
                                    alBoolStatus.add(true)
                                    Log.e("alBoolStatus", "" + alBoolStatus.size)
                                }
                            }
                        }
                       if (alBoolStatus.contains(true)) {
                            Log.e(alGroup[position], "RED")
                            idStatuses.getOrNull(position)?.setImageResource(R.drawable.circle_red)
                        } else {
                            Log.e(alGroup[position], "GREEN")
                            idStatuses.getOrNull(position)?.setImageResource(R.drawable.circle_green)
                        }
             }

            }
            } catch (e: Exception) {
                // Kept only locally; the call ends quietly without rethrowing.
                val error = e.message;
            }

            }

        /**
         * Holds one field code and forwards that field's text on every edit.
         */
        private class EditTextWatcher(internal var viewCode: Int) : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Both this callback and afterTextChanged store the same text, so each edit runs
                // fillDynamicData twice with the same result.
                fillDynamicData(viewCode, s.toString())

            }

            override fun afterTextChanged(s: Editable) {
                fillDynamicData(viewCode, s.toString())
            }
        }


        /**
         * Builds one object per parsed field, in response order, with pCode as a string; code 12
         * holding "abc" gives {"pValue":"abc","pCode":"12"}, and no fields gives "[]".
         */
        fun getJsonString(): String {
            val jsonArray = JSONArray()
            for (k in alViewCodes.indices) {
                val jsonObject = JSONObject()
                try {
                    // A list still showing its "Select <label>" hint is sent with an empty value.
                    if ("Select " + alViewLabels[k] == alViewValues[k]) {
                        jsonObject.put("pValue", "")
                        jsonObject.put("pCode", alViewCodes[k].toString())
                    } else {
                        jsonObject.put("pValue", alViewValues[k])
                        jsonObject.put("pCode", alViewCodes[k].toString())
                    }

                } catch (e: JSONException) {
                    // The exception is printed and the object, however far it got, is still added
                    // below.
                    e.printStackTrace()
                }

                jsonArray.put(jsonObject)
            }
            return jsonArray.toString()
        }

        // Hides the trailing "Select ..." hint item from the drop-down
        class SpinnerAdapter(context: Context,textViewResourceId: Int) : ArrayAdapter<String>(context,textViewResourceId) {
            override fun getCount(): Int {
                val count = super.getCount()
                // Three items (two options plus the hint) report 2; an empty adapter stays at 0,
                // so the count is never negative.
                return if (count > 0) count - 1 else count
            }
        }


        /**
         * Each call creates a new dialog and replaces the stored references; only the state and
         * zone selectors get the companion's listener.
         */
        fun initDialog(context: Context,dataManager: DataManager,dataValue: DataValue,progressDialog: ProgressDialog) {
            flag = 0
            dialog = Dialog(context)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.existinguservisit)
            cancelBtn = dialog!!.findViewById(R.id.cancel_btn) as ImageButton
            emptyView = dialog!!.findViewById(R.id.emptyView) as TextView
            mStateSelector = dialog!!.findViewById(R.id.state_selector) as Spinner
            mZoneSelector = dialog!!.findViewById(R.id.zone_selector) as Spinner
            mBranchSelector = dialog!!.findViewById(R.id.branch_selector) as Spinner
              mCitySelector = dialog!!.findViewById(R.id.city_selector) as Spinner
            mCustomerSelector = dialog!!.findViewById(R.id.customer_selector) as Spinner
           mStateSelector!!.setOnItemSelectedListener(this)
            mZoneSelector?.setOnItemSelectedListener(this)

            cancelBtn?.setOnClickListener {
                dialog?.dismiss()
            }
            // Tapping outside closes the dialog just as the cancel button does.
            dialog!!.setCanceledOnTouchOutside(true)
            dialog!!.show()
        }

        /**
         * Requests details for custData with the stored mobile number and the fixed type "C", only
         * when a network is available.
         */
        fun getCustomerF002Details(context: Context, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog,custData:String) {
            if (AppStatus.isNetworkAvailable(context)) {
                progressDialog.show()
                val url = Api.BASE_URL + "getCust002Details"
                val apiParameter = ApiParameter.getCustomerMaster(oDatabase!!.getString(Key.MOBILE_NO),"C",custData)
                // The result comes back through dataValue under From.getCust002Details.
                dataManager.sendVolleyRequest(context, url, dataValue, apiParameter, From.getCust002Details)
            } else {
                AppStatus.toast(context, context.getString(R.string.internetconeect))
            }
        }

        /**
         * ClearDynamicViewsTask empties the text fields (their watchers empty the stored values and
         * recompute the badges), resets lists and unchecks checkboxes.
         */
        fun clearDynamicViews() {

            // These two counters are reset at once, unlike the field contents, which change only
            // when the posted task runs.
            INDEX = 0
            strBatchCode = ""
            // Handler() binds to the calling thread's Looper, so this must be called from a thread
            // that has one, such as the main thread.
            // The fields are cleared 1000 ms after the call, not at once.
            Handler().postDelayed(ClearDynamicViewsTask, 1000)


        }

    }
}
