/*
 * On each resume it checks connectivity and starts getAppData on a worker thread. getAppData POSTs
 * a tag to a decrypted endpoint and passes the first parsed AppData record to
 * saveintoSharedPreference. That method stores each field under a preference key, some after
 * decryption, including the ad ids MainActivity reads. A blocked app gets an alert whose button
 * opens a URL, and any other result goes through loadInterstitial on the way to HomeActivity. The
 * fields paused, fetching and nextIntent are shared between the lifecycle methods and the
 * asynchronous network and ad callbacks, which decide what to do by reading them. Failed fetches
 * end in an alert whose dismissal finishes the activity.
 */
package com.dravovo.englishspeaking.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.dao.IAppDataDao;
import com.dravovo.englishspeaking.dao.imp.AppDataDao;
import com.dravovo.englishspeaking.model.AppData;
import com.dravovo.englishspeaking.notifications.MyApplication;
import com.dravovo.englishspeaking.utils.ApiUrlProvider;
import com.dravovo.englishspeaking.utils.PreferenceConnector;
import com.dravovo.englishspeaking.utils.PublicMethods;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the app configuration from the server each time the activity resumes, unless a fetch
 * is pending or HomeActivity is on its way, and stores it in preferences. It then either shows a
 * block message or loads an interstitial and moves on to HomeActivity.
 */
public class SplashActivity extends AppCompatActivity {
    public static final int SPLASH_TIME_MS = 2000;
    public Handler mHandler;
    public Runnable mRunnable;
    /**
     * Dismissed, when not null, on every outcome of the fetch that reaches a listener.
     */
    public KProgressHUD hud;
    /**
     * Set to true in onPause and back to false in onResume. While the activity is paused, a
     * loaded interstitial is skipped.
     */
    public boolean paused = false;
    /**
     * True from the start of a config fetch until its answer arrives, so a resume in between does
     * not start a second one.
     */
    public boolean fetching = false;
    /**
     * Created anew on each loadInterstitial call and read by its listener to check and show the
     * loaded ad.
     */
    public InterstitialAd mInterstitialAd;
    /**
     * Set by loadInterstitial, and the ad listener starts HomeActivity from this context.
     */
    public Context context;
    /**
     * Stays null until loadInterstitial runs. onResume only starts a fetch while it is null, so
     * once the next screen is on its way, returning here starts no new request.
     */
    public Intent nextIntent;
    /**
     * Filled from the config only when the app is blocked, and read by openUrlCallback when the
     * user dismisses the block alert.
     */
    public String redirectUrl = "";

