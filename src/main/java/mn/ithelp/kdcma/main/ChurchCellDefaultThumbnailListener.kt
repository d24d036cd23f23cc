package mn.ithelp.kdcma.main

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView

/**
 * Loads the thumbnail of one fixed video ID, independent of any cell. Initialization failure is
 * ignored. The loader is released once the thumbnail has loaded or failed.
 */
class ChurchCellDefaultThumbnailListener: YouTubeThumbnailView.OnInitializedListener {
    override fun onInitializationFailure(view: YouTubeThumbnailView?, result: YouTubeInitializationResult?) { }

    override fun onInitializationSuccess(view: YouTubeThumbnailView?, loader: YouTubeThumbnailLoader?) {
        loader!!.setOnThumbnailLoadedListener(ThumbnailReleaseListener(loader))
        loader.setVideo("3tD3G7JjIiQ")
    }
}
