package mn.ithelp.kdcma

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.MenuItem
import android.widget.EditText
import android.widget.ListView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.ImageConvert
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The database tree, the signed-in user and the picture pick live in statics that outlive one
 * test, so each test starts from reset().
 */
object TestSupport {

    fun reset() {
        FirebaseHelper.getRootDatabaseRef().removeValue()
        FirebaseAuth.getInstance().signOut()
        Helper.pictureClick = ""
        ImageConvert.shrunkImageUri = null
    }

    // Accounts stay held across tests, so creating one twice just fails quietly.
    fun signIn(email: String, password: String = "secret1") {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // What a gallery pick leaves for the next upload: the flag and the saved, shrunk picture.
    fun pickPicture(context: Context) {
        Helper.pictureClick = "galleryClicked"
        ImageConvert.convertBitmapToUri(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), context)
    }

    // The stand-in hands a new listener the current snapshot at once.
    fun read(path: String): DataSnapshot {
        var snapshot: DataSnapshot? = null
        FirebaseHelper.getRootDatabaseRef().child(path).addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (snapshot == null) snapshot = dataSnapshot
            }

            override fun onCancelled(databaseError: DatabaseError) {}
        })
        return snapshot!!
    }

    // Starts MainActivity and selects a drawer item, as a tap on it would.
    fun openDrawerItem(item: Int): MainActivity =
        selectDrawerItem(Robolectric.buildActivity(MainActivity::class.java).setup().get(), item)

    fun selectDrawerItem(activity: MainActivity, item: Int): MainActivity {
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.navViewMain).menu.findItem(item))
        idle()
        return activity
    }

    // Lays the list out tall enough that every row is bound, and returns the row views.
    fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 20000)
        return (0 until list.adapter!!.itemCount).map { list.layoutManager!!.findViewByPosition(it)!! }
    }

    fun <T> node(path: String, type: Class<T>): T? = read(path).getValue(type)

    fun <T> children(path: String, type: Class<T>): List<T> = read(path).children.mapNotNull { it.getValue(type) }

    // Taps an item of the popup menu shown last, through its list as a finger would.
    fun pickPopupItem(matches: (MenuItem) -> Boolean) {
        idle()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        list.performItemClick(null, (0 until list.adapter.count).first { matches(list.adapter.getItem(it) as MenuItem) }, 0)
        idle()
    }

    fun pickPopupItem(title: String) = pickPopupItem { it.title == title }

    // Presses a key at the end of a field of a shown dialog, through the dialog as a keyboard would.
    fun pressKey(dialog: Dialog, field: EditText, keyCode: Int) {
        idle()
        field.requestFocus()
        field.setSelection(field.length())
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    fun church(uid: String, churchKr: String, pastorKr: String = "", area: String = "", email: String = "",
               lat: String = "", lng: String = "", youtubeUrl: String = "") =
        ChurchVO(uid, "", churchKr, area, "", "010", "", pastorKr, email, lat, lng, "", "", "", "20240101000000", youtubeUrl)

    fun pastor(uid: String, pastorKr: String, email: String = "") =
        PastorVO(uid, "", pastorKr, "", "010", email, "ministry", "position", "", "", "note", "20240101000000")
}
