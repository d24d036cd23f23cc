/*
 * Prepares a picked image and sends it to Firebase. convertBitmapToUri writes a bitmap as a JPEG
 * file in app storage and keeps its Uri in shrunkImageUri. Each upload method sends that file to
 * Firebase Storage under <folder>/<uid>.jpg. On success it rebuilds the record with the download
 * URL and writes it to the Realtime Database under the same folder and uid; for pastors and
 * churches it also updates the local database and the open info sheet. The Uri and the progress
 * dialog live in this singleton and are shared by all uploads, so convertBitmapToUri must run
 * before an upload, and each upload clears the Uri.
 */
package mn.ithelp.kdcma.service

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.support.design.widget.BottomSheetDialog
import android.text.format.DateFormat
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.firebase.storage.FirebaseStorage

import java.io.FileOutputStream
import java.io.IOException
import java.io.File
import java.util.Date

import mn.ithelp.kdcma.R
import mn.ithelp.kdcma.listener.OnChurchDialogListener
import mn.ithelp.kdcma.listener.OnPastorDialogListener
import mn.ithelp.kdcma.model.AnnounceVO
import mn.ithelp.kdcma.model.ChurchVO
import mn.ithelp.kdcma.model.PastorVO
import mn.ithelp.kdcma.model.SupportVO

/**
 * Keeping state in a singleton means a conversion done from one screen is seen by whichever upload
 * method runs next.
 */
object ImageConvert {

    /**
     * Set by convertBitmapToUri, then read and cleared by the upload methods; null means no image
     * is ready, and an upload only shows a prompt.
     */
    var shrunkImageUri: Uri? = null
    /**
     * Only one dialog reference is kept, so a second upload started before the first finishes
     * replaces it, and hideProgressDialog acts on the latest one.
     */
    private var progressDialog: ProgressDialog? = null

