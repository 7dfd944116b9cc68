/* STAND-IN for the YouTube Android Player API, which is not part of this build: nothing is streamed;
   the player shows the cued video id and reports the events of a short playback. */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the library's base activity, which manages its player views.
 */
public class YouTubeBaseActivity extends Activity {
}
