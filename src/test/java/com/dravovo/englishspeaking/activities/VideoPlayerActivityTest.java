/*
 * Checks that VideoPlayerActivity cues the id passed in the "videodetails" extra, closes when
 * playback ends, and handles YouTube initialisation failures. The player view here is read as a
 * TextView showing the cued id. The main looper is advanced by hand, so timing is controlled by
 * the test. The class does not extend AppTestSupport, so no test server is involved.
 */
package com.dravovo.englishspeaking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.model.VideoDetails;
import com.google.android.youtube.player.YouTubeInitializationResult;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Test
    public void cuesAndPlaysTheChosenVideoAndClosesWhenItEnds() {
        VideoDetails video = new VideoDetails();
        video.setVideoid("sp2cue00001");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("videodetails", video)).setup().get();
        // idle() runs the queued main-thread work, so the cue has happened before the text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("sp2cue00001", ((TextView) player.findViewById(R.id.youtube_view)).getText().toString());
        assertFalse(player.isFinishing());
        // Only after four seconds of looper time has passed must the activity be finishing; before
        // that it stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(player.isFinishing());
    }

    @Test
    public void anInitialisationFailureShowsTheRecoveryDialogOrAToast() {
        // Only create() runs, so the failure callback is invoked directly without any player
        // having started.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class).create().get();

        // The two results take different branches: SERVICE_MISSING must show a dialog, and
        // NETWORK_ERROR must show a toast ending in the enum name.
        player.onInitializationFailure(player.youTubeView, YouTubeInitializationResult.SERVICE_MISSING);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.onInitializationFailure(player.youTubeView, YouTubeInitializationResult.NETWORK_ERROR);
        assertEquals("Error initializing YouTube player: NETWORK_ERROR", ShadowToast.getTextOfLatestToast());
    }
}
