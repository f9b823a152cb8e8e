/*
 * Backs a three-page pager for updating a customer, with the details, visit image and map location
 * pages in that order. getItem and getPageTitle branch on the same companion indexes, so each
 * page's fragment and its title stay paired. getCount returns NUM_ITEMS.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.alvalix.franchise.R
import com.alvalix.franchise.f001fragment.CustomerDetailsUpdateFragment
import com.alvalix.franchise.f008fragment.DisplayVisitImageFragment
import com.alvalix.franchise.f008fragment.MapDispalyVisitF008Fragment

class CustomerUpdatePagerAdapter(
        val context: Context,
        val fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Page indexes. IMAGE, LOCATE and NUM_ITEMS can only be set inside this class. Adding a page
     * needs a new index, a branch in both methods and a larger NUM_ITEMS.
     */
    companion object{

        val DETAIL_UPDATE = 0
        var IMAGE = 1
            private set
        var LOCATE = 2
            private set

        var NUM_ITEMS = 3
            private set
    }

    override fun getItem(position: Int): Fragment? {
        if (position == DETAIL_UPDATE) {
            return CustomerDetailsUpdateFragment().newInstance()
        } else if (position == IMAGE) {
            return DisplayVisitImageFragment().newInstance()
        } else if (position == LOCATE) {
            return MapDispalyVisitF008Fragment().newInstance()

        }else{
            // Reached only for a position other than 0, 1 or 2.
            return null
        }

    }

    override fun getCount(): Int {
        return NUM_ITEMS
    }

    override fun getPageTitle(position: Int): CharSequence? {

        if (position == DETAIL_UPDATE) {
            return context.getString(R.string.detail)
        } else if (position == IMAGE) {
            return context.getString(R.string.image)
        } else if (position == LOCATE) {
            return context.getString(R.string.locate)
        }else{
            // An empty title is used for any position outside the three pages.
            return ""
        }
    }
}
