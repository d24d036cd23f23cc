/*
 * Tests the sync from the realtime database into the local tables, along with the notification and
 * messaging services. setUp clears shared state and runs FirebaseRealtimeService once. After that,
 * each write under the church, pastor and announcement nodes is checked right after setValue,
 * through DataBaseQuery readers or the NotificationManager shadow, with no idle in between. Other
 * tests build the messaging and instance id services directly. They check the notification a push
 * gives, which services the manifest routes the messaging actions to, and how the refreshed token
 * is stored.
 */
package mn.ithelp.kdcma

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import mn.ithelp.kdcma.TestSupport.church
import mn.ithelp.kdcma.TestSupport.pastor
import mn.ithelp.kdcma.model.AnnounceVO
import mn.ithelp.kdcma.model.RemoveAccountVO
import mn.ithelp.kdcma.model.RemoveVO
import mn.ithelp.kdcma.model.TokenVO
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.FirebaseInstanceIDService
import mn.ithelp.kdcma.service.FirebaseMessagingService
import mn.ithelp.kdcma.service.FirebaseRealtimeService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SyncServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val root = FirebaseHelper.getRootDatabaseRef()
    /**
     * A getter, so every use builds a new DataBaseQuery; the one-object test below reuses a single
     * instance on purpose.
     */
    private val db get() = DataBaseQuery(app)
    private val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications = shadowOf(manager)

    @Before
    fun setUp() {
        TestSupport.reset()
        // handleIntent runs the service's work on the test thread, and every sync assertion below
        // depends on that.
        Robolectric.buildIntentService(FirebaseRealtimeService::class.java).create().handleIntent()
    }

    @Test
    fun churchNodesAreCopiedIntoDirectoryAndBookmarks() {
        root.child("kdcma_church_add").child("c1").setValue(church("c1", "새교회", "김목사", "서부"))
        assertEquals("새교회", db.readChurchList().single().churchKr)

        // Bookmarking the church first lets the update and removal prove they reach the bookmark
        // table as well as the directory.
        db.insertChurchBookmark(church("c1", "새교회", "김목사", "서부"))
        root.child("kdcma_church_update").child("c1").setValue(church("c1", "바뀐교회", "김목사", "서부"))
        assertEquals("바뀐교회", db.readChurchList().single().churchKr)
        assertEquals("바뀐교회", db.readChurchBookmarkList().single().churchKr)

        root.child("kdcma_church_remove").child("c1").setValue(RemoveVO("c1"))
        assertTrue(db.readChurchList().isEmpty())
        assertTrue(db.readChurchBookmarkList().isEmpty())
    }

    @Test
    fun pastorNodesAreCopiedIntoDirectoryAndBookmarks() {
        root.child("kdcma_pastor_add").child("p1").setValue(pastor("p1", "김목사", "kim@mail.example"))
        assertEquals("김목사", db.readPastorList().single().pastorKr)

        db.insertPastorBookmark(pastor("p1", "김목사", "kim@mail.example"))
        root.child("kdcma_pastor_update").child("p1").setValue(pastor("p1", "김바뀐", "kim@mail.example"))
        assertEquals("김바뀐", db.readPastorList().single().pastorKr)
        assertEquals("김바뀐", db.readPastorBookmarkList().single().pastorKr)

        // A pastor removal carries both uid and email, and it clears the directory row and the
        // bookmark row.
        root.child("kdcma_pastor_remove").child("p1").setValue(RemoveAccountVO("p1", "kim@mail.example"))
        assertTrue(db.readPastorList().isEmpty())
        assertTrue(db.readPastorBookmarkList().isEmpty())
    }

    @Test
    fun updateOfUnknownUidInsertsIt() {
        // No add came before these updates, yet both lookups are expected to find the uid, so an
        // update for an unknown uid inserts a row.
        root.child("kdcma_church_update").child("c9").setValue(church("c9", "처음교회"))
        root.child("kdcma_pastor_update").child("p9").setValue(pastor("p9", "처음목사"))
        assertEquals("c9", db.checkNewChurch("c9"))
        assertEquals("p9", db.checkNewPastor("p9"))
    }

    @Test
    fun synchronisedRowsReadBackThroughEveryReader() {
        root.child("kdcma_church_add").child("c1").setValue(church("c1", "나교회", "홍길동", "서부"))
        root.child("kdcma_church_add").child("c2").setValue(church("c2", "가교회", "김목사", "동부"))
        root.child("kdcma_pastor_add").child("p1").setValue(pastor("p1", "홍길동", "Hong@mail.example"))

        // The church list comes back sorted by name. The search term appears only in c1's pastor
        // name and in neither church name, so searchChurchList matches the pastor column too.
        assertEquals(listOf("가교회", "나교회"), db.readChurchListByABC().map { it.churchKr })
        assertEquals(listOf("나교회"), db.searchChurchList("길동").map { it.churchKr })
        assertEquals(listOf("가교회"), db.searchByArea("동부").map { it.churchKr })
        // The area group starts with ALL, followed by each distinct area in sorted order.
        assertEquals(listOf("ALL", "동부", "서부"), db.readAreaGroup())
        // The lookup uses a lowercased email while the row was stored with a capital letter, so
        // the match ignores case.
        assertEquals("p1", db.readMemberAccount("hong@mail.example").uid)
        assertEquals(listOf("홍길동"), db.searchPastorList("길").map { it.pastorKr })
    }

    @Test
    fun oneQueryObjectKeepsChurchAndPastorRowsAndEarlierListsApart() {
        val query = DataBaseQuery(app)
        assertTrue(query.insertChurch(church("c1", "나교회")))
        assertTrue(query.insertPastor(pastor("p1", "홍길동")))
        // This list is taken before further reads, to show that later reads on the same object
        // leave it unchanged and keep church and pastor rows apart.
        val churches = query.readChurchList()

        assertEquals(listOf("c1"), query.readChurchList().map { it.uid })
        assertEquals(listOf("c1"), churches.map { it.uid })
        assertEquals(listOf("p1"), query.readPastorList().map { it.uid })
    }

    @Test
    fun newestAnnouncementNotifiesOncePerBoard() {
        root.child("kdcma_announce_hq").child("a2").setValue(announce("a2", "총회 공지", 200L))
        // The headquarters board notifies with id 400.
        assertEquals("총회 공지", notifications.getNotification(400).extras.getString("android.text"))

        manager.cancelAll()
        // After cancelAll, an older announcement (100 against the newest 200) posts nothing.
        root.child("kdcma_announce_hq").child("a1").setValue(announce("a1", "옛 공지", 100L))
        assertNull(notifications.getNotification(400))

        // The church board uses id 401 and tracks its own newest item, so 300 notifies even after
        // the headquarters one.
        root.child("kdcma_announce_church").child("b1").setValue(announce("b1", "나눔", 300L))
        assertEquals("나눔", notifications.getNotification(401).extras.getString("android.text"))
    }

    @Test
    fun pushMessageWithBodyNotifiesAndOpensMainActivity() {
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        // A message built with null posts no notification.
        service.onMessageReceived(RemoteMessage(null))
        assertTrue(notifications.allNotifications.isEmpty())

        service.onMessageReceived(RemoteMessage("모임 안내"))
        // A message with a body notifies with id 0 on channel notify_002. The channel is created,
        // and a tap opens MainActivity.
        val notification = notifications.getNotification(0)
        assertEquals("모임 안내", notification.extras.getString("android.text"))
        assertEquals(MainActivity::class.java.name,
                shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertEquals("notify_002", notification.channelId)
        assertNotNull(manager.getNotificationChannel("notify_002"))
    }

    @Test
    fun pushAndTokenServicesTakeTheMessagingActions() {
        // single requires exactly one service in this package to handle each action.
        fun handler(action: String) =
                app.packageManager.queryIntentServices(Intent(action).setPackage(app.packageName), 0).single().serviceInfo.name
        assertEquals(FirebaseMessagingService::class.java.name, handler("com.google.firebase.MESSAGING_EVENT"))
        assertEquals(FirebaseInstanceIDService::class.java.name, handler("com.google.firebase.INSTANCE_ID_EVENT"))
    }

    @Test
    fun tokenRefreshStoresTheDeviceToken() {
        // onTokenRefresh writes one child under kdcma_device_token, whose uid is the current
        // instance id token.
        Robolectric.buildService(FirebaseInstanceIDService::class.java).create().get().onTokenRefresh()
        val token = TestSupport.read("kdcma_device_token").children.single().getValue(TokenVO::class.java)!!
        assertEquals(FirebaseInstanceId.getInstance().token, token.uid)
    }

    /**
     * Only uid, note and timestamp vary, and the timestamp is what decides which announcement
     * counts as newest.
     */
    private fun announce(uid: String, note: String, timestamp: Long) =
        AnnounceVO(uid, "a@mail.example", "", note, "", "").apply { this.timestamp = timestamp }
}
