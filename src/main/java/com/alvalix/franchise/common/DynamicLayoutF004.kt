/*
 * Builds a data-entry form at runtime from a JSON list of field definitions, keeps each field's
 * settings and current value in parallel lists on the companion object, and sends those values to
 * the server. loadAllViews parses the "Response" array into the lists in response order, then
 * builds one header section per group whose widgets carry the field codes as ids. Text watchers,
 * click handlers, pickers and spinner listeners all call fillDynamicData, which writes the value
 * into alViewValues at the index of the matching code. The Done button calls
 * updateVisitDetailsNew, which serializes those values with getJsonString. All state lives on the
 * companion object and outlives a single form, so loadAllViews must run before any method that
 * uses oDatabase or gson.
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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import com.alvalix.franchise.R
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.model.GetF002Data
import com.google.gson.Gson
import com.rengwuxian.materialedittext.MaterialEditText
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The class itself holds nothing; every field and method is on its companion object, so all
 * callers share one form's state at a time.
 */
class DynamicLayoutF004{
    /**
     * The companion is also an OnItemSelectedListener, but its onItemSelected has no branches, so
     * a selection reported to it changes nothing.
     */
    companion object : AdapterView.OnItemSelectedListener  {
        private var INDEX = 0
        private var flag = 0
        /**
         * Created fresh by loadAllViews; read there to turn each response entry into a
         * GetF002Data.
         */
        internal lateinit var gson: Gson
        private var strBatchCode = ""
        var cancelBtn: ImageButton? = null
        internal var emptyView: TextView? = null
        var dialog: Dialog? = null
        private var tempBatchCode = ""
        var b_action_update_picture : Button? = null
        private var flagPhotoStatus = 0
        private var bitmapAsString = ""
        /**
         * Reassigned for every DATE field, so after a load it refers to the last one built; the
         * date listeners write to the tapped view instead.
         */
        internal lateinit var dateView: MaterialEditText
        /**
         * Set only by loadAllViews; updateVisitDetailsNew and getZoneCityDetails dereference it
         * with !!, so calling them before a load throws a NullPointerException.
         */
        var oDatabase: TinyDB? = null
        /**
         * Receives a Gson copy of each response entry, added before that entry's fields are read,
         * so a failing entry can leave it one longer than the other lists.
         */
        internal lateinit var getF002DataArray: ArrayList<GetF002Data>
        /**
         * Set when a form is loaded; updateVisitDetailsNew appends it to the user id when no
         * customer id is stored, so every submit of one loaded form sends the same id.
         */
        var millis: Long? = null
        var imageView: ImageView? = null
        var customerTypes: Array<String>? = null
        var validateCheckData = ""
        var mStateSelector: Spinner? = null
        var mZoneSelector: Spinner? = null
        var mBranchSelector: Spinner? = null
        var mCitySelector: Spinner? = null
        var mCustomerSelector: Spinner? = null

        //Dynamic Global Lists
        internal var alViewCodes = ArrayList<Int>()
        /**
         * This list and the nine after it are parallel: index k in each describes the k-th entry
         * of the "Response" array, in response order, and loadAllViews adds exactly one item to
         * each per entry.
         */
        internal var alViewLength = ArrayList<Int>()
        /**
         * Starts as "" for every entry; only fillDynamicData changes it, by matching the view code
         * against alViewCodes.
         */
        internal var alViewValues = ArrayList<String>()
        internal var alViewTypes = ArrayList<String>()
        internal var alViewLabels = ArrayList<String>()
        /**
         * Holds widgets in build order, which is group order, not response order, so an index here
         * does not match the same index in the response-ordered lists when groups are interleaved.
         */
        internal var alDynamicViews = ArrayList<View>()
        internal var alViewGrpNames = ArrayList<String>()
        /**
         * The code of the field this entry depends on, or -1 when DEP_ID was empty; a LIST field
         * whose code appears here switches other fields when picked.
         */
        internal var alDepIDs = ArrayList<Int>()
        internal var alDepValues = ArrayList<String>()
        internal var alViewFlags = ArrayList<String>()
        internal var alViewOptions = ArrayList<String>()
        /**
         * One status image per group header, in header order; cleared at the start of each load.
         */
        internal val idStatuses = ArrayList<ImageView>()

        /**
         * Gets one star per built field, whatever its type, while alDynamicViews only gets the
         * four handled types, so the two share indexes only when every type is TEXT, HTEXT, MTEXT,
         * CHECKBOX, DATE or LIST.
         */
        internal var alStars = ArrayList<TextView>()


        /**
         * Ties a text field to its field code so each edit lands in alViewValues.
         */
        private class EditTextWatcher(internal var viewCode: Int) : TextWatcher {

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Both this and afterTextChanged store the whole current text, so every keystroke
                // writes the same trimmed value twice; the last write wins.
                fillDynamicData(viewCode, s.toString())
            }


            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }


