/*
 * Launches the camera to write a photo into a fixed file in app-private storage, then shows a
 * downscaled copy in an ImageView. An openIntentCamera overload must run first, because it stores
 * the file's content URI in capturedPhotoUri, which onActivityResult later reads. onActivityResult
 * keeps the shrunk bitmap in shrunkBitmap. It then hands the bitmap to ImageConvert if
 * write-storage permission is held, and requests that permission otherwise.
 */
package mn.ithelp.kdcma.service

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.widget.ImageView

import java.io.File
import java.io.IOException

object IntentCamera {

    private var capturedPhotoUri: Uri? = null
    private var shrunkBitmap: Bitmap? = null

    fun openIntentCamera(context: Activity){

        val dir = File(context.filesDir, "images")
        val file = File(dir, "default_image.jpg")

        // Every capture reuses images/default_image.jpg, so an earlier photo is deleted; if the
        // file is absent, the images directory is created.
        if (file.exists()) {
            file.delete()
        } else {
            file.parentFile.mkdirs()
        }

        // getUriForFile throws if this authority does not match a FileProvider configured for the
        // app.
        capturedPhotoUri = FileProvider.getUriForFile(context, "mn.ithelp.kdcma.fileprovider", file)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedPhotoUri)
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            // Before Lollipop the grant flag covers only URIs in the intent's data or clip data,
            // so the output URI is also attached as clip data to give the camera app write access.
            intent.clipData = ClipData.newUri(context.contentResolver, "A photo", capturedPhotoUri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        context.startActivityForResult(intent, 201)

    }

    fun openIntentCamera(context: Activity, requestCode: Int){

        val dir = File(context.filesDir, "images")
        val file = File(dir, "default_image.jpg")

        if (file.exists()) {
            file.delete()
        } else {
            file.parentFile.mkdirs()
        }

        capturedPhotoUri = FileProvider.getUriForFile(context, "mn.ithelp.kdcma.fileprovider", file)

        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedPhotoUri)
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            intent.clipData = ClipData.newUri(context.contentResolver, "A photo", capturedPhotoUri)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        context.startActivityForResult(intent, requestCode)

    }

    fun onActivityResult(context: Context, imageView: ImageView){
        try {

            if (capturedPhotoUri != null) {
                shrunkBitmap = ImageResizer.shrinkBitmap(context, capturedPhotoUri!!, imageView.width, imageView.height, null)

                imageView.setImageBitmap(shrunkBitmap)
            }
            askWriteExternalStoragePermissions(context)

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun askWriteExternalStoragePermissions(context: Context){

        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED){
            // Without permission, no conversion happens in this call; the result of request code
            // 100 goes to the Activity's permission callback instead.
            ActivityCompat.requestPermissions(context as Activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
        }else{
            ImageConvert.convertBitmapToUri(shrunkBitmap!!, context)
        }
    }
}
