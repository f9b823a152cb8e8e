/*
 * Reacts to spinner selections in a dynamically built form by updating the companion lists of
 * DynamicLayoutF006 and passing the chosen text to fillDynamicData. Each listener is bound to one
 * field index, and that field's code in alViewCodes picks the branch. Codes 84 and 89 show or hide
 * fixed dependent fields at indices 3 to 5, or index 8, and reset their values. Codes listed in
 * alDepIDs rebuild the spinner at index 6 from the option string at alViewOptions[6]. Every branch
 * ends by recording the selected text, or "" when pos is negative, for the field's own code.
 */
package com.alvalix.franchise.common

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.alvalix.franchise.common.DynamicLayoutF006.Companion.SpinnerAdapter
import com.alvalix.franchise.common.DynamicLayoutF006.Companion.alDepIDs
import com.alvalix.franchise.common.DynamicLayoutF006.Companion.alDynamicViews
import com.alvalix.franchise.common.DynamicLayoutF006.Companion.alStars
import com.alvalix.franchise.common.DynamicLayoutF006.Companion.alViewCodes
import com.alvalix.franchise.common.DynamicLayoutF006.Companion.alViewLabels
import com.alvalix.franchise.common.DynamicLayoutF006.Companion.alViewOptions
import com.alvalix.franchise.common.DynamicLayoutF006.Companion.alViewValues
import com.alvalix.franchise.common.DynamicLayoutF006.Companion.fillDynamicData

/**
 * Handles selection for the dynamic field at index position. It reads and writes the shared lists
 * in DynamicLayoutF006, whose entries must stay aligned by index.
 */
