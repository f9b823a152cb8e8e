/*
 * Builds a data-entry form at runtime from a JSON list of field descriptions. Fields are placed in
 * collapsible sections by group name and rendered as text boxes, drop-down lists, date-and-time
 * pickers or checkboxes. Every widget writes its current value into shared parallel lists through
 * fillDynamicData, which also recolours each section's status icon by whether its mandatory fields
 * are filled. The submit button checks those values and posts them as a JSON array through
 * DataManager. All state lives in one companion object, so loadAllViews must run before any
 * callback, submit, getJsonString or clearDynamicViews, and each run replaces the previous form.
 */
package com.alvalix.franchise.common

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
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
import com.alvalix.franchise.f008fragment.FieldVisitF008Fragment
import com.rengwuxian.materialedittext.MaterialEditText

import java.util.Calendar
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DynamicLayoutF001{
/**
 * Being a companion object, these fields are shared by every use of DynamicLayoutF001, so only one
 * form's state exists at a time. The object itself is the selection listener that initDialog
 * attaches to the dialog's state and zone spinners.
 */
companion object:AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The when has no branches, so selections on those dialog spinners change nothing in this
        // object.
        when (parent?.getId()) {
        }
    }
    override fun onNothingSelected(parent: AdapterView<*>?) { }
    /**
     * Reset by loadAllViews and clearDynamicViews.
     */
    private var INDEX=0
    private var strBatchCode:String=""
    private var tempBatchCode:String=""
    private var flagPhotoStatus:Int = 0
    private var bitmapAsString: String = ""
    private var flag:Int=0
    /**
     * Holds the options of whichever list is the second entry of the response (index 1).
     */
    var customerTypes:Array<String>?=null
    var cancelBtn: ImageButton?=null
    /**
     * Key-value store created afresh on each loadAllViews and read at submit and in the list and
     * dialog paths, so loadAllViews must run first or the `!!` uses throw.
     */
    var oDatabase: TinyDB?=null
    var dialog:Dialog?=null
    var b_action_update_picture: Button? = null
    var imageView: ImageView? = null
    /**
     * Taken once per loadAllViews and used as part of the record id in updateVisitDetailsNew, so
     * the same id is reused until the form is rebuilt.
     */
    var millis: Long?=null
    internal var emptyView: TextView? = null
    var mStateSelector: Spinner? = null
    var mZoneSelector: Spinner? = null
    var mBranchSelector: Spinner? = null
    var mCitySelector: Spinner? = null
    var mCustomerSelector: Spinner? = null

    /**
     * The following al* lists are parallel: index i of each describes the i-th entry of the
     * server's Response array (code, max length, current value, type, label, group, flag, options,
     * dependency). Only alDynamicViews is not indexed this way.
     */
    internal var alViewCodes: ArrayList<Int> = ArrayList()
    internal var alViewLength: ArrayList<Int> = ArrayList()
    internal var alViewValues: ArrayList<String> = ArrayList()
    internal var alViewTypes: ArrayList<String> = ArrayList()
    internal var alViewLabels: ArrayList<String> = ArrayList()
    /**
     * Widgets in build order: grouped by section in first-appearance order, then by response order
     * within a section.
     */
    internal var alDynamicViews: ArrayList<View> = ArrayList()
    internal var alViewGrpNames: ArrayList<String> = ArrayList()
    /**
     * -1 where the entry's DEP_ID was empty.
     */
    internal var alDepIDs: ArrayList<Int> = ArrayList()
    internal var alDepValues: ArrayList<String> = ArrayList()
    internal var alViewFlags: ArrayList<String> = ArrayList()
    internal var alViewOptions: ArrayList<String> = ArrayList()

    /**
     * One status icon per section, in the order the sections were first met. fillDynamicData
     * depends on this order to find a section's icon.
     */
    internal val idStatuses: ArrayList<ImageView> = ArrayList()
    /**
     * Forwards every edit of a text field to fillDynamicData under the field's code. It fires on
     * both onTextChanged and afterTextChanged, so the same trimmed value is stored twice per
     * keystroke.
     */
    private class EditTextWatcher internal constructor(internal var viewCode: Int) : TextWatcher {

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            fillDynamicData(viewCode, charSequence.toString())
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun afterTextChanged(editable: Editable) {
            fillDynamicData(viewCode, editable.toString())
        }


    }
    /**
     * Set to "Existing" when that option is chosen and cleared when "New" is chosen. While it
     * holds "Existing", submit is refused with a prompt to pick a customer status.
     */
    var  validateCheckData:String=""
    var fieldVisitF008Fragment: FieldVisitF008Fragment?=null
    /**
     * Parses the response into the parallel lists, then builds one header with a hidden payload
     * per distinct group name, fills each payload with that group's widgets, and appends a submit
     * view. Every call starts from empty lists and an empty contentView, so calling it twice shows
     * only the second form. The progress dialog and data objects are kept by the listeners for
     * later requests.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    fun loadAllViews(context: Context, response: String, contentView: LinearLayout,dataManager:DataManager,dataValue:DataValue,progressDialog: ProgressDialog) {
        oDatabase = TinyDB(context)
        val responseObject = JSONObject(response)
        // Captured here and used later in the record id. For example, uid "U1" with millis 1234
        // gives "U11234".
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
        contentView.removeAllViews()
        INDEX = 0
        strBatchCode =""
        flagPhotoStatus = 0
        bitmapAsString =""

        // Read outside the try, so a response without a "Response" array throws out of this method
        // before any view is built.
        val responseArray = responseObject.getJSONArray("Response")
        try {
            for (i in 0..responseArray.length() - 1) {

                val jsonObject = responseArray.getJSONObject(i)
                val cName = jsonObject.getString("name")
                val cCode = jsonObject.getInt("code")
                val cType = jsonObject.getString("type")
                val strLength = jsonObject.getString("length")
                // An empty length becomes 0, and this value is handed to maxCharacters below.
                val cLength: Int = if (strLength.isEmpty()) 0 else strLength.toInt()
                val cList = jsonObject.getString("list")
                val grpName = jsonObject.getString("grp_name")
                val flag = jsonObject.getString("flag")
                val dep_value=jsonObject.getString("DEP_VALUE")
                val dep_Id = jsonObject.getString("DEP_ID")
                alViewCodes.add(cCode)
                alViewTypes.add(cType)
                alViewOptions.add(cList)
                alViewLength.add(cLength)
                alViewLabels.add(cName)
                alViewGrpNames.add(grpName)
                alViewFlags.add(flag)
                alViewValues.add("")
                alDepValues.add(dep_value)
                // Values are added to every list together, so the lists stay the same length for
                // each entry whose fields all parsed.
                alDepIDs.add(if (dep_Id.isEmpty()) -1 else dep_Id.toInt())


            }
        } catch (e: Exception) {
            e.message
        }

        // alVGrps, alArrowView and alViewReferedLayouts grow together, one entry per section, in
        // the same order as idStatuses.
        val alVGrps = ArrayList<String>()
        val alArrowView = ArrayList<ImageView>()
        idStatuses.clear()
        val alViewReferedLayouts = ArrayList<LinearLayout>()
        // Only the entries parsed above are built: an entry that failed to parse ended the lists
        // early.
        for (i in 0..alViewCodes.size - 1) {
            // A section is built only at the first entry of its group. Later entries of the same
            // group are picked up by the inner k loop below.
            if (!alVGrps.contains(alViewGrpNames.get(i))) {
                alVGrps.add(alViewGrpNames.get(i))
                // View ids come from the first entry's code plus fixed offsets. Code 5 gives arrow
                // 1005, status 1000005 and payload 1000000005. Sections are told apart later only
                // by the payload id.
                val arrowViewID = alViewCodes.get(i) + 1000
                val statusViewID = alViewCodes.get(i) + 1000000
                val payLoadViewID = alViewCodes.get(i) + 1000000000
                val vi = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val viewHeader = vi.inflate(R.layout.view_header, null)
                val headerView = viewHeader.findViewById<View>(R.id.headerView) as LinearLayout
                val payloadView = viewHeader.findViewById<View>(R.id.payloadView) as LinearLayout
                val arrowLayoutView = viewHeader.findViewById<View>(R.id.arrowLey) as LinearLayout
                // Every section starts collapsed, and its status icon starts hidden. Nothing in
                // this method ever makes that icon visible again.
                payloadView.visibility = View.GONE
                payloadView.id = payLoadViewID
                alViewReferedLayouts.add(payloadView)
                val tvHeader = viewHeader.findViewById<View>(R.id.tvHeader) as TextView
                val ivStatusImageView = viewHeader.findViewById<View>(R.id.iv_status) as ImageView
                val ivArrow = viewHeader.findViewById<View>(R.id.iv_arrow) as ImageView
                ivArrow.id = arrowViewID
                ivStatusImageView.id = statusViewID
                alArrowView.add(ivArrow)
                idStatuses.add(ivStatusImageView)
                ivStatusImageView.visibility = View.GONE
                tvHeader.text = alViewGrpNames.get(i)
                // An unnamed group gets no arrow or click handling. The toggle loop runs once,
                // right away, and its own payload is the newest entry in the lists, so it opens
                // expanded and every section built before it is collapsed.
                if (alViewGrpNames.get(i) == "") {
                    arrowLayoutView.visibility = View.GONE
                    for (j in 0..alVGrps.size - 1) {
                        if (payloadView.id == alViewReferedLayouts.get(j).id) {
                            if (payloadView.visibility == View.VISIBLE) {
                                ivArrow.setImageResource(R.drawable.ic_add_circle)
                                payloadView.visibility = View.GONE
                                ivStatusImageView.visibility = View.GONE
                            } else {
                                ivArrow.setImageResource(R.drawable.ic_remove_circle)
                                payloadView.visibility = View.VISIBLE
                                ivStatusImageView.visibility = View.GONE
                            }
                        } else {
                            alArrowView.get(j).setImageResource(R.drawable.ic_add_circle)
                            alViewReferedLayouts.get(j).visibility = View.GONE
                            ivStatusImageView.visibility = View.GONE
                        }
                    }

                } else {
                    // Accordion behaviour: a tap toggles this section and collapses all others.
                    // The loop reads alVGrps.size when clicked, after every section exists, so all
                    // sections are covered. The arrow tap below does the same.
                    tvHeader.setOnClickListener {
                        for (j in 0..alVGrps.size - 1) {
                            if (payloadView.id == alViewReferedLayouts.get(j).id) {
                                if (payloadView.visibility == View.VISIBLE) {
                                    ivArrow.setImageResource(R.drawable.ic_add_circle)
                                    payloadView.visibility = View.GONE
                                    ivStatusImageView.visibility = View.GONE
                                } else {
                                    ivArrow.setImageResource(R.drawable.ic_remove_circle)
                                    payloadView.visibility = View.VISIBLE
                                    ivStatusImageView.visibility = View.GONE
                                }
                            } else {
                                alArrowView.get(j).setImageResource(R.drawable.ic_add_circle)
                                alViewReferedLayouts.get(j).visibility = View.GONE
                                ivStatusImageView.visibility = View.GONE
                            }
                        }
                    }
                    ivArrow.setOnClickListener {
                        for (j in 0..alVGrps.size - 1) {
                            if (payloadView.id == alViewReferedLayouts.get(j).id) {
                                if (payloadView.visibility == View.VISIBLE) {
                                    ivArrow.setImageResource(R.drawable.ic_add_circle)
                                    payloadView.visibility = View.GONE
                                    ivStatusImageView.visibility = View.GONE
                                } else {
                                    ivArrow.setImageResource(R.drawable.ic_remove_circle)
                                    payloadView.visibility = View.VISIBLE
                                    ivStatusImageView.visibility = View.GONE
                                }
                            } else {
                                alArrowView.get(j).setImageResource(R.drawable.ic_add_circle)
                                alViewReferedLayouts.get(j).visibility = View.GONE
                                ivStatusImageView.visibility = View.GONE
                            }
                        }
                    }
                }

                //Do dynamic part
                val alBoolStatus=ArrayList<Boolean>()
                // Walks the whole response for entries in this section's group, so widgets keep
                // response order inside their section.
                for (k in 0..alViewCodes.size - 1) {
                    if (alViewGrpNames.get(i) == alViewGrpNames.get(k)) {
                        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val itemView = inflater.inflate(R.layout.dynamic_layout, null)
                        val dynametView = itemView.findViewById<View>(R.id.dynamicView) as LinearLayout
                        val starView = itemView.findViewById<View>(R.id.starView) as TextView
                        // Types other than TEXT, MTEXT, LIST, DATE and CHECKBOX get an inflated
                        // row that is never attached.
                        when (alViewTypes.get(k)) {

                            "TEXT" -> {

                                // alBoolStatus records only mandatory ("M") fields here. Any true
                                // entry paints the section's initial icon red.
                                if (alViewFlags.get(k) != "M") {
                                    starView.visibility = View.GONE
                                } else {
                                   alBoolStatus.add(true)
                                }
                                val et = MaterialEditText(context)
                                et.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                et.id = alViewCodes.get(k)
                                // With an empty length this is 0. The maxCharacters line is set
                                // twice with the same value.
                                et.maxCharacters = alViewLength.get(k)
                                et.setFloatingLabel(2)
                                et.setFloatingLabelText(alViewLabels.get(k))
                                et.floatingLabelPadding = 2
                                et.setSingleLine(true)
                                et.setSingleLineEllipsis(true)
                                et.maxCharacters = alViewLength.get(k)
                                et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                et.isShowClearButton = true
                                et.setHintTextColor(context.resources.getColor(R.color.disabled))
                                et.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                et.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                // MTEXT is built exactly like TEXT.
                                et.addTextChangedListener(EditTextWatcher(alViewCodes.get(k)))
                                et.hint = "Enter " + alViewLabels.get(k)

                                dynametView.addView(et)
                                payloadView.addView(dynametView)
                                alDynamicViews.add(et)
                            }
                            "MTEXT" -> {
                                if (alViewFlags.get(k) != "M") {
                                    starView.visibility = View.GONE
                                } else {
                                    alBoolStatus.add(true)
                                }
                                val et = MaterialEditText(context)
                                et.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                et.id = alViewCodes.get(k)
                                et.maxCharacters = alViewLength.get(k)
                                et.setFloatingLabel(2)
                                et.setFloatingLabelText(alViewLabels.get(k))
                                et.floatingLabelPadding = 2
                                et.setSingleLine(true)
                                et.setSingleLineEllipsis(true)
                                et.maxCharacters = alViewLength.get(k)
                                et.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                et.isShowClearButton = true
                                et.setHintTextColor(context.resources.getColor(R.color.disabled))
                                et.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                et.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                et.addTextChangedListener(EditTextWatcher(alViewCodes.get(k)))
                                et.hint = "Enter " + alViewLabels.get(k)

                                dynametView.addView(et)
                                payloadView.addView(dynametView)
                                alDynamicViews.add(et)
                            }

                            "LIST" -> {
                                if (alViewFlags.get(k) != "M") {
                                    starView.visibility = View.GONE
                                } else {
                                    alBoolStatus.add(true)
                                }
                                val listOfStrings = java.util.ArrayList<String>()
                                val listOfString = java.util.ArrayList<String>()
                                listOfString.add("New")
                                // The list row has a fixed height of 100 pixels.
                                val spLayout = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100)
                                val sp = Spinner(context)
                                sp.layoutParams = spLayout
                                dynametView.setBackgroundResource(R.drawable.spinnerbg)
                                // Options come pipe-separated, e.g. "Existing|New" gives
                                // ["Existing", "New"]. An empty list string gives one empty
                                // option.
                                val options: Array<String> = alViewOptions.get(k).split("|").toTypedArray()
                                for (t in options.indices) {
                                    listOfStrings.add(options[t])

                                }
                                if (k==1)
                                    customerTypes=options
                                val adapter = SpinnerAdapter(context,android.R.layout.simple_list_item_1)
                                Log.e("ArryList",""+listOfStrings.size)
                                // When the stored designation is "EBC" and the first option is
                                // "Existing", only "New" is offered.
                                if(oDatabase!!.getString(Key.DESIG).equals("EBC")&& listOfStrings[0].equals("Existing"))
                                    adapter.addAll(listOfString)
                                else
                                    adapter.addAll(listOfStrings)
                                // The hint must be added last: SpinnerAdapter hides the last item,
                                // so for options A and B the adapter holds A, B and the hint,
                                // reports a count of 2, and setSelection(2) lands on the hidden
                                // hint.
                                adapter.add("Select " + alViewLabels.get(k))

                                sp.adapter = adapter
                                sp.setSelection(adapter.count)
                                sp.setPadding(0, 5, 0, 0)
                                sp.setPopupBackgroundResource(R.color.white)

                                dynametView.addView(sp)
                                payloadView.addView(dynametView)
                                alDynamicViews.add(sp)

                                sp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                                        // Choosing the hint stores an empty value, so a mandatory
                                        // list still counts as unfilled.
                                        if (pos >= 0) {
                                            val curStr = "Select " + alViewLabels.get(k)
                                            val selStr = parent!!.getItemAtPosition(pos).toString()
                                            if (curStr == selStr) {
                                                fillDynamicData(alViewCodes.get(k), "")
                                            }

                                            else if (selStr.equals("Existing",true)){
                                                // Opens the customer dialog and stores "Existing".
                                                // Submit stays blocked until "New" is chosen.
                                                initDialog(context,dataManager,dataValue,progressDialog)
                                                fillDynamicData(alViewCodes.get(k),"Existing")
                                                validateCheckData="Existing"
                                            }
                                            else if (selStr.equals("New",true)){

                                                fillDynamicData(alViewCodes.get(k),"New")
                                                // A new customer: drop any customer picked under "Existing".
                                                oDatabase!!.putString(Key.custIdMarkF004, "")
                                                // Also stores "New" under the fixed code 129. If no
                                                // entry has that code, only the section colours are
                                                // recomputed.
                                                fillDynamicData(129,"New")
                                                validateCheckData=""
                                            }
                                            else {
                                                fillDynamicData(alViewCodes.get(k), selStr)
                                            }
                                        } else {
                                            fillDynamicData(alViewCodes.get(k), "")
                                        }
                                    }

                                    override fun onNothingSelected(adapterView: AdapterView<*>?) {
                                    }
                                }

                            }

                            "DATE" -> {
                                if (alViewFlags.get(k) != "M") {
                                    starView.visibility = View.GONE
                                } else {
                                    alBoolStatus.add(true)
                                }
                                val editText = MaterialEditText(context)
                                editText.id = alViewCodes.get(k)
                                Log.e("alVtion)",alViewCodes.get(k).toString())
                                editText.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                                // Not focusable, so no keyboard opens; the value can only be set
                                // through the pickers below, and no text watcher is attached.
                                editText.isFocusable = false
                                editText.isFocusableInTouchMode = false
                                editText.setFloatingLabel(2)
                                editText.setFloatingLabelText(alViewLabels.get(k))
                                editText.floatingLabelPadding = 2
                                editText.setSingleLine(false)
                                editText.setSingleLineEllipsis(true)
                                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                editText.isShowClearButton = true
                                editText.setHintTextColor(context.resources.getColor(R.color.disabled))
                                editText.setPrimaryColor(context.resources.getColor(R.color.colorPrimary))
                                editText.setBaseColor(context.resources.getColor(R.color.colorPrimary))
                                editText.hint = "Select " + alViewLabels.get(k)

                                editText.setOnClickListener {
                                    // The date picker starts on today in the device's default time
                                    // zone. Cancelling it stores nothing.
                                    val myCalendar = Calendar.getInstance(TimeZone.getDefault())

                                    val datePicker = DatePickerDialog.OnDateSetListener { datePicker, year, month, day ->
                                        val strYear = year.toString()
                                        // Calendar months are zero-based, hence +1. Day, month and
                                        // hour are not zero-padded, so day 5, month index 2, hour
                                        // 9, minute 7 gives "5/3/<year> 9:07".
                                        val strMonth = (month + 1).toString()
                                        val strDay = day.toString()
                                        val mcurrentTime = Calendar.getInstance()
                                        val hour = mcurrentTime.get(Calendar.HOUR_OF_DAY)
                                        val minute = mcurrentTime.get(Calendar.MINUTE)
                                        val mTimePicker = TimePickerDialog(context, TimePickerDialog.OnTimeSetListener
                                        { timePicker, selectedHour, selectedMinute ->
                                            var strMint: String? = null
                                            val strHour: String?
                                            strMint = if (selectedMinute <= 9) "0$selectedMinute" else selectedMinute.toString()
                                            // Time is picked in 24-hour mode, starting from the
                                            // current hour and minute. After the time is set, the
                                            // text and the stored value are written directly.
                                            strHour = selectedHour.toString()
                                            val dateText = "$strDay/$strMonth/$strYear"
                                            val timeText = "$strHour:$strMint"
                                            editText.setText("$dateText $timeText")
                                            fillDynamicData(editText.id, "$dateText $timeText")

                                        }, hour, minute, true)

                                        mTimePicker.setTitle("Select Time")
                                        mTimePicker.show()
                                    }

                                    val year = myCalendar.get(Calendar.YEAR)
                                    val month = myCalendar.get(Calendar.MONTH)
                                    val day = myCalendar.get(Calendar.DAY_OF_MONTH)

                                    val datePickerDialog = DatePickerDialog(context, datePicker, year, month, day)
                                    // The date dialog cannot be dismissed with Back, only through
                                    // its buttons.
                                    datePickerDialog.setCancelable(false)
                                    datePickerDialog.setTitle("Select Date")
                                    datePickerDialog.show()
                                }

                                dynametView.addView(editText)
                                payloadView.addView(dynametView)
                                alDynamicViews.add(editText)
                                editText.visibility = View.VISIBLE
                            }

                            "CHECKBOX" -> {
                                val chk = CheckBox(context)
                                chk.id = alViewCodes.get(k)
                                // A checkbox starts as "N". This runs while sections are still
                                // being built, so fillDynamicData may find no status icon for
                                // later groups yet.
                                fillDynamicData(chk.id, "N")
                                // Every checkbox marks its section red at build time, even though
                                // a stored "N" is never empty and later recolouring by
                                // fillDynamicData ignores checkboxes unless they are flagged "M".
                                alBoolStatus.add(true)

                                chk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.resources.getInteger(R.integer.dynamic_text_size).toFloat())
                                chk.text = alViewLabels.get(k)
                                // Changing isChecked in code does not fire this click listener, so
                                // clearDynamicViews stores "N" itself.
                                chk.setOnClickListener { view ->
                                    val b = view as CheckBox
                                    if (b.isChecked)
                                        fillDynamicData(chk.id, "Y")
                                    else
                                        fillDynamicData(chk.id, "N")
                                }

                                payloadView.addView(chk)
                                alDynamicViews.add(chk)
                            }
                        }
                    }
                }
                // Initial colour only. From here on, fillDynamicData recomputes it from the stored
                // values.
                if (alBoolStatus.contains(true)){
                    ivStatusImageView.setImageResource(R.drawable.circle_red)
                }
                else{
                    ivStatusImageView.setImageResource(R.drawable.circle_green)
                }
                contentView.addView(headerView)

            }
        }
        val  inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val submitView = inflater.inflate(R.layout.view_submit_detail, null)
        // Kept in fields on the shared object. The image view starts hidden.
        b_action_update_picture = submitView.findViewById<View>(R.id.b_action_update_picture) as Button?
        imageView = submitView.findViewById<View>(R.id.imageView) as ImageView
        imageView?.setVisibility(View.GONE)
        val b_action_update_details= submitView.findViewById<View>(R.id.b_action_update_details) as Button
        b_action_update_details.setOnClickListener {
            val alStatus=ArrayList<Boolean>()
            // Checks every response entry: a mandatory field whose stored value is empty fails. A
            // list left on its hint is stored empty and fails too.
            for (i in alViewValues.indices){
                if (alViewValues.get(i).length==0&& alViewFlags.get(i)=="M"){
                    alStatus.add(false)
                }
                else{
                    alStatus.add(true)
                }
            }
            // Empty mandatory fields are reported before the "Existing" check, and only when both
            // pass is the request sent.
            if (alStatus.contains(false)) {
                AppStatus.toast(context,"Please enter all field ")
            }
            else if(validateCheckData.contains("Existing")){
                AppStatus.toast(context,"Please Select Customer Status")
            }
            else{
                updateVisitDetailsNew(context,dataManager,dataValue,progressDialog)
            }
        }
        contentView.addView(submitView)
        contentView.visibility=View.VISIBLE
    }

    /**
     * Sends the form only when the network is available. The progress dialog is shown here and is
     * not dismissed in this method. Both branches post to the same endpoint and differ only in the
     * record id.
     */
    private fun updateVisitDetailsNew(context: Context, dataManager: DataManager, dataValue: DataValue, progressDialog: ProgressDialog) {
        if (AppStatus.isNetworkAvailable(context)) {
            // The response is handled through dataValue under the UPDATE_VISIT_DETAILS tag.
            progressDialog.show()
            // When custIdMarkF004 is empty, the record id is USER_UID followed by the millis taken
            // in loadAllViews. For example, uid "U1" with millis 1234 gives "U11234". Otherwise
            // the customer picked in the "Existing" dialog (custIdMarkF004) is sent.
            if (oDatabase!!.getString(Key.custIdMarkF004)==""){
                val URL=Api.BASE_URL+"updateVisitDetailsNew"
                val params=ApiParameter.updateVisitDetailsNew(oDatabase!!.getString(Key.USER_UID)+millis,oDatabase!!.getString(Key.USER_UID),oDatabase!!.getString(Key.F_CODE),
                        getJsonString(),oDatabase!!.getString(Key.CUST_LAT),oDatabase!!.getString(Key.CUST_LONG))
                dataManager.sendVolleyRequest(context,URL,dataValue,params,From.UPDATE_VISIT_DETAILS)
            }
            else{
                val URL=Api.BASE_URL+"updateVisitDetailsNew"
                val params=ApiParameter.updateVisitDetailsNew(oDatabase!!.getString(Key.custIdMarkF004),oDatabase!!.getString(Key.USER_UID),oDatabase!!.getString(Key.F_CODE),
                        getJsonString(),oDatabase!!.getString(Key.CUST_LAT),oDatabase!!.getString(Key.CUST_LONG))
                dataManager.sendVolleyRequest(context,URL,dataValue,params,From.UPDATE_VISIT_DETAILS)
            }

        }
        else {
            val strInternet = context.getString(R.string.internetconeect)
            AppStatus.toast(context, strInternet)
        }
    }


    /**
     * Stores a trimmed value for every entry whose code equals viewCode; duplicate codes all
     * receive it and an unknown code stores nothing. It then recolours each section's status icon,
     * red if any mandatory field in that group is empty and green otherwise. Any exception is
     * swallowed, leaving values and colours as they were at that point.
     */
    fun fillDynamicData(viewCode: Int, strValue: String) {
        try {
            val alVGrps1 = ArrayList<String>()
            // Values are trimmed, so text of only spaces counts as empty for mandatory checks.
            val strVal = strValue.trim()
            for (k in 0..alViewCodes.size - 1) {
                if (viewCode == alViewCodes.get(k)) {
                    Log.e("index",""+k)
                    alViewValues[k] = strVal
                }

                // Each group is recoloured the first time it is met in response order, so every
                // call recomputes all sections, not only the edited one.
                if (!alVGrps1.contains(alViewGrpNames.get(k))) {
                    alVGrps1.add(alViewGrpNames.get(k))
                    // position is this group's index in first-appearance order, which matches its
                    // index in idStatuses as filled by loadAllViews. A group not built yet (a
                    // checkbox's default is stored while loadAllViews runs) has no entry.
                    val position = alVGrps1.size - 1
                    Log.e("position",""+position)
                    val alBoolStatus=ArrayList<Boolean>()
                    alBoolStatus.clear()
                    for (t in 0..alViewCodes.size - 1) {
                        if (alViewGrpNames.get(t) == alViewGrpNames.get(k) && alViewFlags.get(t) == "M") {
                            // The value being stored counts even if its field comes later.
                            if ((if (viewCode == alViewCodes.get(t)) strVal else alViewValues.get(t)).length == 0){
                                alBoolStatus.add(true)
                                Log.e("alBoolStatus",""+alBoolStatus.size)
                            }

                        }
                    }
                    if (alBoolStatus.contains(true)){
                        Log.e(alVGrps1.get(position),"RED")
                        idStatuses.getOrNull(position)?.setImageResource(R.drawable.circle_red)
                    }
                    else{
                        Log.e(alVGrps1.get(position),"GREEN")
                        idStatuses.getOrNull(position)?.setImageResource(R.drawable.circle_green)
                    }
                }
            }
        } catch (e: Exception) {
            e.message
        }
    }
    /**
     * Serialises every response entry, in response order, as an object with pValue and a pCode
     * holding the code as a string. A value equal to the list hint "Select <label>" is sent as
     * empty.
     */
    fun getJsonString() : String{
        val jsonArray = JSONArray()
        for(i in 0..alViewCodes.size-1){
            val jsonObj = JSONObject()
            try {
                if(("Select " + alViewLabels.get(i)).equals(alViewValues.get(i))){
                    jsonObj.put("pValue", "")
                    jsonObj.put("pCode", alViewCodes.get(i).toString())
                }
                else {
                    jsonObj.put("pValue", alViewValues.get(i))
                    jsonObj.put("pCode", alViewCodes.get(i).toString())
                }
            }catch (e: JSONException) {
                e.printStackTrace()
            }
            // An entry is appended even if put failed, possibly as an empty object.
            jsonArray.put(jsonObj)
        }
        return jsonArray.toString()
    }
    /**
     * Resets every widget to its start state one second after the call. The Handler is bound to
     * the calling thread's looper, so this must be called from a thread that has one, such as the
     * main thread. validateCheckData and the stored customer id are not touched.
     */
    fun clearDynamicViews(){
        INDEX=0
        strBatchCode=""
        val handler = Handler()
        handler.postDelayed({
            for (k in alDynamicViews.indices) {
                val tView = alDynamicViews.get(k)
                // Widgets are re-enabled before being cleared.
                tView.isEnabled = true
                // Each view is reset by its own kind: alDynamicViews is in group order,
                // alViewTypes in response order.
                when(tView){

                    is MaterialEditText ->{
                        tView.setText("")
                        // A date field has no watcher, so its stored value is emptied here.
                        fillDynamicData(tView.getId(), "")
                    }

                    is Spinner ->{
                        // Back on the hidden "Select <label>" hint, which the listener stores as
                        // empty, turning the group red again if the list is mandatory.
                        tView.setSelection(tView.adapter.count)
                        fillDynamicData(tView.getId(), "")
                    }

                    is CheckBox ->{
                        // An unchecked box stores "N", matching its value when the form was built.
                        tView.isChecked = false
                        fillDynamicData(tView.getId(), "N")
                    }

                }
            }

        }, 1000)    }
    /**
     * Adapter whose reported count omits the last item, so the spinner can select a trailing hint
     * that never appears in the drop-down.
     */
    class SpinnerAdapter(context: Context, textViewResourceId: Int) : ArrayAdapter<String>(context, textViewResourceId) {

        override fun getCount(): Int {
            val count = super.getCount()

            // The displayed count is one less than the actual count so that the list with data doesn't show the hint item.
            return if (count > 0) count - 1 else count

        }
    }
    /**
     * Shows the customer dialog for the "Existing" choice and then requests zone and city data.
     * The dialog and its spinners are kept in fields on the shared object, replacing any earlier
     * ones.
     */
    fun initDialog(context: Context,dataManager: DataManager,dataValue: DataValue,progressDialog: ProgressDialog)
    {
        flag = 0
        dialog = Dialog(context)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setContentView(R.layout.existinguservisit);
        cancelBtn = dialog!!.findViewById<View>(R.id.cancel_btn) as ImageButton
        emptyView = dialog!!.findViewById<View>(R.id.ll_empty) as TextView
        mStateSelector = dialog!!.findViewById<View>(R.id.spinnerState) as Spinner
        mZoneSelector = dialog!!.findViewById<View>(R.id.spinnerZone) as Spinner
        mBranchSelector = dialog!!.findViewById<View>(R.id.spinnerbranch) as Spinner
        mCitySelector = dialog!!.findViewById<View>(R.id.spinnerCity) as Spinner
        mCustomerSelector = dialog!!.findViewById<View>(R.id.spinnerCustomer) as Spinner
        // The shared object becomes the listener, and its onItemSelected does nothing, so picking
        // a state or zone has no effect here.
        mStateSelector!!.onItemSelectedListener = this
        mZoneSelector?.onItemSelectedListener = this

        cancelBtn?.setOnClickListener {
            dialog!!.dismiss()
        }
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()

        // Runs right after show(), so the dialog opens before the data arrives.
        getZoneCityDetails(context,dataManager,dataValue,progressDialog)
    }
    /**
     * With a network, shows the progress dialog and posts the stored mobile number, tagging the
     * reply GET_DETAILS for dataValue. Without one, only a toast is shown.
     */
    fun getZoneCityDetails(context: Context,dataManager: DataManager,dataValue: DataValue,progressDialog: ProgressDialog) {
        if (AppStatus.isNetworkAvailable(context)) {
            progressDialog.show()
            val URL = Api.BASE_URL + "getZoneCityDetails";
            val aPIParams = ApiParameter.getZoneCityDetails(oDatabase!!.getString(Key.MOBILE_NO))
            dataManager.sendVolleyRequest(context, URL, dataValue, aPIParams, From.GET_DETAILS)
        } else {
            val strInternet = context.getString(R.string.internetconeect)
            AppStatus.toast(context, strInternet)
        }
    }
}
}
