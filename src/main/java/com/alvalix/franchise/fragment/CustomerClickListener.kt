/*
 * Fills the customer detail form when a customer row is clicked. It first closes the fragment's
 * alertDialog, then finds the fields inside the activity's innerview container, makes them visible
 * and copies the chosen customer's values from the adapter's list into them. Account, directory
 * and outstanding values go instead to entries 1 to 3 of DynamicLayout.alDynamicViews. Each
 * listener is built for one row and binds the adapter to that row's position.
 */
package com.alvalix.franchise.fragment

import android.view.View
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.DynamicLayout
import com.rengwuxian.materialedittext.MaterialEditText

/**
 * position is read against adapter.list only at click time, so it must still be a valid index
 * then, or each lookup below throws IndexOutOfBoundsException.
 */
class CustomerClickListener(private val adapter: MarkVisitF002Fragment.F002CustomerAdapter, private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The dialog is dismissed before any field is touched, so an exception further down still
        // leaves it closed.
        adapter.fragment.alertDialog.dismiss()
        // activity is asserted non-null, so a click while the adapter has no activity throws
        // NullPointerException here.
        val innerView = adapter.activity!!.findViewById<View>(R.id.innerview)

        val customerType = innerView.findViewById(R.id.customer_type) as MaterialEditText
        val activationDate = innerView.findViewById(R.id.activation_date) as MaterialEditText
        val barringDate = innerView.findViewById(R.id.barring_date) as MaterialEditText
        val plan = innerView.findViewById(R.id.plan) as MaterialEditText
        val technology = innerView.findViewById(R.id.technology) as MaterialEditText
        val address = innerView.findViewById(R.id.address) as MaterialEditText
        val city = innerView.findViewById(R.id.city) as MaterialEditText
        val zone = innerView.findViewById(R.id.zone) as MaterialEditText
        val name = innerView.findViewById(R.id.name) as MaterialEditText

        // name is filled below, but its visibility is left unchanged.
        customerType.visibility = View.VISIBLE
        activationDate.visibility = View.VISIBLE
        barringDate.visibility = View.VISIBLE
        plan.visibility = View.VISIBLE
        technology.visibility = View.VISIBLE
        address.visibility = View.VISIBLE
        city.visibility = View.VISIBLE
        zone.visibility = View.VISIBLE

        customerType.setText(adapter.list[position].CUST_TYPE)
        // Only the activation date goes through AppStatus.parseDate; the barring date is shown
        // exactly as stored.
        activationDate.setText(AppStatus.parseDate(adapter.list[position].ACTIVATION_DATE))
        barringDate.setText(adapter.list[position].BARRING_DATE)
        plan.setText(adapter.list[position].PLAN)
        technology.setText(adapter.list[position].TECHNOLOGY)
        address.setText(adapter.list[position].address)
        city.setText(adapter.list[position].city)
        zone.setText(adapter.list[position].zone)
        name.setText(adapter.list[position].name)

        // The casts below need alDynamicViews to hold at least four views, with entries 1 to 3
        // being MaterialEditText. Otherwise they throw IndexOutOfBoundsException or
        // ClassCastException.
        val accountView = DynamicLayout.alDynamicViews[1]
        val directoryView = DynamicLayout.alDynamicViews[2]
        val outstandingView = DynamicLayout.alDynamicViews[3]
        (accountView as MaterialEditText).setText(adapter.list[position].ACCOUNT_NO)
        (directoryView as MaterialEditText).setText(adapter.list[position].DIRECTORY_NO)
        (outstandingView as MaterialEditText).setText(adapter.list[position].OUTSTANDING)
    }
}
