/*
 * Supplies spinner rows for a list of ConnType, each a newly inflated spinnerlayout showing the
 * item's name. getItem returns the position rather than the ConnType, so callers look up the
 * chosen object in their own list by index.
 */
package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.model.ConnType

import java.util.ArrayList

class ConnectTypeAdapter(private var context: Context,
                         private var list:  ArrayList<ConnType>) : BaseAdapter() {

    /**
     * Holds only the TextView of the row that getView built most recently.
     */
    var name : TextView ?= null

    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var layoutInflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflator.inflate(R.layout.spinnerlayout, null)

        name = view?.findViewById(R.id.name)
        name!!.setText(list.get(position).name)


        return view
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
