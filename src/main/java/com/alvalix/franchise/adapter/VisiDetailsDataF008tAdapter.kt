package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.RespesonseDetailData

/**
 * One row per entry: p_name goes in title and p_value in data.
 */
class VisiDetailsDataF008tAdapter(private val context: Context, private val list: ArrayList<RespesonseDetailData>) : BaseAdapter() {

    var title: TextView? = null
    var data: TextView? = null

    override fun getItem(p0: Int): Any {
        return p0
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * A new visitdetailsitem row is inflated on every call, so title and data refer to the last
     * row built.
     */
    override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {

        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view1 = inflator.inflate(R.layout.visitdetailsitem, null)

        title = view1.findViewById(R.id.title)
        data = view1.findViewById(R.id.data)


        // The !! requires both ids to exist in visitdetailsitem.
        title!!.text = list[p0].p_name
        data!!.text = list[p0].p_value



        return view1
    }

    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }
}
