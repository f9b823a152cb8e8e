/*
 * Shows the enterprise history pages as swipeable tabs under an action bar with an up arrow. Setup
 * wires the pager to its adapter and tab strip and opens on the page named in the intent, and the
 * up arrow closes the screen with a slide.
 */
package com.alvalix.franchise.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.EnterpriseHistoryPagerAdapter
import com.alvalix.franchise.common.DepthPageTransformer

class EnterpriseHistoryF001Activity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enterprise_history_f001)
        setupTabs()
    }

    private fun setupTabs() {
        supportActionBar!!.title = "Enterprise History Details"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        val viewPager = findViewById(R.id.viewpager) as ViewPager
        viewPager.adapter = EnterpriseHistoryPagerAdapter(this, supportFragmentManager)
        // A limit equal to the page count keeps every page's fragment alive while swiping between
        // tabs.
        viewPager.offscreenPageLimit = EnterpriseHistoryPagerAdapter.NUM_ITEMS
        viewPager.setPageTransformer(true, DepthPageTransformer())
        // Without a CURRENT_ITEM extra, the first page (index 0) is shown.
        viewPager.currentItem = intent.getIntExtra("CURRENT_ITEM", 0)

        val tabLayout = findViewById(R.id.tabs) as TabLayout
        // Tabs are built from the pager's adapter, so this runs after the adapter is set.
        tabLayout.setupWithViewPager(viewPager)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                // Called right after finish, so the slide applies to this screen's exit.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

}
