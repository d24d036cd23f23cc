/*
 * Asks FirebaseHelper to start its pastor and church add, update and remove handlers, then watches
 * the newest HQ and church announcements. Each watcher orders its node by timestamp and keeps only
 * the last entry. On every change it compares that entry's uid with the one stored under its own
 * preference key, "HQ UID" or "CHURCH UID". When they differ, it shows a notification and saves
 * the new uid. Those stored uids are the only state kept between runs.
 */
package mn.ithelp.kdcma.service

import android.app.IntentService
import android.content.Intent

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import mn.ithelp.kdcma.model.AnnounceVO

class FirebaseRealtimeService : IntentService("FirebaseRealtimeService") {
    /**
     * The method returns as soon as the calls are made. Every new intent adds another pair of
     * announcement listeners.
     */
    override fun onHandleIntent(intent: Intent?) {
        FirebaseHelper.getAddPastor(this)
        FirebaseHelper.getUpdatePastor(this)
        FirebaseHelper.getRemovePastor(this)
        FirebaseHelper.getAddChurch(this)
        FirebaseHelper.getUpdateChurch(this)
        FirebaseHelper.getRemoveChurch(this)
        checkHQNotice()
        checkChurchNotice()
    }

    private fun checkHQNotice() {
        // limitToLast(1) after orderByChild keeps only the entry with the largest timestamp, so
        // the forEach below runs at most once per change.
        val query = FirebaseHelper.getRootDatabaseRef().child("kdcma_announce_hq").orderByChild("timestamp").limitToLast(1)
        query?.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                dataSnapshot.children.forEach { snapshot ->
                    val vo = snapshot.getValue(AnnounceVO::class.java)!!
                    // Notify only once per newest announcement
                    if (vo.uid.isNotEmpty() && SharedPreferenceHelper.getString(this@FirebaseRealtimeService , "HQ UID") != vo.uid) {
                        Helper.showNotification(this@FirebaseRealtimeService, 400, "총회 소식", vo.note)
                        // The uid is saved after the notification is shown, so a later snapshot
                        // with the same uid is skipped.
                        SharedPreferenceHelper.putString(this@FirebaseRealtimeService, "HQ UID", vo.uid)
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

    private fun checkChurchNotice() {
        // Same flow as checkHQNotice, but for the church node, the "CHURCH UID" key and id 401.
        val query = FirebaseHelper.getRootDatabaseRef().child("kdcma_announce_church").orderByChild("timestamp").limitToLast(1)
        query?.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                dataSnapshot.children.forEach { snapshot ->
                    val vo = snapshot.getValue(AnnounceVO::class.java)!!
                    // Notify only once per newest announcement
                    if (vo.uid.isNotEmpty() && SharedPreferenceHelper.getString(this@FirebaseRealtimeService , "CHURCH UID") != vo.uid) {
                        Helper.showNotification(this@FirebaseRealtimeService,401, "나눔의 글", vo.note)
                        SharedPreferenceHelper.putString(this@FirebaseRealtimeService, "CHURCH UID", vo.uid)
                    }
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }
}
