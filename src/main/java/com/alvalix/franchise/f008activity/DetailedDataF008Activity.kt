/*
 * Shows the details of one visit, picked by the batchId passed in the launching intent, as three
 * tabs: information, image and map location. initUi runs once from onCreate. It builds the three
 * fragments, shows the information fragment in inventoryFrame and wires each tab's TextView.
 * Tapping a tab swaps its fragment into that same container and recolours the three tabs so that
 * only the chosen one uses colorAccentbtn.
 */
package com.alvalix.franchise.f008activity

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.f008fragment.DisplayVisitImageFragment
import com.alvalix.franchise.f008fragment.MapDispalyVisitF008Fragment
import com.alvalix.franchise.f008fragment.VisitInformation

class DetailedDataF008Activity : AppCompatActivity() {
    var batchId: String? = null
    /**
     * Each fragment is created once in initUi and kept in these fields, so switching tabs
     * re-attaches the same instance rather than building a new one.
     */
    var mapDispalyVisitF008Fragment: MapDispalyVisitF008Fragment? = null
    var displayVisitImageFragment: DisplayVisitImageFragment? = null
    var visitInformation: VisitInformation? = null
    /**
     * Carries only the batchId and is given only to the information fragment, so the map and image
     * fragments receive no arguments here.
     */
    val args = Bundle()
    internal var fragmentManager: FragmentManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detailed_data_f008)
        initUi()
    }

    fun initUi() {
        // The double-bang throws if the activity's theme supplies no action bar.
        supportActionBar!!.setTitle("Visit Details")
        // This is null when the launcher sent no "batchId" extra, and that null is forwarded
        // unchanged in args.
        batchId = intent.getStringExtra("batchId")
        visitInformation = VisitInformation()
        mapDispalyVisitF008Fragment = MapDispalyVisitF008Fragment()
        displayVisitImageFragment = DisplayVisitImageFragment()
        fragmentManager = supportFragmentManager
        val transaction = fragmentManager!!.beginTransaction()
        // The information tab is the default view on open, and the colours set just below mark it
        // as selected.
        transaction.replace(R.id.inventoryFrame, visitInformation!!).commit()

        args.putString("batchId", batchId)
        visitInformation!!.setArguments(args)

        findViewById<TextView>(R.id.locate).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
        findViewById<TextView>(R.id.information).setBackgroundColor(resources.getColor(R.color.colorAccentbtn))
        findViewById<TextView>(R.id.image).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))

        // Every tab listener follows the same pattern: repaint all three tabs, then replace the
        // container's fragment with the tapped tab's fragment.
        findViewById<TextView>(R.id.information).setOnClickListener {
            findViewById<TextView>(R.id.locate).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            findViewById<TextView>(R.id.information).setBackgroundColor(resources.getColor(R.color.colorAccentbtn))
            findViewById<TextView>(R.id.image).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            val transaction = fragmentManager!!.beginTransaction()
            transaction.replace(R.id.inventoryFrame, visitInformation!!).commit()
        }
        findViewById<TextView>(R.id.image).setOnClickListener {
            findViewById<TextView>(R.id.locate).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            findViewById<TextView>(R.id.information).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            findViewById<TextView>(R.id.image).setBackgroundColor(resources.getColor(R.color.colorAccentbtn))
            val transaction = fragmentManager!!.beginTransaction()
            transaction.replace(R.id.inventoryFrame, displayVisitImageFragment!!).commit()
        }
        findViewById<TextView>(R.id.locate).setOnClickListener {
            findViewById<TextView>(R.id.locate).setBackgroundColor(resources.getColor(R.color.colorAccentbtn))
            findViewById<TextView>(R.id.information).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            findViewById<TextView>(R.id.image).setBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
            val transaction = fragmentManager!!.beginTransaction()
            transaction.replace(R.id.inventoryFrame, mapDispalyVisitF008Fragment!!).commit()
        }
    }
}
