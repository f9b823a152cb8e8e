/*
 * Builds a form at runtime from a server JSON response, keeps the values the user enters, and
 * posts them back. loadAllViews first parses every entry of the "Response" array into parallel
 * lists (code, type, label, group, flag, options, length, dependency). It then inflates one header
 * per distinct group name and fills it with a checkbox, date-time field, spinner or text field for
 * each entry of that group. Widgets write through fillDynamicData into alViewValues at the slot
 * whose code matches, and getJsonString turns the lists into the pCode/pValue array that
 * updateVisitDetailsNew sends. All state sits in the companion object, so loadAllViews must run
 * before any other method here.
 */
package com.alvalix.franchise.common

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.support.annotation.RequiresApi
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetF002Data
import com.google.gson.Gson
import com.rengwuxian.materialedittext.MaterialEditText
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Calendar
import java.util.TimeZone

/**
 * Has no instance members; every field and method is in the companion, so one form's state is
 * shared by all callers and replaced by each new build.
 */
class DynamicLayoutAlarm {
    /**
     * Spinners built in loadAllViews get their own anonymous listeners, not this companion as
     * their OnItemSelectedListener.
     */
    companion object : AdapterView.OnItemSelectedListener {

        /**
         * Index i of alViewCodes, alViewLength, alViewValues, alViewTypes, alViewLabels,
         * alViewGrpNames, alDepIDs, alDepValues, alViewFlags and alViewOptions all describe the
         * i-th parsed entry in response order. loadAllViews appends to them together, so their
         * sizes stay equal.
         */
        internal var alViewCodes = ArrayList<Int>()
        internal var alViewLength = ArrayList<Int>()
        internal var alViewValues = ArrayList<String>()
        internal var alViewTypes = ArrayList<String>()
        internal var alViewLabels = ArrayList<String>()
        /**
         * Filled in build order, which groups entries by group name, not in response order: with
         * groups [A, B, A] it holds the views of entries 0, 2, 1. Only the five handled types add
         * a view here.
         */
        internal var alDynamicViews = ArrayList<View>()
        internal var alViewGrpNames = ArrayList<String>()
        /**
         * Holds -1 where the entry's DEP_ID was empty. A spinner whose own code appears in this
         * list acts as a controlling field in its selection listener.
         */
        internal var alDepIDs = ArrayList<Int>()
        internal var alDepValues = ArrayList<String>()
        internal var alViewFlags = ArrayList<String>()
        internal var alViewOptions = ArrayList<String>()
        /**
         * One status image per group, in group order; set to red when the group's validation list
         * gained any true entry.
         */
        internal val idStatuses = ArrayList<ImageView>()
        /**
         * Gets one star per entry visited by the group loop, whatever its type. It therefore lines
         * up slot for slot with alDynamicViews only while every entry has one of the five handled
         * types.
         */
        internal var alStars = ArrayList<TextView>()
        var b_action_update_picture: Button? = null
        var imageView: ImageView? = null
        var mZoneSelector: Spinner? = null

        var mStateSelector: Spinner? = null
        var dialog: Dialog? = null
        var mBranchSelector: Spinner? = null
        var mCitySelector: Spinner? = null
        var mCustomerSelector: Spinner? = null
        private var flag: Int = 0
        private var flagPhotoStatus: Int = 0
        private var strBatchCode = ""
        private var tempBatchCode = ""
        private var bitmapAsString = ""
        var validateCheckData = ""

        private var INDEX: Int = 0
        var customerTypes: Array<String>? = null

        internal lateinit var gson: Gson
        /**
         * Each entry parsed by Gson is appended before the named keys are read. An entry that Gson
         * accepts but that then fails on a missing key ends up here but not in the parallel lists.
         */
        internal lateinit var getF002DataArray: ArrayList<GetF002Data>
        /**
         * Reassigned for every DATE entry, so after a build it refers to the last date field
         * created. The click listener uses the tapped view instead.
         */
        internal lateinit var dateView: MaterialEditText

        var oDatabase: TinyDB? = null
        var cancelBtn: ImageButton? = null
        internal var emptyView: TextView? = null
        /**
         * Time of the latest loadAllViews. updateVisitDetailsNew appends it to the user id to form
         * a request id when no customer id is stored.
         */
        var millis: Long? = null

        /**
         * Precondition: response is a JSON object with a "Response" array whose entries carry the
         * string keys name, type, length, list, grp_name, flag, DEP_VALUE and DEP_ID plus an int
         * code. Calling it again clears and rebuilds everything, including contentView. The other
         * arguments are kept only by the submit button's click listener.
         */
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        @Throws(JSONException::class)
        fun loadAllViews(
            context: Context,
            response: String,
            contentView: LinearLayout,
            dataManager: DataManager,
            dataValue: DataValue,
            progressDialog: ProgressDialog,
            activity: Activity
        ) {

            // oDatabase is created only here. updateVisitDetailsNew and getZoneCityDetails
            // dereference it with !!, so they need a prior loadAllViews.
            oDatabase = TinyDB(context)
            gson = Gson()
            getF002DataArray = ArrayList()
            // Parsed before the lists are cleared, so malformed JSON throws out of this method and
            // leaves the previous form's lists untouched.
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
            // Removes the previous build's headers so a second call replaces the form rather than
            // appending to it.
            contentView.removeAllViews()
            INDEX = 0
            strBatchCode = ""
            flagPhotoStatus = 0
            bitmapAsString = ""

            // Runs after the lists and contentView were cleared. A missing "Response" key
            // therefore throws with the lists and contentView already empty.
            val dynamicArray = responseObject.getJSONArray("Response")


            try {

                // A failed entry leaves the lists shorter than the array, so the build loop below
                // walks only the entries parsed here.
                for (index in 0 until dynamicArray.length()) {
                    // The same JSON object is read twice, once through Gson into GetF002Data and
                    // once key by key below.
                    val getF004Data = gson.fromJson(
                        dynamicArray.getJSONObject(index).toString(),
                        GetF002Data::class.java
                    )
                    getF002DataArray.add(getF004Data)

                    val listObj = dynamicArray.getJSONObject(index)
                    val label = listObj.getString("name")
                    val code = listObj.getInt("code")
                    val type = listObj.getString("type")
                    val length = listObj.getString("length")
                    // An empty length becomes 0. Any other non-numeric text throws, and since the
                    // try wraps the whole loop, the first failing entry ends parsing for all later
                    // ones. Example: with five entries and "abc" as the length of entry 2, only
                    // entries 0 and 1 are kept.
                    val lenInt = if (length.isEmpty()) 0 else length.toInt()
                    val option = listObj.getString("list")
                    val grp_name = listObj.getString("grp_name")
                    val flag = listObj.getString("flag")
                    val dep_vlaue = listObj.getString("DEP_VALUE")
                    val dep_id = listObj.getString("DEP_ID")


                    alViewCodes.add(code)
                    alViewTypes.add(type)
                    alViewOptions.add(option)
                    alViewLength.add(lenInt)
                    alViewLabels.add(label)
                    alViewGrpNames.add(grp_name)
                    alViewFlags.add(flag)
                    alViewValues.add("")
                    alDepValues.add(dep_vlaue)
                    // Example: DEP_ID "" becomes -1 and DEP_ID "12" becomes 12. Non-numeric text
                    // throws like length above.
                    alDepIDs.add(if (dep_id.isEmpty()) -1 else dep_id.toInt())


                }
            } catch (e: Exception) {
                // The exception is swallowed; building continues with whatever entries were parsed
                // before it.
                e.message
            }


            // Start Dynamic creation
            var k = 0
            var arrowImageID = 0
            val vGRP_Names = ArrayList<String>()
            val arrayImgView = ArrayList<ImageView>()
            idStatuses.clear()
            val arrayLayout = ArrayList<LinearLayout>()
            // The outer loop visits entries in response order and builds a group only when its
            // name is first seen. The inner loop then collects every entry with that name.
            // Example: groups [A, B, A] give header A with entries 0 and 2, then header B with
            // entry 1.
            while (k < alViewCodes.size) {

                if (!vGRP_Names.contains(alViewGrpNames[k])) {
                    vGRP_Names.add(alViewGrpNames[k])
                    // Header ids come from the code of the group's first entry: code 12 gives
                    // arrow 1012, status 1000012 and payload 1000000012. Field views use the raw
                    // codes, so these offsets stay apart from them while codes stay below 1000.
                    arrowImageID = alViewCodes[k] + 1000
                    val statusImageID = alViewCodes[k] + 1000000
                    val inflater =
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val vi = inflater.inflate(R.layout.view_header_other, null)

                    val llHeader = vi.findViewById<LinearLayout>(R.id.headerView)
                    val arrowLey = vi.findViewById<LinearLayout>(R.id.arrowLey)
                    val payloadView = vi.findViewById<LinearLayout>(R.id.payloadView)
                    payloadView.visibility = View.VISIBLE
                    payloadView.id = alViewCodes[k] + 1000000000
                    arrayLayout.add(payloadView)
                    val header_title = vi.findViewById<TextView>(R.id.tvHeader)
                    // The arrow row is hidden and the payload is forced visible, so every group is
                    // shown expanded.
                    arrowLey.visibility = View.GONE
                    val iv_status = vi.findViewById<ImageView>(R.id.iv_status)
                    val iv_arrow = vi.findViewById<ImageView>(R.id.iv_arrow)
                    iv_arrow.id = arrowImageID
                    iv_status.id = statusImageID
                    arrayImgView.add(iv_arrow)
                    idStatuses.add(iv_status)
                    header_title!!.text = alViewGrpNames[k]
                    // Gets true for every checkbox and for every DATE, LIST, TEXT, HTEXT or MTEXT
                    // field flagged "M". Any true turns the group's status image red at the end.
                    val validation = ArrayList<Boolean>()
                    for (j in 0 until alViewCodes.size) {

                        if (alViewGrpNames[k] == alViewGrpNames[j]) {

                            val inflater =
                                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            val view = inflater.inflate(R.layout.dynamic_layout, null)
                            val innerView = view.findViewById<LinearLayout>(R.id.dynamicView)
                            val tvStar = view.findViewById<TextView>(R.id.starView)
                            // Added even for a CHECKBOX, whose inflated row is never attached; the
                            // checkbox goes straight into payloadView.
                            alStars.add(tvStar)
                            when (alViewTypes[j]) {
                                "CHECKBOX" -> {
                                    // The checkbox id is its entry code, which fillDynamicData
                                    // matches against alViewCodes. Its stored value starts at "N"
                                    // and switches between "Y" and "N" on each click.
                                    val box = CheckBox(context)
                                    box.id = alViewCodes[j]

                                    // A checkbox adds true to validation whatever its flag, so any
                                    // group with a checkbox shows a red status.
                                    fillDynamicData(box.id, "N")
                                    validation.add(true)
                                    box.setTextSize(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        context.resources.getInteger(R.integer.dynamic_text_size).toFloat()
                                    )

                                    box.text = alViewLabels[j]
                                    box.setOnClickListener {
                                        val checked = (it as CheckBox).isChecked
                                        when {
                                            checked -> fillDynamicData(box.id, "Y")
                                            else -> fillDynamicData(box.id, "N")

                                        }
                                    }
                                    payloadView.addView(box)

                                    alDynamicViews.add(box)

                                }

                                "DATE" -> {
                                    // Flag "M" keeps the star and marks the group for validation;
                                    // any other flag hides the star.
                                    if (!alViewFlags[j].equals("M"))
                                        tvStar.visibility = View.GONE
                                    else
                                        validation.add(true)
                                    // Each DATE entry creates a new field but stores it in the
                                    // shared dateView, which ends up holding the last one.
                                    dateView = MaterialEditText(context)
                                    dateView.id = alViewCodes[j]

                                    Log.e("alVtion)", alViewCodes[j].toString())
                                    dateView.layoutParams =
                                        LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                        )
                                    // Not focusable, so no keyboard opens and a tap reaches the
                                    // click listener, which opens the pickers.
                                    dateView.isFocusable = false
                                    dateView.isFocusableInTouchMode = false
                                    dateView.setFloatingLabel(2)
                                    dateView.floatingLabelText = alViewLabels[j]
                                    dateView.floatingLabelPadding = 2
                                    dateView.isSingleLine = false
                                    dateView.setSingleLineEllipsis(true)
                                    dateView.setTextSize(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        context.resources.getInteger(R.integer.dynamic_text_size).toFloat()
                                    )
                                    dateView.setShowClearButton(true)
                                    dateView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    dateView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    dateView.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    dateView.hint = "Select " + alViewLabels[j]
                                    // A tap opens a date picker at today's date, then a 24-hour
                                    // time picker at the current time. Both results are stored as
                                    // one string "d/M/yyyy H:mm". Example: day 5, picker month 2
                                    // and 9:07 give "5/3/<year> 9:07".
                                    dateView.setOnClickListener {

                                        val c = Calendar.getInstance(TimeZone.getDefault())

                                        val dpd = DatePickerDialog(
                                            context,
                                            DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                                                val dayString = day.toString()
                                                // DatePickerDialog months are zero-based, so 1 is
                                                // added: picker month 0 is written as "1".
                                                val next = month + 1
                                                val monthString = next.toString()
                                                val yearString = year.toString()

                                                // TimePicker code
                                                val mcurrentTime = Calendar.getInstance()

                                                // Only the initial time shown by the picker comes
                                                // from here; the stored time is the one the user
                                                // selects.
                                                val hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                                                val minute = mcurrentTime.get(Calendar.MINUTE)
                                                val mTimePicker: TimePickerDialog
                                                mTimePicker = TimePickerDialog(
                                                    context,
                                                    TimePickerDialog.OnTimeSetListener { timePicker, selectedHour, selectedMinute ->
                                                        val date = dayString + "/" + monthString + "/" + yearString
                                                        // Only the minute is padded: minute 7 gives "07",
                                                        // while hour 9 stays "9". Day and month are never
                                                        // padded.
                                                        val time =
                                                            selectedHour.toString() + ":" + if (selectedMinute <= 9) "0" + selectedMinute else selectedMinute.toString()

                                                        // Written to the view that was tapped, not to the
                                                        // shared dateView (the last date field built).
                                                        (it as MaterialEditText).setText("$date $time")
                                                        fillDynamicData(it.id, "$date $time")
                                                    },
                                                    hour,
                                                    minute,
                                                    true
                                                )//Yes 24 hour time

                                                mTimePicker.setTitle("Select Time")

                                                mTimePicker.show()
                                            },
                                            c.get(Calendar.YEAR),
                                            c.get(Calendar.MONTH),
                                            c.get(Calendar.DAY_OF_MONTH)
                                        )

                                        // The date dialog cannot be dismissed by back or an
                                        // outside tap; the time dialog uses default cancel
                                        // behavior.
                                        dpd.setCancelable(false)
                                        dpd.setTitle("Select Date")
                                        dpd.show()
                                    }
                                    innerView.addView(dateView)
                                    payloadView.addView(innerView)
                                    alDynamicViews.add(dateView)
                                    // Every DATE field is built hidden. It still sits in
                                    // alDynamicViews and alViewValues, so getJsonString sends its
                                    // code with whatever value is stored, "" by default.
                                    dateView.visibility = View.GONE
                                }


                                "LIST" -> {
                                    if (!alViewFlags[j].equals("M")) {
                                        tvStar.visibility = View.GONE
                                    } else validation.add(true)

                                    val optionList = ArrayList<String>()
                                    val mSpinners = Spinner(context)
                                    mSpinners.layoutParams = LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        80
                                    )
                                    mSpinners.setBackgroundResource(R.drawable.spinnerbg)


                                    val option = alViewOptions[j]


                                    // Splits on the literal "|" and drops only trailing empties:
                                    // "A|B|" gives [A, B], while "A||B" gives [A, "", B]. An empty
                                    // list string gives no options.
                                    val optionArray = option.split("|").dropLastWhile { it.isEmpty() }
                                        .toTypedArray()
                                    for (itr in optionArray.indices) {
                                        optionList.add(optionArray[itr])
                                    }

                                    // SpinnerAdapter reports one item fewer than it holds, which
                                    // hides the prompt added last from the dropdown.
                                    val aaSp =
                                        SpinnerAdapter(context, android.R.layout.simple_list_item_1)

                                    Log.e("ArryList", optionList.size.toString())

                                    aaSp.addAll(optionList)

                                    // The prompt is added after the options, and getCount excludes
                                    // it, so count equals the prompt's position. Example: options
                                    // [A, B] give items [A, B, "Select Zone"], getCount 2, and
                                    // setSelection(2) shows the prompt.
                                    aaSp.add("Select " + alViewLabels[j])
                                    mSpinners.adapter = aaSp
                                    mSpinners.setSelection(aaSp.count)
                                    mSpinners.setPadding(0, 5, 0, 0)
                                    mSpinners.setPopupBackgroundResource(R.color.white)
                                    innerView.addView(mSpinners)
                                    payloadView.addView(innerView)
                                    alDynamicViews.add(mSpinners)

                                    // Labels "Activity" and "Sub Activity" (trimmed, any case) get
                                    // item 0 or item 1 preselected, and their row is collapsed to
                                    // zero height and made invisible. The preset item is what
                                    // their listener stores.
                                    if (alViewLabels[j].trim { it <= ' ' }.equals("Activity", ignoreCase = true)) {
                                        mSpinners.setSelection(0)
                                        innerView.visibility = View.INVISIBLE
                                        innerView.layoutParams = LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            0
                                        )
                                    } else if (alViewLabels[j].trim { it <= ' ' }.equals("Sub Activity", ignoreCase = true)) {
                                        mSpinners.setSelection(1)
                                        innerView.visibility = View.INVISIBLE
                                        innerView.layoutParams = LinearLayout.LayoutParams(
                                            ViewGroup.LayoutParams.WRAP_CONTENT,
                                            0
                                        )
                                    }

                                    val inflater1 =
                                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                    // Inflated for every LIST entry but attached only while j is
                                    // 1, the entry at response index 1. Listeners find it by id
                                    // through activity.findViewById, so the form must sit inside
                                    // that activity.
                                    val cityInfoView = inflater1.inflate(R.layout.city_info_f004, null)
                                    cityInfoView.id = R.id.innerview2

                                    if(j==1)
                                        payloadView.addView(cityInfoView)

                                    // On each selection this spinner either acts as a controlling
                                    // field, when some entry's DEP_ID equals its code, or stores
                                    // its own value. In both cases the stored text can be the
                                    // prompt, which getJsonString later sends as "".
                                    mSpinners.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                        override fun onItemSelected(
                                            adapterView: AdapterView<*>?,
                                            view: View?,
                                            index: Int,
                                            l: Long
                                        ) {

                                            // True when this spinner's code appears among the
                                            // DEP_ID values of the parsed entries.
                                            if (alDepIDs.contains(alViewCodes[j])) {

                                                // Matches the selected text against the DEP_VALUE of
                                                // every entry, not only the entries that depend on
                                                // this spinner.
                                                if (alDepIDs.size > 0 && alDepValues.contains(
                                                        adapterView!!.getItemAtPosition(
                                                            index
                                                        ).toString()
                                                    )
                                                ) {
                                                    // Slots 1, 2, 3, 5 and 6 are positions in build
                                                    // order in alDynamicViews and alStars. The is-checks
                                                    // below skip a slot holding another kind of view,
                                                    // but the star lookups have no such check.
                                                    val spinner = alDynamicViews[1]
                                                    val mPincode = alDynamicViews[2]
                                                    val mCity = alDynamicViews[3]
                                                    val mState = alDynamicViews[5]
                                                    val mZone = alDynamicViews[6]

                                                    val tvStarView = alStars[1]
                                                    val cityLeyView = alStars[2]
                                                    val pincodeLeyView = alStars[3]
                                                    val stateLeyView = alStars[5]
                                                    val zoneLeyView = alStars[6]


                                                    if (mZone is MaterialEditText)
                                                        mZone.visibility = View.GONE

                                                    if (mState is MaterialEditText)
                                                        mState.visibility = View.GONE

                                                    if (mCity is MaterialEditText)
                                                        mCity.visibility = View.GONE

                                                    if (mPincode is MaterialEditText)
                                                        mPincode.visibility = View.GONE

                                                    cityLeyView.visibility = View.GONE
                                                    pincodeLeyView.visibility = View.GONE
                                                    stateLeyView.visibility = View.GONE
                                                    zoneLeyView.visibility = View.GONE
                                                    tvStarView.visibility = View.GONE


                                                    // On a matching value, the view at slot 1 stays
                                                    // visible if it is a Spinner. alViewValues[5] uses
                                                    // response order, unlike the build-order slots
                                                    // above.
                                                    if (spinner is Spinner)
                                                        spinner.visibility = View.VISIBLE
                                                    activity.findViewById<View>(R.id.innerview2).visibility = View.GONE
                                                    alViewValues[5] = ""
                                                } else {
                                                    // Same hiding as the matching branch, except that a
                                                    // Spinner at slot 1 is hidden. Stars 5 and 6 are
                                                    // both hidden, so swapping their names here changes
                                                    // nothing.
                                                    val spinner = alDynamicViews[1]
                                                    val mCity = alDynamicViews[3]
                                                    val mPincode = alDynamicViews[2]
                                                    val mZone = alDynamicViews[6]
                                                    val mState = alDynamicViews[5]

                                                    val zoneLeyView = alStars[5]
                                                    val tvStarView = alStars[1]
                                                    val cityLeyView = alStars[2]
                                                    val pincodeLeyView = alStars[3]
                                                    val stateLeyView = alStars[6]


                                                    if (mZone is MaterialEditText)
                                                        mZone.visibility = View.GONE
                                                    if (mState is MaterialEditText)
                                                        mState.visibility = View.GONE
                                                    if (mCity is MaterialEditText)
                                                        mCity.visibility = View.GONE
                                                    if (mPincode is MaterialEditText)
                                                        mPincode.visibility = View.GONE

                                                    cityLeyView.visibility = View.GONE
                                                    pincodeLeyView.visibility = View.GONE
                                                    stateLeyView.visibility = View.GONE
                                                    zoneLeyView.visibility = View.GONE
                                                    tvStarView.visibility = View.GONE
                                                    activity.findViewById<View>(R.id.innerview2).visibility = View.GONE
                                                    alViewValues[5] = ""
                                                    if (spinner is Spinner)
                                                        spinner.visibility = View.GONE
                                                }


                                                // A controlling spinner stores its selected text
                                                // under the code of the first parsed entry,
                                                // alViewCodes[0], not under its own code.
                                                if (index >= 0) {
                                                    fillDynamicData(alViewCodes[0], adapterView!!.getItemAtPosition(index).toString())
                                                    fillDynamicData(alViewCodes[0], adapterView.getItemAtPosition(index).toString())
                                                } else {
                                                    fillDynamicData(alViewCodes[0], "")
                                                    fillDynamicData(alViewCodes[0], "")
                                                }
                                            } else {

                                                // A spinner that controls nothing stores its
                                                // selected text, prompt included, under its own
                                                // code.
                                                if (index >= 0) {
                                                    fillDynamicData(alViewCodes[j], adapterView!!.getItemAtPosition(index).toString())
                                                    fillDynamicData(alViewCodes[j], adapterView.getItemAtPosition(index).toString())
                                                } else {
                                                    fillDynamicData(alViewCodes[j], "")
                                                    fillDynamicData(alViewCodes[j], "")
                                                }

                                                // Selecting the prompt hides the city info view and
                                                // clears alViewValues[5]. Any other choice on the
                                                // field coded 48 shows a toast when the network is
                                                // unavailable.
                                                if (adapterView!!.getItemAtPosition(index).toString() != "Select " + alViewLabels[j]

                                                ) {
                                                    if (alViewCodes[j] == 48 && !AppStatus.isNetworkAvailable(context)) {
                                                        val msg = context.getString(R.string.internetconeect)
                                                        AppStatus.toast(context, msg)
                                                    }
                                                } else {
                                                    activity.findViewById<View>(R.id.innerview2).visibility = View.GONE
                                                    alViewValues[5] = ""
                                                }

                                            }
                                        }

                                        override fun onNothingSelected(parent: AdapterView<*>?) {}
                                    }

                                }
                                "TEXT" -> {
                                    // TEXT, HTEXT and MTEXT are built the same way: a single-line
                                    // field whose value is kept by an EditTextWatcher on each
                                    // edit, limited by maxCharacters to the entry's length.
                                    if (!alViewFlags[j].equals("M"))
                                        tvStar.visibility = View.GONE
                                    else
                                        validation.add(true)

                                    val textView = MaterialEditText(context)
                                    textView.layoutParams = LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                    textView.id = alViewCodes[j]
                                    // Length comes from the entry's "length" key, or 0 when that
                                    // key was empty.
                                    textView.maxCharacters = alViewLength[j]
                                    textView.setFloatingLabel(2)
                                    textView.floatingLabelText = alViewLabels[j]
                                    textView.floatingLabelPadding = 2
                                    textView.isSingleLine = true
                                    textView.setSingleLineEllipsis(true)
                                    textView.maxCharacters = alViewLength[j]
                                    textView.setTextSize(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        context.resources.getInteger(R.integer.dynamic_text_size).toFloat()
                                    )
                                    textView.setShowClearButton(true)
                                    textView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    textView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    textView.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    // The watcher holds the entry code, so fillDynamicData finds
                                    // the right slot even though views are in build order.
                                    textView.addTextChangedListener(EditTextWatcher(alViewCodes[j]))
                                    textView.hint = "Enter " + alViewLabels[j]
                                    innerView.addView(textView)
                                    payloadView.addView(innerView)
                                    alDynamicViews.add(textView)
                                }

                                "HTEXT" -> {
                                    // Same construction as TEXT; the type name makes no difference
                                    // here.
                                    if (!alViewFlags[j].equals("M"))
                                        tvStar.visibility = View.GONE
                                    else
                                        validation.add(true)
                                    val textView = MaterialEditText(context)
                                    textView.layoutParams = LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                    textView.id = alViewCodes[j]
                                    textView.maxCharacters = alViewLength[j]
                                    textView.setFloatingLabel(2)
                                    textView.floatingLabelText = alViewLabels[j]
                                    textView.floatingLabelPadding = 2
                                    textView.isSingleLine = true
                                    textView.setSingleLineEllipsis(true)
                                    textView.maxCharacters = alViewLength[j]
                                    textView.setTextSize(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        context.resources.getInteger(R.integer.dynamic_text_size).toFloat()
                                    )
                                    textView.setShowClearButton(true)
                                    textView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    textView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    textView.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    textView.addTextChangedListener(EditTextWatcher(alViewCodes[j]))
                                    textView.hint = "Enter " + alViewLabels[j]
                                    innerView.addView(textView)
                                    payloadView.addView(innerView)
                                    alDynamicViews.add(textView)
                                }

                                "MTEXT" -> {
                                    // Same construction as TEXT, including single-line mode.
                                    if (!alViewFlags[j].equals("M"))
                                        tvStar.visibility = View.GONE
                                    else
                                        validation.add(true)
                                    val textView = MaterialEditText(context)
                                    textView.layoutParams = LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                                    textView.id = alViewCodes[j]
                                    textView.maxCharacters = alViewLength[j]
                                    textView.setFloatingLabel(2)
                                    textView.floatingLabelText = alViewLabels[j]
                                    textView.floatingLabelPadding = 2
                                    textView.isSingleLine = true
                                    textView.setSingleLineEllipsis(true)
                                    textView.maxCharacters = alViewLength[j]
                                    textView.setTextSize(
                                        TypedValue.COMPLEX_UNIT_DIP,
                                        context.resources.getInteger(R.integer.dynamic_text_size).toFloat()
                                    )
                                    textView.setShowClearButton(true)
                                    textView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    textView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                    textView.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                    textView.addTextChangedListener(EditTextWatcher(alViewCodes[j]))
                                    textView.hint = "Enter " + alViewLabels[j]
                                    innerView.addView(textView)
                                    payloadView.addView(innerView)
                                    alDynamicViews.add(textView)
                                }
                            }

                        }
                    }
                    // Example: a group with one optional TEXT field shows green; adding a checkbox
                    // or a field flagged "M" makes it red.
                    if (validation.contains(true)) {

                        iv_status.setImageResource(R.drawable.circle_red)
                    } else {

                        iv_status.setImageResource(R.drawable.circle_green)
                    }
                    // The header is attached only after all its fields were added to its payload,
                    // so groups appear in first-seen order.
                    contentView.addView(llHeader)

                }
                k++
            }

            // Submit section; the picture controls stay hidden
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.view_submit_detail, null)
            // The picture button and image view are looked up and hidden, but they stay referenced
            // in the companion fields.
            b_action_update_picture = view.findViewById(R.id.b_action_update_picture)
            imageView = view.findViewById(R.id.imgView_customerInfo)
            imageView!!.visibility = View.GONE
            b_action_update_picture!!.visibility = View.GONE

            val b_action_update_details = view.findViewById<Button>(R.id.b_action_update_details)
            // The click listener captures the arguments of this call, so a submit uses the
            // DataManager, DataValue and dialog of the latest build.
            b_action_update_details.setOnClickListener {

                updateVisitDetailsNew(context, dataManager, dataValue, progressDialog)
            }
            contentView.addView(view)
            contentView.visibility = View.VISIBLE

        }


        // F004 update data here
        private fun updateVisitDetailsNew(context: Context, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog) {
            // Offline, only a toast is shown and nothing is sent. Online, the progress dialog is
            // shown before the request is made, and the fields are serialized at click time by
            // getJsonString.
            if (AppStatus.isNetworkAvailable(context)) {
                progressDialog.show()
                // With no stored customer id, the id sent is USER_UID followed by millis from the
                // latest build: user "u1" with millis 123 gives "u1123". Repeated submits from one
                // build therefore send the same id.
                if (oDatabase!!.getString(Key.custIdF004).equals(""))

                    dataManager.sendVolleyRequest(
                        context,
                        Api.BASE_URL + "updateVisitDetailsNew",
                        dataValue,
                        ApiParameter.updateVisitDetailsNew(
                            oDatabase!!.getString(Key.USER_UID) + millis,
                            oDatabase!!.getString(Key.USER_UID),
                            oDatabase!!.getString(Key.F_CODE),
                            getJsonString(),
                            oDatabase!!.getString(Key.CUST_LAT),
                            oDatabase!!.getString(Key.CUST_LONG)
                        ),
                        From.UPDATE_VISIT_DETAILS
                    )

                else {
                    dataManager.sendVolleyRequest(
                        context,
                        Api.BASE_URL + "updateVisitDetailsNew",
                        dataValue,
                        ApiParameter.updateVisitDetailsNew(
                            oDatabase!!.getString(Key.custIdF004),
                            oDatabase!!.getString(Key.USER_UID),
                            oDatabase!!.getString(Key.F_CODE),
                            getJsonString(),
                            oDatabase!!.getString(Key.CUST_LAT),
                            oDatabase!!.getString(Key.CUST_LONG)
                        ),
                        From.UPDATE_VISIT_DETAILS
                    )
                    // The stored customer id is cleared after the request call returns, so it is
                    // used for one submission only; the next one falls back to the generated id.
                    oDatabase!!.putString(Key.custIdF004, "")
                }
            } else {
                val msg = context.getString(R.string.internetconeect)
                AppStatus.toast(context, msg)
            }
        }


        /**
         * Writes the trimmed value into alViewValues at every index whose code equals viewCode.
         * Duplicate codes all get the value, and an unknown code changes nothing. Example: "  A "
         * is stored as "A". Exceptions are swallowed.
         */
        fun fillDynamicData(viewCode: Int, strValue: String) {
            try {
                val value = strValue.trim()

                for (j in alViewCodes.indices) {
                    if (viewCode == alViewCodes[j]) {
                        Log.e("index", j.toString())
                        alViewValues[j] = value
                    }
                }
            } catch (e: Exception) {
                e.message
            }

        }

        /**
         * Produces one object per parsed entry in response order, with the code sent as a string.
         * Example: code 7, label "Zone" and value "Select Zone" give {"pValue":"","pCode":"7"}.
         */
        fun getJsonString(): String {
            val jsonArray = JSONArray()
            for (i in alViewCodes.indices) {
                val jsonObject = JSONObject()
                try {
                    // Exact, case-sensitive comparison with the spinner prompt text, so a stored
                    // prompt is sent as an empty value.
                    if (("Select " + alViewLabels[i]).equals(alViewValues[i])) {
                        jsonObject.put("pValue", "")
                        jsonObject.put("pCode", alViewCodes[i].toString())
                    } else {
                        jsonObject.put("pValue", alViewValues[i])
                        jsonObject.put("pCode", alViewCodes[i].toString())
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                jsonArray.put(jsonObject)
            }
            return jsonArray.toString()
        }


        /**
         * Sends the stored mobile number when online, otherwise shows a toast. It needs oDatabase,
         * so loadAllViews must have run first.
         */
        fun getZoneCityDetails(
            context: Context,
            dataManager: DataManager,
            dataValue: DataValue,
            progressDialog: ProgressDialog
        ) {
            if (AppStatus.isNetworkAvailable(context)) {
                progressDialog.show()
                dataManager.sendVolleyRequest(
                    context,
                    Api.BASE_URL + "getZoneCityDetails",
                    dataValue,
                    ApiParameter.getZoneCityDetails(
                        oDatabase!!.getString(Key.MOBILE_NO)
                    ),
                    From.GET_DETAILS
                )
            } else {
                val msg = context.getString(R.string.internetconeect)
                AppStatus.toast(context, msg)
            }
        }


        /**
         * The reset runs one second after the call, on a Handler bound to the calling thread's
         * Looper, so it must be called from a thread that has one. Values read before the delay
         * ends still hold the old entries.
         */
        fun clearDynamicViews() {
            INDEX = 0
            strBatchCode = ""
            // Each view is reset by its own kind, as alDynamicViews is in group order and
            // alViewTypes in response order.
            Handler().postDelayed({
                for (i in alDynamicViews.indices) {
                    val view = alDynamicViews.get(i)
                    // Every widget is re-enabled, whatever state it was left in.
                    view.isEnabled = true


                    when (view) {

                        is CheckBox -> {
                            view.isChecked = false
                            // Matches the "N" each checkbox starts with at build time.
                            fillDynamicData(view.id, "N")
                        }

                        is MaterialEditText -> {
                            // Clearing the text fires a text field's EditTextWatcher; a date field
                            // has none, so the empty value is stored here too.
                            view.setText("")
                            // The date field's value is cleared by this call, since it has no text
                            // watcher.
                            fillDynamicData(view.id, "")
                        }



                        is Spinner -> {
                            // Back on the hidden "Select <label>" prompt; the stored value is
                            // set to "" as well.
                            view.setSelection(view.adapter.count)
                            // Spinners preset at build time, such as "Activity", also return to
                            // the prompt. If the selection changes, the listener can store the
                            // prompt text afterwards, which getJsonString sends as "".
                            fillDynamicData(view.id, "")
                        }

                        else -> {
                        }
                    }
                }
            }, 1000)
        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

            val itemId = parent?.id
            itemId?.let { }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

        /**
         * Both callbacks store the full current text under viewCode, so the stored value follows
         * every edit, including a clear.
         */
        private class EditTextWatcher(internal var viewCode: Int) : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                fillDynamicData(viewCode, s.toString())
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {

                fillDynamicData(viewCode, s.toString())
            }
        }


        class SpinnerAdapter(context: Context, textViewResourceId: Int) :
            ArrayAdapter<String>(context, textViewResourceId) {

            /**
             * Hides the last item from the dropdown while it stays reachable by position. Example:
             * 3 items report 2; an empty adapter reports 0 instead of -1.
             */
            override fun getCount(): Int {
                val count = super.getCount()
                return if (count > 0) count - 1 else count
            }
        }
    }
}
