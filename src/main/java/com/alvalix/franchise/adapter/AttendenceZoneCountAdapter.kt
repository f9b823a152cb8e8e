/*
 * Lists one row per zone with its name and visit count. Tapping a row opens VisitMarkDispalyF008
 * for that zone. The date given to the constructor is passed unchanged with every row, so all rows
 * open visits for the same day.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.f008fragment.VisitMarkDispalyF008
import com.alvalix.franchise.model.Response1

import java.util.ArrayList

/**
 * date is fixed for the adapter's lifetime and is sent as "SelectedDate" whichever row is tapped.
 */
class AttendenceZoneCountAdapter(private var context: Context, private var list: ArrayList<Response1>,
                                 private var date: String) : BaseAdapter() {

    var zone_count: TextView? = null
    var zone_name: TextView? = null
    var visitCount: LinearLayout?=null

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
        val inflater = this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val gridView = inflater.inflate(R.layout.zonewisecount_item, null)

        zone_count = gridView?.findViewById(R.id.zone_count)
        zone_name = gridView?.findViewById(R.id.zone_name)
        visitCount = gridView?.findViewById(R.id.visitCount)

        if (list != null && !list.isEmpty()) {
            zone_name!!.text=list[position].ZONE
            // VISIT_COUNT is shown as given, so any formatting must already be in the Response1
            // value.
            zone_count!!.text=list[position].VISIT_COUNT


        }

        // The position is stored on the tappable view so the listener can look up the zone without
        // capturing row fields.
        visitCount!!.setTag(position)
        visitCount!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The position is read back from the tag, so the zone sent is the one this row
                // displayed.
                val position=v!!.tag as Int
                context.startActivity(Intent(context, VisitMarkDispalyF008::class.java).putExtra("zone", list[position].ZONE).putExtra("SelectedDate",date))
            }

        })
        return gridView
    }
}