class SpinnerItemSelectedListener(
    private val position: Int,
    private val context: Context
) :
    AdapterView.OnItemSelectedListener {
    /**
     * parent is force-unwrapped in every branch, so a null parent throws a NullPointerException,
     * and the shared lists must hold at least nine aligned entries for the fixed indices used
     * below.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {

        // Code 84 controls the fields at indices 3, 4 and 5 together with their star markers; only
        // an exact, case-sensitive match on "MET" shows them.
        if (alViewCodes.get(position) == 84) {
            if (parent!!.getItemAtPosition(pos).toString().equals("MET")) {
                alDynamicViews.get(3).visibility = View.VISIBLE
                alDynamicViews.get(4).visibility = View.VISIBLE
                alDynamicViews.get(5).visibility = View.VISIBLE
                alStars.get(3).visibility = View.VISIBLE
                alStars.get(4).visibility = View.VISIBLE
                alStars.get(5).visibility = View.VISIBLE
                // The revealed fields start empty: their stored values are cleared, and
                // fillDynamicData receives "" for each of their codes.
                alViewValues[3] = ""
                alViewValues[4] = ""
                alViewValues[5] = ""
                fillDynamicData(alViewCodes.get(3), "")
                fillDynamicData(alViewCodes.get(4), "")
                fillDynamicData(alViewCodes.get(5), "")
            } else {
                alDynamicViews.get(3).visibility = View.GONE
                alDynamicViews.get(4).visibility = View.GONE
                alDynamicViews.get(5).visibility = View.GONE
                alStars.get(3).visibility = View.GONE
                alStars.get(4).visibility = View.GONE
                alStars.get(5).visibility = View.GONE
                // Hidden fields get "NA" written straight into alViewValues; unlike the visible
                // case, fillDynamicData is not called for them here.
                alViewValues[3] = "NA"
                alViewValues[4] = "NA"
                alViewValues[5] = "NA"
            }

            // After the dependent fields are handled, the controlling field's own code is given
            // the selected item's text.
            if (pos >= 0) {
                fillDynamicData(
                    alViewCodes.get(position),
                    parent.getItemAtPosition(pos).toString()
                )
                fillDynamicData(
                    alViewCodes.get(position),
                    parent.getItemAtPosition(pos).toString()
                )
            } else {
                fillDynamicData(alViewCodes.get(position), "")
                fillDynamicData(alViewCodes.get(position), "")
            }

        } else if (alViewCodes.get(position) == 89) {

            // Code 89 controls only the field at index 8: "YES" shows it and passes "", while any
            // other item hides it and passes "NA" through fillDynamicData rather than writing
            // alViewValues directly.
            if (parent!!.getItemAtPosition(pos).toString().equals("YES")) {
                alDynamicViews.get(8).visibility = View.VISIBLE
                alStars.get(8).visibility = View.VISIBLE
                fillDynamicData(alViewCodes.get(8), "")
                fillDynamicData(alViewCodes.get(8), "")
            } else {
                alDynamicViews.get(8).visibility = View.GONE
                alStars.get(8).visibility = View.GONE
                fillDynamicData(alViewCodes.get(8), "NA")
                fillDynamicData(alViewCodes.get(8), "NA")
            }

            if (pos >= 0) {
                fillDynamicData(
                    alViewCodes.get(position),
                    parent.getItemAtPosition(pos).toString()
                )
                fillDynamicData(
                    alViewCodes.get(position),
                    parent.getItemAtPosition(pos).toString()
                )
            } else {
                fillDynamicData(alViewCodes.get(position), "")
                fillDynamicData(alViewCodes.get(position), "")
            }

        } else {
            // The selected position picks one comma-separated group from alViewOptions[6]. For
            // example, "A|B,C|D" with pos 1 gives the group "C|D" and the items C and D. Only
            // positions 0, 1 and 2 rebuild the dependent spinner; any other position leaves its
            // adapter unchanged.
            if (alDepIDs.contains(alViewCodes[position])) {
                val serverData = alViewOptions[6]
                // dropLastWhile removes trailing empty pieces, so "A|B," gives two groups, not
                // three. optionGroups[pos] throws if there are fewer groups than pos + 1.
                val optionGroups = serverData.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()

                // The view at index 6 is cast to Spinner below, so any other view type there
                // throws a ClassCastException.
                val dependentSpinner = alDynamicViews[6]

                // Each case installs a fresh SpinnerAdapter, so entries and choices from the
                // previous group are dropped from the dependent spinner.
                when (pos) {
                    0 -> {
                        // The pipe is escaped because split takes a Regex here, and trailing empty
                        // pieces are removed, so "C|D|" gives C and D.
                        val groupItems: Array<String> =
                            optionGroups[pos].split(Regex("\\|")).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        // The array is copied into an ArrayList so the whole group can be passed
                        // to adapter.addAll in one call.
                        val groupItemList = ArrayList<String>()
                        for (location in groupItems) {
                            groupItemList.add(location)
                        }
                        val adapter =
                            SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        (dependentSpinner as Spinner).adapter = adapter
                        // setPadding takes pixel values, so the 5-pixel top inset does not scale
                        // with screen density.
                        dependentSpinner.setPadding(0, 5, 0, 0)
                        adapter.addAll(groupItemList)
                        // The "Select <label>" hint of the dependent field is added after the
                        // entries, so it sits at the last index, and the spinner starts on it.
                        adapter.add("Select " + alViewLabels[6])
                        dependentSpinner.setSelection(adapter.count)
                    }

                    // These are the same steps as case 0, applied to the second group.
                    1 -> {
                        val groupItems: Array<String> =
                            optionGroups[pos].split(Regex("\\|")).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        val groupItemList = ArrayList<String>()
                        for (location in groupItems) {
                            groupItemList.add(location)
                        }
                        val adapter =
                            SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        (dependentSpinner as Spinner).adapter = adapter
                        dependentSpinner.setPadding(0, 5, 0, 0)
                        adapter.addAll(groupItemList)
                        adapter.add("Select " + alViewLabels[6])
                        dependentSpinner.setSelection(adapter.count)
                    }

                    // These are the same steps as case 0, applied to the third group.
                    2 -> {

                        val groupItems: Array<String> =
                            optionGroups[pos].split(Regex("\\|")).dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        val groupItemList = ArrayList<String>()
                        for (location in groupItems) {
                            groupItemList.add(location)
                        }
                        val adapter =
                            SpinnerAdapter(context, android.R.layout.simple_list_item_1)
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        (dependentSpinner as Spinner).adapter = adapter
                        dependentSpinner.setPadding(0, 5, 0, 0)
                        adapter.addAll(groupItemList)
                        adapter.add("Select " + alViewLabels[6])
                        dependentSpinner.setSelection(adapter.count)
                    }
                }

                // The controlling field's own selection is recorded only after the dependent
                // spinner has been rebuilt.
                if (pos >= 0) {
                    fillDynamicData(
                        alViewCodes.get(position),
                        parent!!.getItemAtPosition(pos).toString()
                    )
                    fillDynamicData(
                        alViewCodes.get(position),
                        parent.getItemAtPosition(pos).toString()
                    )
                } else {
                    fillDynamicData(alViewCodes.get(position), "")
                    fillDynamicData(alViewCodes.get(position), "")
                }

            } else {
                // Fields with no special code only record their selected text, or "" for a
                // negative position.
                if (pos >= 0) {
                    fillDynamicData(
                        alViewCodes.get(position),
                        parent!!.getItemAtPosition(pos).toString()
                    )
                    fillDynamicData(
                        alViewCodes.get(position),
                        parent.getItemAtPosition(pos).toString()
                    )
                } else {
                    fillDynamicData(alViewCodes.get(position), "")
                    fillDynamicData(alViewCodes.get(position), "")
                }
            }
        }
    }

    /**
     * Nothing is cleared when the selection disappears, so the shared lists and the visibility of
     * dependent fields stay as they were.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }


}
