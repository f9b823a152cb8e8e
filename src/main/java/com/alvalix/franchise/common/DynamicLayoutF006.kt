/*
 * Builds a data-entry form at runtime from a server JSON reply, records what the user enters, and
 * turns those values into a JSON array for upload. loadAllViews must run first. It creates
 * oDatabase, clears all shared lists, parses every row of the "Response" array into parallel al*
 * lists, then builds one header section per distinct grp_name with one widget per row. Each
 * widget's listener feeds fillDynamicData, which stores the value under the row's code and
 * recolours each group's red or green status icon. getJsonString then reads those lists for
 * updateVisitDetailsNew. All state sits in the companion object, so each loadAllViews call wipes
 * the previous form's state.
 */
package com.alvalix.franchise.common

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.annotation.RequiresApi
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no members of its own; callers reach everything through the companion, as
 * DynamicLayoutF006.loadAllViews(...) or DynamicLayoutF006.fillDynamicData(...).
 */
class DynamicLayoutF006 {
    /**
     * The companion is itself the item-selected listener, so initDialog can hand `this` to the
     * state and zone spinners.
     */
    companion object : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

        /**
         * Recreated as an empty list on every loadAllViews call.
         */
        internal lateinit var getF002DataArray: ArrayList<GetF002Data>
        internal lateinit var gson: Gson
        /**
         * alViewCodes through alViewFlags, plus alDepValues and alDepIDs, are parallel lists
         * indexed by row of the Response array. They are appended together in loadAllViews, so
         * index i in each describes the same row, and fillDynamicData and getJsonString pair them
         * by that index.
         */
        internal var alViewCodes: ArrayList<Int> = ArrayList()
        internal var alViewLabels: ArrayList<String> = ArrayList()
        internal var alViewTypes: ArrayList<String> = ArrayList()
        internal var alViewValues: ArrayList<String> = ArrayList()
        internal var alViewOptions: ArrayList<String> = ArrayList()
        internal var alViewLength: ArrayList<String> = ArrayList()
        /**
         * Filled in build order, not row order, because widgets are built group by group. With
         * rows whose groups are A, B, A, this list holds row 0, row 2, then row 1, so its index
         * does not match the al* row index.
         */
        internal var alDynamicViews: ArrayList<View> = ArrayList()
        internal var alViewGrpNames: ArrayList<String> = ArrayList()
        internal var alDepIDs: ArrayList<Int> = ArrayList()
        internal var alDepValues: ArrayList<String> = ArrayList()
        internal var alViewFlags: ArrayList<String> = ArrayList()
        /**
         * Taken once per loadAllViews call and appended to the user UID to form the first argument
         * of the update request.
         */
        var millis: Long? = null
        private var INDEX: Int = 0

        /**
         * One status icon per group, in the order the groups first appear in the Response array;
         * fillDynamicData looks icons up by that group number.
         */
        internal val idStatuses: ArrayList<ImageView> = ArrayList()
        var imageView: ImageView? = null
        /**
         * Gets one star per built row, in build order, including rows whose holder layout is never
         * attached to the screen.
         */
        internal var alStars: ArrayList<TextView> = ArrayList()
        private var flag: Int = 0

        private var strBatchCode: String = ""
        private var tempBatchCode: String = ""
        var customerTypes: Array<String>? = null
        var b_action_update_picture: Button? = null
        private var flagPhotoStatus: Int = 0
        private var bitmapAsString: String = ""
        var validateCheckData: String = ""
        /**
         * Created only in loadAllViews; every later oDatabase!! call depends on that having run.
         */
        var oDatabase: TinyDB? = null

        /**
         * These five selectors are looked up in initDialog and stay null until it runs.
         */
        var mStateSelector: Spinner? = null
        var mZoneSelector: Spinner? = null
        var mBranchSelector: Spinner? = null
        var mCitySelector:   Spinner? = null
        var mCustomerSelector:   Spinner? = null
        var dialog: Dialog? = null
        var cancelBtn: ImageButton? = null
        internal var emptyView: TextView? = null
        /**
         * Reassigned for every DATE row, so after a load it refers to the last date widget built.
         * Reading it before any DATE row has been built throws
         * UninitializedPropertyAccessException.
         */
        internal lateinit var dateView: MaterialEditText


