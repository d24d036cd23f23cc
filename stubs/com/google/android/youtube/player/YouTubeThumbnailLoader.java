// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader: fetches and draws nothing; it keeps
// the loaded video id as the view's tag, so what was loaded can be seen.
package com.google.android.youtube.player;

public final class YouTubeThumbnailLoader {

    private final YouTubeThumbnailView view;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setVideo(String videoId) {
        view.setTag(videoId);
    }
}
