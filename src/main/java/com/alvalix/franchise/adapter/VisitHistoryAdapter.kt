/*
 * Shows GetVisitHistory entries as rows of user name, visit purpose and visit date, building a new
 * visithistoryitem view on each getView call. Tapping a row starts DetailedDataF008Activity,
 * passing that entry's BATCH_ID as the "batchId" extra.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.f008activity.DetailedDataF008Activity
import com.alvalix.franchise.model.GetVisitHistory

class VisitHistoryAdapter(private val context: Context, private val list: ArrayList<GetVisitHistory>) : BaseAdapter() {


    /**
     * Reassigned by every getView, so these refer only to the most recently built row.
     */
    var date_txt: TextView? = null
    var name_txt: TextView? = null
    var comp_txt: TextView? = null

    override fun getItem(position: Int): Any {
        return position;
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {


        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflator.inflate(R.layout.visithistoryitem, null)


        // A missing id leaves the field null, and the safe calls below skip it.
        date_txt = view.findViewById<TextView>(R.id.date_txt)
        name_txt = view.findViewById<TextView>(R.id.name_txt)
        comp_txt = view.findViewById<TextView>(R.id.comp_txt)


        name_txt?.text = list[position].USER_NAME

        comp_txt?.text = list[position].VISIT_PURPOSE


        date_txt?.text = list[position].VISIT_DATE

        // The whole row is the click target, and position is captured per row, so each view opens
        // the batch of its own entry.
        view.setOnClickListener {
            context.startActivity(Intent(context, DetailedDataF008Activity::class.java).putExtra("batchId", list[position].BATCH_ID))
        }



        return view
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


}