    private fun showProgressDialog(context: Context) {
        progressDialog = null  /* always start with a new dialog for the given context */
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
            progressDialog!!.setMessage("Image Uploading...")
            // Indeterminate, because the upload progress listeners never update a percentage.
            progressDialog!!.isIndeterminate = true
        }
        progressDialog!!.show()
    }

    /**
     * Does nothing when no dialog was ever shown or it is already closed, so both the success and
     * failure paths can call it.
     */
    fun hideProgressDialog() {
        if (progressDialog != null){
            if (progressDialog!!.isShowing){
                progressDialog!!.dismiss()
            }
        }
    }

    /**
     * Writes to one fixed path, <filesDir>/images/saved_image.jpg, so each call overwrites the
     * previous image and only one prepared image exists at a time.
     */
    fun convertBitmapToUri(shrunkBitmap: Bitmap, context: Context){
        val photoFilePath = File(context.filesDir, "images")
        val photoFileName = "saved_image.jpg"
        val photoFile = File(photoFilePath, photoFileName)

        // An existing file implies the images folder exists, so the folder is created only when
        // the file is missing.
        if(photoFile.exists()) {
            photoFile.delete()
        }else {
            photoFile.getParentFile().mkdirs()
        }

        // The Uri is stored only when the whole picture was written; else no image is prepared.
        try{
            // use closes the stream even when compress fails; quality 85 on the 0–100 JPEG scale
            // gives a smaller upload at some loss of detail.
            FileOutputStream(photoFile).use { outStream ->
                if (!shrunkBitmap.compress(Bitmap.CompressFormat.JPEG, 85, outStream)) throw IOException("Image not written")
                outStream.flush();
            }
            // Uri.fromFile gives a file Uri that putFile can read directly.
            shrunkImageUri = Uri.fromFile(photoFile)
        }catch (e: IOException){ shrunkImageUri = null }
    }

    /**
     * Needs a prior convertBitmapToUri call. When the listener is null, the remote and local
     * records are still updated but no sheet is refreshed.
     */
    fun uploadPastorToFBStorage(context: Context, data: PastorVO, bottomSheetListener: OnPastorDialogListener?){
        var imageUrl: String? = null
        val mRoot = FirebaseHelper.getRootDatabaseRef()
        /**
         * Check Firebase Storage Reference
         */
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        if (shrunkImageUri!= null) {
            showProgressDialog(context)
            // The path kdcma_pastor_update/<uid>.jpg means a new image for the same pastor
            // replaces the old file.
            val ref = storageRef.child("kdcma_pastor_update").child(data.uid+".jpg")
            ref.putFile(shrunkImageUri!!).addOnSuccessListener { taskSnapshot -> imageUrl = taskSnapshot.downloadUrl.toString()
                // Every field is copied from data except the image URL and the timestamp. The
                // format yields 14 digits (4 for the year, then 2 each for month, day, hour,
                // minute and second), so later updates compare greater as plain strings.
                val pastor = PastorVO(data.uid, data.pastorEn, data.pastorKr, data.address, data.phone, data.email, data.ministry, data.position, imageUrl ?: "", data.web, data.note, DateFormat.format("yyyyMMddkkmmss", Date().time).toString())
                // setValue replaces the whole node for this uid. It runs only inside the success
                // callback, so the stored URL refers to the file just uploaded.
                mRoot.child("kdcma_pastor_update")?.child(data.uid)?.setValue(pastor)
                /** Local DB */
                DataBaseQuery(context).updatePastor(pastor)
                // Both the pastor row and its bookmark copy are rewritten, so saved bookmarks also
                // show the new image.
                DataBaseQuery(context).updatePastorBookmark(pastor)
                /**
                 * Modify Info
                 */
                if(bottomSheetListener!=null) {
                    // The info views are filled from the listener's edit fields, not from the
                    // pastor record, so they show what was typed; the Korean name is followed by
                    // the English name in small text.
                    bottomSheetListener?.tvPastorInfo?.text = Helper.fromHtml(bottomSheetListener?.etPastorKrEdit?.text.toString()+" <small>"+bottomSheetListener?.etPastorEnEdit?.text.toString()+"</small>")
                    bottomSheetListener?.tvPhoneInfo?.text = bottomSheetListener?.etPhoneEdit?.text.toString()
                    bottomSheetListener?.tvEmailInfo?.text = bottomSheetListener?.etEmailEdit?.text.toString()
                    bottomSheetListener?.tvAddressInfo?.text = bottomSheetListener?.etAddressEdit?.text.toString()
                    bottomSheetListener?.tvMinistryInfo?.text = Helper.fromHtml(bottomSheetListener?.etMinistryEdit?.text.toString()+" "+bottomSheetListener?.etPositionEdit?.text.toString())
                    bottomSheetListener?.tvWebInfo?.text = bottomSheetListener?.etWebEdit?.text.toString()
                    bottomSheetListener?.tvNoteInfo?.text = bottomSheetListener?.etNoteEdit?.text.toString()

                    // imageUrl was assigned just above. An empty URL falls back to the placeholder
                    // drawable, and thumbnail(0.1f) first shows a tenth-size load of the same
                    // image.
                    if(imageUrl?.length!! > 0) {
                        Glide.with(context).load(imageUrl).thumbnail(0.1f).into(bottomSheetListener?.ivProfileInfo!!)
                    } else {
                        Glide.with(context).load(R.drawable.my_image_attachment).thumbnail(0.1f).into(bottomSheetListener?.ivProfileInfo!!)
                    }
                    // The edit sheet closes only after every info view above has been updated.
                    bottomSheetListener?.dialogEdit!!.dismiss()
                }
                hideProgressDialog()
                Toast.makeText(context, "Image Uploaded Successfully ", Toast.LENGTH_LONG).show()
            }.addOnFailureListener { e ->
                hideProgressDialog()
                Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                // On failure nothing is written to either database, and the edit sheet is still
                // closed, so the user must reopen it to try again.
                bottomSheetListener?.dialogEdit?.dismiss()
            }.addOnProgressListener { taskSnapshot ->
            }

        }else{
            // With no prepared image, nothing is uploaded or written.
            Toast.makeText(context, "Please Select Image", Toast.LENGTH_LONG).show()
        }
        // Runs as soon as putFile has taken the Uri, before any callback fires, so a retry needs a
        // fresh convertBitmapToUri call.
        shrunkImageUri = null
    }

    /**
     * Same flow as the pastor upload, for church records under kdcma_church_update.
     */
    fun uploadChurchToFBStorage(context: Context, data: ChurchVO, bottomSheetListener: OnChurchDialogListener?) {
        var imageUrl: String? = null
        val mRoot = FirebaseHelper.getRootDatabaseRef()
        /**
         * Check Firebase Storage Reference
         */
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        if(shrunkImageUri!=null) {
            showProgressDialog(context)
            val ref = storageRef.child("kdcma_church_update").child(data.uid + ".jpg")
            ref.putFile(shrunkImageUri!!).addOnSuccessListener { taskSnapshot -> imageUrl = taskSnapshot.downloadUrl.toString()

                // kk is the 24-hour hour field, as used for pastors.
                val ch = ChurchVO(data.uid, data.churchEn, data.churchKr, data.area,
                        data.address, data.phone, data.pastorEn, data.pastorKr, data.email, data.lat, data.lng, data.web, data.note, imageUrl ?: "",
                        DateFormat.format("yyyyMMddkkmmss", Date().time).toString(), data.youtubeUrl)
                // The church record also carries lat, lng and youtubeUrl unchanged from data.
                mRoot.child("kdcma_church_update")?.child(data.uid)?.setValue(ch)
                /** Local DB */
                DataBaseQuery(context).updateChurch(ch)
                // As for pastors, the church row and its bookmark copy are both updated.
                DataBaseQuery(context).updateChurchBookmark(ch)
                /**
                 * Modify info
                 */
                if (bottomSheetListener != null) {
                    bottomSheetListener?.tvTitleChurchInfo?.text = bottomSheetListener.etChurchKrChurchEdit?.text.toString()
                    // With no English church name, the area text is copied as is. Otherwise the
                    // English name, two HTML line breaks and then the area are rendered together.
                    if(bottomSheetListener.etChurchEnChurchEdit?.text?.length == 0) {
                        bottomSheetListener?.tvAreaChurchInfo?.text = bottomSheetListener?.tvAreaChurchEdit?.text
                    } else {
                        bottomSheetListener?.tvAreaChurchInfo?.text = Helper.fromHtml(bottomSheetListener?.etChurchEnChurchEdit?.text.toString() + " <br><br>" + bottomSheetListener?.tvAreaChurchEdit?.text.toString())
                    }
                    bottomSheetListener?.tvPastorChurchInfo?.text = Helper.fromHtml(bottomSheetListener?.etPastorKrChurchEdit?.text.toString() + " <small>" + bottomSheetListener?.etPastorEnChurchEdit?.text.toString() + "</small>")
                    bottomSheetListener?.tvPhoneChurchInfo?.text = bottomSheetListener?.etPhoneChurchEdit?.text.toString()
                    bottomSheetListener?.tvEmailChurchInfo?.text = bottomSheetListener?.etEmailChurchEdit?.text.toString()
                    bottomSheetListener?.tvAddressChurchInfo?.text = bottomSheetListener?.etAddressChurchEdit?.text.toString()
                    bottomSheetListener?.tvWebChurchInfo?.text = bottomSheetListener?.etWebChurchEdit?.text.toString()
                    bottomSheetListener?.tvNoteChurchInfo?.text = bottomSheetListener?.etNoteChurchEdit?.text.toString()
                    bottomSheetListener?.tvYouTubeChurchInfo?.text = bottomSheetListener?.etYoutubeChurchEdit?.text.toString()

                    if (imageUrl?.length!! > 0) {
                        Glide.with(context).load(imageUrl).thumbnail(0.1f).into(bottomSheetListener?.ivProfileChurchInfo!!)
                    } else {
                        Glide.with(context).load(R.drawable.my_image_attachment).thumbnail(0.1f).into(bottomSheetListener?.ivProfileChurchInfo!!)
                    }

                    bottomSheetListener?.dialogEdit!!.dismiss()
                }
                hideProgressDialog()
                Toast.makeText(context, "Image Uploaded Successfully ", Toast.LENGTH_LONG).show()
            }.addOnFailureListener { e ->
                hideProgressDialog()
                Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                bottomSheetListener?.dialogEdit?.dismiss()
            }.addOnProgressListener { taskSnapshot ->

            }
        } else {
            Toast.makeText(context, "Please Select Image", Toast.LENGTH_LONG).show()
        }
        // Cleared right after the upload is started, whether or not an image was present.
        shrunkImageUri = null
    }

    /**
     * childRef names both the storage folder and the database node, so the image and its record
     * share one key. shrunkImageUri is cleared once the upload starts, as for pastors.
     */
    fun uploadAnnounceToFBStorage(context: Context, data: AnnounceVO, childRef: String, dialog: BottomSheetDialog) {
        var imageUrl: String? = null
        val mRoot = FirebaseHelper.getRootDatabaseRef()
        /**
         * Check Firebase Storage Reference
         */
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        if (shrunkImageUri!= null) {
            showProgressDialog(context)
            val ref = storageRef.child(childRef).child(data.uid+".jpg")
            ref.putFile(shrunkImageUri!!).addOnSuccessListener { taskSnapshot ->
                imageUrl = taskSnapshot.downloadUrl.toString()
                // Only the image URL is new. Unlike pastors and churches, no timestamp is added
                // and no local database row is touched.
                val ann = AnnounceVO(data.uid, data.email, data.web, data.note, imageUrl ?: "", data.youtubeUrl)
                mRoot.child(childRef)?.child(data.uid)?.setValue(ann)
                hideProgressDialog()
                Toast.makeText(context, "Image Uploaded Successfully ", Toast.LENGTH_LONG).show()
                // The given dialog is dismissed after both success and failure.
                dialog.dismiss()
            }.addOnFailureListener { e ->
                hideProgressDialog()
                Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                dialog.dismiss()
            }.addOnProgressListener { taskSnapshot ->

            }
        } else {
            Toast.makeText(context, "Please Select Image", Toast.LENGTH_LONG).show()
        }
        shrunkImageUri = null
    }

    /**
     * Same flow as uploadAnnounceToFBStorage, with a SupportVO record; shrunkImageUri is also
     * cleared.
     */
    fun uploadSupportToFBStorage(context: Context, data: SupportVO, childRef: String, dialog: BottomSheetDialog) {
        var imageUrl: String? = null
        val mRoot = FirebaseHelper.getRootDatabaseRef()
        /**
         * Check Firebase Storage Reference
         */
        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference
        if (shrunkImageUri!= null) {
            showProgressDialog(context)
            val ref = storageRef.child(childRef).child(data.uid+".jpg")
            ref.putFile(shrunkImageUri!!).addOnSuccessListener { taskSnapshot ->
                imageUrl = taskSnapshot.downloadUrl.toString()
                // priority and the other fields are copied unchanged; only the image URL is
                // replaced.
                val support = SupportVO(data.uid, data.position, data.name, data.email, data.phone, imageUrl ?: "", data.priority)
                mRoot.child(childRef)?.child(data.uid)?.setValue(support)
                hideProgressDialog()
                Toast.makeText(context, "Image Uploaded Successfully ", Toast.LENGTH_LONG).show()
                dialog.dismiss()
            }.addOnFailureListener { e ->
                hideProgressDialog()
                Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                dialog.dismiss()
            }.addOnProgressListener { taskSnapshot ->

            }
        } else {
            Toast.makeText(context, "Please Select Image", Toast.LENGTH_LONG).show()
        }
        // Cleared whether or not an upload started, as in the other upload methods.
        shrunkImageUri = null
    }
}
