/*
 * Provides Firebase-backed sign-in and role checks and keeps a local database of churches and
 * pastors in step with remote Realtime Database nodes. The object's init obtains the shared root
 * reference through getRootDatabaseRef, which enables offline persistence on first use. Each sync
 * method attaches a listener to one remote node and, on every snapshot, inserts, updates or
 * deletes the matching rows and bookmarks through DataBaseQuery. Role checks read flags from
 * SharedPreferenceHelper, while account checks compare the Firebase user's email against the
 * locally stored member account. The edit methods write, remove or delete single permission
 * entries and storage objects.
 */
package mn.ithelp.kdcma.service

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import mn.ithelp.kdcma.LoginActivity
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.model.PermissionVO
import mn.ithelp.kdcma.model.RemoveAccountVO
import mn.ithelp.kdcma.model.RemoveVO
import java.util.ArrayList

object FirebaseHelper {
    private var mDatabase: FirebaseDatabase? = null
    /**
     * Assigned once in init, so every sync method shares this reference and persistence is already
     * configured when they run.
     */
    private val rootRef: DatabaseReference
    private val dataList = ArrayList<PermissionVO>()

    /**
     * Persistence has to be switched on before the database instance is used, so it is set here
     * the first time. The guard on mDatabase stops it from being set again on later calls.
     */
    fun getRootDatabaseRef(): DatabaseReference {
        if (mDatabase == null) {
            mDatabase = FirebaseDatabase.getInstance()
            mDatabase!!.setPersistenceEnabled(true)            // firebase database offline mode
        }
        return FirebaseDatabase.getInstance().reference
    }

    /**
     * Runs on the first access to the object, so any call into the helper triggers the database
     * setup.
     */
    init {
        rootRef = getRootDatabaseRef()

    }

    /**
     * Returns false as soon as the dialog is shown, without waiting for the user to choose.
     * Callers should stop their action on false; choosing OK only opens LoginActivity.
     */
    fun checkAccountDialog(context: Context): Boolean {
        // Matches the literal text "null" because authEmail turns a missing user into that string.
        if (authEmail() == "null") {
            val alert_confirm = AlertDialog.Builder(context).apply {
                setTitle("Authentication. Login First!!")
                setMessage("개인 정보에 접근하려면 로고인을 먼저 하셔야 합니다.")
                setPositiveButton("OK") { di, which ->
                    val intent = Intent(context, LoginActivity::class.java)
                    ContextCompat.startActivity(context, intent, null)
                }
                setNegativeButton("Cancel") { di, which ->
                    di.cancel()
                }
            }
            alert_confirm.create().show()
            return false
        } else {
            return true
        }
    }

    /**
     * When no user is signed in, the safe call yields null and toString() turns it into the
     * four-letter string "null", never a Kotlin null.
     */
    fun authEmail(): String {
        return FirebaseAuth.getInstance().currentUser?.email.toString()
    }

    /**
     * True only when a local member account row with a non-empty email exists for the given
     * address.
     */
    fun checkChurchEmail(context: Context, churchEmail: String): Boolean {
        if (DataBaseQuery(context).readMemberAccount(churchEmail).email.isNotEmpty()) {
            return true
        }
        return false
    }

    fun checkMyArticle(context: Context, userEmail: String): Boolean {
        val vo = DataBaseQuery(context).readMemberAccount(authEmail())
        if (vo.email.isNotEmpty()) {
            var authEmail = vo.email.toLowerCase()
            if (authEmail == userEmail) {
                return true
            } else return false
        }
        return false
    }

    /**
     * With no signed-in user the lookup key is the string "null", so this returns true only when a
     * local row matches that key.
     */
    fun checkAccount(context: Context): Boolean {
        if (DataBaseQuery(context).readMemberAccount(authEmail()).email.isNotEmpty()) {
            return true
        }
        return false
    }

    fun checkAdmin(context: Context): Boolean {
        // Either the stored isAdmin flag or a sign-in with the fixed admin address grants admin
        // rights.
        if (SharedPreferenceHelper.getBoolean(context, "isAdmin") || authEmail() == "admin@mail.example") {
            return true
        }
        return false
    }

    fun checkDirector(context: Context): Boolean {
        if (SharedPreferenceHelper.getBoolean(context, "isDirector")) {
            return true
        }
        return false
    }

    fun checkStaff(context: Context): Boolean {
        if (SharedPreferenceHelper.getBoolean(context, "isStaff")) {
            return true
        }
        return false
    }


    // *******************************************************************
    //                      Firebase Sync Service
    // *******************************************************************

