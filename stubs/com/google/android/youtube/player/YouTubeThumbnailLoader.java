// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader: fetches and draws nothing; it keeps
// the loaded video id as the view's tag, so what was loaded can be seen, and reports the load at once.
// Until release() it counts as open on its view.
package com.google.android.youtube.player;

public final class YouTubeThumbnailLoader {

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    public enum ErrorReason {
    }

    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;
    private boolean released;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    /** Throws IllegalStateException once the loader is released. */
    public void setVideo(String videoId) {
        if (released) {
            throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
        }
        view.setTag(videoId);
        if (listener != null) {
            listener.onThumbnailLoaded(view, videoId);
        }
    }

    public void release() {
        if (!released) {
            released = true;
            view.openLoaders--;
        }
    }
}
