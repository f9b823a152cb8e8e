/*
 * Shows a visits screen whose content and tabs depend on two values read from TinyDB, the F_CODE
 * and DESIG keys. onCreate sets the layout and then calls initUi, which creates one object for
 * each fragment class, picks the first matching branch to set the title, hide or show the leyVisit
 * strip or single tabs, and commit the first fragment into frameContainer. initUi then wires the
 * four tab TextViews: each click marks its tab as selected, resets the other tabs' backgrounds and
 * replaces the container's fragment. The options menu reads F_CODE again to add a history entry,
 * and the home button finishes the screen with a slide animation.
 */
package com.alvalix.franchise.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.alvalix.franchise.R
import com.alvalix.franchise.common.Key
import com.alvalix.franchise.common.TinyDB
import com.alvalix.franchise.f001fragment.MarkVisitMainFragment
import com.alvalix.franchise.f004fragment.AlarmVisit
import com.alvalix.franchise.f004fragment.OtherVisit
import com.alvalix.franchise.f008fragment.FieldVisitF008Fragment
import com.alvalix.franchise.fragment.MarkVisitF006Fragment


class VisitsActivity : AppCompatActivity() {
    /**
     * Assigned in initUi but also read in onCreateOptionsMenu, so that method depends on onCreate
     * having already run initUi.
     */
    internal lateinit var oDatabase: TinyDB
    lateinit var markVisitF006Fragment:MarkVisitF006Fragment

