/*
 * Runs the sign-in screen: it checks connectivity once, signs users in and out with Firebase Auth,
 * and hands each auth change to updateUI. updateUI redraws the form, detaches the previous role
 * listener and, for users other than the fixed super-admin account, calls adminCheck, which
 * listens on kdcma_permission and sets the isAdmin, isDirector and isStaff flags in shared
 * preferences. The bottom navigation, shown only to admins, opens dialogs for permissions,
 * messages, pastors, churches and new accounts. Membership requests, new-account notices and
 * messages leave the app through mail or share intents rather than being stored here.
 */
package mn.ithelp.kdcma

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.PopupMenu
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import java.io.File

import kotlinx.android.synthetic.main.activity_login.*

import mn.ithelp.kdcma.dialog.AddChurchDialog
import mn.ithelp.kdcma.dialog.AddPastorDialog
import mn.ithelp.kdcma.dialog.PermissionEditDialog
import mn.ithelp.kdcma.model.PermissionVO
import mn.ithelp.kdcma.service.ConnectionDetector
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.SharedPreferenceHelper

class LoginActivity : AppCompatActivity() {

    /**
     * Held in the companion so it outlives one activity instance: a recreated LoginActivity's
     * updateUI can still detach the listener that an earlier instance added.
     */
    companion object {
        // The one role listener on kdcma_permission, for the user that updateUI saw last.
        private var permissionListener: ValueEventListener? = null
    }

    /**
     * Set once in onCreate and never rechecked, so losing the connection later is not noticed
     * here.
     */
    private var isInternetPresent: Boolean=false
    private lateinit var mAuth: FirebaseAuth
    /**
     * Each handled item returns true so it shows as selected; ids not listed fall through to
     * false. The permission item opens a popup instead of a dialog, and only the popup's entries
     * open dialogs.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_permission -> {
                // The popup is anchored to the navigation bar itself and centered on it.
                val popup = PopupMenu(this@LoginActivity, navigationLogin, Gravity.CENTER)
                popup.menuInflater.inflate(R.menu.permission, popup.menu)
                // This inner item shadows the outer navigation item, and the lambda returns true
                // for every popup entry, including ones no branch handles.
                popup.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.permission_add -> {
                            newPermissionDialog()
                        }
                        R.id.permission_update -> {
                            val dialog = PermissionEditDialog.newInstance()
                            // Not cancelable, so back or an outside touch cannot close it; only
                            // the dialog's own controls can.
                            dialog.isCancelable = false
                            dialog.show(this@LoginActivity.supportFragmentManager, "PermissionEditDialog")
                        }
                    }
                    true
                }
                popup.show()
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_send -> {
                sendMessageDialog()
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_new_pastor -> {
                val dialog = AddPastorDialog.newInstance()
                dialog.isCancelable = false
                dialog.show(this@LoginActivity.supportFragmentManager, "AddPastorDialog")
                return@OnNavigationItemSelectedListener true
            }
            R.id.navigation_new_church -> {
                val dialog = AddChurchDialog.newInstance()
                dialog.isCancelable = false
                dialog.show(this@LoginActivity.supportFragmentManager, "AddChurchDialog")
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_create -> {
                createAccountDialog()
                return@OnNavigationItemSelectedListener true
            }
        }
        // Reached only for ids no branch matched, leaving the item unselected.
        false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val cd = ConnectionDetector()
        isInternetPresent = cd.isConnected(this)
        // When offline, onCreate stops here: mAuth is never initialized and no button or
        // navigation listener is attached, so no other method in this class can be reached.
        if (!isInternetPresent) {
            Helper.dialog(this, "Network Connection Error", "로고인을 위해서 인터넷 접속이 필요합니다.")
            return
        }
        //firebase login
        mAuth = FirebaseAuth.getInstance()

        // Called before the listeners are wired so a session Firebase restored on launch shows the
        // signed-in form, and its role listener is attached at once.
        updateUI(mAuth.currentUser)
        btnSignInLogin.setOnClickListener {
            val email = etEmailLogin.text.toString()
            val pass = etPasswordLogin.text.toString()
            signIn(email, pass)
        }
        btnSignOutLogin.setOnClickListener{ signOut()}
        btnResetLogin.setOnClickListener {
            val user = mAuth.currentUser
            // Uses the signed-in account's email, not the typed field; when signed out this is
            // empty and resetPasswordDialog only shows a snackbar.
            resetPasswordDialog(user?.email ?: "")
        }
        btnRegisterLogin.setOnClickListener { membershipRequestDialog() }
        navigationLogin.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * The completion listeners are registered with this activity, and Task removes such listeners
     * at onStop, so the callback that would hide the progress bar may never run; hiding it here
     * keeps it from staying visible on return.
     */
    override fun onStop() {
        super.onStop()

        val progressBar =  findViewById<ProgressBar>(R.id.progressLogin)
        progressBar.visibility = View.GONE
    }

