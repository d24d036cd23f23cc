package mn.ithelp.kdcma.service

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.widget.ImageView

import java.io.IOException

/**
 * The gallery twin of IntentCamera: picks an image, shows it shrunk to the ImageView and saves it
 * through ImageConvert.convertBitmapToUri for the upload calls.
 */
object IntentImage {

    private var shrunkBitmap: Bitmap? = null

    // 200 is the default gallery request code.
    fun openIntentImage(context: Activity) {
        openIntentImage(context, 200)
    }

    fun openIntentImage(context: Activity, requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        context.startActivityForResult(intent, requestCode)
    }

    fun onActivityResult(context: Context, intent: Intent, imageView: ImageView) {
        try {
            val uri = intent.data
            if (uri != null) {
                shrunkBitmap = ImageResizer.shrinkBitmap(context, uri, imageView.width, imageView.height, null)
                imageView.setImageBitmap(shrunkBitmap)
                askWriteExternalStoragePermissions(context)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // As in IntentCamera, the image is saved only when the permission is already granted.
    private fun askWriteExternalStoragePermissions(context: Context) {
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context as Activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
        } else {
            shrunkBitmap?.let { ImageConvert.convertBitmapToUri(it, context) }
        }
    }
}
