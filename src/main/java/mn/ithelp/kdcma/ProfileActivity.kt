/*
 * Shows and saves the signed-in member's own pastor record. The record is read from the local
 * database by the Firebase auth email. Only the note and the picture can be changed. Saving copies
 * the loaded record with the edited note. If a new picture was chosen, saving hands the copy to
 * ImageConvert. Otherwise it writes the copy to the Firebase "kdcma_pastor_update" node and to the
 * local pastor and bookmark tables. onActivityResult feeds gallery or camera results into the
 * profile image view.
 */
package mn.ithelp.kdcma

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.bumptech.glide.Glide

import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.service.DataBaseQuery
import mn.ithelp.kdcma.service.FirebaseHelper
import mn.ithelp.kdcma.service.Helper
import mn.ithelp.kdcma.service.ImageConvert
import mn.ithelp.kdcma.service.IntentCamera
import mn.ithelp.kdcma.service.IntentImage

class ProfileActivity : AppCompatActivity() {
    private var pictureClick = ""
    private var data: PastorVO = PastorVO()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        findViewById<ProgressBar>(R.id.progressProfile).bringToFront()

        // If the account check fails, onCreate stops here, so no record is loaded and no listeners
        // are attached.
        if (!FirebaseHelper.checkAccountDialog(this)) {
            return
        }

        val authEmail: String = FirebaseHelper.authEmail()

        // Fetch user profile from the database
        data = DataBaseQuery(this).readMemberAccount(authEmail)

        // An empty email means no local record matched the auth email. The save button and note
        // field are disabled, and the picture tap is never wired, so no picture can be chosen.
        if (data.email.isEmpty()) { // if there is no profile then disable the buttons
            findViewById<Button>(R.id.btnSaveProfile).isEnabled = false
            findViewById<TextInputEditText>(R.id.etNoteProfile).isEnabled = false
        }
        else {
            findViewById<ImageView>(R.id.ivImageProfile).setOnClickListener({ view ->
                Helper.popupImageMenu(this, view)
            })
            findViewById<TextInputEditText>(R.id.etNoteProfile).setText(data.note)
        }

        if (data.imageUrl.isNotEmpty()) {
            // thumbnail(0.1f) has Glide show a copy at one tenth of the size while the full image
            // loads.
            Glide.with(this).load(data.imageUrl).thumbnail(0.1f).into(findViewById<ImageView>(R.id.ivImageProfile))
        }

        findViewById<Button>(R.id.btnSaveProfile).setOnClickListener({
            // The constructor is positional, so the argument order must match PastorVO. Every
            // field is copied from the loaded record except the note, which comes from the text
            // field.
            val pastorNew = PastorVO(data.uid, data.pastorEn, data.pastorKr, data.address, data.phone, data.email, data.ministry
                    , data.position, data.imageUrl, data.web, findViewById<TextInputEditText>(R.id.etNoteProfile).text.toString(), data.timestamp)

            // Helper.pictureClick is shared static state, not this activity's own pictureClick
            // field. It is cleared after the upload call so the next save takes the plain write
            // path.
            if (Helper.pictureClick == "galleryClicked" || Helper.pictureClick == "cameraClicked") {
                Helper.log("Profile", Helper.pictureClick)
                ImageConvert.uploadPastorToFBStorage(this, pastorNew, null)
                Helper.pictureClick = ""
            } else {
                // The Firebase setValue is not awaited. The bar is hidden and the toast shown as
                // soon as the local updates return.
                findViewById<ProgressBar>(R.id.progressProfile).visibility = View.VISIBLE

                // write to the pastor_update fb DB reference
                val rootRef = FirebaseHelper.getRootDatabaseRef()?.child("kdcma_pastor_update")
                val reference = rootRef?.child(data.uid)
                // With no root reference the remote write is skipped, but both local updates still
                // run.
                if (reference != null) {
                    reference.setValue(pastorNew)
                }

                // now write on the SQL database
                DataBaseQuery(this).updatePastor(pastorNew)

                // update on the Pastor Bookmarks
                DataBaseQuery(this).updatePastorBookmark(pastorNew)

                findViewById<ProgressBar>(R.id.progressProfile).visibility = View.GONE
                Toast.makeText(this, "Saved Successfully ", Toast.LENGTH_LONG).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { // RequestCode is 200: Photo Gallery, 201: Camera app
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored. The gallery branch needs the result Intent, and the
        // camera branch does not pass one.
        if (requestCode == 200 && resultCode != Activity.RESULT_CANCELED) {
            IntentImage.onActivityResult(this, data!!, findViewById<ImageView>(R.id.ivImageProfile))
        } else if (requestCode == 201 && resultCode != Activity.RESULT_CANCELED) {
            IntentCamera.onActivityResult(this, findViewById<ImageView>(R.id.ivImageProfile))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 100 && grantResults.size != 0) {
            val result = grantResults[0]
        }
    }
}
