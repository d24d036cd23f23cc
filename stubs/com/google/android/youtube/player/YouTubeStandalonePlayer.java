// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer: builds the intent that plays a video,
// a VIEW of "vnd.youtube:<id>" carrying the id as the String extra "video_id".
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis,
                                           boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId))
                .putExtra("video_id", videoId);
    }
}
