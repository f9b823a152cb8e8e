/*
 * Hosts the app's home screen: a navigation drawer swaps fragments into the single container
 * homeframeF008, or starts other activities, based on the menu item picked. onCreate fills the
 * layout, builds all fragment objects and storage in initUi, then shows or hides drawer items from
 * the stored DESIG and F_CODE values. initUi also requests the server's app version. When the
 * reply comes back through setJsonDataResponse, it is compared with the installed versionCode, and
 * an update dialog appears if the installed one is older. The back key and the toolbar home item
 * return to the home fragment. From the home fragment, the back key offers an exit dialog.
 */
package com.alvalix.franchise.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem

import com.android.volley.VolleyError
import com.alvalix.franchise.R
import com.alvalix.franchise.common.AppStatus
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.data.Api
import com.alvalix.franchise.data.ApiParameter
import com.alvalix.franchise.data.DataManager
import com.alvalix.franchise.data.DataValue
import com.alvalix.franchise.data.From
import com.alvalix.franchise.f001fragment.EnterpriseDetailFragment
import com.alvalix.franchise.f001fragment.SalesVisitsFragment
import com.alvalix.franchise.f001fragment.TargetDetailsFragment
import com.alvalix.franchise.f008fragment.EmployeeReferralActivity
import com.alvalix.franchise.f008fragment.FieldVisitF008Fragment
import com.alvalix.franchise.fragment.ClaimFragment
import com.alvalix.franchise.fragment.HistoryFragment
import com.alvalix.franchise.fragment.HomeFragmentF008
import com.alvalix.franchise.fragment.InboxDetailFragment
import com.alvalix.franchise.fragment.MarkVisitF002Fragment
import com.alvalix.franchise.fragment.MarkVisitF006Fragment
import com.alvalix.franchise.fragment.MaterialCommonFragment
import com.alvalix.franchise.fragment.ProfileFragment
import com.alvalix.franchise.fragment.TroubleShootVideoFragment

import kotlinx.android.synthetic.main.activity_home.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as its own DataValue listener, so network replies for this screen come back to the
 * methods it overrides.
 */
class HomeActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    DataValue {
    /**
     * Set to this activity in initUi and passed to DataManager as the reply target.
     */
    internal lateinit var dataValue: DataValue
    /**
     * Each fragment field is created once in initUi. Most navigation branches show newInstance()
     * of the field rather than the field itself, so only the first home screen uses the stored
     * object directly. Reading any of these before initUi runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var materialFragment: MaterialCommonFragment
    lateinit var markVisitF002Fragment: MarkVisitF002Fragment
    lateinit var markVisitF006Fragment: MarkVisitF006Fragment
    lateinit var homeFragmentF008: HomeFragmentF008
    lateinit var historyFragment: HistoryFragment
    lateinit var profileFragment: ProfileFragment
    lateinit var fieldVisitF008Fragment: FieldVisitF008Fragment
    lateinit var employeeReferralActivity: EmployeeReferralActivity
    lateinit var inboxDetailFragment: InboxDetailFragment
    lateinit var salesVisitsFragment: SalesVisitsFragment
    lateinit var targetDetailsFragment: TargetDetailsFragment
    lateinit var enterpriseDetailFragment: EnterpriseDetailFragment
    lateinit var claimFragment: ClaimFragment
    lateinit var troubleShootVideoFragment: TroubleShootVideoFragment
    /**
     * Key-value storage holding the DESIG, F_CODE and TYPE values used here. Logout wipes it.
     */
    internal lateinit var oDatabase: TinyDB
    private val TAG = "HomeActivity"
    internal lateinit var dataManager: DataManager


    /**
     * Handles only replies tagged APP_VERSION and ignores every other tag.
     */
    override fun setJsonDataResponse(response: String, from: From) {
        when (from) {
            From.APP_VERSION -> {
                try {
                    // Expects a JSON object whose "Response" field is an integer version code. A
                    // missing field or non-integer value throws JSONException, which is caught, so
                    // no dialog appears.
                    val respObject = JSONObject(response)
                    val maxVersion = respObject.getInt("Response")
                    // For example, an installed versionCode of 12 and a server value of 14 shows
                    // the update dialog. Equal or higher installed codes show nothing. If the
                    // package lookup fails, the installed value is 0, so any positive server value
                    // triggers the dialog.
                    if (this.getApplicationVersion(this) < maxVersion) {
                        Log.e("display", "Dialog")
                        displayDialog()
                    }
                } catch (e: JSONException) {
                    e.message
                } catch (e: NullPointerException) {
                    e.message
                } catch (e: Exception) {
                    e.message
                }

            }
            else -> {
            }
        }
    }

