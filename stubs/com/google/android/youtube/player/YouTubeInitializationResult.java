/* STAND-IN for the YouTube Android Player API, which is not part of this build: nothing is streamed;
   the player shows the cued video id and reports the events of a short playback. */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    NETWORK_ERROR,
    SERVICE_MISSING,
    SERVICE_VERSION_UPDATE_REQUIRED,
    SERVICE_DISABLED;

    /** The service states a user can mend: missing, outdated or disabled. */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED || this == SERVICE_DISABLED;
    }

    /**
     * requestCode is ignored, and the dialog only names the state with an inert OK button, whereas
     * the library's dialog leads to a remedy.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube")
                .setMessage("The YouTube service needs attention: " + name())
                .setPositiveButton("OK", null)
                .create();
    }
}
