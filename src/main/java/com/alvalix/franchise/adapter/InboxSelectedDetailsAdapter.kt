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

    override fun getItem(p0: Int): Any {
        return p0
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {
        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view1 = inflator.inflate(R.layout.visitdetailsitem, null)

        view1.findViewById<TextView>(R.id.title).text = list[p0].p_name
        view1.findViewById<TextView>(R.id.data).text = list[p0].p_value
        return view1
    }

    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }
}
