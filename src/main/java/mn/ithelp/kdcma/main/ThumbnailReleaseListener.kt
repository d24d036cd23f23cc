package mn.ithelp.kdcma.main

import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView

/**
 * Releases a thumbnail loader once its one thumbnail has loaded or failed, so its player service
 * connection is not kept.
 */
class ThumbnailReleaseListener(private val loader: YouTubeThumbnailLoader): YouTubeThumbnailLoader.OnThumbnailLoadedListener {
    override fun onThumbnailLoaded(view: YouTubeThumbnailView?, videoId: String?) = loader.release()

    override fun onThumbnailError(view: YouTubeThumbnailView?, reason: YouTubeThumbnailLoader.ErrorReason?) = loader.release()
}
