/*
 * Switches a list view between normal measuring and measuring every row at full height.
 * setExpanded stores the mode and calls requestLayout so the next measure pass uses it. onMeasure
 * then swaps in an unbounded height when expanded.
 */
package com.alvalix.franchise.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * A ListView that, once setExpanded(true), measures every row and takes its full height, so it
 * can sit inside a ScrollView without scrolling itself.
 */
class ExpandableHeightListView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.listViewStyle
) : ListView(context, attrs, defStyleAttr) {

    /**
     * False until setExpanded(true); while false the view measures exactly like a plain ListView.
     */
    private var expanded = false

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (expanded) {
            // The largest AT_MOST height makes the list measure all its rows.
            val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
            super.onMeasure(widthMeasureSpec, expandSpec)
            // Storing the measured height in the layout params makes the parent keep the full
            // height when laying out; with no params nothing is stored.
            layoutParams?.height = measuredHeight
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
