/*
 * Backs an ExpandableListView with inbox items grouped by header. The headers list fixes group
 * order and position, and the children map, keyed by header text, supplies each group's items.
 * Every group or child lookup goes through childList, so counts, items and rows always agree. Rows
 * are inflated anew on every call from the platform's simple layouts, and ids are equal to
 * positions.
 */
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
class ExpandableListAdapter(private var context: Context, private var headers: ArrayList<String>,
                            private var children: LinkedHashMap<String, List<GetInboxDataResp>>)
    : BaseExpandableListAdapter() {

    /**
     * A header missing from the map gives an empty list, so that group reads "(0)" and has no
     * children instead of throwing.
     */
    private fun childList(groupPosition: Int): List<GetInboxDataResp> {
        return children[headers[groupPosition]] ?: emptyList()
    }

    override fun getGroupCount(): Int {
        return headers.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return childList(groupPosition).size
    }

    override fun getGroup(groupPosition: Int): Any {
        return headers[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childList(groupPosition)[childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Ids are plain positions, which move when the lists change, so they are reported as unstable.
     */
    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false)

        val header_text = rootView.findViewById(android.R.id.text1) as TextView
        // The count comes from getChildrenCount, so a header "Leave" with three items reads "Leave
        // (3)".
        header_text.setText(headers.get(groupPosition) + " (" + getChildrenCount(groupPosition) + ")")

        return rootView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean,
                              convertView: View?, parent: ViewGroup?): View {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rootView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false)

        val name_text = rootView.findViewById(android.R.id.text1) as TextView
        val date_text = rootView.findViewById(android.R.id.text2) as TextView
        // childList is read again here, so the row always matches getChild for the same positions.
        val item = childList(groupPosition).get(childPosition)
        name_text.setText(item.EMP_NAME + " (" + item.EMP_CODE + ")")
        date_text.setText(item.JOB_DATE)

        return rootView
    }
}