        //region: arraylist adapter
        // Hides the trailing "Select ..." placeholder item from the dropdown
        class SpinnerAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<String>(context, textViewResourceId) {

            /**
             * The caller adds the placeholder last, so with options a|b|c the adapter holds four
             * items and this returns 3. setSelection(3) then picks the placeholder, while the
             * dropdown lists only a, b and c. An empty adapter returns 0.
             */
            override fun getCount(): Int {
                val count = super.getCount()
                return if (count > 0) count - 1 else count
            }
        }
        //endregion

        @RequiresApi(16)
        fun loadAllViews(context: Context, response: String, contentView: LinearLayout, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog, activity: Activity) {

            // Resets every piece of shared state before parsing, so a repeated load never mixes
            // rows from two responses.
            oDatabase = TinyDB(context)
            gson = Gson()
            getF002DataArray = ArrayList()

            // Runs outside any try, so a malformed response or a missing "Response" key throws
            // JSONException to the caller before the screen is touched.
            val jObj = JSONObject(response)

            millis = System.currentTimeMillis()

            // The lists are cleared together, which keeps them the same length before parsing
            // starts.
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

            // Removes any form built by an earlier call, so sections are not stacked twice.
            contentView.removeAllViews()

            INDEX = 0
            strBatchCode = ""
            flagPhotoStatus = 0
            bitmapAsString = ""
            // START OF DETAIL
            val jArr = jObj.getJSONArray("Response")
            // Each row reads all its JSON fields with get* calls before the first add, so a
            // missing key throws before anything of that row is stored.
            try {
                val length = jArr.length()
                for (i in 0 until length) {
                    val jObject = jArr.getJSONObject(i)

                    val strViewLabels = jObject.getString("name")
                    val strViewCodes = jObject.getInt("code")
                    val strViewType = jObject.getString("type")
                    var strViewLength = jObject.getString("length")
                    // An empty length becomes "0", so the later toInt() calls in the NUMBER, TEXT,
                    // HTEXT and MTEXT branches still get a number.
                    if (strViewLength.isEmpty()) strViewLength = "0"

                    val strViewOptions = jObject.getString("list")
                    val strViewGrpNames = jObject.getString("grp_name")
                    val strViewFlags = jObject.getString("flag")


                    val strDepCodesValue = jObject.getString("DEP_VALUE")
                    val strDepCodes = jObject.getString("DEP_ID")

                    alViewCodes.add(strViewCodes)
                    alViewTypes.add(strViewType)
                    alViewOptions.add(strViewOptions)
                    alViewLength.add(strViewLength)
                    alViewLabels.add(strViewLabels)
                    alViewGrpNames.add(strViewGrpNames)
                    alViewFlags.add(strViewFlags)
                    // Every row starts with an empty value; fillDynamicData overwrites it by
                    // matching the row's code.
                    alViewValues.add("")

                    alDepValues.add(strDepCodesValue)
                    // An empty DEP_ID is stored as -1 and "12" as 12; a non-numeric value throws
                    // NumberFormatException here.
                    alDepIDs.add(if (strDepCodes.isEmpty()) -1 else Integer.parseInt(strDepCodes))

                }
            } catch (e: Exception) {
                e.message
            }

            // HEADER Part
            val listGrpHead = ArrayList<String>()
            val alImageButtonArrow = ArrayList<ImageView>()
            // Cleared so that group number 0 is the first icon added below, matching the group
            // numbering in fillDynamicData.
            idStatuses.clear()
            val mLayouts = ArrayList<LinearLayout>()

            try {
                // Only the rows parsed above are built: a row that failed to parse ended the lists
                // early.
                val length = alViewCodes.size
                // i only picks out the first row of each group; the inner j loop builds that
                // group's widgets.
                for (i in 0 until length) {

                    // With rows in groups A, B, A, pass 0 builds A with rows 0 and 2, pass 1
                    // builds B with row 1, and pass 2 is skipped because A already exists.
                    if (listGrpHead.contains(alViewGrpNames[i])) continue
                    else
                        listGrpHead.add(alViewGrpNames[i])

                    // Derives three ids from the row code by adding offsets; code 5 gives 1005,
                    // 1000005 and 1000000005.
                    val id1 = alViewCodes[i] + 1000
                    val id2 = alViewCodes[i] + 1000000
                    val id3 = alViewCodes[i] + 1000000000

                    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // Inflated without a parent; it is attached to contentView only at the end of
                    // this group's pass.
                    @SuppressLint("InflateParams") val headerView = inflater.inflate(R.layout.view_header_other, null)
                    val mHeaderView = headerView.findViewById<View>(R.id.headerView) as LinearLayout
                    val mPayloadView = headerView.findViewById<View>(R.id.payloadView) as LinearLayout
                    val imageButtonArrow = headerView.findViewById<View>(R.id.arrowLey) as LinearLayout

                    // The payload keeps the code-derived id id3, so it can be found again by
                    // findViewById.
                    mPayloadView.visibility = View.VISIBLE
                    mPayloadView.id = id3
                    mLayouts.add(mPayloadView)

                    // The arrow holder is hidden, so groups show no expand or collapse arrow.
                    imageButtonArrow.visibility = View.GONE

                    //region: city selector
                    if (!oDatabase!!.getString(Key.TYPE).equals("TowerProjects")) {
                        // Every group gets its own copy of this view, each with the same id
                        // R.id.innerview; it is skipped entirely when the stored TYPE is
                        // "TowerProjects".
                        @SuppressLint("InflateParams") val cityView = inflater.inflate(R.layout.city_selector_info_csd, null)
                        cityView.id = R.id.innerview
                        mPayloadView.addView(cityView)

                    }
                    //endregion

                    val tvHeadName  = headerView.findViewById<View>(R.id.tvHeader) as TextView
                    val imageButtonStatus  = headerView.findViewById<View>(R.id.iv_status) as ImageView
                    val imageButton  = headerView.findViewById<View>(R.id.iv_arrow) as ImageView
                    // The arrow and status icons take the code-derived ids computed above.
                    imageButton.id = id1
                    imageButtonStatus.id = id2



                    alImageButtonArrow.add(imageButton)
                    idStatuses.add(imageButtonStatus)
                    tvHeadName.text = alViewGrpNames[i]

                    // Collects one true per mandatory row and per checkbox in this group; it
                    // decides only the icon colour at build time.
                    val alBoolStatus = ArrayList<Boolean>()

                    val length1 = alViewCodes.size
                    // Scans all rows and builds those in the current group, in row order.
                    for (j in 0 until length1) {
                        if (alViewGrpNames[i] == alViewGrpNames[j]) {
                            val tInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            // Each row gets a fresh holder with its own star. CHECKBOX and unknown
                            // types never attach this holder, so their star never appears on
                            // screen.
                            @SuppressLint("InflateParams") val dynamicView = tInflater.inflate(R.layout.dynamic_layout, null)
                            val mDynamicView = dynamicView.findViewById<View>(R.id.dynamicView) as LinearLayout
                            val tvStar = dynamicView.findViewById<View>(R.id.starView) as TextView
                            alStars.add(tvStar)

                            when (alViewTypes[j]) {

                                "NUMBER" -> {

                                    // Only rows flagged "M" keep the star and count toward a red
                                    // icon.
                                    if (alViewFlags[j] != "M") {
                                        tvStar.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }

                                    val editTextView = MaterialEditText(context)
                                    editTextView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    editTextView.id = alViewCodes[j]
                                    editTextView.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    editTextView.setFloatingLabelText(alViewLabels[j])
                                    editTextView.setFloatingLabelPadding(2)
                                    editTextView.setSingleLine(true)
                                    editTextView.setSingleLineEllipsis(true)

                                    if (alViewLength[j].contains(".")) {
                                        editTextView.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                                        // length is given as "<digits before dot>.<digits after dot>"
                                        val strLength = alViewLength[j].split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        val filters = arrayOfNulls<InputFilter>(2)
                                        // For a length of "8.2", strLength is ["8","2"]. Only the
                                        // first digit after the dot is used, so the decimal filter
                                        // gets 2 and the length cap is 8 + 2 + 1 = 11, the 1 being
                                        // the dot. "5.25" gives a cap of 5 + 2 + 1 = 8.
                                        filters[0] = DecimalDigitsInputFilter(strLength[1].substring(0, 1).toInt())
                                        filters[1] = InputFilter.LengthFilter(strLength[0].toInt() + strLength[1].substring(0, 1).toInt() + 1)
                                        editTextView.filters = filters
                                        editTextView.addTextChangedListener(DigitLimitTextWatcher(editTextView, strLength))
                                    } else {
                                        // A whole-number length such as "10" caps input at 10
                                        // characters and allows a sign. The "0" stored for an
                                        // empty length allows no characters.
                                        val maxLength = alViewLength[j].toInt()
                                        editTextView.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                                        editTextView.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
                                    }

                                    editTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    editTextView.setShowClearButton(true)
                                    editTextView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    editTextView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    editTextView.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    // The watcher carries the row's code, not its index, so
                                    // fillDynamicData finds the row by code.
                                    editTextView.addTextChangedListener(EditTextWatcher(alViewCodes[j]))
                                    editTextView.hint = "Enter " + alViewLabels[j]
                                    mDynamicView.addView(editTextView)
                                    mPayloadView.addView(mDynamicView)
                                    alDynamicViews.add(editTextView)

                                    // In TowerProjects mode number fields are hidden, though they
                                    // still count in alBoolStatus above and are still sent by
                                    // getJsonString.
                                    if (oDatabase!!.getString(Key.TYPE).equals("TowerProjects")) {
                                        editTextView.visibility = View.GONE
                                        tvStar.visibility = View.GONE
                                    } else {
                                        editTextView.visibility = View.VISIBLE
                                        tvStar.visibility = View.VISIBLE
                                    }
                                }

                                "CHECKBOX" -> {

                                    val checkBox = CheckBox(context)
                                    checkBox.id = alViewCodes[j]
                                    // Stores "N" as the default at once. This group's icon is
                                    // already in idStatuses, but icons of later groups are not
                                    // yet.
                                    fillDynamicData(checkBox.id, "N")
                                    // Every checkbox counts toward a red icon at build time,
                                    // whatever its flag. fillDynamicData later judges the group
                                    // only by rows flagged "M".
                                    alBoolStatus.add(true)
                                    checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    checkBox.text = alViewLabels[j]
                                    // The checkbox goes straight into the payload, not into the
                                    // holder, which is why its star is never shown.
                                    checkBox.setOnClickListener(CheckBoxClickListener(checkBox))
                                    mPayloadView.addView(checkBox)
                                    alDynamicViews.add(checkBox)
                                }

                                "DATE" -> {

                                    if (alViewFlags[j] != "M") {
                                        tvStar.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }

                                    // dateView is reused as the field for this row, so it ends up
                                    // pointing at the last date row.
                                    dateView = MaterialEditText(context)
                                    dateView.id = alViewCodes[j]
                                    Log.e("alVtion)", alViewCodes[j].toString())
                                    dateView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    // Not focusable, so it takes no typed text; taps go to
                                    // DatePickerClickListener instead.
                                    dateView.isFocusable = false
                                    dateView.isFocusableInTouchMode = false
                                    dateView.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    dateView.setFloatingLabelText(alViewLabels[j])
                                    dateView.setFloatingLabelPadding(2)
                                    dateView.setSingleLine(false)
                                    dateView.setSingleLineEllipsis(true)
                                    dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    dateView.setShowClearButton(true)
                                    dateView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    dateView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    dateView.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    dateView.hint = "Select " + alViewLabels[j]
                                    dateView.setOnClickListener(DatePickerClickListener(context))
                                    mDynamicView.addView(dateView)
                                    mPayloadView.addView(mDynamicView)
                                    alDynamicViews.add(dateView)
                                    // Date widgets are built and listed, but hidden; their value
                                    // stays "" unless a listener stores one.
                                    dateView.visibility = View.GONE
                                }

                                "LIST" -> {

                                    if (alViewFlags[j] != "M") {
                                        tvStar.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }

                                    val spinnerArray = ArrayList<String>()
                                    var spinnerArrayAdapter: SpinnerAdapter? = null
                                    val spinner = Spinner(context)
                                    // The height is 80 in LayoutParams units, which are pixels,
                                    // not dp.
                                    spinner.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80)
                                    spinner.setBackgroundResource(R.drawable.spinnerbg)

                                    // options are "a|b|c", optionally followed by ",..." which is ignored
                                    val strOptions: Array<String>
                                    // "Red|Blue,x" splits into "Red|Blue" and "x", then into the
                                    // options Red and Blue. Without a comma, "Red|Blue" gives the
                                    // same two options.
                                    if (alViewOptions[j].contains(",")) {
                                        val strParts = alViewOptions[j].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                        strOptions = strParts[0].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    } else {
                                        strOptions = alViewOptions[j].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    }

                                    // Only the row at index 1 of the Response array can set
                                    // customerTypes, and only if that row is a LIST.
                                    if (j == 1) {
                                        customerTypes = strOptions
                                    }

                                    for (k in 0 until strOptions.size) {
                                        spinnerArray.add(strOptions[k])
                                    }

                                    spinnerArrayAdapter = SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                                    Log.e("ArryList", "" + spinnerArray.size)
                                    spinnerArrayAdapter.addAll(spinnerArray)
                                    // The placeholder is added last so that
                                    // SpinnerAdapter.getCount() hides it from the dropdown.
                                    spinnerArrayAdapter.add("Select " + alViewLabels[j])
                                    spinner.adapter = spinnerArrayAdapter
                                    // count here is the option count, which is the placeholder's
                                    // position, so the spinner starts on "Select <label>".
                                    spinner.setSelection(spinnerArrayAdapter!!.count)
                                    spinner.setPadding(0, 5, 0, 0)
                                    spinner.setPopupBackgroundResource(R.color.white)
                                    mDynamicView.addView(spinner)
                                    mPayloadView.addView(mDynamicView)
                                    alDynamicViews.add(spinner)

                                    // This listener gets the row index j, while the text fields'
                                    // watchers get the view code.
                                    spinner.onItemSelectedListener = SpinnerItemSelectedListener(j, context)
                                }

                                "TEXT" -> {

                                    if (alViewFlags[j] != "M") {
                                        tvStar.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }

                                    val editTextView = MaterialEditText(context)
                                    editTextView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    editTextView.id = alViewCodes[j]
                                    editTextView.setMaxCharacters(alViewLength[j].toInt())
                                    editTextView.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    editTextView.setFloatingLabelText(alViewLabels[j])
                                    editTextView.setFloatingLabelPadding(2)
                                    editTextView.setSingleLine(true)
                                    editTextView.setSingleLineEllipsis(true)
                                    editTextView.setMaxCharacters(alViewLength[j].toInt())
                                    editTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    editTextView.setShowClearButton(true)
                                    editTextView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    editTextView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    editTextView.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    editTextView.addTextChangedListener(EditTextWatcher(alViewCodes[j]))
                                    editTextView.hint = "Enter " + alViewLabels[j]
                                    mDynamicView.addView(editTextView)
                                    mPayloadView.addView(mDynamicView)
                                    alDynamicViews.add(editTextView)
                                }

                                "HTEXT" -> {

                                    if (alViewFlags[j] != "M") {
                                        tvStar.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }

                                    val editTextView = MaterialEditText(context)
                                    editTextView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    editTextView.id = alViewCodes[j]
                                    editTextView.setMaxCharacters(alViewLength[j].toInt())
                                    editTextView.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    editTextView.setFloatingLabelText(alViewLabels[j])
                                    editTextView.setFloatingLabelPadding(2)
                                    editTextView.setSingleLine(true)
                                    editTextView.setSingleLineEllipsis(true)
                                    editTextView.setMaxCharacters(alViewLength[j].toInt())
                                    editTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    editTextView.setShowClearButton(true)
                                    editTextView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    editTextView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    editTextView.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    editTextView.addTextChangedListener(EditTextWatcher(alViewCodes[j]))
                                    editTextView.hint = "Enter " + alViewLabels[j]
                                    mDynamicView.addView(editTextView)
                                    mPayloadView.addView(mDynamicView)
                                    alDynamicViews.add(editTextView)

                                    // HTEXT rows stay in every list and are sent by getJsonString,
                                    // but the field and its star are hidden.
                                    editTextView.visibility = View.GONE
                                    tvStar.visibility = View.GONE
                                }

                                "MTEXT" -> {

                                    if (alViewFlags[j] != "M") {
                                        tvStar.visibility = View.GONE
                                    } else {
                                        alBoolStatus.add(true)
                                    }

                                    // Built with the same settings as a TEXT field.
                                    val editTextView = MaterialEditText(context)
                                    editTextView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                                    editTextView.id = alViewCodes[j]
                                    editTextView.setMaxCharacters(alViewLength[j].toInt())
                                    editTextView.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    editTextView.setFloatingLabelText(alViewLabels[j])
                                    editTextView.setFloatingLabelPadding(2)
                                    editTextView.setSingleLine(true)
                                    editTextView.setSingleLineEllipsis(true)
                                    editTextView.setMaxCharacters(alViewLength[j].toInt())
                                    editTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    editTextView.setShowClearButton(true)
                                    editTextView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    editTextView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    editTextView.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    editTextView.addTextChangedListener(EditTextWatcher(alViewCodes[j]))
                                    editTextView.hint = "Enter " + alViewLabels[j]
                                    mDynamicView.addView(editTextView)
                                    mPayloadView.addView(mDynamicView)
                                    alDynamicViews.add(editTextView)
                                }

                            }
                        }
                    }

                    // red while the group has mandatory fields, green otherwise
                    if (!alBoolStatus.contains(true)) {
                        // Sets only the starting colour; after that, fillDynamicData recolours on
                        // each value change by its own rule.
                        imageButtonStatus.setImageResource(R.drawable.circle_green)
                    } else {
                        imageButtonStatus.setImageResource(R.drawable.circle_red)
                    }

                    // Only the headerView subtree is attached, so the payload and city view appear
                    // on screen only through it.
                    contentView.addView(mHeaderView)
                }
            } catch (e: Exception) {
                // A failure such as toInt() on a non-numeric length ends the build at that row.
                // Groups already added stay on screen and later groups are never built.
                e.message
            }


