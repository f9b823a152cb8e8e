/*
 * Supplies the three pages of the journey-plan pager, mapping each position to a fragment and a
 * fixed tab title.
 */
package com.alvalix.franchise.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.alvalix.franchise.activity.JourneyActivity
import com.alvalix.franchise.f001fragment.ApproveFragment
import com.alvalix.franchise.f001fragment.CreateFragment
import com.alvalix.franchise.f001fragment.ViewFragment

/**
 * Journey plan tabs: 0 Create, 1 View (the companion constants), then Approve.
 * JourneyActivity's CURRENT_ITEM extra picks one of these positions.
 */
class JourneyPagerAdapter(val context: JourneyActivity, val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // Each page is built through a throwaway instance's newInstance. FragmentPagerAdapter
            // calls getItem only when the manager has no fragment for that page yet.
            CREATE_PLAN -> CreateFragment().newInstance()
            VIEW_PLAN -> ViewFragment().newInstance()
            else -> ApproveFragment().newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            CREATE_PLAN -> "Create"
            VIEW_PLAN -> "View"
            else -> "Approve"
        }
    }

    override fun getCount(): Int {
        return NUM_ITEMS
    }

    companion object {
        const val CREATE_PLAN = 0
        const val VIEW_PLAN = 1
        /**
         * NUM_ITEMS of 3 leaves position 2 as the only one reaching the else branches, so Approve
         * has no named constant.
         */
        const val NUM_ITEMS = 3
    }
}
