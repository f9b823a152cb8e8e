/*
 * Supplies the rows of a lead-type spinner, one row per Leadtype, each inflated from
 * spinnerlayout.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.Leadtype

import java.util.ArrayList

/**
 * Spinner rows that show each lead type's name.
 */
class LeadTypeAdapter(private var context: Context, private var list: ArrayList<Leadtype>) : BaseAdapter() {

    /**
     * Holds only the TextView of the row built last, since every getView call overwrites it.
     */
    var name: TextView? = null

    /**
     * Returns the position, not the item, so callers index the list themselves.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A new row is inflated on each call, with no parent.
        val gridView = inflater.inflate(R.layout.spinnerlayout, null)

        name = gridView.findViewById(R.id.name)
        // The position indexes the list directly, so it runs from 0 to getCount minus one.
        name!!.text = list[position].name
        return gridView
    }
}
