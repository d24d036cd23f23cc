/*
 * Hosts the navigation drawer and swaps screens into the container view. Drawer items either
 * replace the current fragment (church, pastor, two announcement boards, support) or start a
 * separate activity (map, profile, login). On first creation a ChurchFragment is added and the
 * drawer is opened. FirebaseRealtimeService is started each time the activity becomes visible.
 * Results for request codes 200 to 203 arrive here and are passed on by hand to whichever fragment
 * sits in the container, and the options menu's settings entry shows a credit dialog.
 */
package mn.ithelp.kdcma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import kotlinx.android.synthetic.main.activity_main.*

import mn.ithelp.kdcma.main.AnnounceFragment
import mn.ithelp.kdcma.main.ChurchFragment
import mn.ithelp.kdcma.main.PastorFragment
import mn.ithelp.kdcma.main.SupportFragment
import mn.ithelp.kdcma.service.FirebaseRealtimeService
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.SharedPreferenceHelper

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // The toggle ties the toolbar's drawer icon to the drawer, and syncState after
        // addDrawerListener makes the icon match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        navViewMain.setNavigationItemSelectedListener(this)
        // The drawer opens on every creation, including recreation after a configuration change.
        drawer_layout.openDrawer(GravityCompat.START)

        // On recreation the fragment manager restores the previous fragment itself, so adding only
        // when there is no saved state keeps a second ChurchFragment from being stacked in the
        // container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, ChurchFragment.newInstance())
                    .commit()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, not just once; starting a service that is already running delivers
        // another start request to the same instance.
        startService( Intent(this, FirebaseRealtimeService::class.java) )
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed() {
        // Back first closes an open drawer, and only a later press leaves the activity.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                setDevDialog()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Fragment entries use replace, so the container holds one fragment at a time, and no
     * transaction is added to the back stack, so Back leaves the activity rather than returning to
     * the prior screen. Returning true marks the tapped item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_church_addr -> {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, ChurchFragment.newInstance())
                        .commit()
                setTitle(getString(R.string.church))
            }
            R.id.nav_pastor_addr -> {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, PastorFragment.newInstance())
                        .commit()
                setTitle(getString(R.string.pastor))
            }
            R.id.nav_church_announce -> {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, AnnounceFragment.newInstance("kdcma_announce_church"))
                        .commit()
                setTitle(getString(R.string.share_board))
            }
            R.id.nav_hq_announce -> {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, AnnounceFragment.newInstance("kdcma_announce_hq"))
                        .commit()
                // Opening the HQ board stores 0 under the key "Count"; no other drawer entry
                // writes that key.
                SharedPreferenceHelper.putInt(this, "Count", 0)
                setTitle(getString(R.string.announce_hq))
            }
            R.id.nav_support -> {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, SupportFragment.newInstance("kdcma_support"))
                        .commit()
                setTitle(getString(R.string.app_name))
            }
            R.id.nav_map -> {
                startActivity(Intent(this@MainActivity, MapsActivity::class.java))
                // The title is set on this activity even though the new activity opens on top of
                // it.
                setTitle(getString(R.string.search_church))
            }
            R.id.nav_profile -> {
                startActivity(Intent(this@MainActivity, ProfileActivity::class.java))
                setTitle(getString(R.string.app_name))
            }
            R.id.nav_login -> {
                startActivity(Intent(this@MainActivity, LoginActivity::class.java))
                setTitle(getString(R.string.app_name))
            }
        }

        // Reached for every item, including ids with no branch above, so the drawer always closes
        // after a tap.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the fragment now in the container can receive the result; if the container is
        // empty, f is null and every type check below fails.
        val f: Fragment? = supportFragmentManager?.findFragmentById(R.id.container)

        // Cancelled results are never forwarded. Codes 200 and 201 reach any of the four fragment
        // types, while 202 and 203 reach only AnnounceFragment or SupportFragment, so a 202 result
        // while PastorFragment is shown is dropped. Any other code is ignored.
        if (requestCode==200 && resultCode != Activity.RESULT_CANCELED) {
            if (f is PastorFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
            if (f is ChurchFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
            if (f is AnnounceFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
            if (f is SupportFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
        } else if (requestCode==201 && resultCode != Activity.RESULT_CANCELED) {
            if (f is PastorFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
            if (f is ChurchFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
            if (f is AnnounceFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
            if (f is SupportFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
        } else if (requestCode==202 && resultCode != Activity.RESULT_CANCELED) {
            if (f is AnnounceFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
            if (f is SupportFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
        } else if (requestCode==203 && resultCode != Activity.RESULT_CANCELED) {
            if (f is AnnounceFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
            if (f is SupportFragment) {
                f.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Broadcasts the count with this activity's package and class name, so a receiver of the
     * BADGE_COUNT_UPDATE action can tell which launcher entry it is for.
     */
    private fun setBadge(count: Int) {
        val launcherClassName: String = componentName.className
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count_package_name", componentName.packageName)
        intent.putExtra("badge_count_class_name", launcherClassName)
        intent.putExtra("badge_count", count)
        sendBroadcast(intent)
    }

    private fun setDevDialog() {
        val dialogView = layoutInflater.inflate(R.layout.dialog_credit, null)
        val tv = dialogView.findViewById<TextView>(R.id.message)
        tv.textSize = 17f
        val msg = getString(R.string.dev_messgae)
        tv.text = Helper.fromHtml(msg)
        // Without LinkMovementMethod, links in the HTML text would display but not respond to
        // taps.
        tv.movementMethod = LinkMovementMethod.getInstance()

        val ad = AlertDialog.Builder(this)
        // A null listener still lets the button dismiss the dialog.
        ad.setPositiveButton("Close", null)
        ad.setView(dialogView)
        ad.show()
    }

}
