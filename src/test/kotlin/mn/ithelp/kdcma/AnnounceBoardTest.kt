/*
 * Drives the announcement board through the real activity under Robolectric, seeding posts
 * straight into the database and reading back both the shown rows and the stored records. The
 * tests cover newest-first ordering, which roles see the add button on each board, the required
 * note, owner and admin edit and delete, picture upload, the row limit and unsubscribe on leaving,
 * and YouTube thumbnails. Each test starts from TestSupport.reset, and TestSupport.idle is called
 * after actions whose result arrives later.
 */
package mn.ithelp.kdcma

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.youtube.player.YouTubeThumbnailView
import mn.ithelp.kdcma.model.AnnounceVO
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.SharedPreferenceHelper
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AnnounceBoardTest {

    private val church = "kdcma_announce_church"
    private val member = "member@mail.example"

    @Before
    fun setUp() = TestSupport.reset()

    private fun open(item: Int) = TestSupport.openDrawerItem(item)

    private fun rows(activity: MainActivity) = TestSupport.rows(activity.findViewById(R.id.recyclerViewAnnounce))

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Fails unless exactly one row shows this note.
     */
    private fun List<View>.row(note: String) = single { it.text(R.id.tvContentsAnnounce) == note }

    /**
     * Writes the post directly under the church board's child keyed by uid, bypassing the app's
     * add flow.
     */
    private fun post(uid: String, email: String, note: String, timestamp: Long = 1L, youtubeUrl: String = "") =
        AnnounceVO(uid, email, "", note, "", youtubeUrl).also {
            it.timestamp = timestamp
            // The day is built from the timestamp digit, so it only reads as a two-digit day for
            // timestamps 1 to 9; timestamp 3 gives day 03.
            it.date = "2024 01-0$timestamp 10:00"
            FirebaseHelper.getRootDatabaseRef().child(church).child(uid).setValue(it)
        }

    private fun stored(path: String) =
        TestSupport.read(path).children.associate { it.key!! to it.getValue(AnnounceVO::class.java)!! }

    private fun memberSignedIn() {
        // A pastor row whose email matches the signed-in account is what makes this user a member
        // in these tests.
        DataBaseQuery(RuntimeEnvironment.getApplication()).insertPastor(TestSupport.pastor("p1", "Kim", member))
        TestSupport.signIn(member)
    }

    private fun fab(activity: MainActivity) = activity.findViewById<FloatingActionButton>(R.id.fabMain)

    // beforeAdd is what the user does in the open dialog before the note, such as picking a picture.
    private fun addNote(activity: MainActivity, note: String, beforeAdd: (Dialog) -> Unit = {}): Dialog {
        fab(activity).performClick()
        TestSupport.idle()
        val dialog = ShadowDialog.getLatestDialog()
        beforeAdd(dialog)
        dialog.findViewById<EditText>(R.id.etNoteAnnounceAdd).setText(note)
        dialog.findViewById<View>(R.id.ivAddAnnounceAdd).performClick()
        TestSupport.idle()
        return dialog
    }

    @Test
    fun boardListsNewestFirstWithAuthorAndDate() {
        post("a", "first@mail.example", "old", 1)
        post("b", "third@mail.example", "newest", 3)
        post("c", "second@mail.example", "middle", 2)

        val rows = rows(open(R.id.nav_church_announce))

        assertEquals(listOf("newest", "middle", "old"), rows.map { it.text(R.id.tvContentsAnnounce) })
        assertEquals("third@mail.example", rows[0].text(R.id.tvAuthorAnnounce))
        assertEquals("2024 01-03 10:00", rows[0].text(R.id.tvDateAnnounce))
    }

    @Test
    fun fabFollowsRolesAndMemberAddsNote() {
        // With no role set, the church board hides the add button; staff see it on the HQ board,
        // while a member sees it on the church board but not on HQ.
        assertEquals(View.GONE, fab(open(R.id.nav_church_announce)).visibility)
        SharedPreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "isStaff", true)
        assertEquals(View.VISIBLE, fab(open(R.id.nav_hq_announce)).visibility)
        SharedPreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "isStaff", false)
        memberSignedIn()
        assertEquals(View.GONE, fab(open(R.id.nav_hq_announce)).visibility)
        val activity = open(R.id.nav_church_announce)
        assertEquals(View.VISIBLE, fab(activity).visibility)

        // An empty note is refused: the field gets the error, the dialog stays open and nothing is
        // stored.
        val refused = addNote(activity, "")
        assertEquals("Required!!", refused.findViewById<EditText>(R.id.etNoteAnnounceAdd).error)
        assertTrue(refused.isShowing)
        assertTrue(stored(church).isEmpty())

        assertFalse(addNote(activity, "Prayer meeting").isShowing)
        val row = rows(activity).single()
        assertEquals("Prayer meeting", row.text(R.id.tvContentsAnnounce))
        assertEquals(member, row.text(R.id.tvAuthorAnnounce))
        // The stored key starts with the note text followed by a dash.
        assertTrue(stored(church).keys.single().startsWith("Prayer meeting-"))
    }

    @Test
    fun ownerOrAdminEditsAndDeletes() {
        post("mine", member, "my note", 1)
        post("other", "other@mail.example", "other note", 2)
        memberSignedIn()
        var activity = open(R.id.nav_church_announce)
        // Tapping another author's row opens no dialog for a plain member.
        val other = rows(activity).row("other note").findViewById<TextView>(R.id.tvDateAnnounce)
        assertEquals("2024 01-02 10:00", other.text.toString())
        other.performClick()
        assertNull(ShadowDialog.getLatestDialog())

        rows(activity).row("my note").findViewById<View>(R.id.tvDateAnnounce).performClick()
        var dialog = ShadowDialog.getLatestDialog()
        val note = dialog.findViewById<EditText>(R.id.etNoteAnnounceEdit)
        note.setText("")
        dialog.findViewById<View>(R.id.ivUpdateAnnounceEdit).performClick()
        assertEquals("Required!!", note.error)
        assertEquals("my note", stored(church).getValue("mine").note)
        note.setText("my edited notes")
        // The key press deletes the last character, so the saved note ends up one letter shorter
        // than the text that was set.
        TestSupport.pressKey(dialog, note, KeyEvent.KEYCODE_DEL)
        dialog.findViewById<View>(R.id.ivUpdateAnnounceEdit).performClick()
        TestSupport.idle()
        assertFalse(dialog.isShowing)
        assertEquals("my edited note", stored(church).getValue("mine").note)
        rows(activity).row("my edited note")

        // An admin can open another author's post; saving it unchanged keeps the original author's
        // email rather than the admin's.
        TestSupport.signIn("admin@mail.example")
        activity = open(R.id.nav_church_announce)
        rows(activity).row("other note").findViewById<View>(R.id.tvDateAnnounce).performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.ivUpdateAnnounceEdit).performClick()
        TestSupport.idle()
        assertEquals("other@mail.example", stored(church).getValue("other").email)
        rows(activity).row("other note").findViewById<View>(R.id.tvDateAnnounce).performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.ivDeleteAnnounceEdit).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()

        assertFalse(dialog.isShowing)
        assertEquals(listOf("my edited note"), rows(activity).map { it.text(R.id.tvContentsAnnounce) })
        assertEquals(setOf("mine"), stored(church).keys)
    }

    @Test
    fun pictureAddUploadsAndStoresImageUrl() {
        TestSupport.signIn("admin@mail.example")
        val activity = open(R.id.nav_hq_announce)

        // The stored imageUrl ends in the board path and the post uid with .jpg, the file exists,
        // and the picture flag is cleared afterwards.
        assertFalse(addNote(activity, "Picture") { TestSupport.pickPicture(activity) }.isShowing)

        val saved = stored("kdcma_announce_hq").values.single()
        assertTrue(saved.imageUrl.endsWith("kdcma_announce_hq/${saved.uid}.jpg"))
        assertTrue(File(Uri.parse(saved.imageUrl).path).isFile)
        assertEquals("", Helper.pictureClick)
        assertEquals(View.VISIBLE, rows(activity).single().findViewById<ImageView>(R.id.ivAnnounce).visibility)

        // Opening the gallery from the menu without returning a picture brings up the toast, and
        // no second post is stored.
        addNote(activity, "No new picture") {
            it.findViewById<View>(R.id.ivMainAnnounceAdd).performClick()
            TestSupport.pickPopupItem("Gallery")
        }
        assertEquals("Please Select Image", ShadowToast.getTextOfLatestToast())
        assertEquals(1, stored("kdcma_announce_hq").size)
    }

    @Test
    fun boardOfMoreThanAPageShowsTheNewestAndClosedBoardStopsFollowing() {
        // 201 posts are seeded, but the board holds 200 rows, and the one newest post still comes
        // first.
        for (i in 100..299) post("a$i", "old@mail.example", "old $i", 1)
        post("b", "new@mail.example", "newest", 2)
        val activity = open(R.id.nav_church_announce)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerViewAnnounce)
        // Measuring and laying out the list is needed so the layout manager creates the view for
        // position 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        val board = list.adapter!!
        assertEquals(200, board.itemCount)
        assertEquals("newest", list.layoutManager!!.findViewByPosition(0)!!.text(R.id.tvContentsAnnounce))

        // After switching to another screen, removing the board's data leaves the count at 200,
        // which shows the board no longer follows the database.
        TestSupport.selectDrawerItem(activity, R.id.nav_support)
        FirebaseHelper.getRootDatabaseRef().child(church).removeValue()
        assertEquals(200, board.itemCount)
    }

    @Test
    fun youtubeLinkShowsThumbnailAndStartsPlayer() {
        // A link with a v parameter yields the id abc123 and shows the thumbnail; the short link
        // yields no id, so its row hides the YouTube area.
        post("yt", "a@mail.example", "video", 2, "https://www.youtube.com/watch?v=abc123&t=1")
        post("no", "a@mail.example", "no id", 1, "https://youtu.be/abc123")
        val activity = open(R.id.nav_church_announce)
        val rows = rows(activity)

        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.layoutYoutubeAnnounce).visibility)
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.layoutYoutubeAnnounce).visibility)
        val thumbnail = rows[0].findViewById<YouTubeThumbnailView>(R.id.youTubeThumbnailAnnounce)
        assertEquals("abc123", thumbnail.tag)
        // No thumbnail loader is left open once the thumbnail has loaded.
        assertEquals(0, thumbnail.openLoaders)
        thumbnail.performClick()
        assertEquals("abc123", shadowOf(activity).nextStartedActivity.getStringExtra("video_id"))
    }
}
