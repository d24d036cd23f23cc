/*
 * Robolectric tests for the pastor directory that MainActivity opens from its navigation drawer.
 * The list needs a signed-in user. The member helper stores a pastor entry and signs in with the
 * same email, so the user owns that entry. Rows are read by creating and binding view holders
 * straight from the PastorCell adapter, with no layout pass. Taps go to those detached item views,
 * and their dialogs are read through ShadowDialog. Tests cover search, the ABC sort on the FAB,
 * the info sheet, bookmarks, sharing, editing your own entry, and admin and member deletes.
 */
package mn.ithelp.kdcma

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import mn.ithelp.kdcma.main.PastorCell
import mn.ithelp.kdcma.main.PastorFragment
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.model.RemoveAccountVO
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PastorDirectoryTest {

    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        TestSupport.reset()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Builds a new DataBaseQuery on the activity at each call, so reads always go through the
     * database that the fragment uses.
     */
    private fun db() = DataBaseQuery(activity)

    /**
     * Selects the drawer item as a user would, idles until the fragment transaction has run, and
     * returns the fragment now in the container.
     */
    private fun openPastors(): PastorFragment {
        val menu = activity.findViewById<NavigationView>(R.id.navViewMain).menu
        activity.onNavigationItemSelected(menu.findItem(R.id.nav_pastor_addr))
        TestSupport.idle()
        return activity.supportFragmentManager.findFragmentById(R.id.container) as PastorFragment
    }

    private fun recycler(f: PastorFragment) = f.view!!.findViewById<RecyclerView>(R.id.recyclerViewDirectory)

    /**
     * Creates and binds a holder for position i outside the RecyclerView. Its itemView carries
     * whatever click handling bindViewHolder attaches, and every adapter position can be reached
     * without scrolling.
     */
    private fun row(f: PastorFragment, i: Int): RecyclerView.ViewHolder {
        val cell = recycler(f).adapter as PastorCell
        return cell.createViewHolder(recycler(f), cell.getItemViewType(i)).also { cell.bindViewHolder(it, i) }
    }

    /**
     * Header cells have tvHeaderCell ("Bookmarks", "Pastors"); pastor cells have tvPastorKrCell.
     */
    private fun rows(f: PastorFragment) = (0 until recycler(f).adapter!!.itemCount).map { i ->
        val v = row(f, i).itemView
        (v.findViewById<TextView>(R.id.tvHeaderCell) ?: v.findViewById<TextView>(R.id.tvPastorKrCell)).text.toString()
    }

    private fun tap(f: PastorFragment, name: String): Dialog {
        // lastIndexOf picks the entry in the Pastors part when the same name is also under
        // Bookmarks.
        row(f, rows(f).lastIndexOf(name)).itemView.performClick()
        TestSupport.idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun <T> node(path: String, type: Class<T>) = TestSupport.node(path, type)

    private fun node(path: String) = node(path, PastorVO::class.java)

    /**
     * Inserts p1 "Kim" with the given email and signs in with that email, so the current user is
     * the owner of p1.
     */
    private fun member(email: String = "kim@mail.example"): PastorVO {
        val me = TestSupport.pastor("p1", "Kim", email)
        db().insertPastor(me)
        TestSupport.signIn(email)
        return me
    }

    /**
     * Returns the latest dialog. When editing is refused no new dialog opens, so the info dialog
     * itself comes back, which otherMemberCannotOpenEditSheet relies on.
     */
    private fun openEdit(info: Dialog): Dialog {
        info.findViewById<View>(R.id.ivAdminInfo).performClick()
        TestSupport.idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun confirmDelete(edit: Dialog) {
        edit.findViewById<View>(R.id.ivDeleteEdit).performClick()
        TestSupport.idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
    }

    @Test
    fun signedOutGetsLoginDialogAndNoList_memberSeesBookmarksFirst() {
        // Signed out, the fragment has no view and a login alert is shown. The FAB is still
        // pressed with no list present.
        assertNull(openPastors().view)
        assertEquals("Authentication. Login First!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        activity.findViewById<FloatingActionButton>(R.id.fabMain).performClick()

        member()
        val lee = TestSupport.pastor("p2", "Lee")
        db().insertPastor(lee)
        db().insertPastorBookmark(lee)

        // Lee is bookmarked, so he is listed under Bookmarks and again in Pastors after Kim, who
        // was inserted first.
        assertEquals(listOf("Bookmarks", "Lee", "Pastors", "Kim", "Lee"), rows(openPastors()))
    }

    @Test
    fun searchShowsOnlyMatches() {
        member()
        db().insertPastor(TestSupport.pastor("p2", "Lee"))
        db().insertPastor(TestSupport.pastor("p3", "Kimura"))
        val f = openPastors()

        val search = f.view!!.findViewById<Toolbar>(R.id.search_toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        search.setQuery("Kim", true)

        // "Kim" matches Kim and Kimura but not Lee, and the search result shows only the Pastors
        // part.
        assertEquals(listOf("Pastors", "Kim", "Kimura"), rows(f))
    }

    @Test
    fun fabShowsAbcOrder() {
        member()
        db().insertPastor(TestSupport.pastor("p2", "Ahn"))
        val f = openPastors()
        // Before the FAB, pastors appear in insertion order (Kim, Ahn) under an empty Bookmarks
        // part. The FAB switches to alphabetical order and drops the Bookmarks part.
        assertEquals(listOf("Bookmarks", "Pastors", "Kim", "Ahn"), rows(f))

        activity.findViewById<FloatingActionButton>(R.id.fabMain).performClick()

        assertEquals(listOf("Pastors", "Ahn", "Kim"), rows(f))
    }

    @Test
    fun tappingRowShowsInfoSheet() {
        member()
        val info = tap(openPastors(), "Kim")

        assertTrue(info.isShowing)
        // The name view may carry padding spaces, hence trim(). The ministry and note values come
        // from TestSupport.pastor defaults.
        assertEquals("Kim", info.findViewById<TextView>(R.id.tvPastorInfo).text.toString().trim())
        assertEquals("ministry position", info.findViewById<TextView>(R.id.tvMinistryInfo).text.toString())
        assertEquals("kim@mail.example", info.findViewById<TextView>(R.id.tvEmailInfo).text.toString())
        assertEquals("note", info.findViewById<TextView>(R.id.tvNoteInfo).text.toString())
    }

    @Test
    fun favouriteTogglesBookmarkPart() {
        member()
        val f = openPastors()
        val favourite = tap(f, "Kim").findViewById<View>(R.id.ivFavoriteInfo)

        // Each tap reloads the list: the first adds Kim under Bookmarks and the second removes him
        // and empties the bookmark table.
        favourite.performClick()
        assertEquals(listOf("Bookmarks", "Kim", "Pastors", "Kim"), rows(f))
        favourite.performClick()
        assertEquals(listOf("Bookmarks", "Pastors", "Kim"), rows(f))
        assertTrue(db().readPastorBookmarkList().isEmpty())
    }

    @Test
    fun shareFiresChooser() {
        member()
        tap(openPastors(), "Kim").findViewById<View>(R.id.ivShareInfo).performClick()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Kim"))
    }

    @Test
    fun ownEntryEditSavesEverywhere_emptyNameRefused() {
        member()
        val f = openPastors()
        val edit = openEdit(tap(f, "Kim"))
        val name = edit.findViewById<EditText>(R.id.etPastorKrEdit)
        val update = edit.findViewById<View>(R.id.ivUpdateEdit)

        // An empty name is refused with "Required!!" and nothing reaches kdcma_pastor_update/p1.
        name.setText("")
        update.performClick()
        assertEquals("Required!!", name.error.toString())
        assertNull(node("kdcma_pastor_update/p1"))

        // "Kim Jrx" plus one DEL key press leaves "Kim Jr". The save must update the local
        // account, the remote node and the list, and close the sheet.
        name.setText("Kim Jrx")
        TestSupport.pressKey(edit, name, KeyEvent.KEYCODE_DEL)
        update.performClick()
        TestSupport.idle()
        assertEquals("Kim Jr", db().readMemberAccount("kim@mail.example").pastorKr)
        assertEquals("Kim Jr", node("kdcma_pastor_update/p1")!!.pastorKr)
        assertEquals(listOf("Bookmarks", "Pastors", "Kim Jr"), rows(f))
        assertFalse(edit.isShowing)
    }

    @Test
    fun ownPhotoUpdateShowsStoredEntryAndNextEditKeepsPhoto() {
        member()
        val f = openPastors()
        val info = tap(f, "Kim")
        val edit = openEdit(info)
        edit.findViewById<EditText>(R.id.etPastorKrEdit).setText("Kim Photo")
        // A picked picture makes the save store an image whose URL ends with the remote path
        // kdcma_pastor_update/p1.jpg.
        TestSupport.pickPicture(activity)
        edit.findViewById<View>(R.id.ivUpdateEdit).performClick()
        TestSupport.idle()

        val imageUrl = db().readMemberAccount("kim@mail.example").imageUrl
        assertTrue(imageUrl.endsWith("kdcma_pastor_update/p1.jpg"))
        assertEquals(listOf("Bookmarks", "Pastors", "Kim Photo"), rows(f))

        // The note is typed into the reopened dialog but the earlier edit reference is clicked, so
        // this relies on both being the same dialog. A note-only save must keep the stored image
        // URL.
        openEdit(info).findViewById<EditText>(R.id.etNoteEdit).setText("second")
        edit.findViewById<View>(R.id.ivUpdateEdit).performClick()
        assertEquals("second", db().readMemberAccount("kim@mail.example").note)
        assertEquals(imageUrl, node("kdcma_pastor_update/p1")!!.imageUrl)
    }

    @Test
    fun otherMemberCannotOpenEditSheet() {
        member()
        db().insertPastor(TestSupport.pastor("p2", "Lee", "lee@mail.example"))
        val info = tap(openPastors(), "Lee")

        // Lee belongs to another member, so no edit sheet opens: the info dialog is returned
        // unchanged and a refusal toast is shown.
        assertEquals(info, openEdit(info))
        assertEquals("수정 권한이 없습니다.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun adminDeleteRemovesPastorEverywhere() {
        val lee = TestSupport.pastor("p2", "Lee", "lee@mail.example")
        db().insertPastor(lee)
        db().insertPastorBookmark(lee)
        // Seeds Lee locally, in bookmarks and under kdcma_pastor_add. An admin delete must clear
        // all three, write his email under kdcma_pastor_remove/p2 and leave only the two headers
        // in the list.
        FirebaseHelper.getRootDatabaseRef().child("kdcma_pastor_add/p2").setValue(lee)
        TestSupport.signIn("admin@mail.example")
        val f = openPastors()

        confirmDelete(openEdit(tap(f, "Lee")))

        assertTrue(db().readPastorList().isEmpty())
        assertTrue(db().readPastorBookmarkList().isEmpty())
        assertNull(node("kdcma_pastor_add/p2"))
        assertEquals("lee@mail.example", node("kdcma_pastor_remove/p2", RemoveAccountVO::class.java)!!.email)
        assertEquals(listOf("Bookmarks", "Pastors"), rows(f))
    }

    @Test
    fun nonAdminDeleteSendsMail() {
        member()
        // A member deleting their own entry only sends a request mail to the office address; the
        // local pastor list keeps its one entry.
        confirmDelete(openEdit(tap(openPastors(), "Kim")))

        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertTrue(mail.dataString!!.contains("kdcma@mail.example"))
        assertEquals(1, db().readPastorList().size)
    }
}
