/*
 * Exercises the support contacts list in MainActivity. Contacts are written straight to the
 * kdcma_support node, the screen is opened through the drawer, and rows are read by forcing the
 * RecyclerView through a layout. The tests cover the sort order, the admin add dialog with its
 * field-by-field checks and class choice, and the edit dialog's update and delete paths. They also
 * cover the hidden fab and inert rows a non-admin gets. stored() reads the node back, keyed by
 * child key, to confirm what reached the database.
 */
package mn.ithelp.kdcma

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.support.design.widget.FloatingActionButton
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import mn.ithelp.kdcma.model.SupportVO
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SupportContactsTest {

    private val support = "kdcma_support"

    @Before
    fun setUp() = TestSupport.reset()

    private fun open() = TestSupport.openDrawerItem(R.id.nav_support)

    private fun rows(activity: MainActivity) = TestSupport.rows(activity.findViewById(R.id.recyclerViewSupport))

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun names(activity: MainActivity) = rows(activity).map { it.text(R.id.tvNameSupport) }

    /**
     * Each contact gets position Staff and a fixed phone and is written under its own uid, so the
     * node key always equals the uid.
     */
    private fun contact(uid: String, name: String, priority: String, timestamp: Long) =
        SupportVO(uid, "Staff", name, "$uid@mail.example", "010", "", priority).also {
            it.timestamp = timestamp
            FirebaseHelper.getRootDatabaseRef().child(support).child(uid).setValue(it)
        }

    /**
     * Children map from key to SupportVO, so an empty node gives an empty map.
     */
    private fun stored() =
        TestSupport.read(support).children.associate { it.key!! to it.getValue(SupportVO::class.java)!! }

    private fun fab(activity: MainActivity) = activity.findViewById<FloatingActionButton>(R.id.fabMain)

    private fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun listIsOrderedByClassThenTime() {
        contact("c1", "Late B", "B", 1)
        contact("c2", "Late A", "A", 5)
        contact("c3", "Early A", "A", 2)
        contact("c4", "Only D", "D", 0)

        assertEquals(listOf("Early A", "Late A", "Late B", "Only D"), names(open()))
    }

    @Test
    fun adminAddsContactOnlyWithAllRequiredFields() {
        TestSupport.signIn("admin@mail.example")
        val activity = open()
        // The fab is visible only for the admin account, as the non-admin test checks from the
        // other side.
        assertEquals(View.VISIBLE, fab(activity).visibility)
        fab(activity).performClick()
        TestSupport.idle()
        val dialog = ShadowDialog.getLatestDialog()
        val add = dialog.findViewById<View>(R.id.ivAddSupportAdd)

        // Each tap stops at the first empty field in the order position, name, email and marks it
        // Required!!. Filling that field moves the error to the next one.
        add.performClick()
        assertEquals("Required!!", dialog.findViewById<EditText>(R.id.etPositionSupportAdd).error)
        dialog.type(R.id.etPositionSupportAdd, "Secretary")
        add.performClick()
        assertEquals("Required!!", dialog.findViewById<EditText>(R.id.etNameSupportAdd).error)
        dialog.type(R.id.etNameSupportAdd, "Lee")
        add.performClick()
        assertEquals("Required!!", dialog.findViewById<EditText>(R.id.etEmailSupportAdd).error)
        dialog.type(R.id.etEmailSupportAdd, "lee@mail.example")
        // With all three text fields filled but no class chosen, the tap raises a Class Selection
        // alert, keeps the dialog open and stores nothing.
        add.performClick()
        TestSupport.idle()
        assertEquals("Class Selection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertTrue(dialog.isShowing)
        assertTrue(stored().isEmpty())

        val classes = dialog.findViewById<RadioGroup>(R.id.radioPermissionSupportAdd)
        (0 until classes.childCount).map { classes.getChildAt(it) as RadioButton }.single { it.text == "B" }.performClick()
        add.performClick()
        TestSupport.idle()

        assertFalse(dialog.isShowing)
        // single also proves exactly one contact was written; its generated uid starts with the
        // position and a hyphen.
        val saved = stored().values.single()
        assertEquals(listOf("Secretary", "Lee", "lee@mail.example", "B"), listOf(saved.position, saved.name, saved.email, saved.priority))
        assertTrue(saved.uid.startsWith("Secretary-"))
        assertEquals(listOf("Lee"), names(activity))
    }

    @Test
    fun adminEditsAndDeletesContact() {
        contact("c1", "Kim", "A", 1)
        contact("c2", "Park", "B", 2)
        TestSupport.signIn("admin@mail.example")
        val activity = open()

        // Row 0 is Kim, because class A sorts before B.
        rows(activity)[0].performClick()
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("Kim", dialog.findViewById<EditText>(R.id.etNameSupportEdit).text.toString())
        val update = dialog.findViewById<View>(R.id.ivUpdateSupportEdit)
        // Emptying the name blocks the update, and the stored name stays Kim.
        dialog.type(R.id.etNameSupportEdit, "")
        update.performClick()
        assertEquals("Required!!", dialog.findViewById<EditText>(R.id.etNameSupportEdit).error)
        assertEquals("Kim", stored().getValue("c1").name)
        dialog.type(R.id.etNameSupportEdit, "Kim Jrx")
        // The DEL key goes through the dialog as a real key press, removing the trailing x to give
        // Kim Jr. The class A must survive the update untouched.
        TestSupport.pressKey(dialog, dialog.findViewById(R.id.etNameSupportEdit), KeyEvent.KEYCODE_DEL)
        update.performClick()
        TestSupport.idle()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("Kim Jr", "Park"), names(activity))
        assertEquals("A", stored().getValue("c1").priority)

        // Row 1 is Park. Delete first asks for confirmation, and only the positive button removes
        // c2 from both the list and the node.
        rows(activity)[1].performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.ivDeleteSupportEdit).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()

        assertFalse(dialog.isShowing)
        assertEquals(listOf("Kim Jr"), names(activity))
        assertEquals(setOf("c1"), stored().keys)
    }

    @Test
    fun nonAdminSeesNoFabAndCannotEdit() {
        contact("c1", "Kim", "A", 1)
        // The pastor row makes this user a member, not an admin, so the fab is gone and a tapped
        // row opens no dialog in this test.
        DataBaseQuery(RuntimeEnvironment.getApplication()).insertPastor(TestSupport.pastor("p1", "Lee", "member@mail.example"))
        TestSupport.signIn("member@mail.example")
        val activity = open()

        assertEquals(View.GONE, fab(activity).visibility)
        rows(activity)[0].performClick()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
