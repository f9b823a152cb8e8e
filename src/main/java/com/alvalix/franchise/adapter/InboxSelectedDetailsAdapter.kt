/*
 * Adapts a fixed list of GetAttendanceReg records for a ListView, building a fresh
 * visitdetailsitem row for each position; the list is never changed here.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.GetAttendanceReg

/**
 * One row per task detail: p_name goes in title and p_value in data.
 */
class InboxSelectedDetailsAdapter(private val context: Context, private val list: ArrayList<GetAttendanceReg>) : BaseAdapter() {

    /**
     * Like the spinner adapters, this hands back the position rather than the record.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so layout params on the row's root are not applied from a
        // container.
        val view = inflator.inflate(R.layout.visitdetailsitem, null)

        view.findViewById<TextView>(R.id.title).text = list[position].p_name
        view.findViewById<TextView>(R.id.data).text = list[position].p_value
        return view
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
