/*
 * Starts loading the thumbnail of the cell's video and, only after the loader is ready, makes the
 * info thumbnail open that video in the standalone YouTube player. ThumbnailReleaseListener
 * releases the loader after it loads or fails. If initialization fails, the view gets no click
 * handler.
 */
package mn.ithelp.kdcma.main

import android.app.Activity
import android.view.View
import android.support.v4.content.ContextCompat

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeStandalonePlayer
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView

class ChurchCellInfoThumbnailListener(private val cell: ChurchCell): YouTubeThumbnailView.OnInitializedListener {
    override fun onInitializationFailure(view: YouTubeThumbnailView?, result: YouTubeInitializationResult?) { }

    /**
     * cell.context must be an Activity for the cast in the click handler. The intent starts at 0
     * ms, without autoplay, in lightbox mode.
     */
    override fun onInitializationSuccess(view: YouTubeThumbnailView?, loader: YouTubeThumbnailLoader?) {
        loader!!.setOnThumbnailLoadedListener(ThumbnailReleaseListener(loader))
        loader.setVideo(cell.videoID)
        // 현재 쓰레드에서 유튜브 섬네일 이미지를 읽어오기 시작
        cell.youTubeThumbnailChurchInfo.setOnClickListener { ContextCompat.startActivity(cell.context,
                YouTubeStandalonePlayer.createVideoIntent(cell.context as Activity, cell.API_KEY, cell.videoID, 0, false, true)
                , null) }
    }

}