            val tInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // Added after all groups, so the submit section always comes last in contentView.
            @SuppressLint("InflateParams") val detailView = tInflater.inflate(R.layout.view_submit_detail, null)
            b_action_update_picture = detailView.findViewById(R.id.b_action_update_picture)
            imageView = detailView.findViewById(R.id.imageView)

            imageView!!.visibility = View.GONE
            val submitDetailsButton = detailView.findViewById<Button>(R.id.b_action_update_details)!!
            // The submit button gets the same manager, callback value and progress dialog that
            // this call received.
            submitDetailsButton.setOnClickListener(VisitSubmitClickListener(context, dataManager, dataValue, progressDialog))

            // contentView is shown only after every group and the submit section have been added.
            contentView.addView(detailView)
            contentView.visibility = View.VISIBLE
        }

        //region: custom class
        private class EditTextWatcher(internal var viewCode: Int) : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            /**
             * Both this and afterTextChanged store the text, so each edit calls fillDynamicData
             * twice with the same value; the second call just overwrites the first.
             */
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                DynamicLayoutF006.fillDynamicData(viewCode, charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable) {
                DynamicLayoutF006.fillDynamicData(viewCode, editable.toString())
            }
        }
        //endregion

        fun fillDynamicData(viewCode: Int, strValue: String) {

            // Called with a view code and its new value. It stores the trimmed value in every row
            // with that code, then recomputes the icon for every group, not only the group that
            // changed.
            try {
                val listGrpHead = ArrayList<String>()
                var mIndex = 0
                var strValue = strValue
                // Trimming makes a value of spaces only count as empty for the mandatory check.
                strValue = strValue.trim()
                val length = alViewCodes.size

                for (i in 0 until length) {
                    // Matches by code, so if two rows share a code both get the value.
                    if (viewCode == alViewCodes[i]) {
                        Log.e("index", "" + i)
                        alViewValues[i] = strValue
                    }

                    // Groups are numbered in the same first-appearance order as in loadAllViews().
                    // That keeps mIndex pointing at the matching idStatuses entry. A group not built
                    // yet (a checkbox's default is stored while loadAllViews() runs) has no entry.
                    if (!listGrpHead.contains(alViewGrpNames[i])) {
                        // mIndex is the group's first-appearance number: with groups A, B, A,
                        // group A is 0 and group B is 1.
                        listGrpHead.add(alViewGrpNames[i])
                        mIndex = listGrpHead.size - 1
                        Log.e("position", "" + mIndex)


                        // Gets one true for each mandatory row in this group that is still empty.
                        val mBoolArrayList = ArrayList<Boolean>()
                        mBoolArrayList.clear()
                        val length1 = alViewCodes.size
                        for (j in 0 until length1) {
                            if (alViewGrpNames[i] == alViewGrpNames[j] && alViewFlags[j] == "M") {
                                // The value being stored counts even if its row comes later; a
                                // list's "Select <label>" hint counts as empty.
                                val value = if (viewCode == alViewCodes[j]) strValue else alViewValues[j]
                                // For a mandatory list labelled "City", both "" and "Select City"
                                // leave the group red; "Pune" does not.
                                if (value.isEmpty() || value == "Select " + alViewLabels[j]) {
                                    mBoolArrayList.add(true)
                                    Log.e("alBoolStatus", mBoolArrayList.size.toString())
                                }
                            }
                        }

                        if (mBoolArrayList.contains(true)) {

                            Log.e(listGrpHead[mIndex], "RED")
                            idStatuses.getOrNull(mIndex)?.setImageResource(R.drawable.circle_red)

                        } else {

                            Log.e(listGrpHead[mIndex], "GREEN")
                            idStatuses.getOrNull(mIndex)?.setImageResource(R.drawable.circle_green)

                        }
                    }
                }
            } catch (e: Exception) {
                e.message
            }

        }

        /**
         * The when has no branches, so selections on the state and zone selectors have no effect
         * here.
         */
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (parent?.id) {

            }
        }


        /**
         * Needs loadAllViews to have run, because it reads oDatabase and millis. Without a network
         * it only shows a toast and sends nothing.
         */
        internal fun updateVisitDetailsNew(context: Context, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog) {
            if (AppStatus.isNetworkAvailable(context)) {
                progressDialog.show()

                val url = Api.BASE_URL + "updateVisitDetailsNew"
                // The first argument joins the user UID and millis as text, so UID "U7" with
                // millis 123 gives "U7123". The reply is tagged From.UPDATE_VISIT_DETAILS.
                dataManager.sendVolleyRequest(context, url, dataValue, ApiParameter.updateVisitDetailsNew(oDatabase!!.getString(Key.USER_UID) + millis, oDatabase!!.getString(Key.USER_UID), oDatabase!!.getString(Key.F_CODE)
                        , getJsonString(), oDatabase!!.getString(Key.CUST_LAT), oDatabase!!.getString(Key.CUST_LONG)), From.UPDATE_VISIT_DETAILS)
            } else {
                AppStatus.toast(context, context.getString(R.string.internetconeect))
            }
        }


        /**
         * Emits one object per row, in row order, holding the row's code and stored value; hidden
         * rows are included.
         */
        fun getJsonString(): String {
            val jsonArray = JSONArray()
            val length = alViewCodes.size
            for (i in 0 until length) {
                val jsonObj = JSONObject()
                try {
                    // an unselected spinner still holds its "Select ..." placeholder
                    if (("Select " + alViewLabels[i]).equals(alViewValues[i])) {
                        // With label "City" and stored value "Select City", pValue is sent as ""
                        // while pCode is still the row code.
                        jsonObj.put("pValue", "")
                        jsonObj.put("pCode", alViewCodes[i].toString())
                    } else {
                        jsonObj.put("pValue", alViewValues[i])
                        jsonObj.put("pCode", alViewCodes[i].toString())
                    }


                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // The object is added even if a put failed, so the array always has one entry per
                // row.
                jsonArray.put(jsonObj)
            }
            return jsonArray.toString()
        }

        /**
         * Builds a new dialog on every call and resets flag to 0. Only the state and zone
         * selectors get a listener, and the cancel button gets InitDialogClickListener.
         */
        fun initDialog( mContext: Context, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog) {
            flag = 0
            dialog = Dialog(mContext)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // A transparent window background lets only the layout's own background show.
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.existinguservisit)

            // Each lookup is cast without a null check, so a layout missing any of these ids makes
            // the cast throw.
            cancelBtn = dialog!!.findViewById<View>(R.id.cancel_btn) as ImageButton
            emptyView = dialog!!.findViewById<View>(R.id.emptyTxtFootprints2) as TextView
            mStateSelector = dialog!!.findViewById<View>(R.id.state_selector) as Spinner
            mZoneSelector = dialog!!.findViewById<View>(R.id.zone_selector) as Spinner
            mBranchSelector = dialog!!.findViewById<View>(R.id.branch_selector) as Spinner
            mCitySelector = dialog!!.findViewById<View>(R.id.city_selector) as Spinner
            mCustomerSelector = dialog!!.findViewById<View>(R.id.cust_selector) as Spinner

            // set listeners

            mStateSelector!!.onItemSelectedListener = this

            mZoneSelector?.onItemSelectedListener = this


            cancelBtn?.setOnClickListener(InitDialogClickListener)


            // Touching outside the dialog cancels it, as does the cancel button.
            dialog!!.setCanceledOnTouchOutside(true)
            dialog!!.show()
        }

        /**
         * Sends the stored mobile number, the fixed type "C" and custData; the reply is tagged
         * From.getCust002Details. Needs oDatabase from loadAllViews.
         */
        fun getCustomerF002Details(context: Context, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog,custData:String) {
            if (AppStatus.isNetworkAvailable(context)) {
                progressDialog.show()
                val url = Api.BASE_URL + "getCust002Details"
                dataManager.sendVolleyRequest(context, url, dataValue, ApiParameter.getCustomerMaster(oDatabase!!.getString(Key.MOBILE_NO), "C",custData), From.getCust002Details)
            } else {
                AppStatus.toast(context, context.getString(R.string.internetconeect))
            }
        }

        /**
         * A second later every dynamic view is reset to empty (ClearDynamicViewsRunnable); the al*
         * lists keep their entries.
         */
        fun clearDynamicViews() {
            // Resets the counters at once; only the view reset waits.
            INDEX = 0
            strBatchCode = ""
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread.
            Handler().postDelayed(ClearDynamicViewsRunnable, 1000)
        }

    }
}
