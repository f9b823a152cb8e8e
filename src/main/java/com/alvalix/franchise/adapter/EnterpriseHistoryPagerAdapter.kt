/*
 * Supplies a view pager with four history fragments and their tab titles, selected by the position
 * constants in the companion object. The pager asks getCount for the number of pages, then calls
 * getItem and getPageTitle for each position. The constants, the count and both branch chains must
 * therefore stay in step.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.alvalix.franchise.f001fragment.EnterPriseBillHistoryFragment
import com.alvalix.franchise.f001fragment.EnterpriseFaultHistoryFragment
import com.alvalix.franchise.f001fragment.EnterprisePaymentHistoryFragment
import com.alvalix.franchise.f001fragment.EnterpriseRequestHistoryFragment

class EnterpriseHistoryPagerAdapter(val context: Context, val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {


    /**
     * Positions 0 to 3 each get a new fragment built through that fragment's newInstance. Any
     * other position falls through to null.
     */
    override fun getItem(position: Int): Fragment? {
        if (position == FAULTS) {
            return EnterpriseFaultHistoryFragment().newInstance()
        } else if (position == REQUESTS) {
            return EnterpriseRequestHistoryFragment().newInstance()
        } else if (position == BILLS) {
            return EnterPriseBillHistoryFragment().newInstance()
        } else if (position == PAYMENTS) {
            return EnterprisePaymentHistoryFragment().newInstance()
        }
        return null
    }

    /**
     * Any position outside the four constants gets an empty title. For example, position 2 yields
     * "Bills".
     */
    override fun getPageTitle(position: Int): CharSequence? {
        // Generate title based on item position
        if (position == FAULTS) {
            return "Faults"
        } else if (position == REQUESTS) {
            return "Requests"
        } else if (position == BILLS) {
            return "Bills"
        } else if (position == PAYMENTS) {
            return "Payments"
        }
        return ""
    }

    override fun getCount(): Int {
        return NUM_ITEMS
    }

    /**
     * NUM_ITEMS equals the number of page constants, 4, so getCount covers positions 0 through 3
     * exactly.
     */
    companion object {
        val FAULTS = 0
        var REQUESTS = 1
            private set
        var BILLS = 2
            private set
        var PAYMENTS = 3
            private set
        var NUM_ITEMS = 4
            private set
    }

}
