// Stand-in for the YouTube Android Player API's YouTubeThumbnailView (the player host app is absent here):
// an ImageView whose initialize() reports success at once with a new loader for this view, and which counts
// the loaders it handed out that are not released yet.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    int openLoaders;

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, OnInitializedListener listener) {
        openLoaders++;
        listener.onInitializationSuccess(this, new YouTubeThumbnailLoader(this));
    }

    /** The loaders handed out by initialize() and not released. */
    public int getOpenLoaders() {
        return openLoaders;
    }
}
