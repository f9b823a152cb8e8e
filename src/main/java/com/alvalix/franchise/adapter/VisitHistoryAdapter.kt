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

/**
 * Each row shows USER_NAME, VISIT_PURPOSE and VISIT_DATE for one visit.
 */
class VisitHistoryAdapter(private val context: Context, private val list: ArrayList<GetVisitHistory>) : BaseAdapter() {


    var date_txt: TextView? = null
    var name_txt: TextView? = null
    var comp_txt: TextView? = null

    override fun getItem(p0: Int): Any {
        return p0;
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {


        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view1 = inflator.inflate(R.layout.visithistoryitem, null)


        // ?.let { it } returns the lookup unchanged, so a missing id leaves the field null and the
        // safe calls below skip it.
        date_txt = view1.findViewById<TextView>(R.id.date_txt)?.let { it }
        name_txt = view1.findViewById<TextView>(R.id.name_txt)?.let { it }
        comp_txt = view1.findViewById<TextView>(R.id.comp_txt)?.let { it }


        name_txt?.text = list[p0].USER_NAME

        comp_txt?.text = list[p0].VISIT_PURPOSE


        date_txt?.text = list[p0].VISIT_DATE

        // A tap opens DetailedDataF008Activity and passes this row's BATCH_ID under the "batchId"
        // key.
        view1.setOnClickListener {
            context.startActivity(Intent(context, DetailedDataF008Activity::class.java).putExtra("batchId", list[p0].BATCH_ID))
        }



        return view1
    }

    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }


}
