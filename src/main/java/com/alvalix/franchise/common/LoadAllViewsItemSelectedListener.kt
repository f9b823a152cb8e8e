/*
 * Stores a spinner's chosen item in DynamicLayout's shared value lists and, depending on the
 * spinner, refills a dependent spinner or loads customer details. The position passed in is the
 * spinner's index into DynamicLayout's parallel lists (alViewCodes, alViewLabels, alViewOptions,
 * alDynamicViews), so those lists must already be filled in the same order when the listener
 * fires. The case is chosen by the spinner's code. A code listed in alDepIDs refills the spinner
 * at index 7 and shows or hides dateView. Code 134 also fetches customer details. Any other code
 * only stores the item.
 */
package com.alvalix.franchise.common

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner

import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue

/**
 * spinnerAdapter is read only while rebuilding the child spinner; dataManager, dataValue and
 * progressDialog are only handed on to getCustomerF002Details.
 */
internal class LoadAllViewsItemSelectedListener (private val position: Int, private val context: Context,
                                                 private val spinnerAdapter: DynamicLayout.Companion.SpinnerAdapter,
                                                 private val dataManager: DataManager,
                                                 private val dataValue: DataValue,
                                                 private val progressDialog: ProgressDialog) : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, pos: Int, id: Long) {
        if (pos >= 0) {
            // Membership is tested on the spinner's code, not on its item, so this branch runs on
            // every selection of such a spinner, the prompt included.
            if (DynamicLayout.alDepIDs.contains(DynamicLayout.alViewCodes[position])) {

                try {

                    Log.d("alDynamicViews", DynamicLayout.alDynamicViews.toString())

                    // alViewOptions[7] holds one entry per parent item, separated by commas, and
                    // each entry lists that item's children separated by "|". For example, "a|b,c"
                    // gives parent item 0 the children a and b, and item 1 only c. Trailing empty
                    // entries are dropped.
                    val depParentIDArrayTemp = DynamicLayout.alViewOptions[7].split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    val depParentIDArray = ArrayList<String>()

                    val childAdapter : DynamicLayout.Companion.SpinnerAdapter
                    // The dependent child is fixed at index 7 of alDynamicViews, and its options
                    // and label also come from index 7 of the other lists.
                    val view = DynamicLayout.alDynamicViews[7]

                    if (pos != -1) {

                        // A pos past the last entry throws here, so the child adapter is left as
                        // it was.
                        val depIDsChild = depParentIDArrayTemp[pos].split("|").toTypedArray()

                        val arGroupsTemp = ArrayList<String>()
                        for (anItem in depIDsChild)
                            arGroupsTemp.add(anItem)

                        childAdapter = DynamicLayout.Companion.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                        childAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        // The child's "Select <label>" prompt is appended last and selected, so the
                        // child waits for a choice (getJsonString sends the prompt empty).
                        childAdapter.addAll(arGroupsTemp)
                        childAdapter.add("Select " + DynamicLayout.alViewLabels[7])
                        (view as Spinner).adapter = childAdapter
                        view.setSelection(childAdapter.count)
                        view.setPadding(0, 5, 0, 0)

                    } else {

                        childAdapter = DynamicLayout.Companion.SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                        childAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                        childAdapter.addAll(depParentIDArray)
                        childAdapter.add("Select " + DynamicLayout.alViewLabels[position])

                        (view as Spinner).adapter = childAdapter
                        view.setSelection(spinnerAdapter.count)
                        view.setPadding(0, 5, 0, 0)

                    }

                } catch (e : Exception) {
                    // Failures while rebuilding the child, such as an out-of-range pos or a view
                    // at index 7 that is not a Spinner, are only printed. The dateView toggle and
                    // the stored value below still run.
                    e.printStackTrace()
                }

                // dateView is shown only when the chosen item's text is listed in alDepValues;
                // otherwise it is set to GONE and takes no layout space.
                if (DynamicLayout.alDepValues.contains(parent!!.getItemAtPosition(pos).toString())) {
                    DynamicLayout.dateView.setVisibility(View.VISIBLE)
                } else {
                    DynamicLayout.dateView.setVisibility(View.GONE)
                }

                if (pos >= 0) {
                    // The item text is stored under this spinner's code, and when the prompt is
                    // selected the prompt text itself is stored.
                    DynamicLayout.fillDynamicData(
                        DynamicLayout.alViewCodes[position],
                        parent.getItemAtPosition(pos).toString()
                    )
                    DynamicLayout.fillDynamicData(
                        DynamicLayout.alViewCodes[position],
                        parent.getItemAtPosition(pos).toString()
                    )
                } else {
                    DynamicLayout.fillDynamicData(DynamicLayout.alViewCodes[position], "")
                    DynamicLayout.fillDynamicData(DynamicLayout.alViewCodes[position], "")
                }

            } else if (DynamicLayout.alViewCodes[position] != 134) {

                if (pos >= 0) {
                    DynamicLayout.fillDynamicData(
                        DynamicLayout.alViewCodes[position],
                        parent!!.getItemAtPosition(pos).toString()
                    )
                    DynamicLayout.fillDynamicData(
                        DynamicLayout.alViewCodes[position],
                        parent.getItemAtPosition(pos).toString()
                    )
                } else {
                    DynamicLayout.fillDynamicData(DynamicLayout.alViewCodes[position], "")
                    DynamicLayout.fillDynamicData(DynamicLayout.alViewCodes[position], "")
                }

            } else {

                // For the view with code 134, picking a real item also calls
                // getCustomerF002Details with that item.
                if (pos >= 0) {
                    // Unlike the ClearDynamicViewsTask reset, this stores under
                    // alViewCodes[position] rather than the view id.
                    DynamicLayout.fillDynamicData(
                        DynamicLayout.alViewCodes[position],
                        parent!!.getItemAtPosition(pos).toString()
                    )
                    DynamicLayout.fillDynamicData(
                        DynamicLayout.alViewCodes[position],
                        parent.getItemAtPosition(pos).toString()
                    )

                    // Choosing the prompt stores it but starts no lookup.
                    if (parent.getItemAtPosition(pos).toString() != "Select " + DynamicLayout.alViewLabels[position]) {
                        DynamicLayout.getCustomerF002Details(
                            context,
                            dataManager,
                            dataValue,
                            progressDialog,
                            parent.getItemAtPosition(pos).toString()
                        )
                    }

                } else {
                    DynamicLayout.fillDynamicData(DynamicLayout.alViewCodes[position], "")
                    DynamicLayout.fillDynamicData(DynamicLayout.alViewCodes[position], "")
                }
            }

        } else {
            // A negative pos clears the stored value to an empty string.
            DynamicLayout.fillDynamicData(DynamicLayout.alViewCodes[position], "")
        }
    }

    /**
     * Nothing is stored when the selection disappears, so the last stored value remains.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
