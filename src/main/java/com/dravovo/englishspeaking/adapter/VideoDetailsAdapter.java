/*
 * Binds VideoDetails items to list rows showing a thumbnail and a title, which is fetched per row
 * from the YouTube Data API with a Volley request on the application's shared queue. Each bind
 * stores the item as the title view's tag; the click handler reads that tag, and the network
 * response checks it before writing the title. The API key is read from preferences once in the
 * constructor and reused for every request. A separate blocking lookup, getTitleQuietly, is run
 * off the main thread by AsyncTaskRunner, which then sets a holder's title.
 */
package com.dravovo.englishspeaking.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.model.VideoDetails;
import com.dravovo.englishspeaking.notifications.MyApplication;
import com.dravovo.englishspeaking.utils.PreferenceConnector;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsAdapter extends RecyclerView.Adapter<VideoDetailsAdapter.MyViewHolder> {
    public String apiKey;
    public Context context;
    public onSelectedPlaceListener m_onSelectedPlaceListener;
    public ArrayList<VideoDetails> videos = new ArrayList<VideoDetails>();

    public VideoDetailsAdapter(ArrayList<VideoDetails> videos, Context context, onSelectedPlaceListener onSelectedPlaceListener) {
        this.videos = videos;
        this.context = context;
        this.m_onSelectedPlaceListener = onSelectedPlaceListener;
        // Read once here; every request URL built in loadVideoTitle appends this key.
        apiKey = PreferenceConnector.readString(context, "youtube_api_key","");
    }

    /**
     * Returns the held list itself, so changes made through it also change what the adapter shows
     * at the next bind.
     */
    public ArrayList<VideoDetails> getAllData(){
       return this.videos;
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    public void setData(ArrayList<VideoDetails> newData) {
        this.videos = newData;
    }

    /**
     * Degrees to radians: 180 gives PI, 90 gives about 1.5708.
     */
    public static double toRad(double deg) {
        return deg * Math.PI / 180;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final VideoDetails video = this.videos.get(position);
        // The response in loadVideoTitle compares this tag's video ID with the requested one,
        // which tells it whether the holder still shows that video.
        holder.title.setTag(video);

        // the title is filled in asynchronously from the YouTube Data API
        loadVideoTitle(video.getVideoid(), holder);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoDetails video = (VideoDetails) holder.title.getTag();
                m_onSelectedPlaceListener.onClick(video);
            }
        });
        // The thumbnail address is built from the video ID, and Glide loads it asynchronously into
        // the ImageView.
        Glide.with(context).load("http://img.youtube.com/vi/"+(video.getVideoid())+"/0.jpg").into(holder.imageView);


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ielts_user_post_row, parent, false);
        return new MyViewHolder(v);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView imageView;
        public YouTubeThumbnailView videoThumbnailImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.name);
            this.imageView = itemView.findViewById(R.id.image);
            this.videoThumbnailImageView = itemView.findViewById(R.id.video_thumbnail_image_view);
        }
    }

    public interface onSelectedPlaceListener {
        void onClick(VideoDetails video);
    }

    /**
     * Builds one GET for this video ID that asks only for the id, the snippet title and
     * statistics, then enqueues it; the response or error arrives after onBindViewHolder has
     * returned.
     */
    private void loadVideoTitle(String videoId, MyViewHolder holder) {
        try {
            // An empty JSON object is passed as the body; the query string carries all parameters.
            JSONObject requestBody = new JSONObject();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET,
                    "https://www.googleapis.com/youtube/v3/videos?id="+ videoId +"&key="+ apiKey +
                            "&fields=items(id,snippet(title),statistics)&part=snippet,statistics", requestBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String text = "";
                                JSONArray items = response.getJSONArray("items");
                                // text is overwritten on each pass, so with several items the last
                                // title wins.
                                for (int i = 0; i< items.length(); i++) {
                                    JSONObject snippet = items.getJSONObject(i).getJSONObject("snippet");
                                    String title = snippet.getString("title");
                                    text = title;
                                    Log.e("title", title);
                                }
                                // If the items array is empty, the title is set to an empty
                                // string. A holder rebound to another video meanwhile keeps its
                                // title.
                                if (videoId.equals(((VideoDetails) holder.title.getTag()).getVideoid())) {
                                    holder.title.setText(text);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Log.i("LOG_VOLLEY", response.toString());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("LOG_VOLLEY", error.toString());
                }
            }) {
                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // A 60000 ms timeout with zero retries: a slow or failed request is tried once and
            // ends in onErrorResponse, which only logs, so the title stays as it was.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on MyApplication's shared request queue under the tag string_req.
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "string_req");

        }catch (Exception e){ e.getMessage(); }
    }


    /**
     * Fetches a title synchronously and returns it; a null ID, a read failure or JSON without a
     * title gives an empty string. It blocks while reading, so it belongs off the main thread,
     * where AsyncTaskRunner runs it.
     */
    public static String getTitleQuietly(String videoId)  {

        String title = "";

        if (videoId != null)
        {

            try
            {

                URL embededURL = new URL("http://gdata.youtube.com/feeds/api/videos/" + videoId + "?v=2&alt=jsonc");
                String content = IOUtils.toString(embededURL);
                JSONObject jsonObject = new JSONObject(content);

                title = jsonObject.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return title;
    }


    public class AsyncTaskRunner extends AsyncTask<String, String, String> {
        public String resp;
        public MyViewHolder viewHolder;
        public AsyncTaskRunner(MyViewHolder holder) {
         viewHolder = holder;
        }


        @Override
        public String doInBackground(String... params) {
                // Only params[0] is read; executing with no arguments makes this throw
                // ArrayIndexOutOfBoundsException.
                return VideoDetailsAdapter.getTitleQuietly(params[0]);
        }


        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread, so the view can be changed here; an empty result sets an
            // empty title.
            viewHolder.title.setText(result);
        }


        @Override
        public void onPreExecute() {}


        @Override
        public void onProgressUpdate(String... text) {

        }
    }

}
