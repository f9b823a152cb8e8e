/*
 * Shows a journey plan screen whose tabbed pager is built only after a user list has been fetched.
 * On creation, initUi sets up the action bar, a progress dialog, the TinyDB store and the
 * DataManager, then getUserList sends a Volley request. The activity is its own DataValue
 * callback. A GET_USER_LIST response is saved under Key.GET_USER_LIST and triggers setupTabs,
 * while a Volley error dismisses the dialog and toasts the error. Without network no request is
 * sent, so the tabs are never built.
 */
package com.alvalix.franchise.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.adapter.JourneyPagerAdapter
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.DepthPageTransformer
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From

class JourneyActivity : AppCompatActivity(), DataValue {

    /**
     * Set to this in initUi and passed as the response callback to sendVolleyRequest.
     */
    internal lateinit var dataValue: DataValue
    internal lateinit var oDatabase: TinyDB
    internal lateinit var dataManager: DataManager
    lateinit var progressDialog: ProgressDialog

    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            // Only GET_USER_LIST responses are handled; any other From value is ignored.
            From.GET_USER_LIST -> try {
                progressDialog.dismiss()
                oDatabase.putString(Key.GET_USER_LIST, response)
                // The tabs read the stored list when they are built, so they are set up only now.
                setupTabs()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            else -> {
            }
        }
    }

    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            progressDialog.dismiss()
            AppStatus.toast(this@JourneyActivity, volleyError.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journey)
        initUi()
    }

    fun initUi() {
        getSupportActionBar()?.setTitle("Journey Plan")
        getSupportActionBar()!!.setDisplayShowHomeEnabled(true)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        // The dialog must exist before getUserList runs, because getUserList shows it and both
        // callbacks dismiss it.
        progressDialog = AppStatus.showProgressDialog(this@JourneyActivity, "Please Wait.....")
        oDatabase = TinyDB(this@JourneyActivity)
        dataManager = DataManager(this@JourneyActivity)
        dataValue = this
        getUserList()
    }

    private fun setupTabs() {
        val viewPager = findViewById(R.id.viewpager) as ViewPager
        viewPager.setAdapter(JourneyPagerAdapter(this@JourneyActivity, getSupportFragmentManager()))
        // Keeps up to NUM_ITEMS pages on each side of the current one alive, so switching tabs
        // does not rebuild them.
        viewPager.setOffscreenPageLimit(JourneyPagerAdapter.NUM_ITEMS)
        viewPager.setPageTransformer(true, DepthPageTransformer())
        // The opening tab comes from the CURRENT_ITEM extra and falls back to the first tab (0)
        // when the extra is absent.
        val currentItem = intent.getIntExtra("CURRENT_ITEM", 0)
        viewPager.setCurrentItem(currentItem)


        // Give the TabLayout the ViewPager
        val tabLayout = findViewById(R.id.tabs) as TabLayout
        tabLayout.setupWithViewPager(viewPager)
    }

    fun getUserList() {
        if (AppStatus.isNetworkAvailable(this@JourneyActivity)) {
            progressDialog.show()
            val url = Api.BASE_URL + "getUserList"
            // The request parameters carry the user id read from TinyDB under Key.USER_UID.
            dataManager.sendVolleyRequest(this@JourneyActivity, url, dataValue, ApiParameter.getUserList(oDatabase.getString(Key.USER_UID)), From.GET_USER_LIST)
        } else {
            AppStatus.toast(this@JourneyActivity, getString(R.string.internetconeect))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        val id = item?.itemId
        // The Up arrow closes the screen with a slide-to-the-right animation; other items get the
        // default handling.
        if (id == android.R.id.home) {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
            return true
        }
        return super.onOptionsItemSelected(item)
    }


}
