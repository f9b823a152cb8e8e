/*
 * Supplies a ListView with attendance history rows, each showing the date, in time, out time and
 * status text of one ResponseHistoryData entry. getView inflates a new attendancehistoryitem row
 * on each call, without using convertView, and fills it from list at that position.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.ResponseHistoryData

class AttendanceHistoryAdapter(private var context: Context, private var list: ArrayList<ResponseHistoryData>)
    : BaseAdapter() {
    /**
     * Each getView call overwrites these fields, so they only ever point at the views of the most
     * recently built row.
     */
    var date_text: TextView? = null
    var intime_txt: TextView? = null
    var outime_txt: TextView? = null
    var status_text: TextView? = null


    /**
     * Returns the position itself rather than the ResponseHistoryData entry, so getItem callers
     * receive an Int.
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
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(R.layout.attendancehistoryitem, null)

        // Each lookup is cast to a nullable TextView, so the !! calls below throw a
        // NullPointerException if the layout lacks one of these ids.
        date_text =
                rootView?.findViewById(R.id.date_text) as TextView?
        intime_txt =
                rootView?.findViewById(R.id.intime_txt) as TextView?
        outime_txt =
                rootView?.findViewById(R.id.outime_txt) as TextView?
        status_text =
                rootView?.findViewById(R.id.status_text) as TextView?

        date_text!!.setText(list.get(position).ATT_DATE)
        intime_txt!!.setText(list.get(position).INTIME)
        outime_txt!!.setText(list.get(position).OUTTIME)
        status_text!!.setText(list.get(position).STATUS)


        return rootView
    }
}
