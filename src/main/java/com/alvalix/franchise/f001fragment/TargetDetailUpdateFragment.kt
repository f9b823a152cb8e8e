/*
 * An activity that shows a stored customer name and address above a tabbed pager. The data
 * callback writes the name and address into TinyDB under CUS_NAME and CUS_ADDRESS. initUi copies
 * those keys into the two text fields when the activity is created, so values written later appear
 * only on the next creation. The tabs come from CustomerUpdatePagerAdapter bound to a TabLayout.
 * The Up button closes the screen with a slide-out animation.
 */
package com.alvalix.franchise.f001fragment

import android.content.Context
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout

import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.CustomerUpdatePagerAdapter
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.listener.DataUpdate
import com.rengwuxian.materialedittext.MaterialEditText

class TargetDetailUpdateFragment : AppCompatActivity(), DataUpdate {
    internal lateinit var oDatabase: TinyDB
    var et_name: MaterialEditText?=null
    var et_address: MaterialEditText?=null


    override fun data(context: Context, name: String, address: String) {
        // Builds its own TinyDB from the given context instead of using the field, so it works
        // even before initUi has set oDatabase; the shown text fields are not refreshed.
        val oDatabase = TinyDB(context)
        oDatabase.putString(Key.CUS_NAME, name)
        oDatabase.putString(Key.CUS_ADDRESS, address)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_target_detail_update)
        initUi()
    }

    fun initUi(){
        supportActionBar?.title="Target Details"
        // These calls throw if the theme provides no action bar.
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        oDatabase= TinyDB(this)
        et_address=findViewById(R.id.et_address)
        et_name=findViewById(R.id.et_name)

        // Empty fields show whatever TinyDB returns for keys never written.
        et_name!!.setText(oDatabase.getString(Key.CUS_NAME))
        et_address!!.setText(oDatabase.getString(Key.CUS_ADDRESS))

        setupTabs()
    }
    private fun setupTabs() {
        val layout =findViewById<LinearLayout>(R.id.customerView)
        // The customer container is forced visible each time the tabs are set up.
        layout.visibility = View.VISIBLE
        val viewPager =findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter=CustomerUpdatePagerAdapter(this,supportFragmentManager)
        // The limit counts pages on each side of the current one, so NUM_ITEMS keeps every page
        // alive while swiping.
        viewPager.offscreenPageLimit = CustomerUpdatePagerAdapter.NUM_ITEMS
        val tabLayout =findViewById<TabLayout>(R.id.tabLayout)
        // Tabs are created from the adapter's pages and follow the pager's selection.
        tabLayout.setupWithViewPager(viewPager)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when(item?.itemId){
            android.R.id.home->{
                finish()
                // This must come right after finish so the slide animation applies to closing this
                // activity.
                overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right)
                return true
            }
        }
        // Any item other than Up falls through to the default handling.
        return super.onOptionsItemSelected(item)
    }
}
