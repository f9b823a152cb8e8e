/*
 * Handles a tap on a customer row by hiding the list, storing the row's remarks in SNG_NUMBER and
 * passing the same value to gethomeSummEntF001 with "SNG".
 */
package com.alvalix.franchise.f001fragment

import android.view.View
import android.widget.ListView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.EnterpriseCustomer

internal class CustomerClickListener(private val adapter: EnterpriseDetailFragment.CustomerAdapter, private val model: EnterpriseCustomer) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.fragment.view.findViewById<ListView>(R.id.list).visibility=View.GONE
        // Set before the call below, so the fragment holds the value the request was made with.
        adapter.fragment.SNG_NUMBER = model.remarks
        adapter.fragment.gethomeSummEntF001(model.remarks,"SNG")
    }
}
