/*
 * Supplies the three tabs of a material screen to a ViewPager. getItem builds the fragment for a
 * page, getCount limits the pages to NUM_ITEMS, and getPageTitle names each tab. The companion
 * constants give the page indices that both lookups compare against, so they must stay in step
 * with each other and with NUM_ITEMS.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.alvalix.franchise.fragment.MaterialApprovedFragment
import com.alvalix.franchise.fragment.MaterialFragment
import com.alvalix.franchise.fragment.MaterialHistoryFragment

class MaterialPagerAdapter(val context: Context, val fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager) {

    // Get the current item for the selected item to display

    override fun getItem(position: Int): Fragment? {

        // FragmentPagerAdapter calls this only when it has no fragment for the page yet. The final
        // null is reached only for a position outside 0 to 2.
        if (position == MATERIAL) {

            return MaterialFragment().newInstance()

        } else if (position == APPROVED) {

            return MaterialApprovedFragment().newInstance()

        } else if (position == HISTORY) {

            return MaterialHistoryFragment().newInstance()
        }
        return null
    }

    // Returns total number of pages
    override fun getCount(): Int {
        return NUM_ITEMS
    }

    // Returns the page title for the top indicator
    override fun getPageTitle(position: Int): CharSequence? {

        if (position == MATERIAL) {

            return "Material"
        } else if (position == APPROVED) {

            return "Approved"
        } else if (position == HISTORY) {

            return "History"
        }
        // Positions without a tab get an empty title rather than null.
        return ""

    }

    companion object {

        /**
         * The setters are private, so code outside the companion can read these indices and the
         * page count but not change them.
         */
        var NUM_ITEMS = 3
            private set
        val MATERIAL = 0
        var APPROVED = 1
            private set
        var HISTORY = 2
            private set


    }

}
