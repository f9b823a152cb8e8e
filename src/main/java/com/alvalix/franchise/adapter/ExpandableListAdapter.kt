package com.alvalix.franchise.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.alvalix.franchise.model.GetInboxDataResp

/**
 * Inbox grouped by request type. A group row shows the type and its item count, a child row the
 * employee name and code, and the request's date.
 */
class ExpandableListAdapter(
        private val context: Context,
        private val headers: ArrayList<String>,
        private val children: LinkedHashMap<String, List<GetInboxDataResp>>) : BaseExpandableListAdapter() {

    private fun childList(groupPosition: Int): List<GetInboxDataResp> =
            children[headers[groupPosition]] ?: emptyList()

    override fun getGroupCount(): Int = headers.size

    override fun getChildrenCount(groupPosition: Int): Int = childList(groupPosition).size

    override fun getGroup(groupPosition: Int): Any = headers[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any =
            childList(groupPosition)[childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context)
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false)
        view.findViewById<TextView>(android.R.id.text1).text =
                headers[groupPosition] + " (" + getChildrenCount(groupPosition) + ")"
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean,
                              convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_2, parent, false)
        val item = childList(groupPosition)[childPosition]
        view.findViewById<TextView>(android.R.id.text1).text = item.EMP_NAME + " (" + item.EMP_CODE + ")"
        view.findViewById<TextView>(android.R.id.text2).text = item.JOB_DATE
        return view
    }
}
