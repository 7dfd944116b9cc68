/*
 * The Application class. It stores itself in a static field on creation and lazily builds one
 * Volley RequestQueue for all screens. The queue's HurlStack rewrites each URL before sending. Any
 * URL that starts with the YouTube Data API base is sent instead to the base named in
 * R.string.youtube_data_api; all other URLs pass through unchanged.
 */
package com.dravovo.englishspeaking.notifications;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dravovo.englishspeaking.R;

/**
 * The Application. It owns the one Volley queue that every screen sends its requests through.
 */
public class MyApplication extends Application {
    public static final String YOUTUBE_DATA_API = "https://www.googleapis.com/youtube/v3/";
    public static MyApplication mInstance;
    public RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this runs, so it must not be called before the
        // Application is created.
        mInstance = this;
    }

    /**
     * Synchronized like getRequestQueue, so two threads both asking for the queue get the same
     * one.
     */
    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Made on first use. YouTube Data API requests go to the address the setting
     * R.string.youtube_data_api names; every other request is left as it is.
     */
    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            final String youtubeDataApi = getString(R.string.youtube_data_api);
            // The rewrite base is read once, when the queue is built, so changing the resource
            // later has no effect on this queue.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    if (originalUrl.startsWith(YOUTUBE_DATA_API)) {
                        // Example: ".../youtube/v3/videos?id=x" keeps its tail "videos?id=x",
                        // which is appended to the value of the setting.
                        return youtubeDataApi + originalUrl.substring(YOUTUBE_DATA_API.length());
                    }
                    return originalUrl;
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // The tag groups requests so that callers holding the queue can cancel them together.
        request.setTag(tag);
        getRequestQueue().add(request);
    }
}