    /**
     * Runs on the worker thread started by onResume and only builds and queues the request. The
     * answer arrives through the listeners below. Each path clears fetching: a response, an error,
     * or an exception while building the request.
     */
    private void getAppData() {

        try {
            JSONObject postparams = new JSONObject();
            try {
                // The request body is {"tag":"eng_talk_2"}, which selects which configuration the
                // server returns.
                postparams.put("tag", "eng_talk_2");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint is stored encrypted and decrypted at run time, as in MainActivity.
            String appDataUrl = new ApiUrlProvider().decrypt(this, "n4KflTiPUl+M+553LrcL59g6w6E1KG56PqTeBOLotteuIrpSYXhIS98RtE8r9YNFTjKKp6TmF1UjFk5lHXPaQreHiNkvW6DWT/3tCWt9hCE=");
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, appDataUrl, postparams,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Cleared before parsing, so a resume after any outcome can fetch
                            // again.
                            fetching = false;
                            // The response carries keys and secrets, so its body is not logged
                            Log.i("LOG_VOLLEY", "App data response received");
                            IAppDataDao appDataDao = new AppDataDao(SplashActivity.this);
                            try {
                                // Only the first record is used, and any further records are
                                // ignored.
                                ArrayList<AppData> appDataList = appDataDao.GetAppdataFromJSONObject(response);

                                if (appDataList != null && appDataList.size() > 0) {

                                    AppData appdataObj = appDataList.get(0);
                                    saveintoSharedPreference(appdataObj);

                                } else {
                                    // With no data the HUD is dismissed and an alert is shown
                                    // whose dismissal finishes the activity.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (hud != null)
                                                hud.dismiss();
                                            PublicMethods.NewAlert(SplashActivity.this,"Something went wrong. Please try again later", finishCallback);
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                // Only parsing and list access can fail here.
                                // saveintoSharedPreference catches its own exceptions, so a
                                // failure there never reaches this alert.
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hud != null)
                                            hud.dismiss();

                                        PublicMethods.NewAlert(SplashActivity.this,"Something went wrong. Please try again later", finishCallback);
                                    }
                                });
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request also clears fetching, then shows the same alert that
                    // finishes the activity.
                    fetching = false;
                    Log.e("LOG_VOLLEY", error.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (hud != null)
                                hud.dismiss();

                            PublicMethods.NewAlert(SplashActivity.this,"Something went wrong. Please try again later", finishCallback);
                        }
                    });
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

            // Uses a 60-second timeout and zero retries, so the configuration POST is sent once
            // per fetch.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Shares the app-wide queue and its "string_req" tag with the other requests.
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "string_req");

        } catch (Exception e) {
            // When building the request throws, only fetching is cleared. No alert appears and the
            // splash stays until a later resume starts a new fetch.
            e.getMessage();
            fetching = false;
        }
    }



    /**
     * Passed to every failure alert, so dismissing one closes the splash.
     */
    public PublicMethods.alertinterface finishCallback = new PublicMethods.alertinterface() {
        @Override
        public void callback() {
            finish();
        }
    };

    /**
     * Opens redirectUrl with a VIEW intent. An exception, such as no app being able to handle the
     * URL, is swallowed and the splash stays open.
     */
    public PublicMethods.alertinterface openUrlCallback = new PublicMethods.alertinterface() {
        @Override
        public void callback() {
            try{
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(redirectUrl)));
            }catch (Exception exp){

            }
        }
    };
    /**
     * Dismisses the HUD on the UI thread, then writes every config field to preferences and picks
     * the next step. Any exception in the writes or the branch is swallowed, which leaves the
     * splash on screen with no alert.
     */
    private void saveintoSharedPreference(AppData appDataObj) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hud != null)
                    hud.dismiss();
            }
        });

        try{


            // Resets this counter to 0 on every successful fetch, before the other values are
            // written.
            PreferenceConnector.writeInteger(SplashActivity.this, "is_on_page", 0);
            PreferenceConnector.writeString(SplashActivity.this, "group_id",appDataObj.getGroup_id());
            PreferenceConnector.writeString(SplashActivity.this, "youtube_api_key",appDataObj.getYoutube_api_key());
            PreferenceConnector.writeString(SplashActivity.this, "dev_name",appDataObj.getDev_name());
            PreferenceConnector.writeString(SplashActivity.this, "app_ad_id",appDataObj.getApp_ad_id());
            PreferenceConnector.writeString(SplashActivity.this, "v_Name",appDataObj.getV_Name());
            PreferenceConnector.writeString(SplashActivity.this, "v_Code",appDataObj.getV_Code());
            PreferenceConnector.writeString(SplashActivity.this, "banner_id",appDataObj.getBanner_id());
            PreferenceConnector.writeString(SplashActivity.this, "interstial_id",appDataObj.getInterstial_id());

            PreferenceConnector.writeInteger(SplashActivity.this, "is_require_update",appDataObj.getIs_require_update());
            PreferenceConnector.writeInteger(SplashActivity.this, "ads_interval",appDataObj.getAds_interval());
            PreferenceConnector.writeString(SplashActivity.this, "reward_id",appDataObj.getReward_id());
            PreferenceConnector.writeString(SplashActivity.this, "app_id",appDataObj.getApp_id());
            PreferenceConnector.writeString(SplashActivity.this, "auth_key",appDataObj.getAuth_key());
            PreferenceConnector.writeString(SplashActivity.this, "auth_secret",appDataObj.getAuth_secret());
            PreferenceConnector.writeString(SplashActivity.this, "account_key",appDataObj.getAccount_key());
            PreferenceConnector.writeString(SplashActivity.this, "otherads_id",appDataObj.getOtherads_id());
            PreferenceConnector.writeString(SplashActivity.this, "fb_page",appDataObj.getFb_page());
            PreferenceConnector.writeString(SplashActivity.this, "ct_text",appDataObj.getCt_text());
            // These five values arrive encrypted and are stored decrypted. Every other field is
            // stored exactly as received.
            PreferenceConnector.writeString(SplashActivity.this, "ap",new ApiUrlProvider().decrypt(this,appDataObj.getAp()));
            PreferenceConnector.writeString(SplashActivity.this, "u_call_u",new ApiUrlProvider().decrypt(this,appDataObj.getU_call_u()));
            PreferenceConnector.writeString(SplashActivity.this, "r_m_u",new ApiUrlProvider().decrypt(this,appDataObj.getR_m_u()));
            PreferenceConnector.writeString(SplashActivity.this, "stkpu",new ApiUrlProvider().decrypt(this,appDataObj.getStkpu()));
            PreferenceConnector.writeString(SplashActivity.this, "createBlockeduser",new ApiUrlProvider().decrypt(this,appDataObj.getCreateBlockeduser()));



            // A value of 1 blocks the app: the block message is shown and its button opens the app
            // URL. nextIntent stays null here, so coming back to the splash later, for example
            // from the browser, runs a new fetch.
            if(appDataObj.getIs_blocked() == 1){
                redirectUrl = appDataObj.getApp_url();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PublicMethods.NewAlert(SplashActivity.this,appDataObj.getBlock_msg(), openUrlCallback);


                    }
                });
            }
            else{
                // For any other value, the ad ids just written are used at once by
                // loadInterstitial.
                Intent nextintent = new Intent(SplashActivity.this, HomeActivity.class);
                loadInterstitial(SplashActivity.this, nextintent);
            }

        }catch (Exception exp){

        }

    }




    /**
     * Keeps context and nextIntent in fields because the ad listener uses them later. HomeActivity
     * starts on one of four paths: load failure, ad closed, ad loaded while paused, or a failure
     * while setting up the ad.
     */
    public void loadInterstitial(final Context context, final Intent nextintent) {

        try {
            // Both fields are set first. The listener reads them later, and the non-null
            // nextIntent stops onResume from starting another fetch.
            this.context = context;
            this.nextIntent = nextintent;
            // Initialises the ads SDK with the app ad id that saveintoSharedPreference stored just
            // before.
            MobileAds.initialize(context, PreferenceConnector.readString(context, "app_ad_id", ""));

            mInterstitialAd = new InterstitialAd(this.context);

            String ad_id = PreferenceConnector.readString(context, "interstial_id", "");
            mInterstitialAd.setAdUnitId(ad_id);

            AdRequest adRequest = new AdRequest.Builder().build();

            mInterstitialAd.loadAd(adRequest);

            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    // When the activity is in front, the ad is shown and HomeActivity opens from
                    // onAdClosed. If the user left while the ad was loading, onPause set paused to
                    // true, so the ad is skipped and HomeActivity opens straight away.
                    if (!paused) {

                        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        }
                    } else {
                        if (SplashActivity.this.context != null && SplashActivity.this.nextIntent != null) {

                            SplashActivity.this.context.startActivity(SplashActivity.this.nextIntent);
                            SplashActivity.this.finish();

                        }

                    }

                }

                // A failed ad load moves straight on to HomeActivity, so the ad never blocks
                // navigation.
                public void onAdFailedToLoad(int errorCode) {
                    if (SplashActivity.this.context != null && SplashActivity.this.nextIntent != null) {
                        SplashActivity.this.context.startActivity(SplashActivity.this.nextIntent);
                        SplashActivity.this.finish();
                    }

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {

                }

                public void onAdClosed() {
                    // Resets the stored "cou1" counter to 0 each time this interstitial is closed,
                    // before moving on.
                    PreferenceConnector.writeInteger(SplashActivity.this.context, "cou1", 0);
                    if (SplashActivity.this.context != null && SplashActivity.this.nextIntent != null) {
                        SplashActivity.this.context.startActivity(SplashActivity.this.nextIntent);
                        SplashActivity.this.finish();
                    }

                }
            });

        } catch (Exception exp) {
            exp.getMessage();
            // No listener is set on this path, so the next screen opens directly.
            startActivity(nextintent);
            finish();
        }
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        ImageView imgView = findViewById(R.id.spicon);
        // Glide loads the bundled drawable into the splash image view.
        Glide.with(this)
                .load(R.drawable.img)
                .into(imgView);
    }

    @Override
    public void onPause() {
        // Read by the interstitial listener to skip showing an ad while the activity is not in
        // front.
        paused = true;
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared before the checks so an ad that loads after this point is shown normally.
        paused = false;
        // Runs on every resume, including a return from the background, unless a fetch is still
        // pending or the next screen is already on its way. When offline, the alert's dismissal
        // finishes the activity.
        if (!PublicMethods.isConnected(SplashActivity.this)) {
            PublicMethods.NewAlert(SplashActivity.this, "Please check your internet connection. Please Try again.", finishCallback);
            return;
        } else if (!fetching && nextIntent == null) {
            // Set before the thread starts, so a quick second resume sees a fetch already pending.
            fetching = true;

            // The worker thread only builds and queues the request; Volley does the network work
            // itself.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    getAppData();
                }
            });

            thread.start();
        }

    }


    @Override
    public void onStop() {
        // Only calls super, so a pending fetch or ad load continues after the activity stops.
        super.onStop();
    }
}
