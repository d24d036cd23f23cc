/*
 * Drives the picture pick of the profile screen and of the announcement add sheet under
 * Robolectric. A tap on an image view opens a popup, and the chosen item starts an activity for a
 * result. The test then feeds a generated PNG back through receiveResult. Each test checks the
 * request code, the intent action and the static Helper.pictureClick flag the pick leaves behind.
 * It then checks that the view shows a bitmap no larger than itself and that
 * ImageConvert.shrunkImageUri names a file that exists.
 */
package mn.ithelp.kdcma

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.NavigationView
import android.view.View
import android.widget.ImageView
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.ImageConvert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PicturePickTest {

    @Before
    fun setUp() {
        // reset clears shrunkImageUri and pictureClick, which later assertions read, so a uri left
        // by an earlier test cannot satisfy the file check here.
        TestSupport.reset()
        // Every pick in these tests runs with storage write permission already held by the
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * The pastor row and the sign-in share one email, so ProfileActivity opens for a known member;
     * setup() runs create, start and resume before the activity is returned.
     */
    private fun profile(): ProfileActivity {
        DataBaseQuery(RuntimeEnvironment.getApplication()).insertPastor(TestSupport.pastor("kim-1", "Kim", "kim@mail.example"))
        TestSupport.signIn("kim@mail.example")
        return Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
    }

    /**
     * The order matters: the click must come first, because pickPopupItem taps the latest popup
     * window. The returned record's intent is the one receiveResult must later be given to reach
     * the same request.
     */
    private fun pick(activity: Activity, view: View, title: String): ShadowActivity.IntentForResult {
        view.performClick()
        TestSupport.pickPopupItem(title)
        return shadowOf(activity).nextStartedActivityForResult
    }

    /**
     * Parent directories are created first, because the images folder under filesDir may not exist
     * yet. At 1600 by 1200 pixels, the blank picture is wider than the laid-out view, so it must
     * be scaled down to fit.
     */
    private fun writePicture(file: File): File {
        file.parentFile.mkdirs()
        ImageIO.write(BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", file)
        return file
    }

    /**
     * For example, a 600-wide view passes only if the view width lies in 1..1599 and the bitmap is
     * at most 600 wide and no taller than the view. The shrunk uri must also point at a real file,
     * not just be set.
     */
    private fun assertShrunkInto(image: ImageView) {
        val bitmap = (image.drawable as BitmapDrawable).bitmap
        assertTrue(image.width in 1 until 1600 && bitmap.width <= image.width && bitmap.height <= image.height)
        assertTrue(File(ImageConvert.shrunkImageUri!!.path!!).exists())
    }

    @Test
    fun galleryPickShowsShrunkImageAndKeepsItForUpload() {
        val activity = profile()
        val image = activity.findViewById<ImageView>(R.id.ivImageProfile)

        // A gallery pick is expected to use request code 200, a get-content intent and the
        // galleryClicked flag.
        val request = pick(activity, image, "Gallery")
        assertEquals(200, request.requestCode)
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("galleryClicked", Helper.pictureClick)

        val picked = writePicture(File(activity.cacheDir, "picked.png"))
        // The picked file travels as a file: uri in the result data, as a gallery chooser would
        // return it.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertShrunkInto(image)
    }

    @Test
    fun cameraCapturesIntoFileProviderUriAndShowsTheShot() {
        val activity = profile()
        val image = activity.findViewById<ImageView>(R.id.ivImageProfile)

        val request = pick(activity, image, "Camera")
        assertEquals(201, request.requestCode)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // The camera is told to write through a content uri from the app's FileProvider authority,
        // not a file: uri.
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        assertEquals("mn.ithelp.kdcma.fileprovider", output.authority)
        assertEquals("cameraClicked", Helper.pictureClick)

        // The shot is written to images/default_image.jpg under filesDir, the file the activity is
        // expected to read after a capture. The content is PNG despite the jpg name.
        writePicture(File(activity.filesDir, "images/default_image.jpg"))
        // The result data is null, because a capture into EXTRA_OUTPUT returns no data intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertShrunkInto(image)
    }

    @Test
    fun secondRequestPicksWithCode202ForTheAnnouncementAddSheet() {
        TestSupport.signIn("admin@mail.example")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The announcement board is opened through the drawer menu, and idle lets the posted work
        // settle before the fab is tapped.
        activity.findViewById<NavigationView>(R.id.navViewMain).menu.performIdentifierAction(R.id.nav_hq_announce, 0)
        TestSupport.idle()
        activity.findViewById<View>(R.id.fabMain).performClick()
        TestSupport.idle()
        // This image view lives in the add dialog, not in the activity, so it is found through the
        // latest dialog.
        val image = ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.ivMainAnnounceAdd)

        val request = pick(activity, image, "Gallery")
        // The same popup yields code 202 here, which sets this request apart from the profile's
        // 200.
        assertEquals(202, request.requestCode)

        val picked = writePicture(File(activity.cacheDir, "picked.png"))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertShrunkInto(image)
    }
}