    /**
     * Shows the VolleyError's toString() text to the user in a toast.
     */
    override fun setVolleyErrorResponse(volleyError: VolleyError) {
        try {
            // Shows the error's string form.
            AppStatus.toast(this, volleyError.toString())
        } catch (e: Exception) {
            e.message
        }

    }


    /**
     * Must run after setContentView, because toolbar comes from the inflated layout. It must also
     * run before navigationDrawer, which reads oDatabase.
     */
    fun initUi() {

        // supportActionBar is non-null only after setSupportActionBar. Every later
        // `supportActionBar!!` call depends on this line.
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("Home")
        homeFragmentF008 = HomeFragmentF008()
        historyFragment = HistoryFragment()
        profileFragment = ProfileFragment()
        fieldVisitF008Fragment = FieldVisitF008Fragment()
        employeeReferralActivity = EmployeeReferralActivity()
        inboxDetailFragment = InboxDetailFragment()
        salesVisitsFragment = SalesVisitsFragment()
        targetDetailsFragment = TargetDetailsFragment()
        enterpriseDetailFragment = EnterpriseDetailFragment()
        materialFragment = MaterialCommonFragment()
        markVisitF002Fragment = MarkVisitF002Fragment()
        markVisitF006Fragment = MarkVisitF006Fragment()
        troubleShootVideoFragment = TroubleShootVideoFragment()
        claimFragment = ClaimFragment()
        oDatabase = TinyDB(this)
        dataManager = DataManager(this)
        // Assigned before getAppVersion so that the request carries this activity as its callback.
        dataValue = this
        // Starts the version check as the last step, after dataManager exists.
        getAppVersion()


    }

    /**
     * Connects the drawer toggle to the toolbar, routes drawer clicks to onNavigationItemSelected,
     * and sets which optional menu items are visible.
     */
    fun navigationDrawer() {

        val toggle = ActionBarDrawerToggle(
            this, drawer_layout, toolbar, R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        // Aligns the hamburger icon with the drawer's current open or closed state.
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)

        @SuppressLint("WrongViewCast") val navigationView = findViewById<NavigationView>(R.id.nav_view)

        val nav_Menu = navigationView.menu
        // The branches are checked in order and the first match wins. For example, DESIG "SAM"
        // with F_CODE "F007" shows journey plan, target and enterprise details, but not tower
        // projects. Items that no branch touches keep the visibility set in the menu resource. If
        // nothing matches, for example DESIG "EBC" with F_CODE "F002", no item is changed.
        if (oDatabase.getString(Key.DESIG) == "SAM" || oDatabase.getString(Key.DESIG) == "KAM" || oDatabase.getString(Key.DESIG) == "ZEH") {
            nav_Menu.findItem(R.id.navigation_journey_plan).isVisible = true
            nav_Menu.findItem(R.id.navigation_target).isVisible = true
            nav_Menu.findItem(R.id.navigation_enterpriseDetails).isVisible = true
        } else if (oDatabase.getString(Key.F_CODE) == "F004" || oDatabase.getString(Key.F_CODE) == "F006") {
            nav_Menu.findItem(R.id.navigation_journey_plan).isVisible = true
            nav_Menu.findItem(R.id.navigation_target).isVisible = true
        } else if (oDatabase.getString(Key.F_CODE) == "F007") {
            nav_Menu.findItem(R.id.navigation_journey_plan).isVisible = true
            nav_Menu.findItem(R.id.navigation_towerProject).isVisible = true
        } else if (oDatabase.getString(Key.DESIG) == "EBC" && oDatabase.getString(Key.F_CODE) == "F001") {
            nav_Menu.findItem(R.id.navigation_enterpriseDetails).isVisible = true
        }


    }

