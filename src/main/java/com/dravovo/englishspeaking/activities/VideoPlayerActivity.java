/*
 * Plays one YouTube video full screen: onCreate reads the API key from preferences, starts
 * initializing the YouTubePlayerView and reads the VideoDetails passed in the launching intent.
 * The player library answers through onInitializationSuccess or onInitializationFailure. On
 * success the player gets the shared state listener and the video is cued, then onLoaded starts
 * playback and onVideoEnded closes the activity. A user-recoverable failure shows the library's
 * error dialog, and its result comes back through onActivityResult to initialize again.
 */
package com.dravovo.englishspeaking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.model.VideoDetails;
import com.dravovo.englishspeaking.utils.PreferenceConnector;

public class VideoPlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener
{

    public VideoDetails videoDetails;
    /**
     * Created once in onCreate and attached to the player in onInitializationSuccess; its
     * callbacks use this activity's youTubePlayer field and finish().
     */
    public MyPlayerStateChangeListener playerStateChangeListener;
    public RecyclerView recyclerView;
    public YouTubePlayerView youTubeView;
    /**
     * Passed to the error dialog in onInitializationFailure and matched in onActivityResult, so
     * any result of that dialog, including a cancel, triggers a new initialization.
     */
    public static final int RECOVERY_REQUEST = 1;
    /**
     * Set only in onInitializationSuccess and null before that, which is why onLoaded checks it.
     */
    public YouTubePlayer youTubePlayer;
    public String apiKey;

    public YouTubePlayer.Provider getYouTubePlayerProvider()
    {
        return youTubeView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RECOVERY_REQUEST) {

            getYouTubePlayerProvider().initialize(apiKey, VideoPlayerActivity.this);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so both window calls come
        // first.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_player_activity);

        apiKey  = PreferenceConnector.readString(VideoPlayerActivity.this,
               "youtube_api_key", "");
        youTubeView = findViewById(R.id.youtube_view);
        // The result arrives later through onInitializationSuccess or onInitializationFailure.
        youTubeView.initialize(apiKey, this);
        playerStateChangeListener = new MyPlayerStateChangeListener();
        try
        {
            // A missing extra leaves videoDetails null, and any exception from the read or cast is
            // caught and ignored, also leaving it null.
            videoDetails = (VideoDetails) getIntent().getSerializableExtra("videodetails");

        } catch (Exception e)
        {

        }

        if (videoDetails != null)
        {
            videoDetails.getId();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String errorMessage = "Error initializing YouTube player: %s" ;
            Toast.makeText(this, String.format(errorMessage, errorReason.toString()),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {
        player.setPlayerStateChangeListener(playerStateChangeListener);
        youTubePlayer = player;
        // cueVideo loads without playing; playback begins when the listener's onLoaded calls
        // play().
        if (!wasRestored) {
            player.cueVideo(videoDetails.getVideoid());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener
    {
        private MyPlayerStateChangeListener()
        {
        }

        @Override
        public void onAdStarted()
        {
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason reason)
        {
        }

        @Override
        public void onLoaded(String id)
        {
            if (youTubePlayer != null)
            {
                youTubePlayer.play();
            }
        }

        @Override
        public void onLoading()
        {
        }

        @Override
        public void onVideoEnded()
        {
            // Ending the video closes this screen.
            finish();
        }

        @Override
        public void onVideoStarted()
        {
        }
    }
}
