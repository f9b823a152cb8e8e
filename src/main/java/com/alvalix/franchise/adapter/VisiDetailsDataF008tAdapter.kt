/*
 * Lists RespesonseDetailData entries as name/value pairs: every getView inflates a fresh
 * visitdetailsitem row and puts p_name in title and p_value in data.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.RespesonseDetailData

class VisiDetailsDataF008tAdapter(private val context: Context, private val list: ArrayList<RespesonseDetailData>) : BaseAdapter() {

    /**
     * Both fields are overwritten on each getView call, so they hold the views of the last row
     * built.
     */
    var title: TextView? = null
    var data: TextView? = null

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflator.inflate(R.layout.visitdetailsitem, null)

        title = view.findViewById(R.id.title)
        data = view.findViewById(R.id.data)


        // The !! throws if visitdetailsitem lacks the title or data id.
        title!!.text = list[position].p_name
        data!!.text = list[position].p_value



        return view
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
