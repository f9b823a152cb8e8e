/*
 * An activity that hosts the material movement screens as swipeable tabs, with up navigation in
 * the action bar. onCreate sets the layout and then calls setupTabs, which binds a
 * MaterialPagerAdapter to the ViewPager and links the TabLayout to it. The first tab shown comes
 * from the CURRENT_ITEM intent extra.
 */
package com.alvalix.franchise.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.MaterialPagerAdapter
import com.alvalix.franchise.common.DepthPageTransformer

class MaterialCommonFragment : AppCompatActivity() {

    fun newInstance(): MaterialCommonFragment {
        return MaterialCommonFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_material_common)

        setupTabs()

    }

    private fun setupTabs() {

        // The `!!` calls need the theme to supply an action bar; without one they throw.
        getSupportActionBar()!!.setTitle("Material Movement")
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setDisplayShowHomeEnabled(true)

        val reportViewPager = findViewById<ViewPager>(R.id.viewpager)
        reportViewPager.adapter = MaterialPagerAdapter(this, supportFragmentManager)
        // Setting the limit to the page count keeps every page alive, so switching tabs does not
        // recreate fragments.
        reportViewPager.offscreenPageLimit = MaterialPagerAdapter.NUM_ITEMS
        reportViewPager.setPageTransformer(true, DepthPageTransformer())
        // When CURRENT_ITEM is missing, the pager opens on the first page, index 0.
        reportViewPager.currentItem = intent.getIntExtra("CURRENT_ITEM", 0);

        val reportTabLayout = findViewById<TabLayout>(R.id.tabs)

        reportTabLayout.setupWithViewPager(reportViewPager)


    }

    /**
     * Only the home (up) button is handled here: it closes the activity with a slide-right
     * transition, and other items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


}
