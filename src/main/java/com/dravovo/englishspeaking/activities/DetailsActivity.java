/*
 * Shows the videos of one category as a list and opens the player for a tapped row. onCreate reads
 * the Category extra, sets the action-bar title and attaches an empty VideoDetailsAdapter. It then
 * starts a worker thread that runs loadVideos. loadVideos checks the network, posts a progress HUD
 * to the UI thread and sends one POST through the shared Volley queue in MyApplication. Volley
 * calls the response and error listeners on the main thread; both dismiss the HUD, and the
 * response listener then either fills the adapter or shows an alert. progressHud is the one piece
 * of state that the UI-thread setup and the listeners share.
 */
package com.dravovo.englishspeaking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dravovo.englishspeaking.BuildConfig;
import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.adapter.VideoDetailsAdapter;
import com.dravovo.englishspeaking.dao.imp.JsonRows;
import com.dravovo.englishspeaking.model.Category;
import com.dravovo.englishspeaking.model.VideoDetails;
import com.dravovo.englishspeaking.notifications.MyApplication;
import com.dravovo.englishspeaking.utils.ApiUrlProvider;
import com.dravovo.englishspeaking.utils.PublicMethods;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the videos of the category passed in the extra "category". Tapping a row plays it.
 */
public class DetailsActivity extends AppCompatActivity {
    /**
     * Set only in onCreate from the "category" extra. Its title goes into the action bar and its
     * id into the request body.
     */
    public Category category;
    public RecyclerView recyclerView;
    public VideoDetailsAdapter videoDetailsAdapter;
    public KProgressHUD progressHud;
    /**
     * The adapter hands over the tapped row's VideoDetails. It travels to VideoPlayerActivity
     * under "videodetails", and the tests read it back with getSerializableExtra.
     */
    public VideoDetailsAdapter.onSelectedPlaceListener videoClickListener = new VideoDetailsAdapter.onSelectedPlaceListener() {
        @Override
        public void onClick(VideoDetails item) {
            Intent intent = new Intent(DetailsActivity.this, VideoPlayerActivity.class);
            intent.putExtra("videodetails", item);
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // Callers must put a Category under "category". If it is missing, the cast gives null and
        // the next line throws a NullPointerException.
        category = (Category) getIntent().getSerializableExtra("category");
        getSupportActionBar().setTitle(category.getTitle());
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list starts empty so the RecyclerView has an adapter before any data arrives. The
        // response listener later swaps the rows in with setData.
        videoDetailsAdapter = new VideoDetailsAdapter(new ArrayList<VideoDetails>(), this, videoClickListener);
        recyclerView.setAdapter(videoDetailsAdapter);
        // loadVideos runs on this thread, so each of its UI steps is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadVideos();
            }
        }).start();
    }

    /**
     * Called from a worker thread, as MainActivity loads its categories.
     */
    private void loadVideos() {
        // When offline, only the alert is posted: no HUD is shown, no request is sent, and the
        // list stays empty.
        if (!PublicMethods.isConnected(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PublicMethods.NewAlert(DetailsActivity.this, "No internet connection!. Please connect to internet", null);
                }
            });
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The HUD is cancellable, so the user can hide it before the reply. The listeners
                // still call dismissProgressHud, which is harmless on a HUD that is already gone.
                progressHud = KProgressHUD.create(DetailsActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }
        });
        // The tag pair picks the video-list operation on the server, and the category id picks its
        // rows. If put throws, the exception is only printed and the request still goes out with
        // whatever keys were added.
        JSONObject postparams = new JSONObject();
        try {
            postparams.put(BuildConfig.tagKey, BuildConfig.videoListTag);
            postparams.put(BuildConfig.categoryIdKey, category.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address comes from R.string.api_server, so the body above is all that tells this
        // request apart from others.
        String url = new ApiUrlProvider().decrypt(this, BuildConfig.chaturl);
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postparams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The HUD is dismissed first, so it closes whether parsing succeeds or
                        // not.
                        dismissProgressHud();
                        // This stays null when read throws, for example when the reply has no
                        // "data" array. Null and an empty list both lead to the "No data found"
                        // alert.
                        ArrayList<VideoDetails> videos = null;
                        try {
                            videos = JsonRows.read(response, VideoDetails.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (videos != null && videos.size() > 0) {
                            videoDetailsAdapter.setData(videos);
                            videoDetailsAdapter.notifyDataSetChanged();
                        } else {
                            PublicMethods.NewAlert(DetailsActivity.this, "No data found! Please check back later", null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error is only logged. No alert is shown and the list keeps its earlier rows,
                // which are empty on first load.
                Log.e("LOG_VOLLEY", error.toString());
                dismissProgressHud();
            }
        });
        // The timeout is 60 000 ms with 0 retries, so the request is sent once. If no reply comes
        // within a minute, the error listener runs.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonRequest, "string_req");
    }

    public void dismissProgressHud() {
        if (progressHud != null) {
            progressHud.dismiss();
        }
    }
}