    /**
     * Builds the UI in a fixed order: layout, then fields, then drawer, then the first fragment.
     */
    @SuppressLint("InvalidR2Type")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_home)
        initUi()
        navigationDrawer()
        val transaction = supportFragmentManager.beginTransaction()
        // The first home screen is the stored homeFragmentF008 object. Later returns to home use
        // homeFragmentF008.newInstance().
        transaction.replace(R.id.homeframeF008, homeFragmentF008).commit()
    }


    /**
     * Passes results on to whichever fragment currently fills homeframeF008. If the container is
     * empty, the result goes no further than the activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val fragment = supportFragmentManager.findFragmentById(R.id.homeframeF008)
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data)
    }


    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onBackPressed() {
        // An open drawer takes priority: the first back press only closes it.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            // Runs the default back handling first. It then resets the title and puts a new home
            // fragment into the container.
            super.onBackPressed()
            supportActionBar!!.setTitle("Home")
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.homeframeF008, homeFragmentF008.newInstance()).commit()
        }
    }


    /**
     * Adds the toolbar items from R.menu.home. Returning true makes the menu appear.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home, menu)
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar home item behaves like the drawer's home entry: it shows the "Home"
            // title and a new home fragment.
            R.id.home -> {
                supportActionBar!!.setTitle("Home")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, homeFragmentF008.newInstance()).commit()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each branch either replaces homeframeF008 with a new fragment and sets the matching title,
     * or starts another activity.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_home -> {
                supportActionBar!!.setTitle("Home")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, homeFragmentF008.newInstance()).commit()
            }
            R.id.nav_inbox -> {
                supportActionBar!!.setTitle("Inbox")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, inboxDetailFragment.newInstance()).commit()
            }

            // Only users with F_CODE "F002" mark visits inside this screen. Every other code opens
            // VisitsActivity instead.
            R.id.nav_fieldVisit -> {
                if (oDatabase.getString(Key.F_CODE) == "F002") {
                    supportActionBar!!.setTitle("Mark Visit")
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.replace(R.id.homeframeF008, markVisitF002Fragment.newInstance()).commit()
                } else {
                    val intent = Intent(this, VisitsActivity::class.java)
                    startActivity(intent)
                }

            }
            R.id.nav_history -> {
                supportActionBar!!.setTitle("Attendance History")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, historyFragment.newInstance()).commit()

            }
            R.id.nav_profile -> {
                supportActionBar!!.setTitle("Profile")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, profileFragment.newInstance()).commit()
            }

            R.id.nav_Empl_Ref -> {
                supportActionBar!!.setTitle("Refer a Connection")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, employeeReferralActivity.newInstance()).commit()

            }
            R.id.navigation_target -> {
                supportActionBar!!.setTitle("Target Details")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, targetDetailsFragment.newInstance()).commit()
            }
            R.id.navigation_enterpriseDetails -> {
                supportActionBar!!.setTitle("Enterprise Details")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, enterpriseDetailFragment.newInstance()).commit()
            }
            // This branch and the journey plan branch start a new activity. They leave the
            // container and title unchanged.
            R.id.navigation_material -> {
                startActivity(Intent(this, MaterialCommonFragment::class.java))


            }
            R.id.navigation_troubleShoot -> {
                supportActionBar!!.setTitle("Troubleshoot Videos")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, troubleShootVideoFragment.newInstance()).commit()
            }

            R.id.navigation_claim -> {
                supportActionBar!!.setTitle("Claim")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, claimFragment.newInstance()).commit()
            }
            R.id.navigation_journey_plan -> {
                startActivity(Intent(this, JourneyActivity::class.java))
            }
            R.id.navigation_towerProject -> {
                supportActionBar!!.setTitle("Tower Projects")
                // Overwrites the stored TYPE with "TowerProjects" each time this item is picked.
                // The value stays in TinyDB until it is written again or cleared at logout.
                oDatabase.putString(Key.TYPE, "TowerProjects")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, markVisitF006Fragment.newInstance()).commit()
            }
            R.id.navigation_logout ->{
                // Stored values are cleared only when Yes is chosen in the dialog.
                displayLogoutDialog()
            }


        }

        // Every selection, including logout, closes the drawer. Returning true tells
        // NavigationView to mark the tapped item as selected.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }


    /**
     * Asks for confirmation before leaving the app. Cancel only dismisses the dialog.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun displayExitDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.app_name) + " says")
        builder.setMessage(getString(R.string.exit_message))
        builder.setPositiveButton(getString(R.string.exit)) { dialog, id ->
            dialog.cancel()
            // finishAffinity ends this activity and the activities below it in the task that share
            // its affinity, so the app closes instead of returning to an earlier screen.
            finishAffinity()
        }.setNegativeButton(getString(R.string.cancel)) { dialog, id ->
            dialog.cancel()
        }.show()

    }




    /**
     * Yes clears every stored value, opens LoginActivity and ends this task's activities. No only
     * dismisses the dialog.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun displayLogoutDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.app_name))
        builder.setMessage("Do you Want Logout ?")
        builder.setPositiveButton(getString(R.string.yes)) { dialog, id ->
            dialog.cancel()
            // Clearing happens before LoginActivity starts, so the login screen opens with empty
            // storage.
            oDatabase.clear()
            startActivity(Intent(this, LoginActivity::class.java))
            // Passing 0 for both animations switches to the login screen without a transition.
            overridePendingTransition(0,0)
            finishAffinity()
        }.setNegativeButton(getString(R.string.no)) { dialog, id ->
            dialog.cancel()
        }.show()

    }

    /**
     * Consumes the back key here and returns true without calling super for it. Back therefore
     * goes to home from any other fragment, and shows the exit dialog when home is already
     * showing.
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Classes are compared by name, so any new instance from newInstance() still counts as
            // home. If homeframeF008 is empty, fragmentClass is null and `!!` throws
            // NullPointerException.
            val fragmentClass = supportFragmentManager.findFragmentById(R.id.homeframeF008)
                ?.javaClass
            if (fragmentClass!!.name.equals(homeFragmentF008.javaClass.name))
                displayExitDialog()
            else {
                supportActionBar!!.setTitle("Home")
                val transaction = supportFragmentManager.beginTransaction()
                transaction.replace(R.id.homeframeF008, homeFragmentF008.newInstance()).commit()
            }
            return true
        }

        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * With no network, shows a toast and sends nothing, so no update check happens for this
     * launch.
     */
    private fun getAppVersion() {
        if (AppStatus.isNetworkAvailable(this)) {

            val url = Api.BASE_URL + "appVersion"
            // The request is tagged From.APP_VERSION, the only tag setJsonDataResponse acts on.
            dataManager.sendVolleyRequest(this, url, dataValue, ApiParameter.getappVersion(), From.APP_VERSION)


        } else {
            AppStatus.toast(this, getString(R.string.internetconeect))
        }
    }

    /**
     * Reads the installed package's versionCode. If the package lookup throws
     * NameNotFoundException, it logs the error and returns 0.
     */
    fun getApplicationVersion(mContext: Context): Int {
        var verCode = 0
        try {
            val pInfo = mContext.applicationContext.packageManager.getPackageInfo(mContext.applicationContext.packageName, 0)
            verCode = pInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("Version", "Package code not found", e)
        }

        return verCode
    }


    /**
     * Shows a non-cancelable update prompt. Back and taps outside the dialog do not close it.
     */
    private fun displayDialog(){

        try {

            val dialogBuilder = android.support.v7.app.AlertDialog.Builder(this)
            dialogBuilder.setTitle(getString(R.string.app_name) + " says,")
            dialogBuilder.setCancelable(false)
            dialogBuilder.setMessage("New version is available.\n\n" + "Please update your application.")
            // The listener given to the builder does nothing. The real click handling is attached
            // after show().
            dialogBuilder.setPositiveButton(
                "Open Playstore"
            ) { dialog, whichButton ->

            }



            val updateDialog = dialogBuilder.create()
            updateDialog.show()
            // getButton returns a button only after show() has created the dialog's views, so this
            // must follow show().
            val positiveButton =
                updateDialog.getButton(DialogInterface.BUTTON_POSITIVE)
            // Replacing the button's click listener skips the dialog's usual dismiss-on-click. The
            // prompt therefore stays open after the store opens, and each tap starts the store
            // again.
            positiveButton.setOnClickListener {
                val appPackageName = applicationContext.packageName
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            }
        } catch (e: Exception) {
        }


    }

}