    /**
     * Empty fields show an error on the field and return before Firebase is contacted; otherwise
     * the progress bar stays visible until the completion callback runs.
     */
    private fun signIn(email: String, password: String) {

        val progressBar =  findViewById<ProgressBar>(R.id.progressLogin)
        if (etEmailLogin.text.isEmpty() == true) {
            etEmailLogin.error = "Required!!"
            return
        }
        if (etPasswordLogin.text.isEmpty() == true) {
            etPasswordLogin.error = "Required!!"
            return
        }
        progressBar.visibility = View.VISIBLE

        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        // Sign in success, update UI with the signed-in user's information
                        Helper.snackbar(layoutLogin, "Authentication Success.")
                        // Passing the new user makes updateUI attach a fresh role listener for
                        // this account.
                        updateUI(mAuth.currentUser)
                        // hide keyboard
                        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        // Uses the sign-in button's window token, which is still valid even though
                        // updateUI has just hidden the button.
                        imm.hideSoftInputFromWindow(btnSignInLogin.windowToken, 0)
                    } else {
                        // If sign in fails, display a message to the user.
                        Helper.snackbar(layoutLogin, "Authentication failed. Or, Check internet connection")
                        // Resets the form to the signed-out state, clearing both fields.
                        updateUI(null)
                    }
                    progressBar.visibility = View.GONE
                }
    }

    /**
     * Order matters: the cached profile image and all three role flags are cleared before Firebase
     * signs out, because updateUI(null) only resets isAdmin and would leave isDirector or isStaff
     * set.
     */
    private fun signOut() {
        //delete old profile picture
       val path = File(filesDir, "images")
        val file = File(path, "my_profile.jpg")
        // The boolean returned by delete is ignored; a file that cannot be removed does not stop
        // sign-out.
        if (file.exists()) file.delete()

        SharedPreferenceHelper.putBoolean(this, "isAdmin", false)
        SharedPreferenceHelper.putBoolean(this, "isDirector", false)
        SharedPreferenceHelper.putBoolean(this, "isStaff", false)
        // Firebase sign out
        mAuth.signOut()
        updateUI(null)
    }

    private fun createUser(email: String, password: String) {
        // Creating an account signs it in, so a second app's auth creates it and the signed-in
        // admin stays on mAuth.
        val creatorAuth = FirebaseAuth.getInstance(try { FirebaseApp.getInstance("creator") } catch (e: IllegalStateException) {
            // getInstance throws IllegalStateException until an app named "creator" exists, so the
            // first call initializes it with the default app's options (same project) and later
            // calls reuse it.
            FirebaseApp.initializeApp(this, FirebaseApp.getInstance().options, "creator") })
        creatorAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this) { task ->
                    creatorAuth.signOut()
                    if (task.isSuccessful) {
                        // Registration success, mail the login data to the new user
                        Toast.makeText(this, "Registered!", Toast.LENGTH_SHORT).show()
                        // The mail body carries the new login and its password, in Korean and in
                        // English.
                        val msg = "\n" + "가입되셨습니다.\n" +
                                "\n로고인: $email\n패스워드: $password\n\n" +
                                "패스워드는 임시로 주어진 것이니, 보안을 위해서 즉시 변경하기 바랍니다.\n\n" +
                                "--------\n" +
                                "\nYou are registered.\n\n" +
                                "Login: $email\nPassword: $password\n\n" +
                                "The password was given temporarily, so please change it immediately for security reasons.\n\n"
                        // Opens the user's mail app addressed to the new account; the message is
                        // only sent if the user sends it there.
                        Helper.mailToIntent(this, email, "C&MA 한인총회: 가입 Registration", msg)
                        // mAuth still holds the admin, so this redraws the admin form and attaches
                        // a new role listener for that admin.
                        updateUI(mAuth.currentUser)
                    } else {
                        // If registration fails, display a message to the user.
                        Toast.makeText(this, "Authentication failed.", Toast.LENGTH_SHORT).show()

                        updateUI(mAuth.currentUser)
                    }
                }
    }

    /**
     * Starts one account creation per pastor in the local database, all with the same fixed
     * password. The calls run concurrently, so their result toasts need not appear in list order.
     */
    private fun createUserAuto() {
        val list = DataBaseQuery(this).readPastorList()
        for (vo in list) {
            Toast.makeText(this, vo.email, Toast.LENGTH_SHORT).show()
            var mail = vo.email
            // Pastors without an email all fall back to the same fixed address, so after the first
            // one succeeds, each later empty entry fails as a duplicate and shows "Authentication
            // failed.".
            if (mail.isEmpty()) mail = "test@test.com"
            mAuth.createUserWithEmailAndPassword(mail, "<DEFAULT_PASSWORD>")
                    .addOnCompleteListener(this) { task ->
                        if (task.isSuccessful) {
                            Toast.makeText(this, "Registered!", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this, "Authentication failed.", Toast.LENGTH_SHORT).show()
                        }
                    }
        }
    }

    /**
     * Every auth change ends here. It hides the progress bar, detaches the old role listener, then
     * shows either the signed-in form (reset button, no sign-in or register controls) or the
     * signed-out form, with the navigation bar shown only for admins.
     */
    private fun updateUI(user: FirebaseUser?) {


        val progressBar = findViewById<ProgressBar>(R.id.progressLogin)
        progressBar.visibility = View.GONE
        // The role listener of the user shown before is removed, so those roles stop following
        // the permission list.
        permissionListener?.let { FirebaseHelper.getRootDatabaseRef().child("kdcma_permission").removeEventListener(it) }
        permissionListener = null
        if (user != null) { // login
            // This one account is made admin directly and gets no permission listener; any other
            // account takes its roles only from the permission list.
            if ("superadmin@mail.example" == user.email.toString()) {
                title = "Super Admin"
                navigationLogin.visibility = View.VISIBLE
                SharedPreferenceHelper.putBoolean(this, "isAdmin", true)
            } else {
                title = user.email.toString()
                navigationLogin.visibility = View.GONE
                // All three flags are reset first, so until adminCheck's first snapshot arrives
                // the user counts as having no role.
                SharedPreferenceHelper.putBoolean(this, "isAdmin", false)
                SharedPreferenceHelper.putBoolean(this, "isDirector", false)
                SharedPreferenceHelper.putBoolean(this, "isStaff", false)
                adminCheck(user.email.toString())
            }
            etEmailLogin.setText(user.email)
            // Filler text that only marks the password field as filled; it is not the user's
            // password.
            etPasswordLogin.setText("password")
            btnSignInLogin.visibility = View.GONE
            btnResetLogin.visibility = View.VISIBLE
            tvResetLogin.visibility = View.VISIBLE
            btnRegisterLogin.visibility = View.GONE
            tvRegisterLogin.visibility = View.GONE
        } else { // logout
            title = "Sign In"
            navigationLogin.visibility = View.GONE
            btnSignInLogin.visibility = View.VISIBLE
            etEmailLogin.setText("")
            etPasswordLogin.setText("")
            btnResetLogin.visibility = View.GONE
            tvResetLogin.visibility = View.GONE
            btnRegisterLogin.visibility = View.VISIBLE
            tvRegisterLogin.visibility = View.VISIBLE
            // Only isAdmin is cleared on this path; signOut clears the other two flags itself.
            SharedPreferenceHelper.putBoolean(this, "isAdmin", false)
        }
    }


    //admin, director, staff check
    private fun adminCheck(authEmail: String) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) { // Look up the signed-in user's profile in the permission list
                // Every entry is checked, so an email listed under several profiles sets several
                // flags, and the title ends as the last match in iteration order. Flags are only
                // set to true here; they go back to false only when updateUI runs again.
                for (snapshot in dataSnapshot.children) {
                    val vo = snapshot.getValue(PermissionVO::class.java)
                    if (vo != null) {
                        // Only the stored email is lowercased; authEmail is compared exactly as
                        // FirebaseUser returned it, and profile must match "Admin" exactly, case
                        // included.
                        if (vo.email.toLowerCase() == authEmail && vo.profile == "Admin") { //Admin
                            title = "Super Admin"
                            SharedPreferenceHelper.putBoolean(this@LoginActivity, "isAdmin", true)
                            navigationLogin.visibility = View.VISIBLE
                        } else if (vo.email.toLowerCase() == authEmail && vo.profile == "Director") { //Director
                            title = "Director"
                            SharedPreferenceHelper.putBoolean(this@LoginActivity, "isDirector", true)
                        } else if (vo.email.toLowerCase() == authEmail && vo.profile == "Staff") { //Staff
                            title = "Staff"
                            SharedPreferenceHelper.putBoolean(this@LoginActivity, "isStaff", true)
                        }
                    }
                }
            }
            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        val mDatabase = FirebaseHelper.getRootDatabaseRef().child("kdcma_permission")
        // The returned listener is kept so the next updateUI call can remove it.
        permissionListener = mDatabase?.addValueEventListener(postListener)
    }

    private fun resetPasswordDialog(email: String) {
        // An empty email means no user is signed in, so no dialog is opened.
        if (email.isEmpty()) {
            Helper.snackbar(layoutLogin, "Sign in first. (로고인을 먼저하셔야 합니다)")
            return
        }
        val alertLayout = layoutInflater.inflate(R.layout.dialog_reset, null)
        val tvEmailReset = alertLayout.findViewById<TextView>(R.id.tvEmailReset)
        val btnRstReset = alertLayout.findViewById<Button>(R.id.btnRstReset)
        val tvNoticeReset = alertLayout.findViewById<TextView>(R.id.tvNoticeReset)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle("Password Modification")
        dialog.setMessage("패스워드 수정 요청은 본인의 이메일로 보내 집니다.")
        dialog.setView(alertLayout)
        dialog.show()
        tvEmailReset.text = email
        tvNoticeReset.text = Helper.fromHtml("<i><small>*Your password modification " +
                "request will be sent to you via email.</small></i>")
        btnRstReset.setOnClickListener {
            // The completion listener fires on success and on failure alike, so the same snackbar
            // text appears either way.
            mAuth.sendPasswordResetEmail(email)
                    .addOnCompleteListener {
                        Helper.snackbar(layoutLogin, "Your request has been sent by email.")
                    }
            // The dialog closes right after the request is started, without waiting for its
            // result.
            dialog.dismiss()
        }
    }

    /**
     * Name, phone and email are required and checked in that order, stopping at the first empty
     * one; ministry may be blank.
     */
    private fun membershipRequestDialog() {
        val alertLayout = layoutInflater.inflate(R.layout.dialog_register, null)
        val etNameRegister = alertLayout.findViewById<EditText>(R.id.etNameRegister) // name
        val etPhoneRegister = alertLayout.findViewById<EditText>(R.id.etPhoneRegister) // Phone
        val etEmailRegister = alertLayout.findViewById<EditText>(R.id.etEmailRegister) // email
        val etMinistryRegister = alertLayout.findViewById<EditText>(R.id.etMinistryRegister) // Church
        val btnRgstRegister = alertLayout.findViewById<Button>(R.id.btnRgstRegister)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle("Request a new membership.")
        dialog.setMessage("새 회원 가입을 요청합니다.")
        dialog.setView(alertLayout)
        dialog.show()
        btnRgstRegister.setOnClickListener {
            if (etNameRegister.text.isEmpty()) {
                etNameRegister.error = "Required!!"
                return@setOnClickListener
            }
            if (etPhoneRegister.text.isEmpty()) {
                etPhoneRegister.error = "Required!!"
                return@setOnClickListener
            }
            if (etEmailRegister.text.isEmpty()) {
                etEmailRegister.error = "Required!!"
                return@setOnClickListener
            }
            val name = etNameRegister.text.toString()
            val phone = etPhoneRegister.text.toString()
            val ministry = etMinistryRegister.text.toString()
            // The applicant's email goes in the body; the recipient is the address from the
            // kdcam_email string resource.
            val msg = "\n이름: $name\n전화: $phone\n사역지: $ministry\n이메일: ${etEmailRegister.text}\n자세한 내용:\n"
            val email = resources.getString(R.string.kdcam_email)
            Helper.mailToIntent(this, email, "C&MA 한인총회:회원 가입 요청 (Request a new membership).", msg)
            dialog.dismiss()
        }
    }

    /**
     * Any signed-in admin can create an account from here; createUser does it on a secondary app
     * so the admin stays signed in.
     */
    fun createAccountDialog() {
        val alertLayout = layoutInflater.inflate(R.layout.dialog_create_user, null)
        val etEmailCreate = alertLayout.findViewById<EditText>(R.id.etEmailCreate)
        val etPasswordCreate = alertLayout.findViewById<EditText>(R.id.etPasswordCreate)
        val btnRgstCreate = alertLayout.findViewById<Button>(R.id.btnRgstCreate)
        val tvNoticeCreate = alertLayout.findViewById<TextView>(R.id.tvNoticeCreate)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle("Create new account")
        dialog.setMessage("일반 계정 만들기")
        dialog.setView(alertLayout)
        dialog.show()
        tvNoticeCreate.text = Helper.fromHtml("<i><small>*모든 회원들의 정보를 읽기는 가능하나, 글쓰기는 불가능합니다.</small></i>")
        btnRgstCreate.setOnClickListener {
            if (etEmailCreate.text.isEmpty()) {
                etEmailCreate.error = "Required!!"
                return@setOnClickListener
            }
            if (etPasswordCreate.text.isEmpty()) {
                etPasswordCreate.error = "Required!!"
                return@setOnClickListener
            }
            // Six characters is Firebase Auth's minimum password length, so shorter passwords are
            // rejected here before the request is made.
            if (etPasswordCreate.text.length < 6) {
                etPasswordCreate.error = "Password must be at least 6 characters!!"
                return@setOnClickListener
            }
            createUser(etEmailCreate.text.toString(), etPasswordCreate.text.toString())
            // The dialog closes as soon as creation starts; the result is reported later by a
            // toast from createUser.
            dialog.dismiss()
        }
    }

    /**
     * The entry written here is the data that adminCheck reads, so it takes effect for a signed-in
     * user with that email on the next snapshot.
     */
    fun newPermissionDialog() {
        val alertLayout = layoutInflater.inflate(R.layout.dialog_permission, null)
        val etNamePermission = alertLayout.findViewById<EditText>(R.id.etNamePermission)
        val etEmailPermission = alertLayout.findViewById<EditText>(R.id.etEmailPermission)
        val btnRgstPermission = alertLayout.findViewById<Button>(R.id.btnRgstPermission)
        val tvNoticePermission = alertLayout.findViewById<TextView>(R.id.tvNoticePermission)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle("Permission")
        dialog.setMessage("권한을 설정합니다.")
        dialog.setView(alertLayout)
        dialog.show()
        val radioGroup = alertLayout.findViewById<RadioGroup>(R.id.radioPermission)
        // Captured by both listeners: the radio listener writes it, and the register click reads
        // it.
        var selection = ""
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val choice = alertLayout.findViewById<RadioButton>(checkedId)
            // The button's text becomes the stored profile, so only labels that read exactly
            // Admin, Director or Staff grant a role in adminCheck.
            selection = choice.getText().toString()
        }
        tvNoticePermission.text = Helper.fromHtml("<i><small>*모든 회원들의 정보를 읽기/수정/삭제할 수 있는 권한이 주어지기에 신중히 선택해야 합니다.</small></i>")
        btnRgstPermission.setOnClickListener { it: View? ->
            if (etEmailPermission.text.isEmpty()) {
                etEmailPermission.error = "Required!!"
                return@setOnClickListener
            }
            if (etNamePermission.text.isEmpty()) {
                etNamePermission.error = "Required!!"
                return@setOnClickListener
            }
            // With no profile chosen the click does nothing: no error is shown and the dialog
            // stays open.
            if (selection.isNotEmpty() == true) {
                //오브젝트 만들기
                val rootRef = FirebaseHelper.getRootDatabaseRef()
                // push().key only generates a unique key on the client and writes nothing; it is
                // used as a suffix.
                val akey = rootRef.child("kdcma_permission")?.push()?.key
                // The encoded name plus the generated key yields a distinct child name, so two
                // people with the same name do not overwrite each other.
                val sKey = Helper.encodeKeyForFB(etNamePermission.text.toString()) + "-" + akey
                val vo = PermissionVO(
                        uid = sKey,
                        name = etNamePermission.text.toString(),
                        email = etEmailPermission.text.toString(),
                        profile = selection)
                val mRef = rootRef.child("kdcma_permission")
                mRef?.child(sKey)?.setValue(vo)
                        ?.addOnSuccessListener {
                            Helper.toast(this, "Success")
                        }
                        ?.addOnFailureListener {
                            Helper.toast(this, "Please try again. ")
                        }
                // The dialog closes before the write completes; success or failure is shown later
                // as a toast.
                dialog.dismiss()
            }
        }
    }

    /**
     * The message goes out through a share intent to whatever app the user picks; nothing is
     * written to the database here.
     */
    fun sendMessageDialog() {
        val alertLayout = layoutInflater.inflate(R.layout.dialog_fcm, null)
        val etMessageFCM     = alertLayout.findViewById<EditText>(R.id.etMessageFCM) // message
        val btnRgstFCM       = alertLayout.findViewById<Button>(R.id.btnRgstFCM)
        val dialog = AlertDialog.Builder(this).create()
        dialog.setTitle("Request Message")
        dialog.setMessage("메세지를 회원들에게 보냅니다.")
        dialog.setView(alertLayout)
        dialog.show()
        // An empty message shows an error on the field and keeps the dialog open.
        btnRgstFCM.setOnClickListener { it: View? ->
            if (etMessageFCM.text.isEmpty()) {
                etMessageFCM.error = "Required!!"
                return@setOnClickListener
            }

            Helper.shareIntent(this, "C&MA 한인총회", etMessageFCM.text.toString())
            dialog.dismiss()
        }
    }
}