    fun getAddChurch(context: Context) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (child in dataSnapshot.children) {
                    val vo = child.getValue(ChurchVO::class.java)
                    if (vo != null) {
                        // Insert-only: a church whose uid already exists locally is left unchanged
                        // here, and changes arrive through getUpdateChurch.
                        if (DataBaseQuery(context).checkNewChurch(vo.uid).isEmpty()) {  // Church table 검사 후 데이터 없으면 -> 새로운 정보임
                            DataBaseQuery(context).insertChurch(vo)
                        }
                    }
                }
            }

            // Cancellation and permission errors are ignored, so the local tables simply stop
            // receiving changes from this node.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        rootRef.child("kdcma_church_add")?.addValueEventListener(postListener)
    }

    fun getUpdateChurch(context: Context) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (child in dataSnapshot.children) {
                    val vo = child.getValue(ChurchVO::class.java)
                    if (vo != null) {
                        vo.let {
                            // Acts as an upsert, so an update that arrives before its add still
                            // creates the row.
                            if (DataBaseQuery(context).checkNewChurch(it.uid).isEmpty()) {  // Church table 검사
                                DataBaseQuery(context).insertChurch(it)
                            } else {
                                DataBaseQuery(context).updateChurch(it)
                                // Bookmarks keep their own copy of church data, so they are
                                // refreshed together with the main row.
                                DataBaseQuery(context).updateChurchBookmark(it)    // 북마크 내용 업데이트
                            }
                        }
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        rootRef.child("kdcma_church_update")?.addValueEventListener(postListener)
    }

    fun getRemoveChurch(context: Context) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (child in dataSnapshot.children) {
                    val vo = child.getValue(RemoveVO::class.java)
                    if (vo != null) {
                        vo.let {
                            // Deletes both the directory entry and any bookmark of type "church"
                            // with this uid, so no bookmark is left pointing to a deleted entry.
                            DataBaseQuery(context).deleteDirectory("church", it.uid)
                            DataBaseQuery(context).deleteBookmark("church", it.uid)
                        }
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        rootRef.child("kdcma_church_remove")?.addValueEventListener(postListener)
    }

    fun getAddPastor(context: Context) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (child in dataSnapshot.children) {
                    val vo = child.getValue(PastorVO::class.java)
                    if (vo != null) {
                        vo.let {
                            // Same insert-only rule as getAddChurch, applied to the pastor table.
                            if (DataBaseQuery(context).checkNewPastor(it.uid).isEmpty()) {  // Pastor table 검사
                                DataBaseQuery(context).insertPastor(it)
                            }
                        }
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        rootRef.child("kdcma_pastor_add")?.addValueEventListener(postListener)
    }

    fun getUpdatePastor(context: Context) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (child in dataSnapshot.children) {
                    val vo = child.getValue(PastorVO::class.java)
                    if (vo != null) {
                        vo.let {
                            // Upsert for pastors, mirroring getUpdateChurch, including the
                            // bookmark refresh.
                            if (DataBaseQuery(context).checkNewPastor(it.uid).isEmpty()) {     // Pastor table 검사 후 데이터 없으면 -> 새로운 정보임
                                DataBaseQuery(context).insertPastor(it)
                            } else {
                                DataBaseQuery(context).updatePastor(it)
                                DataBaseQuery(context).updatePastorBookmark(it)    // 북마크 내용 업데이트
                            }
                        }
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        rootRef.child("kdcma_pastor_update")?.addValueEventListener(postListener)
    }

    fun getRemovePastor(context: Context) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (child in dataSnapshot.children) {
                    // Remove entries under the pastor node are parsed as RemoveAccountVO, not
                    // RemoveVO; only uid is read.
                    val vo = child.getValue(RemoveAccountVO::class.java)
                    if (vo != null) {
                        vo.let {
                            // Deletes the pastor's directory row and bookmark by uid.
                            DataBaseQuery(context).deleteDirectory("pastor", it.uid)
                            DataBaseQuery(context).deleteBookmark("pastor", it.uid)
                        }
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        rootRef.child("kdcma_pastor_remove")?.addValueEventListener(postListener)
    }

    // *******************************************************************
    //                          Firebase Edit
    // *******************************************************************

    fun getFirebaseDatabase() {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                for (child in dataSnapshot.children) {
                    val vo = child.getValue(PermissionVO::class.java)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        getRootDatabaseRef().child("kdcma_permission")?.addValueEventListener(postListener)
    }

    fun setFirebaseDatabase() {
        val dbRef = getRootDatabaseRef()
        // push() creates a unique, time-ordered key on the client without a server round trip.
        val key = dbRef.child("kdcma_permission")?.push()?.getKey()
        // The child name combines the encoded title with the push key, which keeps the name unique
        // even when titles repeat.
        val path = Helper.encodeKeyForFB("title") + "-" + key

        val permission = PermissionVO("", "", "", "")

        // Success and failure callbacks are empty, so the caller is never told the result of the
        // write.
        dbRef.child("kdcma_permission")?.child(path)?.setValue(permission)
            ?.addOnSuccessListener {
            }
            ?.addOnFailureListener {
            }
    }


    fun removeFirebaseDatabase() {
        val dbRef = getRootDatabaseRef().child("kdcma_permission")
        val uid = "uid"     // removing uid
        dbRef?.child(uid)?.removeValue()
            ?.addOnSuccessListener {
            }
            ?.addOnFailureListener {
            }
    }

    fun removeFirebaseStorage() {
        val dbRef = getRootDatabaseRef().child("kdcma_pastor_update")
        val uid = "uid.uid"     // removing uid
        dbRef?.child(uid)?.removeValue()

        val imageUrl = "uid.imageUrl"    // remove iamge url
        // Deleting the storage object does not depend on the database removal above; both requests
        // are sent independently and neither result is reported.
        FirebaseStorage.getInstance().getReferenceFromUrl("$imageUrl")
            .delete()
            .addOnSuccessListener {
                // File deleted successfully
            }
            .addOnFailureListener {
                // Uh-oh, an error occurred!
            }
    }
}
