/*
 * Maps each of the three pager positions to a fragment and to a localized tab title from string
 * resources. FragmentPagerAdapter keeps the fragments it has built and asks getItem only for pages
 * it has not made yet.
 */
package com.alvalix.franchise.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.alvalix.franchise.R
import com.alvalix.franchise.f001fragment.MarkDetailFragment
import com.alvalix.franchise.f008fragment.DisplayVisitImageFragment
import com.alvalix.franchise.f008fragment.MapDispalyVisitF008Fragment

/**
 * Tabs for the customer picked in MarkVisitMainFragment: 0 details, 1 image, 2 map. The detail page
 * stores the customer's location, image and name (TinyDB) that the image and map pages read.
 */
class MarkVisitPagerAdapter(val context: FragmentActivity, val fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        return when (position) {
            // The fragments take no arguments, so the pages share the chosen customer only through
            // the stored values.
            DETAIL -> MarkDetailFragment().newInstance()
            IMAGE -> DisplayVisitImageFragment().newInstance()
            else -> MapDispalyVisitF008Fragment().newInstance()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            DETAIL -> context.getString(R.string.detail)
            IMAGE -> context.getString(R.string.image)
            else -> context.getString(R.string.locate)
        }
    }

    override fun getCount(): Int {
        return NUM_ITEMS
    }

    companion object {
        const val DETAIL = 0
        const val IMAGE = 1
        /**
         * With three pages, position 2 is the only one that falls to the else branches, which give
         * the map page and the locate title.
         */
        const val NUM_ITEMS = 3
    }
}
