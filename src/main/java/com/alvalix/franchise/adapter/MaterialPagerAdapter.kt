package com.alvalix.franchise.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.alvalix.franchise.fragment.MaterialApprovedFragment
import com.alvalix.franchise.fragment.MaterialFragment
import com.alvalix.franchise.fragment.MaterialHistoryFragment

/**
 * Three fixed pages: position 0 Material, 1 Approved, 2 History.
 */
class MaterialPagerAdapter(val context: Context, val fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {

    // Get the current item for the selected item to display

    override fun getItem(position: Int): Fragment? {

        if (position == CREATE_PLAN) {

            return MaterialFragment().newInstance()

        } else if (position == MARK_VISIT) {

            return MaterialApprovedFragment().newInstance()

        } else if (position == VIEW_PLAN) {

            return MaterialHistoryFragment().newInstance()
        }
        // Not reached while NUM_ITEMS is 3, since the pager only asks for positions below
        // getCount().
        return null
    }

    // Returns total number of pages
    override fun getCount(): Int {
        return NUM_ITEMS
    }

    // Returns the page title for the top indicator
    override fun getPageTitle(position: Int): CharSequence? {

        if (position == CREATE_PLAN) {

            return "Material"
        } else if (position == MARK_VISIT) {

            return "Approved"
        } else if (position == VIEW_PLAN) {

            return "History"
        }
        return ""

    }

    companion object {

        /**
         * Must equal the number of positions handled in getItem and getPageTitle.
         */
        var NUM_ITEMS = 3
            private set
        val CREATE_PLAN = 0
        var MARK_VISIT = 1
            private set
        var VIEW_PLAN = 2
            private set


    }

}
