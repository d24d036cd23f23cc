/*
 * Checks ProfileActivity as reached from MainActivity's drawer. openProfile selects the profile
 * item, takes the intent MainActivity started and builds ProfileActivity from it. The tests cover
 * a signed-out user, a signed-in account with no local pastor row, and a member. The member's note
 * and picked picture must land both in the local row read by readMemberAccount and in the
 * kdcma_pastor_update node keyed by the pastor uid.
 */
package mn.ithelp.kdcma

import android.net.Uri
import android.support.design.widget.NavigationView
import android.support.design.widget.TextInputEditText
import android.widget.Button
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.service.DataBaseQuery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {

    @Before
    fun setUp() = TestSupport.reset()

    private fun openProfile(): ProfileActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // onNavigationItemSelected is called directly, so no drawer has to be opened. The started
        // intent is then checked and handed to ProfileActivity unchanged, extras included.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navViewMain).menu.findItem(R.id.nav_profile))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ProfileActivity::class.java, intent).setup().get()
    }

    /**
     * The row is inserted before signing in with its email, so the profile finds a local entry
     * whose note holds the default text "note" from TestSupport.pastor.
     */
    private fun member(): PastorVO {
        val me = TestSupport.pastor("p1", "Kim", "kim@mail.example")
        DataBaseQuery(RuntimeEnvironment.getApplication()).insertPastor(me)
        TestSupport.signIn(me.email)
        return me
    }

    private fun updateNode(uid: String) = TestSupport.node("kdcma_pastor_update/$uid", PastorVO::class.java)

    @Test
    fun signedOutShowsLoginDialog() {
        openProfile()

        assertEquals("Authentication. Login First!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun memberWithoutEntryCannotSave() {
        // The account exists and is signed in, but no pastor row carries its email, so the save
        // button and note field stay disabled.
        TestSupport.signIn("nobody@mail.example")
        val profile = openProfile()

        assertFalse(profile.findViewById<Button>(R.id.btnSaveProfile).isEnabled)
        assertFalse(profile.findViewById<TextInputEditText>(R.id.etNoteProfile).isEnabled)
    }

    @Test
    fun memberSavesNote() {
        member()
        val profile = openProfile()
        val note = profile.findViewById<TextInputEditText>(R.id.etNoteProfile)
        assertEquals("note", note.text.toString())

        note.setText("new note")
        profile.findViewById<Button>(R.id.btnSaveProfile).performClick()

        assertEquals("new note", DataBaseQuery(profile).readMemberAccount("kim@mail.example").note)
        // The same note must also reach the update node under the pastor's uid p1.
        assertEquals("new note", updateNode("p1")!!.note)
    }

    @Test
    fun pickedPictureIsUploadedAndSetAsImageUrl() {
        member()
        val profile = openProfile()
        // pickPicture sets the gallery flag and stores a 4x4 shrunk picture, so the save takes the
        // upload branch; idle drains the posted work before the url is read.
        TestSupport.pickPicture(profile)

        profile.findViewById<Button>(R.id.btnSaveProfile).performClick()
        TestSupport.idle()

        val imageUrl = DataBaseQuery(profile).readMemberAccount("kim@mail.example").imageUrl
        // The stored url must parse to a path of an existing file, and the same url must be
        // written to the update node.
        assertTrue(File(Uri.parse(imageUrl).path!!).isFile)
        assertEquals(imageUrl, updateNode("p1")!!.imageUrl)
    }
}
