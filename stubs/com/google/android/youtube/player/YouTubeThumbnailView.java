/* STAND-IN for the YouTube Android Player API, which is not part of this build: nothing is streamed;
   the player shows the cued video id and reports the events of a short playback. */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Only a plain ImageView here, whereas the library's view loads thumbnails after initialize.
 */
public class YouTubeThumbnailView extends ImageView {
    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
