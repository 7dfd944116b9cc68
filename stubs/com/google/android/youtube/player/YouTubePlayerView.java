/* STAND-IN for the YouTube Android Player API, which is not part of this build: nothing is streamed;
   the player shows the cued video id and reports the events of a short playback. */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {
    /** How long the stand-in's playback lasts. */
    public static final long PLAYBACK_MS = 3000;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setMinHeight(400);
    }

    /** Reports success with a player, posted. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // developerKey is ignored and initialization always succeeds, whereas the library can
        // report failure through onInitializationFailure.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private final class Player implements YouTubePlayer {
        private PlayerStateChangeListener listener;

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void cueVideo(final String videoId) {
            setText(videoId);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoading();
                    listener.onLoaded(videoId);
                }
            });
        }

        @Override
        public void play() {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoStarted();
                }
            });
            // onVideoEnded always follows a fixed PLAYBACK_MS after play, whatever video was cued.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onVideoEnded();
                }
            }, PLAYBACK_MS);
        }
    }
}
