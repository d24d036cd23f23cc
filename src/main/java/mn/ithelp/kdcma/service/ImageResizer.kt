package mn.ithelp.kdcma.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.IOException

object ImageResizer {

    /**
     * Decodes the image at uri scaled down to fit width x height, keeping its aspect ratio. A width
     * or height of 0 (a view not laid out yet) leaves that side unbounded. options are the decode
     * options to start from; null takes the defaults.
     */
    @Throws(IOException::class)
    fun shrinkBitmap(context: Context, uri: Uri, width: Int, height: Int, options: BitmapFactory.Options?): Bitmap? {
        val opts = options ?: BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, opts) }

        val maxWidth = if (width > 0) width else opts.outWidth
        val maxHeight = if (height > 0) height else opts.outHeight
        // The largest power of two that keeps the decoded image at least as big as the box.
        var sample = 1
        while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight) sample *= 2
        opts.inSampleSize = sample
        opts.inJustDecodeBounds = false
        val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, opts) }
            ?: return null

        val scale = Math.min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (bitmap.width * scale).toInt()), Math.max(1, (bitmap.height * scale).toInt()), true)
    }
}