             override fun afterTextChanged(s: Editable) {
                fillDynamicData(viewCode, s.toString())
            }
        }


        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when(parent?.id){

            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }









        /**
         * Rebuilds the whole form inside contentView from a JSON response, replacing any earlier
         * form. The response must be an object with a "Response" array; each entry needs name,
         * code, type, length, list, grp_name, flag, DEP_VALUE and DEP_ID. The same context,
         * dataManager, dataValue and progressDialog are kept by the listeners and the Done button
         * for later server calls, and activity is used to find the innerview2 view.
         */
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
        @Throws(JSONException::class)
        fun loadAllViews(context: Context, response : String, contentView: LinearLayout, dataManager: DataManager, dataValue : DataValue, progressDialog: ProgressDialog, activity: Activity) {

            // These are the only assignments of oDatabase and gson, which is why the submit and
            // lookup methods depend on a prior load.
            oDatabase= TinyDB(context)
            gson = Gson()
            getF002DataArray = java.util.ArrayList<GetF002Data>()

            // Throws JSONException straight to the caller if the response is not a JSON object,
            // before any state is cleared.
            val jsonObject = JSONObject(response)

            millis =System.currentTimeMillis()
            // The lists live on the companion object and survive between forms, so they are
            // emptied first; otherwise a second load would append to the first form's entries and
            // indexes would shift.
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
            // Old widgets are removed so the new groups and the submit view are the only children.
            contentView.removeAllViews()
            INDEX = 0
            strBatchCode = ""
            flagPhotoStatus = 0
            bitmapAsString = ""

            // Read outside the try, so a missing "Response" key throws to the caller after the
            // lists were already cleared.
            val responseArray = jsonObject.getJSONArray("Response")

            // Any failure in one entry ends the loop; entries before it stay in the lists and the
            // form is built from just those.
            try {
                for (i in 0 until responseArray.length()){

                    val strResponse = responseArray.getJSONObject(i).toString()
                    // The entry is serialized back to a string and parsed again by Gson,
                    // independently of the field reads below.
                    val getF002data : GetF002Data = gson.fromJson(strResponse, GetF002Data::class.java)

                    getF002DataArray.add(getF002data)

                    val oJSONObject = responseArray.getJSONObject(i)
                    val name = oJSONObject.getString("name")
                    val code = oJSONObject.getInt("code")
                    val type = oJSONObject.getString("type")
                    val lengthS = oJSONObject.getString("length")
                    // An empty length becomes 0; "25" becomes 25; a non-numeric length throws and
                    // ends the loop.
                    val length = if (lengthS.isEmpty()) 0 else Integer.parseInt(lengthS)
                    val list = oJSONObject.getString("list")
                    val grp_name = oJSONObject.getString("grp_name")
                    val flag = oJSONObject.getString("flag")
                    val depValue = oJSONObject.getString("DEP_VALUE")
                    val depID = oJSONObject.getString("DEP_ID")

                    // Every read above happens before the first add, so an entry missing a key
                    // adds nothing to these lists.
                    alViewCodes.add(code)
                    alViewTypes.add(type)
                    alViewOptions.add(list)
                    alViewLength.add(length)
                    alViewLabels.add(name)
                    alViewGrpNames.add(grp_name)
                    alViewFlags.add(flag)
                    alViewValues.add("")
                    alDepValues.add(depValue)
                    // An empty DEP_ID becomes -1, "48" becomes 48.
                    alDepIDs.add(if (depID.isEmpty()) -1 else Integer.parseInt(depID))

                }
            }catch (ex:Exception){
                ex.message
            }

            // Tracks which group names already have a section; local to this load.
            val headers = ArrayList<String>()
            val arrowList = ArrayList<ImageView>()
            idStatuses.clear()

            val viewList = ArrayList<LinearLayout>()


            // One header is built per distinct grp_name, in the order each name first appears. A
            // name already in headers is skipped. Only the entries parsed above are built.
            for (k in 0 until alViewCodes.size) {

                if (!headers.contains(alViewGrpNames[k])){

                    headers.add(alViewGrpNames[k])
                    // Ids come from the group's first field code in separate ranges: code 12 gives
                    // arrow id 1012, status id 1000012 and payload id 1000000012, apart from the
                    // field widgets, whose ids are the raw codes.
                    val arrowTag = 1000+ alViewCodes[k]
                    val statusTag = 1000000+ alViewCodes[k]
                    val viewTag = 1000000000+ alViewCodes[k]

                    //create header view
                    val headerLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val vHeaderView = headerLayoutInflater.inflate(R.layout.view_header_other, null)
                    val llparent        : LinearLayout  = vHeaderView.findViewById(R.id.headerView) as LinearLayout
                    val llViewDetails   : LinearLayout  = vHeaderView.findViewById(R.id.payloadView) as LinearLayout
                    val llArrow         : LinearLayout  = vHeaderView.findViewById(R.id.arrowLey) as LinearLayout
                    // The payload is always shown and the arrow area hidden, so every section
                    // appears expanded.
                    llViewDetails.visibility = View.VISIBLE
                    llViewDetails.id = viewTag
                    viewList.add(llViewDetails)
                    llArrow.visibility = View.GONE
                    val text            : TextView      = vHeaderView.findViewById(R.id.tvHeader) as TextView
                    val imageViewStatus : ImageView = vHeaderView.findViewById(R.id.iv_status) as ImageView
                    val imageViewArrow : ImageView  = vHeaderView.findViewById(R.id.iv_arrow) as ImageView
                    imageViewArrow.id = arrowTag
                    imageViewStatus.id = statusTag
                    arrowList.add(imageViewArrow)
                    idStatuses.add(imageViewStatus)

                    text.text = alViewGrpNames[k]

                    // Gets true for each field flagged "M" and for every checkbox in this group;
                    // it only decides the header's status colour.
                    val alVMandatory = ArrayList<Boolean>()


                    // Scans all entries, not just the following ones, so a group's fields are
                    // built in response order even when they are not next to each other in the
                    // response.
                    for (i in 0 until alViewCodes.size){

                        if (alViewGrpNames[k]==alViewGrpNames[i]){

                            val dynLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                            val vdynamicView = dynLayoutInflater.inflate(R.layout.dynamic_layout, null)
                            val vParentView = vdynamicView.findViewById(R.id.dynamicView) as LinearLayout
                            val starView = vdynamicView.findViewById(R.id.starView) as TextView
                            // Added before the type is checked, so a field of an unhandled type
                            // still takes a star slot.
                            alStars.add(starView)

                            when (alViewTypes[i]) {
                                "TEXT", "HTEXT", "MTEXT" -> {

                                    // The star shows only for flag "M"; any other flag, including
                                    // empty, hides it.
                                    if (alViewFlags[i] != "M"){
                                        starView.visibility = View.GONE
                                    }else{
                                        alVMandatory.add(true)
                                    }

                                    val editText = MaterialEditText(context)
                                    editText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                    // The field code becomes the view id, which is how
                                    // fillDynamicData and clearDynamicViews map the widget back to
                                    // its entry.
                                    editText.id = alViewCodes[i]
                                    editText.maxCharacters = alViewLength[i]
                                    editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    editText.floatingLabelText = alViewLabels[i]
                                    editText.floatingLabelPadding = 2
                                    editText.setSingleLine(true)
                                    editText.setSingleLineEllipsis(true)
                                    editText.maxCharacters = alViewLength[i]
                                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    editText.setShowClearButton(true)
                                    editText.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    editText.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))//text color
                                    editText.setBaseColor(context.resources.getColor(R.color.colorPrimary))//underline color
                                    // The watcher is attached before any text is set, so no value
                                    // is stored until the user types or the form is cleared.
                                    editText.addTextChangedListener(EditTextWatcher(alViewCodes[i]))
                                    editText.setHint("Enter "+alViewLabels[i])
                                    vParentView.addView(editText)
                                    llViewDetails.addView(vParentView)
                                    alDynamicViews.add(editText)


                                }

                                "CHECKBOX" -> {
                                    val checkradio = CheckBox(context)
                                    checkradio.id = alViewCodes[i]
                                    // Stores "N" right away, so an untouched checkbox is sent as
                                    // "N" rather than "".
                                    fillDynamicData(checkradio.id,"N")
                                    // A checkbox counts as mandatory whatever its flag, so any
                                    // group holding one gets the red status.
                                    alVMandatory.add(true)
                                    checkradio.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    checkradio.text = alViewLabels[i]
                                    // Added straight to the payload, not through vParentView, so
                                    // its inflated star row is never shown.
                                    llViewDetails.addView(checkradio)
                                    checkradio.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            // Reads the state after the click has toggled it:
                                            // checked stores "Y", unchecked "N".
                                            if ((v as CheckBox).isChecked) {

                                                fillDynamicData(checkradio.id, "Y")
                                            } else {
                                                fillDynamicData(checkradio.id, "N")
                                            }
                                        }
                                    })

                                    alDynamicViews.add(checkradio)

                                }

                                "DATE" -> {

                                    if (alViewFlags[i] != "M"){
                                        starView.visibility = View.GONE
                                    }else{
                                        alVMandatory.add(true)
                                    }

                                    dateView = MaterialEditText(context)
                                    dateView.id = alViewCodes[i]
                                    Log.e("alVtion)", alViewCodes[i].toString())
                                    dateView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                    // Not focusable, so a tap goes to the click listener and opens
                                    // the pickers instead of a keyboard.
                                    dateView.isFocusable = false
                                    dateView.isFocusableInTouchMode= false
                                    dateView.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT)
                                    dateView.floatingLabelText = alViewLabels[i]
                                    dateView.floatingLabelPadding = 2
                                    dateView.setSingleLine(false)
                                    dateView.setSingleLineEllipsis(true)
                                    dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                    dateView.setShowClearButton(true)
                                    dateView.setHintTextColor(context.resources.getColor(R.color.disabled))
                                    dateView.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))//text color
                                    dateView.setBaseColor(context.resources.getColor(R.color.colorPrimary))//underline color
                                    dateView.hint = "Select " + alViewLabels[i]
                                    dateView.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            //Get Current Date
                                            val c     = Calendar.getInstance(TimeZone.getDefault())

                                            val year  = c.get(Calendar.YEAR)
                                            val month = c.get(Calendar.MONTH)
                                            val day   = c.get(Calendar.DAY_OF_MONTH)

                                            // The picker gives a zero-based month, so 1 is added:
                                            // day 5 with month index 2 becomes "5" and "3".
                                            val callback = DatePickerDialog.OnDateSetListener { view, year, month, day ->
                                                val yr = year.toString()
                                                val mn = Integer.toString(month + 1)
                                                val dt = Integer.toString(day)

                                                //Get Current Time
                                                val mcurrentTime = Calendar.getInstance()
                                                val hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                                                val minute = mcurrentTime.get(Calendar.MINUTE)

                                                val timePicker = TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
                                                    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minut: Int) {
                                                        val date = "$dt/$mn/$yr"
                                                        // Minutes under 10 get a leading zero, hours do not:
                                                        // hour 9, minute 7 gives "9:07", and the field value
                                                        // becomes "5/3/<year> 9:07".
                                                        val time = hourOfDay.toString() + ":" + if (minut <= 9) "0$minut" else minut

                                                        // Written to the date field that was tapped.
                                                        (v as MaterialEditText).setText(date + " " + time)
                                                        fillDynamicData(v.id, "$date $time")
                                                    }
                                                }, hour, minute, true)//true = 24 hour time
                                                timePicker.setTitle("Select Time")
                                                timePicker.show()
                                            }

                                            val datePicker = DatePickerDialog(context, callback, year, month, day)
                                            // The date dialog cannot be dismissed without a
                                            // choice; the time dialog keeps the default, and
                                            // cancelling it leaves the field and its stored value
                                            // unchanged.
                                            datePicker.setCancelable(false)
                                            datePicker.setTitle("Select Date")
                                            datePicker.show()
                                        }
                                    })
                                    vParentView.addView(dateView)
                                    llViewDetails.addView(vParentView)
                                    alDynamicViews.add(dateView)
                                    // Built hidden; in the shown code only the dependency branch
                                    // of a LIST listener makes a MaterialEditText visible again.
                                    dateView.visibility = View.GONE



                                }

                                "LIST" -> {
                                    if (alViewFlags[i] != "M"){
                                        starView.visibility = View.GONE
                                    }else{
                                        alVMandatory.add(true)
                                    }

                                    val spinner = Spinner(context)
                                    // The height is 80 pixels, not dp, so it looks different
                                    // across screen densities.
                                    spinner.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80)
                                    spinner.setBackgroundResource(R.drawable.spinnerbg)
                                    // "|" is escaped because split takes a regex; trailing empty
                                    // parts are dropped, so "A|B|" gives A and B, and an empty
                                    // list gives no options.
                                    val stringValue = alViewOptions[i].split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                    val spinnerArrayList = ArrayList<String>()
                                    for (index in stringValue.indices) {
                                        spinnerArrayList.add(stringValue[index])
                                    }

                                    val adapter = SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                                    Log.e("ArryList",""+spinnerArrayList.size)

                                    // The hint is added after the real options so it sits last,
                                    // where SpinnerAdapter hides it from the dropdown.
                                    adapter.addAll(spinnerArrayList)
                                    adapter.add("Select " + alViewLabels[i])
                                    spinner.adapter = adapter
                                    // With options A and B the adapter reports 2, so selecting
                                    // index 2 shows the hidden hint "Select <label>" as the
                                    // starting value.
                                    spinner.setSelection(adapter.count)
                                    spinner.setPadding(0, 5, 0, 0)
                                    spinner.setPopupBackgroundResource(R.color.white)
                                    vParentView.addView(spinner)

                                    llViewDetails.addView(vParentView)
                                    alDynamicViews.add(spinner)


                                    val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                                    // Inflated for every LIST but attached only when the field is
                                    // the entry at response index 1; the listeners below find it
                                    // through the activity by the innerview2 id.
                                    val view = layoutInflater.inflate(R.layout.city_info_f004, null)
                                    view.id = R.id.innerview2
                                    if (i==1){
                                        llViewDetails.addView(view)

                                    }


                                    spinner.onItemSelectedListener =object : AdapterView.OnItemSelectedListener{
                                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                                            // True when some entry names this field's code as
                                            // DEP_ID, so this list controls other fields.
                                            if (alDepIDs.contains(alViewCodes[i])){

                                                if (alDepIDs.size > 0) {

                                                    // Compares the picked item's text with every entry's
                                                    // DEP_VALUE; a match to any of them takes this
                                                    // branch.
                                                    if (alDepValues.contains(parent!!.getItemAtPosition(position).toString())) {

                                                        // Uses fixed positions 1, 2, 3, 5 and 6 of
                                                        // alDynamicViews and alStars, which are build order,
                                                        // so this expects at least seven handled fields laid
                                                        // out in that order.
                                                        val state = alDynamicViews[1]
                                                        val mobile_no = alDynamicViews[2]
                                                        val email = alDynamicViews[3]
                                                        val type = alDynamicViews[5]
                                                        val zone = alDynamicViews[6]

                                                        val statusStateFlag = alStars[1]
                                                        val  statusMobileFlag = alStars[2]
                                                        val  statusEmailFlag = alStars[3]
                                                        val  statusTypeFlag = alStars[5]
                                                        val  statusZoneFlag = alStars[6]


                                                        // In the matching case, view 6 is shown and views 5,
                                                        // 3 and 2 hidden when they are text or date fields;
                                                        // stars 1 and 6 are shown and 2, 3 and 5 hidden.
                                                        if (zone is MaterialEditText)
                                                            zone.visibility =View.VISIBLE

                                                        if (type is MaterialEditText)
                                                            type.visibility =View.GONE

                                                        if (email is MaterialEditText)
                                                            email.visibility =View.GONE

                                                        if (mobile_no is MaterialEditText)
                                                            mobile_no.visibility =View.GONE

                                                        statusStateFlag.visibility =View.VISIBLE
                                                        statusEmailFlag.visibility =View.GONE
                                                        statusTypeFlag.visibility =View.GONE
                                                        statusMobileFlag.visibility =View.GONE

                                                        statusZoneFlag.visibility =View.VISIBLE


                                                        if (state is Spinner)
                                                            state.visibility = View.VISIBLE

                                                        // The next two calls expect a view with id
                                                        // innerview2 in the activity; alViewValues is
                                                        // response-ordered, so index 5 here is the sixth
                                                        // parsed entry, not alDynamicViews[5].
                                                        activity.findViewById<View>(R.id.innerview2).visibility =View.GONE
                                                        alViewValues.set(5,"")




                                                    } else {

                                                        // In the other case, views 2 and 3 are shown and 5
                                                        // and 6 hidden when they are text or date fields,
                                                        // view 1 is hidden when it is a Spinner, and stars 2
                                                        // and 3 are shown while 1, 5 and 6 are hidden.
                                                        val state = alDynamicViews[1]
                                                        val mobile_no = alDynamicViews[3]
                                                        val email = alDynamicViews[2]
                                                        val type = alDynamicViews[6]
                                                        val zone = alDynamicViews[5]

                                                        val statusStateFlag = alStars[5]
                                                        val  statusMobileFlag = alStars[1]
                                                        val  statusEmailFlag = alStars[2]
                                                        val  statusTypeFlag = alStars[3]
                                                        val  statusZoneFlag = alStars[6]


                                                        if (type is MaterialEditText)
                                                            type.visibility =View.GONE

                                                        if (zone is MaterialEditText)
                                                            zone.visibility =View.GONE

                                                        if (email is MaterialEditText)
                                                            email.visibility =View.VISIBLE

                                                        if (mobile_no is MaterialEditText)
                                                            mobile_no.visibility =View.VISIBLE

                                                        statusStateFlag.visibility =View.GONE
                                                        statusEmailFlag.visibility =View.VISIBLE
                                                        statusTypeFlag.visibility =View.VISIBLE
                                                        statusMobileFlag.visibility =View.GONE

                                                        statusZoneFlag.visibility =View.GONE


                                                        activity.findViewById<View>(R.id.innerview2).visibility =View.GONE
                                                        alViewValues.set(5,"")




                                                        if (state is Spinner)
                                                            state.visibility = View.GONE
                                                    }





                                                    if (position >= 0) {
                                                        // In the dependency case the picked text is stored
                                                        // under the code of the first parsed entry,
                                                        // alViewCodes[0], not under this field's own code.
                                                        fillDynamicData(alViewCodes[0], parent.getItemAtPosition(position).toString())
                                                        fillDynamicData(alViewCodes[0], parent.getItemAtPosition(position).toString())
                                                    } else {
                                                        fillDynamicData(alViewCodes[0], "")
                                                        fillDynamicData(alViewCodes[0], "")
                                                    }
                                                }

                                            }else{
                                                if (position >= 0) {
                                                    // A list that controls nothing stores its picked
                                                    // text under its own code; picking the hint stores
                                                    // the hint text, which getJsonString sends as "".
                                                    fillDynamicData(alViewCodes[i], parent!!.getItemAtPosition(position).toString())
                                                    fillDynamicData(alViewCodes[i], parent.getItemAtPosition(position).toString())
                                                } else {
                                                    fillDynamicData(alViewCodes[i], "")
                                                    fillDynamicData(alViewCodes[i], "")
                                                }


                                                // A real option on the list with code 48 starts a
                                                // zone and city request; offline, only a toast is
                                                // shown.
                                                if (!parent!!.getItemAtPosition(position).toString().equals("Select " + alViewLabels[i])) {
                                                    if (alViewCodes[i] == 48) {
                                                        if (AppStatus.isNetworkAvailable(context)) {
                                                            getZoneCityDetails(context,dataManager,dataValue,progressDialog)
                                                        } else {
                                                            AppStatus.toast(context,context.getString(R.string.internetconeect))
                                                        }

                                                    }
                                                } else {

                                                  // Going back to the hint hides innerview2 and
                                                  // empties the sixth parsed entry's value.
                                                  activity.findViewById<View>(R.id.innerview2).visibility =View.GONE
                                                    alViewValues.set(5,"")
                                                }
                                            }

                                        }

                                        override fun onNothingSelected(parent: AdapterView<*>?) {

                                        }


                                    }
                                }
                            }

                        }

                    }

                    // Red when any field in the group was marked mandatory above, green otherwise;
                    // it is set once at build time.
                    if(alVMandatory.contains(true))
                        imageViewStatus.setImageResource(R.drawable.circle_red)
                    else
                        imageViewStatus.setImageResource(R.drawable.circle_green)

                    // Sections are added in the order their group name first appears in the
                    // response.
                    contentView.addView(llparent)

                }

            }

            val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The submit area always comes after every group section.
            val view = layoutInflater.inflate(R.layout.view_submit_detail, null)
            b_action_update_picture = view.findViewById<View>(R.id.b_action_update_picture) as Button?
            imageView = view.findViewById<View>(R.id.add_image) as ImageView?
            imageView!!.visibility = View.GONE

            val btnDone = view.findViewById<View>(R.id.b_action_update_details) as Button
            // The button reuses the objects passed to this load, so the submit goes through the
            // same dataManager and progressDialog.
            btnDone.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    updateVisitDetailsNew(context,dataManager,dataValue,progressDialog)
                }
            })

            contentView.addView(view)

            contentView.visibility = View.VISIBLE

        }



      // Sends the collected field values as a visit update
      fun updateVisitDetailsNew(context : Context, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog) {
        // Offline, only a toast is shown: the dialog stays hidden and nothing is sent.
        if (AppStatus.isNetworkAvailable(context)) {

            progressDialog.show()

            // An empty stored customer id takes the first branch; any other value is sent as the
            // id and then cleared.
            if (oDatabase!!.getString(Key.custIdF004).equals("")){

                val url   : String  = Api.BASE_URL+"updateVisitDetailsNew"

                // The id is the user id followed by the load time, so user "u7" and millis 123456
                // give "u7123456"; both branches send the same user, franchise code, field JSON
                // and coordinates.
                dataManager.sendVolleyRequest(context,url,dataValue,ApiParameter.updateVisitDetailsNew(oDatabase!!.getString(Key.USER_UID)+millis,oDatabase!!.getString(Key.USER_UID),oDatabase!!.getString(Key.F_CODE),getJsonString(),oDatabase!!.getString(Key.CUST_LAT),oDatabase!!.getString(Key.CUST_LONG)),From.UPDATE_VISIT_DETAILS)

            }else{

                val url   : String  = Api.BASE_URL+"updateVisitDetailsNew"

                dataManager.sendVolleyRequest(context,url,dataValue,ApiParameter.updateVisitDetailsNew(oDatabase!!.getString(Key.custIdF004),oDatabase!!.getString(Key.USER_UID),oDatabase!!.getString(Key.F_CODE),getJsonString(),oDatabase!!.getString(Key.CUST_LAT),oDatabase!!.getString(Key.CUST_LONG)),From.UPDATE_VISIT_DETAILS)
                // Cleared right after the request call returns, so the next submit of this form
                // falls back to the generated id.
                oDatabase!!.putString(Key.custIdF004, "")
            }

         }else{
             AppStatus.toast(context,context.getString(R.string.internetconeect))

        }
     }



        //Getting input from dynamic views
        fun fillDynamicData(viewCode: Int, strValue: String) {
            try {

                // Leading and trailing spaces are dropped, so "  abc " is stored as "abc".
                val dynamicValue = strValue.trim()
                // Every entry with a matching code is updated, so duplicate codes all get the
                // value; an unknown code changes nothing.
                for (k in 0 until alViewCodes.size) {
                    if (viewCode == alViewCodes[k]) {
                        Log.e("index", "" + k)
                        alViewValues[k] = dynamicValue
                    }
                }


            } catch (e: Exception) {
                e.message
            }
        }






        /**
         * Backs every LIST spinner; the "Select ..." item stays in the data, so it can still be
         * selected by index while the dropdown does not list it.
         */
        class SpinnerAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<String>(context, textViewResourceId) {
            // The last item is the "Select ..." hint, so it is left out of the count
            override fun getCount(): Int {
                val count = super.getCount()

                // Three stored items report 2; an empty adapter reports 0 rather than -1.
                return if (count > 0) count - 1 else count
            }
        }


        // Builds the pCode/pValue array sent to the server; hint values are sent empty
        fun getJsonString(): String {
            // Holds one object per parsed entry in response order, including fields of types that
            // were never built, which keep "".
            val jArray = JSONArray()
            for (idx in alViewCodes.indices) {
                val modal = JSONObject()
                try {
                    // A LIST left on its hint stores "Select <label>"; that text is swapped for
                    // "", so label "City" with that value is sent as {"pValue":"","pCode":"7"} for
                    // code 7.
                    if (("Select " + alViewLabels[idx]).equals(
                                    alViewValues[idx])) {
                        modal.put("pValue", "")
                        modal.put("pCode", alViewCodes[idx].toString())
                    } else {
                        modal.put("pValue", alViewValues[idx])
                        modal.put("pCode", alViewCodes[idx].toString())
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                jArray.put(modal)
            }

            // The array is returned as text and passed as one parameter of the visit update.
            return jArray.toString()
        }








        //Get Zone And City Details
        fun getZoneCityDetails(context : Context, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog) {

            // Offline, only a toast is shown and no request is made.
            if (AppStatus.isNetworkAvailable(context)) {

                progressDialog.show()

                val url   : String  = Api.BASE_URL+"getZoneCityDetails"

                // Sends the stored mobile number; From.GET_DETAILS labels the response for whoever
                // handles dataValue.
                dataManager.sendVolleyRequest(context,url,dataValue,ApiParameter.getZoneCityDetails(oDatabase!!.getString(Key.MOBILE_NO)),From.GET_DETAILS)

            }else{
                AppStatus.toast(context,context.getString(R.string.internetconeect))

            }
        }



        /**
         * Resets every built widget and its stored value, one second after the call; INDEX and
         * strBatchCode are reset at once.
         */
        fun clearDynamicViews() {
            INDEX = 0
            strBatchCode = ""
            // Handler() binds to the calling thread's Looper, so this must be called on a thread
            // that has one, normally the main thread.
            val handler = Handler()
            // The reset runs one second later, so values read in that second still hold the old
            // input.
            handler.postDelayed({
                for (i in alDynamicViews.indices) {
                    val view = alDynamicViews[i]
                    // Each view is re-enabled before its value is reset.
                    view.isEnabled = true
                    // Each view is reset by its own kind: alDynamicViews is in group order,
                    // alViewTypes in response order.
                    when (view) {
                        is MaterialEditText -> {
                            // Clearing text fires EditTextWatcher, which stores the empty value;
                            // a date field has none, so it is stored here too.
                            view.setText("")
                            fillDynamicData(view.id, "")
                        }
                        is CheckBox -> {
                            // Setting isChecked in code does not fire the OnClickListener, so the
                            // "N" value is written directly on the next line.
                            view.isChecked = false
                            fillDynamicData(view.id, "N")
                        }
                        is Spinner -> {
                            // Back on the hidden hint, the last item.
                            view.setSelection(view.adapter.count)
                            fillDynamicData(view.id, "")
                        }
                    }
                }

            }, 1000)
        }
    }

}
