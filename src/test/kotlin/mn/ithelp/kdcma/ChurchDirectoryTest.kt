/*
 * Robolectric tests for the church directory that MainActivity shows at start: the list with its
 * Bookmarks and Churches parts, search, the area menu on the FAB, the info sheet, and the edit and
 * delete actions that depend on who is signed in. Each test starts from TestSupport.reset(). It
 * seeds churches into the local database before it builds the activity. It then drives the UI
 * through the helpers below. Results are checked in the rendered rows, the activity title, started
 * intents and nodes read back through TestSupport. The helpers idle after each click so that
 * pending work has finished before anything is asserted.
 */
package mn.ithelp.kdcma

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.youtube.player.YouTubeThumbnailView
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.model.RemoveVO
import mn.ithelp.kdcma.service.DataBaseQuery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChurchDirectoryTest {

    /**
     * A getter, so every use builds a new DataBaseQuery on the application context; seeding and
     * read-back in one test go through the same app-level database.
     */
    private val db get() = DataBaseQuery(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Inserts the rows first and builds the activity afterwards, so the list already holds these
     * churches when setup() runs; inserting after start would not be seen by the first rows()
     * call.
     */
    private fun start(vararg churches: ChurchVO): MainActivity {
        churches.forEach { db.insertChurch(it) }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Idles, then measures and lays the RecyclerView out at 480 by 5000 pixels so that every row
     * of these small lists has a child view to read. Header rows are plain TextViews such as
     * "Bookmarks" and "Churches"; church rows are read from tvChurchKrCell.
     */
    private fun rows(a: MainActivity): List<String> {
        TestSupport.idle()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerViewDirectory)
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 5000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
                .map { ((it as? TextView) ?: it.findViewById<TextView>(R.id.tvChurchKrCell)).text.toString() }
    }

    /**
     * Runs rows() first so that child views exist, then clicks the first child whose
     * tvChurchKrCell matches. Header TextViews return null and are skipped. A bookmarked church is
     * therefore tapped in the Bookmarks part. The latest dialog shown is returned.
     */
    private fun open(a: MainActivity, name: String): Dialog {
        rows(a)
        val rv = a.findViewById<RecyclerView>(R.id.recyclerViewDirectory)
        (0 until rv.childCount).map { rv.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvChurchKrCell)?.text == name }.performClick()
        TestSupport.idle()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Every click is followed by idle() so that dialogs, popups and database work are finished
     * before the caller asserts.
     */
    private fun click(d: Dialog, id: Int) {
        d.findViewById<View>(id).performClick()
        TestSupport.idle()
    }

    private fun text(d: Dialog, id: Int) = d.findViewById<TextView>(id).text.toString()

    /**
     * Chooses the popup menu entry with the given item id from the popup that the last click
     * opened.
     */
    private fun pick(id: Int) = TestSupport.pickPopupItem { it.itemId == id }

    private fun <T> node(path: String, type: Class<T>) = TestSupport.node(path, type)

    /**
     * True when any shown dialog is still showing and contains the given view. It is used to tell
     * whether the edit sheet (ivUpdateChurchEdit) or the info sheet (tvTitleChurchInfo) is still
     * open.
     */
    private fun showing(id: Int) = ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * Presses the positive button of the most recent alert, which is the delete confirmation in
     * these tests.
     */
    private fun confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
    }

    /**
     * Signs in as admin before opening the row, so that the admin icon opens the edit sheet and
     * not a login alert or a refusal toast.
     */
    private fun editAsAdmin(a: MainActivity, name: String): Dialog {
        TestSupport.signIn("admin@mail.example")
        click(open(a, name), R.id.ivAdminChurchInfo)
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun listShowsBookmarksFirst() {
        // c2 is bookmarked before start, so it is listed twice: once under Bookmarks and again in
        // the full Churches part.
        db.insertChurchBookmark(TestSupport.church("c2", "소망교회"))
        val a = start(TestSupport.church("c1", "사랑교회"), TestSupport.church("c2", "소망교회"))

        assertEquals(listOf("Bookmarks", "소망교회", "Churches", "사랑교회", "소망교회"), rows(a))
    }

    @Test
    fun searchByChurchOrPastorNameShowsMatchesAndCount() {
        val a = start(TestSupport.church("c1", "사랑교회", "김철수"), TestSupport.church("c2", "소망교회", "이영희"),
                TestSupport.church("c3", "믿음교회", "김영수"))
        val searchView = a.findViewById<Toolbar>(R.id.search_toolbar).menu.findItem(R.id.action_search).actionView as SearchView

        // "김" matches no church name, only the pastors 김철수 and 김영수, so their churches 믿음교회 and
        // 사랑교회 are listed by name and the title counts 2.
        searchView.setQuery("김", true)
        assertEquals(listOf("Churches", "믿음교회", "사랑교회"), rows(a))
        assertEquals("검색결과: 2 교회", a.title.toString())

        searchView.setQuery("소망", true)
        assertEquals(listOf("Churches", "소망교회"), rows(a))
        assertEquals("검색결과: 1 교회", a.title.toString())
    }

    @Test
    fun fabAreaMenuFiltersByAreaAndSortsByName() {
        val a = start(TestSupport.church("c1", "하늘교회", area = "동부"), TestSupport.church("c2", "가나교회", area = "서부"),
                TestSupport.church("c3", "나눔교회", area = "동부"))
        val fab = a.findViewById<View>(R.id.fabMain)

        // menu_p1 keeps the two 동부 churches, sorted by name (나눔 before 하늘). No Bookmarks header is
        // shown in the filtered list.
        fab.performClick(); pick(R.id.menu_p1)
        assertEquals(listOf("Churches", "나눔교회", "하늘교회"), rows(a))
        assertEquals("동부: 2 교회", a.title.toString())

        fab.performClick(); pick(R.id.menu_p5)
        assertEquals(listOf("Churches", "가나교회"), rows(a))
        assertEquals("서부: 1교회", a.title.toString())

        // menu_p0 drops the area filter and lists all three churches sorted by name.
        fab.performClick(); pick(R.id.menu_p0)
        assertEquals(listOf("Churches", "가나교회", "나눔교회", "하늘교회"), rows(a))
    }

    @Test
    fun tappingRowShowsInfoSheet() {
        val a = start(TestSupport.church("c1", "사랑교회", "김철수", "동부", "love@mail.example"))

        val info = open(a, "사랑교회")

        assertTrue(info.isShowing)
        assertEquals("사랑교회", text(info, R.id.tvTitleChurchInfo))
        assertEquals("동부", text(info, R.id.tvAreaChurchInfo))
        // Only the start is checked because the pastor field may carry text after the name.
        assertTrue(text(info, R.id.tvPastorChurchInfo).startsWith("김철수"))
        // No phone is passed to TestSupport.church here, so "010" comes from that helper's
        // defaults.
        assertEquals("010", text(info, R.id.tvPhoneChurchInfo))
        assertEquals("love@mail.example", text(info, R.id.tvEmailChurchInfo))
    }

    @Test
    fun favouriteTogglesBookmarkPart() {
        val a = start(TestSupport.church("c1", "사랑교회"), TestSupport.church("c2", "소망교회"))
        val info = open(a, "사랑교회")

        // The first tap adds a bookmark and the second removes it. The Bookmarks header stays in
        // the list even when it has no entries.
        click(info, R.id.ivFavoriteChurchInfo)
        assertEquals(listOf("Bookmarks", "사랑교회", "Churches", "사랑교회", "소망교회"), rows(a))

        click(info, R.id.ivFavoriteChurchInfo)
        assertEquals(listOf("Bookmarks", "Churches", "사랑교회", "소망교회"), rows(a))
    }

    @Test
    fun shareFiresChooserWithDetails() {
        val a = start(TestSupport.church("c1", "사랑교회", "김철수"))

        click(open(a, "사랑교회"), R.id.ivShareChurchInfo)

        // The share action starts a chooser that wraps an ACTION_SEND intent; the church, pastor
        // and phone lines are read from its EXTRA_TEXT.
        val chooser = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val details = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(details.contains("교회: 사랑교회") && details.contains("목사: 김철수") && details.contains("전화: 010"))
    }

    @Test
    fun adminEditUpdatesRowDatabasesAndRefusesEmptyName() {
        val a = start(TestSupport.church("c1", "사랑교회", area = "동부"))
        val edit = editAsAdmin(a, "사랑교회")
        val name = edit.findViewById<EditText>(R.id.etChurchKrChurchEdit)

        // With an empty name the save is refused: the field shows "Required!!", the sheet stays
        // open and the stored name is unchanged.
        name.setText("")
        click(edit, R.id.ivUpdateChurchEdit)
        assertEquals("Required!!", name.error)
        assertTrue(edit.isShowing)
        assertEquals("사랑교회", db.readChurchList()[0].churchKr)

        // "새사랑교회!" with one DEL key press through TestSupport.pressKey leaves "새사랑교회", the name
        // asserted below. menu_p5 then sets the area to 서부.
        name.setText("새사랑교회!")
        TestSupport.pressKey(edit, name, KeyEvent.KEYCODE_DEL)
        click(edit, R.id.tvAreaChurchEdit); pick(R.id.menu_p5)
        click(edit, R.id.ivUpdateChurchEdit)

        assertFalse(edit.isShowing)
        assertEquals(listOf("Bookmarks", "Churches", "새사랑교회"), rows(a))
        assertEquals("새사랑교회", db.readChurchList()[0].churchKr)
        assertEquals("서부", db.readChurchList()[0].area)
        // A successful save also reaches the remote node kdcma_church_update/c1, not only the
        // local database and the list.
        assertEquals("새사랑교회", node("kdcma_church_update/c1", ChurchVO::class.java)!!.churchKr)
    }

    @Test
    fun photoUpdateShowsStoredEntryAndNextEditKeepsPhoto() {
        val a = start(TestSupport.church("c1", "새빛교회"))
        TestSupport.signIn("admin@mail.example")
        val info = open(a, "새빛교회")
        click(info, R.id.ivAdminChurchInfo)
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.etChurchKrChurchEdit).setText("새빛사진교회")
        // Feeds a picked picture into the activity while the edit sheet is open, so the following
        // save stores an image. The stored imageUrl is a URI whose path must be an existing file.
        TestSupport.pickPicture(a)
        click(edit, R.id.ivUpdateChurchEdit)

        val imageUrl = db.readChurchList()[0].imageUrl
        assertTrue(File(Uri.parse(imageUrl).path!!).isFile)
        assertEquals(listOf("Bookmarks", "Churches", "새빛사진교회"), rows(a))

        // The second pass reuses the earlier edit reference, so it relies on the admin icon
        // showing that same dialog again. A note-only save must keep the image URL that the first
        // save stored on the remote node.
        click(info, R.id.ivAdminChurchInfo)
        edit.findViewById<EditText>(R.id.etNoteChurchEdit).setText("second")
        click(edit, R.id.ivUpdateChurchEdit)
        assertEquals("second", db.readChurchList()[0].note)
        assertEquals(imageUrl, node("kdcma_church_update/c1", ChurchVO::class.java)!!.imageUrl)
    }

    @Test
    fun adminDeleteRemovesChurchFromDatabasesAndList() {
        // c1 is bookmarked first, so the delete must clear the bookmark table as well as the
        // church table.
        db.insertChurchBookmark(TestSupport.church("c1", "사랑교회"))
        val a = start(TestSupport.church("c1", "사랑교회"), TestSupport.church("c2", "소망교회"))

        click(editAsAdmin(a, "사랑교회"), R.id.ivDeleteChurchEdit)
        confirm()

        assertEquals(listOf("Bookmarks", "Churches", "소망교회"), rows(a))
        assertEquals(listOf("c2"), db.readChurchList().map { it.uid })
        assertTrue(db.readChurchBookmarkList().isEmpty())
        // The delete writes a RemoveVO with the church uid under kdcma_church_remove/c1.
        // Afterwards neither the edit sheet nor the info sheet may remain showing.
        assertEquals("c1", node("kdcma_church_remove/c1", RemoveVO::class.java)!!.uid)
        assertFalse(showing(R.id.ivUpdateChurchEdit) || showing(R.id.tvTitleChurchInfo))
    }

    @Test
    fun memberDeleteSendsRequestMail() {
        db.insertPastor(TestSupport.pastor("p1", "김철수", "kim@mail.example"))
        val a = start(TestSupport.church("c1", "사랑교회", "김철수", email = "Kim@mail.example"))
        TestSupport.signIn("kim@mail.example")

        click(open(a, "사랑교회"), R.id.ivAdminChurchInfo)
        click(ShadowDialog.getLatestDialog(), R.id.ivDeleteChurchEdit)
        confirm()

        val mail = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:" + a.getString(R.string.kdcam_email), mail.dataString)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("교회: 사랑교회"))
        assertEquals(1, db.readChurchList().size)
    }

    @Test
    fun youTubeThumbnailTapPlaysVideoAndOnlyForChurchWithVideo() {
        // The watch URL carries "v=abc123&t=1"; the player intent must receive only "abc123" as
        // video_id, without the trailing parameter.
        val a = start(TestSupport.church("c1", "사랑교회", youtubeUrl = "https://www.youtube.com/watch?v=abc123&t=1"),
                TestSupport.church("c2", "소망교회"))
        val info = open(a, "사랑교회")

        click(info, R.id.youTubeThumbnailChurchInfo)
        assertEquals("abc123", shadowOf(a).nextStartedActivity.getStringExtra("video_id"))

        // 소망교회 has no video URL, so tapping its thumbnail starts nothing. The thumbnail of the
        // first sheet must be left with no open loaders.
        click(info, R.id.ivBackChurchInfo)
        click(open(a, "소망교회"), R.id.youTubeThumbnailChurchInfo)
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(0, info.findViewById<YouTubeThumbnailView>(R.id.youTubeThumbnailChurchInfo).openLoaders)
    }

    @Test
    fun editSheetOnlyForAdminOrOwnMember() {
        db.insertPastor(TestSupport.pastor("p1", "이영희", "lee@mail.example"))
        val a = start(TestSupport.church("c1", "사랑교회", email = "kim@mail.example"))
        val info = open(a, "사랑교회")

        click(info, R.id.ivAdminChurchInfo)
        assertEquals("Authentication. Login First!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertFalse(showing(R.id.ivUpdateChurchEdit))

        TestSupport.signIn("lee@mail.example")
        click(info, R.id.ivAdminChurchInfo)
        assertEquals("수정 권한이 없습니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(showing(R.id.ivUpdateChurchEdit))
    }
}
