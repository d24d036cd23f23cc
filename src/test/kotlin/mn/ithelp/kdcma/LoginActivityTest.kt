/*
 * Robolectric tests for LoginActivity, covering network checks, email sign-in and sign-out, roles
 * taken from kdcma_permission profiles, and the admin screens reached through the bottom
 * navigation bar. Tests sign in through TestSupport or the real FirebaseAuth instance before
 * building the activity. Results are read from the title, button visibility, field errors,
 * snackbars, started intents and database nodes. The admin helper signs in as super admin, builds
 * the activity and selects a navigation item. Each item opens a dialog or a bottom sheet that the
 * test then fills in.
 */
package mn.ithelp.kdcma

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.BottomSheetDialogFragment
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.model.PermissionVO
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.FirebaseRealtimeService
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() = TestSupport.reset()

    /**
     * setup() runs the whole create/start/resume cycle, so any sign-in or permission must already
     * be in place when this is called.
     */
    private fun login(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /**
     * Only the super admin sees the navigation bar (see
     * permissionProfileSetsRoleAndSuperAdminGetsBottomBar). Selecting an item opens its dialog or
     * sheet, and idle() lets it show.
     */
    private fun admin(item: Int): LoginActivity {
        TestSupport.signIn("superadmin@mail.example")
        val activity = login()
        activity.findViewById<BottomNavigationView>(R.id.navigationLogin).selectedItemId = item
        TestSupport.idle()
        return activity
    }

    private fun <T : View> Activity.view(id: Int) = findViewById<T>(id)
    private fun <T : View> dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<T>(id)
    /**
     * Bottom sheets are fragments looked up by tag ("AddPastorDialog", "AddChurchDialog",
     * "PermissionEditDialog"). The lookup fails with a cast or null error if the sheet is not
     * showing.
     */
    private fun sheet(activity: LoginActivity, tag: String) =
            (activity.supportFragmentManager.findFragmentByTag(tag) as BottomSheetDialogFragment).view!!

    /**
     * Advances the main looper by one second so that the snackbar is posted and its text view
     * exists before it is read.
     */
    private fun snackbar(activity: Activity): String {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity.view<TextView>(R.id.snackbar_text).text.toString()
    }

    private fun pickPopupItem(title: String) = TestSupport.pickPopupItem(title)

    /**
     * Unlike the other test classes, node here lists every child under the path as the given type,
     * so tests can assert that a node is empty or has a single entry.
     */
    private fun <T> node(path: String, type: Class<T>) = TestSupport.children(path, type)

    /**
     * Fills the add-pastor sheet with name, email and phone. Both pastor tests submit the same
     * entry.
     */
    private fun parkInPastorSheet(activity: LoginActivity): View {
        val sheet = sheet(activity, "AddPastorDialog")
        sheet.findViewById<EditText>(R.id.etPastorKrDirectoryAdd).setText("Park")
        sheet.findViewById<EditText>(R.id.etEmailDirectoryAdd).setText("park@mail.example")
        sheet.findViewById<EditText>(R.id.etPhoneDirectoryAdd).setText("010")
        return sheet
    }

    /**
     * Writes a PermissionVO whose uid and name are both uid under kdcma_permission/uid. The
     * profile string ("Director", "Staff" and so on) decides the role.
     */
    private fun permission(uid: String, email: String, profile: String) =
            FirebaseHelper.getRootDatabaseRef().child("kdcma_permission").child(uid).setValue(PermissionVO(uid, uid, email, profile))

    @Test
    fun noNetworkStopsWithConnectionError() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Confirms that the shadow starts connected, so the alert below is caused by clearing the
        // active network and not by the default state.
        assertTrue(cm.activeNetworkInfo!!.isConnected)
        shadowOf(cm).setActiveNetworkInfo(null)

        login()

        assertEquals("Network Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun signInRefusesEmptyFieldsAndWrongPasswordThenShowsSignedInState() {
        // The account is created and then signed out, so the activity starts signed out while a
        // valid password exists for the last step.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("member@mail.example", "secret1")
        FirebaseAuth.getInstance().signOut()
        val activity = login()
        val email = activity.view<EditText>(R.id.etEmailLogin)
        val password = activity.view<EditText>(R.id.etPasswordLogin)
        val signIn = activity.view<View>(R.id.btnSignInLogin)

        // Fields are checked in order: with both empty, only the email error is asserted; once the
        // email is filled, the password gets the error.
        signIn.performClick()
        assertEquals("Required!!", email.error)
        email.setText("member@mail.example")
        signIn.performClick()
        assertEquals("Required!!", password.error)

        // A wrong password only shows the snackbar; the title stays "Sign In".
        password.setText("wrong")
        signIn.performClick()
        assertEquals("Authentication failed. Or, Check internet connection", snackbar(activity))
        assertEquals("Sign In", activity.title.toString())

        // After a good sign-in the title shows the email, reset is offered and register is hidden.
        email.setText("member@mail.example")
        password.setText("secret1")
        signIn.performClick()
        TestSupport.idle()
        assertEquals("member@mail.example", activity.title.toString())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.btnResetLogin).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.btnRegisterLogin).visibility)
    }

    @Test
    fun signOutReturnsToSignedOutStateAndClearsRoles() {
        permission("boss", "director@mail.example", "Director")
        TestSupport.signIn("director@mail.example")
        val activity = login()
        assertTrue(FirebaseHelper.checkDirector(activity))

        // Sign-out restores the signed-out buttons and clears both the director and admin roles.
        activity.view<View>(R.id.btnSignOutLogin).performClick()

        assertEquals("Sign In", activity.title.toString())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.btnSignInLogin).visibility)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.btnRegisterLogin).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.btnResetLogin).visibility)
        assertFalse(FirebaseHelper.checkDirector(activity) || FirebaseHelper.checkAdmin(activity))

        // Rewriting the same Director permission while signed out still leaves checkDirector
        // false.
        permission("boss", "director@mail.example", "Director")
        assertFalse(FirebaseHelper.checkDirector(activity))
    }

    @Test
    fun permissionProfileSetsRoleAndSuperAdminGetsBottomBar() {
        // The Director profile sets the title and role but does not show the navigation bar.
        // Signing in as super admin and building a new activity does show it.
        permission("boss", "director@mail.example", "Director")
        TestSupport.signIn("director@mail.example")
        val director = login()
        assertEquals("Director", director.title.toString())
        assertTrue(FirebaseHelper.checkDirector(director))
        assertEquals(View.GONE, director.view<View>(R.id.navigationLogin).visibility)

        TestSupport.signIn("superadmin@mail.example")
        assertEquals(View.VISIBLE, login().view<View>(R.id.navigationLogin).visibility)
    }

    @Test
    fun resetPasswordGoesToSignedInAddressOrAsksToSignIn() {
        // Signed out, reset only asks for a sign-in through a snackbar. Signed in, the reset
        // dialog is prefilled with the account email and sending reports success.
        val signedOut = login()
        signedOut.view<View>(R.id.btnResetLogin).performClick()
        assertEquals("Sign in first. (로고인을 먼저하셔야 합니다)", snackbar(signedOut))

        TestSupport.signIn("member@mail.example")
        val activity = login()
        activity.view<View>(R.id.btnResetLogin).performClick()
        assertEquals("member@mail.example", dialogView<TextView>(R.id.tvEmailReset).text.toString())
        dialogView<View>(R.id.btnRstReset).performClick()
        assertEquals("Your request has been sent by email.", snackbar(activity))
    }

    @Test
    fun membershipRequestNeedsNamePhoneEmailThenMailsTheOffice() {
        val activity = login()
        activity.view<View>(R.id.btnRegisterLogin).performClick()
        val send = dialogView<View>(R.id.btnRgstRegister)
        for (id in listOf(R.id.etNameRegister, R.id.etPhoneRegister, R.id.etEmailRegister)) {
            send.performClick()
            assertEquals("Required!!", dialogView<EditText>(id).error)
            assertNull(shadowOf(activity).nextStartedActivity)
            dialogView<EditText>(id).setText("x")
        }

        send.performClick()

        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:kdcma@mail.example", mail.data.toString())
    }

    @Test
    fun adminAddsPermissionWithCheckedProfile() {
        admin(R.id.navigation_permission)
        pickPopupItem("Add permission")
        dialogView<EditText>(R.id.etNamePermission).setText("Lee")
        dialogView<EditText>(R.id.etEmailPermission).setText("lee@mail.example")
        // Submitting without choosing a profile radio button writes nothing.
        dialogView<View>(R.id.btnRgstPermission).performClick()
        assertTrue(node("kdcma_permission", PermissionVO::class.java).isEmpty())

        // The third radio child maps to the "Staff" profile. The new uid is built from the name
        // and starts with "Lee-".
        dialogView<RadioGroup>(R.id.radioPermission).getChildAt(2).performClick()
        dialogView<View>(R.id.btnRgstPermission).performClick()

        val vo = node("kdcma_permission", PermissionVO::class.java).single()
        assertTrue(vo.uid.startsWith("Lee-"))
        assertEquals(listOf("Lee", "lee@mail.example", "Staff"), listOf(vo.name, vo.email, vo.profile))
    }

    @Test
    fun adminEditsAndRemovesPermissions() {
        permission("a", "a@mail.example", "Director")
        permission("b", "b@mail.example", "Staff")
        val activity = admin(R.id.navigation_permission)
        pickPopupItem("Edit permissions")
        // One row per stored permission, in the order a then b. Row 0 is switched to its first
        // profile ("Admin") and saved. Row 1 is deleted, which removes both its node and its row.
        val rows = sheet(activity, "PermissionEditDialog").findViewById<LinearLayout>(R.id.layoutPermissionEdit)
        assertEquals(2, rows.childCount)

        rows.getChildAt(0).findViewById<RadioGroup>(R.id.radioProfilePermissionEdit).getChildAt(0).performClick()
        rows.getChildAt(0).findViewById<View>(R.id.ivSavePermissionEdit).performClick()
        rows.getChildAt(1).findViewById<View>(R.id.ivDeletePermissionEdit).performClick()

        val left = node("kdcma_permission", PermissionVO::class.java).single()
        assertEquals(listOf("a", "Admin"), listOf(left.uid, left.profile))
        assertEquals(1, rows.childCount)
    }

    @Test
    fun adminSendsMessageThroughShareChooser() {
        val activity = admin(R.id.navigation_send)
        // The message is not written anywhere; it is handed to a share chooser as EXTRA_TEXT.
        dialogView<EditText>(R.id.etMessageFCM).setText("Meeting on Monday")
        dialogView<View>(R.id.btnRgstFCM).performClick()

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Meeting on Monday", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun adminAddsPastorWhoReachesDirectoryAfterSync() {
        val activity = admin(R.id.navigation_new_pastor)
        val sheet = parkInPastorSheet(activity)
        // Adding writes the pastor under kdcma_pastor_add and mails the new address. Running
        // FirebaseRealtimeService once copies the entry into the local member accounts.
        sheet.findViewById<View>(R.id.ivAddDirectoryAdd).performClick()
        TestSupport.idle()

        assertEquals("Park", node("kdcma_pastor_add", PastorVO::class.java).single().pastorKr)
        assertEquals("mailto:park@mail.example", shadowOf(activity).nextStartedActivity.data.toString())
        Robolectric.buildIntentService(FirebaseRealtimeService::class.java, Intent()).create().handleIntent()
        assertEquals("park@mail.example", DataBaseQuery(activity).readMemberAccount("park@mail.example").email)
    }

    @Test
    fun pastorWriteFinishingAfterSheetClosedStillMails() {
        val activity = admin(R.id.navigation_new_pastor)
        val sheet = parkInPastorSheet(activity)
        // Add is clicked and the sheet is cancelled at once. executePendingTransactions() removes
        // the fragment before idle() lets the write finish, and the mail must still be sent.
        sheet.findViewById<View>(R.id.ivAddDirectoryAdd).performClick()
        sheet.findViewById<View>(R.id.ivCancelDirectoryAdd).performClick()
        activity.supportFragmentManager.executePendingTransactions()
        TestSupport.idle()

        assertEquals("mailto:park@mail.example", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun adminAddsChurchOnlyForMemberEmail() {
        val activity = admin(R.id.navigation_new_church)
        DataBaseQuery(activity).insertPastor(TestSupport.pastor("kim-1", "Kim", "kim@mail.example"))
        val sheet = sheet(activity, "AddChurchDialog")
        val email = sheet.findViewById<EditText>(R.id.etEmailChurchAdd)
        sheet.findViewById<EditText>(R.id.etChurchChurchAdd).setText("Grace")
        sheet.findViewById<EditText>(R.id.etPastorChurchAdd).setText("Kim")
        sheet.findViewById<EditText>(R.id.etPhoneChurchAdd).setText("010")
        email.setText("nobody@mail.example")
        sheet.findViewById<View>(R.id.ivAddChurchAdd).performClick()
        assertEquals("회원 계정에서 선택해야 합니다.", email.error)
        assertTrue(node("kdcma_church_add", ChurchVO::class.java).isEmpty())

        email.setText("kim@mail.example")
        sheet.findViewById<View>(R.id.ivAddChurchAdd).performClick()
        TestSupport.idle()

        val church = node("kdcma_church_add", ChurchVO::class.java).single()
        assertEquals(listOf("Grace", "Kim", "kim@mail.example"), listOf(church.churchKr, church.pastorKr, church.email))
        assertEquals("mailto:kim@mail.example", shadowOf(activity).nextStartedActivity.data.toString())
    }

    @Test
    fun adminCreatesAccountOnlyWithSixCharacterPasswordAndStaysSignedIn() {
        val activity = admin(R.id.navigation_create)
        dialogView<EditText>(R.id.etEmailCreate).setText("created@mail.example")
        // Five characters are refused with a field error; six are accepted.
        dialogView<EditText>(R.id.etPasswordCreate).setText("12345")
        dialogView<View>(R.id.btnRgstCreate).performClick()
        assertEquals("Password must be at least 6 characters!!", dialogView<EditText>(R.id.etPasswordCreate).error)

        dialogView<EditText>(R.id.etPasswordCreate).setText("123456")
        dialogView<View>(R.id.btnRgstCreate).performClick()
        TestSupport.idle()

        // Creating the account must not switch the signed-in user: the super admin stays signed in
        // with its title and bar. The new credentials work on their own afterwards.
        assertEquals("superadmin@mail.example", FirebaseAuth.getInstance().currentUser!!.email)
        assertEquals("Super Admin", activity.title.toString())
        assertEquals(View.VISIBLE, activity.view<View>(R.id.navigationLogin).visibility)
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("created@mail.example", "123456").isSuccessful)
    }
}
