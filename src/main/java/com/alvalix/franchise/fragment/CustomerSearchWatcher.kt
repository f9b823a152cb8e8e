/*
 * Narrows the F002 customer list as the user types. After each edit it scans the full objects list
 * and keeps customers whose lowercased name joined to their directory number contains the
 * lowercased query. It then hands the result to the adapter through update. The unfiltered list is
 * kept separately, so an empty query restores every customer.
 */
package com.alvalix.franchise.fragment

import android.text.Editable
import android.text.TextWatcher
import com.alvalix.franchise.model.GetF002CustomerData

class CustomerSearchWatcher(private val objects: ArrayList<GetF002CustomerData>, private val theAdapter: MarkVisitF002Fragment.F002CustomerAdapter) : TextWatcher {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        val theFilteredObjects = ArrayList<GetF002CustomerData>()
        val theSearchObjectCount = objects.size
        for (t in 0 until theSearchObjectCount) {
            // Because name and directory number are joined, a query spanning the end of one and
            // the start of the other also matches. A null in either field throws, is caught, and
            // that customer is skipped.
            try {
                // Do a contains-string search
                if (objects[t].name!!.toLowerCase().plus(objects[t].DIRECTORY_NO!!.toLowerCase()).contains(s.toString().toLowerCase())) {
                    // Object is a match to the search query
                    theFilteredObjects.add(objects[t])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Show all objects when the query is empty
        if (s.length == 0) {
            // The original objects list itself is passed, so every customer reappears once the
            // query is cleared.
            theAdapter.update(objects)
        } else {
            if (theFilteredObjects.size == 0) {
                theAdapter.update(theFilteredObjects)
            } else {
                theAdapter.update(theFilteredObjects)
            }
        }
    }
}