    /**
     * Read once, at the end of initUi, for the action-bar title; the F004 branch, the KAM/ZEH/SAM
     * branch and the final fallback leave it at "Visits".
     */
    internal var header: String = "Visits"
    /**
     * These fragment objects are created once in initUi and reused by the initial branch and every
     * tab click, which call newInstance on them.
     */
    lateinit var markVisitFragment: MarkVisitMainFragment
    lateinit var fieldVisitF008Fragment: FieldVisitF008Fragment
    lateinit var alarmVisit: AlarmVisit
    lateinit var otherVisit: OtherVisit


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visits)
        initUi()
    }


    fun initUi() {
        oDatabase = TinyDB(this)
        fieldVisitF008Fragment = FieldVisitF008Fragment()
        markVisitFragment = MarkVisitMainFragment()
        otherVisit = OtherVisit()
        alarmVisit = AlarmVisit()
        markVisitF006Fragment=MarkVisitF006Fragment()

        // Branches are tested in order and the first match wins, so F_CODE checks beat designation
        // checks: DESIG "KAM" with F_CODE "F006" takes the F006 branch. "EBC" is compared
        // case-sensitively with ==, while KAM, ZEH and SAM use equals with ignoreCase, so "kam"
        // matches but "ebc" does not.
        if (oDatabase.getString(Key.DESIG) == "EBC" && oDatabase.getString(Key.F_CODE) == "F001") {
            header = "Field Visit"
            val leyVisit = findViewById<LinearLayout>(R.id.leyVisit)
            leyVisit.visibility = View.GONE

            supportFragmentManager.beginTransaction().replace(
                R.id.frameContainer,
                fieldVisitF008Fragment.newInstance()
            ).commit()
        } else if (oDatabase.getString(Key.F_CODE) == "F003" || oDatabase.getString(Key.F_CODE) == "F008") {
            // F003 and F008 get the same result as EBC in F001: the strip is hidden and only the
            // field visit fragment is shown.
            val leyVisit = findViewById<LinearLayout>(R.id.leyVisit)
            leyVisit.visibility = View.GONE
            header = "Field Visit"
            supportFragmentManager.beginTransaction().replace(
                R.id.frameContainer,
                fieldVisitF008Fragment.newInstance()
            ).commit()
        } else if (oDatabase.getString(Key.F_CODE) == "F004") {
            // Only F004 keeps the strip with the other, alarm and mark tabs, hides the field tab,
            // and opens on the other-visit fragment.
            findViewById<TextView>(R.id.other_Visit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.alarm_Visit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.markVisit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fieldVisit).visibility = View.GONE

            supportFragmentManager.beginTransaction()
                .replace(R.id.frameContainer, otherVisit.newInstance()).commit()
        } else if (oDatabase.getString(Key.F_CODE) == "F006") {
            header = "Mark Visit"
            val leyVisit = findViewById<LinearLayout>(R.id.leyVisit)
            leyVisit.visibility = View.GONE

            supportFragmentManager.beginTransaction().replace(
                R.id.frameContainer,
                markVisitF006Fragment.newInstance()
            ).commit()
        } else if (oDatabase.getString(Key.F_CODE) == "F007") {
            header = "Mark Visit"
            val leyVisit = findViewById<LinearLayout>(R.id.leyVisit)
            leyVisit.visibility = View.GONE

            // Apart from this write, F007 matches F006; the value stays in TinyDB after this
            // screen closes.
            oDatabase.putString(Key.TYPE,"MarkVisit")

            supportFragmentManager.beginTransaction().replace(
                R.id.frameContainer,
                markVisitF006Fragment.newInstance()
            ).commit()
        } else if (oDatabase.getString(Key.DESIG)
                .equals("KAM", true) || oDatabase.getString(Key.DESIG)
                .equals("ZEH", true) || oDatabase.getString(Key.DESIG).equals("SAM", true)
        ) {
            // The other and alarm tabs are not touched here, so their visibility comes from the
            // layout.
            findViewById<TextView>(R.id.markVisit).visibility = View.VISIBLE
            findViewById<TextView>(R.id.fieldVisit).visibility = View.VISIBLE

            supportFragmentManager.beginTransaction()
                .replace(R.id.frameContainer, fieldVisitF008Fragment.newInstance())
                .commit()
        } else {
            // Reached by any F_CODE not listed above, such as F001 with a DESIG other than EBC,
            // KAM, ZEH or SAM: the strip is hidden and the title stays "Visits".
            val leyVisit = findViewById<LinearLayout>(R.id.leyVisit)
            leyVisit.visibility = View.GONE

            supportFragmentManager.beginTransaction().replace(
                R.id.frameContainer,
                fieldVisitF008Fragment.newInstance()
            ).commit()
        }


        // Listeners are set up whichever branch ran; when leyVisit is GONE its tabs are neither
        // drawn nor clickable.
        findViewById<TextView>(R.id.other_Visit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The other and alarm handlers reset only the three F004 tabs, while the mark and
                // field handlers below reset all four.
                findViewById<TextView>(R.id.other_Visit).setBackgroundResource(R.drawable.bg_btnvisitselect)
                findViewById<TextView>(R.id.markVisit).setBackgroundResource(R.drawable.bg_btnvisit)
                findViewById<TextView>(R.id.alarm_Visit).setBackgroundResource(R.drawable.bg_btnvisit)

                supportFragmentManager.beginTransaction()
                    .replace(R.id.frameContainer, otherVisit.newInstance()).commit()
            }
        })

        findViewById<TextView>(R.id.markVisit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.markVisit).setBackgroundResource(R.drawable.bg_btnvisitselect)
                findViewById<TextView>(R.id.fieldVisit).setBackgroundResource(R.drawable.bg_btnvisit)
                findViewById<TextView>(R.id.other_Visit).setBackgroundResource(R.drawable.bg_btnvisit)
                findViewById<TextView>(R.id.alarm_Visit).setBackgroundResource(R.drawable.bg_btnvisit)

                // This tab opens MarkVisitMainFragment, a different class from the
                // MarkVisitF006Fragment used by the F006 and F007 branches.
                supportFragmentManager.beginTransaction()
                    .replace(R.id.frameContainer, markVisitFragment.newInstance()).commit()
            }
        })


        findViewById<TextView>(R.id.alarm_Visit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.other_Visit).setBackgroundResource(R.drawable.bg_btnvisit)
                findViewById<TextView>(R.id.markVisit).setBackgroundResource(R.drawable.bg_btnvisit)
                findViewById<TextView>(R.id.alarm_Visit).setBackgroundResource(R.drawable.bg_btnvisitselect)

                supportFragmentManager.beginTransaction()
                    .replace(R.id.frameContainer, alarmVisit.newInstance()).commit()
            }
        })

        findViewById<TextView>(R.id.fieldVisit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<TextView>(R.id.fieldVisit).setBackgroundResource(R.drawable.bg_btnvisitselect)
                findViewById<TextView>(R.id.markVisit).setBackgroundResource(R.drawable.bg_btnvisit)
                findViewById<TextView>(R.id.other_Visit).setBackgroundResource(R.drawable.bg_btnvisit)
                findViewById<TextView>(R.id.alarm_Visit).setBackgroundResource(R.drawable.bg_btnvisit)
                supportFragmentManager.beginTransaction().replace(
                    R.id.frameContainer,
                    fieldVisitF008Fragment.newInstance()
                ).commit()
            }
        })

        // Runs after the branch so that the chosen header is used; the following !! calls need the
        // theme to provide an action bar, or they throw NullPointerException.
        supportActionBar?.setTitle(header)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

    }


    // Enterprise (F001) visitors reach the history of their sales visits from the field visit.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only F_CODE is checked here, so every designation with F001 gets the item; the item id
        // is R.id.history so onOptionsItemSelected can match it.
        if (oDatabase.getString(Key.F_CODE) == "F001") {
            menu.add(Menu.NONE, R.id.history, Menu.NONE, "Visit History").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item may be null; a null id matches no case and is passed to super.
        when (item?.getItemId()) {
            R.id.history -> {
                startActivity(Intent(this, SalesVisitHistoryActivity::class.java))
                return true
            }
            android.R.id.home -> {
                // The up arrow enabled in initUi closes this screen rather than going to a parent,
                // and the transition call right after finish sets its exit animation.
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
