/*
 * Robolectric checks on MainActivity at start and in its settings menu. A fresh start must open
 * the navigation drawer, place ChurchFragment in the container and start FirebaseRealtimeService.
 * The settings item must show a support AlertDialog whose message holds the office address and
 * uses LinkMovementMethod, so that links in it can be tapped. Each test begins with
 * TestSupport.reset().
 */
package mn.ithelp.kdcma

import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.widget.TextView
import mn.ithelp.kdcma.main.ChurchFragment
import mn.ithelp.kdcma.service.FirebaseRealtimeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun startOpensDrawerChurchDirectoryAndSyncService() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(activity.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is ChurchFragment)
        assertEquals(FirebaseRealtimeService::class.java.name,
                shadowOf(activity).nextStartedService.component!!.className)
    }

    @Test
    fun settingsShowsCreditDialogWithLinks() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // The item is passed straight to onOptionsItemSelected with a RoboMenuItem, so the toolbar
        // menu is not involved.
        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_settings))

        val dialog = ShadowAlertDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        val message = dialog.findViewById<TextView>(R.id.message)!!
        assertTrue(message.text.toString().contains("kdcma@mail.example"))
        assertTrue(message.movementMethod is android.text.method.LinkMovementMethod)
    }
}
