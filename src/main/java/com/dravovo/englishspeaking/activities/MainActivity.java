/*
 * Shows a two-column grid of categories loaded from a server, with a banner ad under it. onCreate
 * connects the RecyclerView to a CategoryAdapter backed by the categories list. It then runs
 * loadCategories on a background thread, once at start and again on each swipe-to-refresh.
 * loadCategories checks connectivity, shows a progress HUD on the UI thread and queues a Volley
 * POST. The request's listeners parse the reply through CategoryListDao, hand the list to the
 * adapter and dismiss the HUD. The banner reads its ids from the same preference keys that
 * SplashActivity writes, and the lifecycle methods pause, resume and destroy it.
 */
package com.dravovo.englishspeaking.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.blogspot.atifsoftwares.animatoolib.Animatoo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.adapter.CategoryAdapter;
import com.dravovo.englishspeaking.adscontroller.AdsController;
import com.dravovo.englishspeaking.dao.ICategoryDao;
import com.dravovo.englishspeaking.dao.imp.CategoryListDao;
import com.dravovo.englishspeaking.model.Category;
import com.dravovo.englishspeaking.notifications.MyApplication;
import com.dravovo.englishspeaking.utils.ApiUrlProvider;
import com.dravovo.englishspeaking.utils.PreferenceConnector;
import com.dravovo.englishspeaking.utils.PublicMethods;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    public CategoryAdapter categoryAdapter;
    public RecyclerView recyclerView;
    public GridLayoutManager lLayout;
    public ArrayList<Category> categories = null;
    public KProgressHUD progressHud;
    public SwipeRefreshLayout refreshLayout;
    public AdView mAdView;
    /**
     * Tap handler given to the adapter. Putting Category into the intent compiles only because
     * Category is Serializable or Parcelable, so the details screen receives a copy under the key
     * "category".
     */
    public CategoryAdapter.onSelectedPlaceListener categoryClickListener = new CategoryAdapter.onSelectedPlaceListener() {
        @Override
        public void onClick(Category item) {
            Intent intent = new Intent(MainActivity.this, DetailsActivity.class);
            intent.putExtra("category", item);
            // The intent is not started here. It goes to AdsController.showInterstitial together
            // with this activity, which decides when to open DetailsActivity.
            AdsController.showInterstitial(intent, MainActivity.this);



        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The swipe-right transition is applied after super.onBackPressed has begun finishing the
        // activity.
        Animatoo.animateSwipeRight(MainActivity.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        // Needs a theme that supplies an action bar, because getSupportActionBar returns null
        // otherwise and these calls would throw.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("IELTS Videos");
        recyclerView = findViewById(R.id.recycler_view);
        // The list starts empty so the adapter begins with zero items. loadCategories later
        // replaces this field with the parsed list.
        categories = new ArrayList<Category>();
        // Two columns, scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MainActivity.this, 2, GridLayoutManager.VERTICAL, false);
        // The adapter gets the list, this activity and the tap listener.
        categoryAdapter = new CategoryAdapter(categories, this, categoryClickListener);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(categoryAdapter);

        refreshLayout = findViewById(R.id.simpleSwipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull-to-refresh spinner stops at once, and the HUD from loadCategories shows
                // progress instead.
                refreshLayout.setRefreshing(false);
                // Each pull starts a new thread, so two quick pulls queue two requests.
                // loadCategories posts all of its UI work through runOnUiThread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadCategories();
                    }
                });
                thread.start();
            }
        });
        // First load of the grid. It runs off the main thread because loadCategories checks
        // connectivity before queuing the request.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadCategories();
            }
        });

        thread.start();

        // Falls back to an empty string when SplashActivity has not stored the key yet.
        String app_id = PreferenceConnector.readString(MainActivity.this, "app_ad_id","");
        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, app_id);

        mAdView = new AdView(this);

        String banner_id = PreferenceConnector.readString(MainActivity.this, "banner_id","");
        // A smart banner is created in code and added at full width to the ad_view container, not
        // declared in the layout.
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(banner_id);
        this.mAdView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout layout = findViewById(R.id.ad_view);
        layout.addView(this.mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            // Each failed load starts another load straight away with a fresh request. No delay or
            // counter is applied between attempts.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                if (mAdView != null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
        mAdView.loadAd(adRequest);


    }

    /**
     * Called from a worker thread. When offline it shows an alert and returns without a HUD or a
     * request. Otherwise it shows the HUD and queues one POST, and every later outcome dismisses
     * the HUD if it exists: data, empty data, a parse exception, a network error, or an exception
     * while building the request. Only the empty-data case shows an alert.
     */
    private void loadCategories() {
        if (!PublicMethods.isConnected(MainActivity.this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PublicMethods.NewAlert(MainActivity.this, "No internet connection!. Please connect to internet", null);
                }
            });

            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new HUD replaces the field on every call. It is cancellable, so the user can
                // dismiss it before the request ends.
                progressHud = KProgressHUD.create(MainActivity.this)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setLabel("Please wait")
                        .setCancellable(true)
                        .setAnimationSpeed(2)
                        .setDimAmount(0.5f)
                        .show();
            }
        });

        try {
            JSONObject postparams = new JSONObject();
            try {
                // The request body is {"tag":"ielts_live_sp_cat"}, which selects what the server
                // returns.
                postparams.put("tag", "ielts_live_sp_cat");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The endpoint is stored encrypted and decrypted at run time by ApiUrlProvider, using
            // this activity as the context.
            String categoriesUrl = new ApiUrlProvider().decrypt(this, "n4KflTiPUl+M+553LrcL58ozcLiY76fMNQQ+s246rBpn09i2nvx00xK+A9U5vaWuc28t5fLl0uoxbwUAjpf76g==");
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    categoriesUrl, postparams,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("LOG_VOLLEY", response.toString());
                            ICategoryDao categoryDao = new CategoryListDao(MainActivity.this);

                            try {

                                // Replaces the categories field with the parsed result. A null or
                                // empty result falls through to the "No data found" alert.
                                categories = categoryDao.GetAllCategoriesFromJSONObject(response);
                                if (categories != null && categories.size() > 0) {
                                    try {

                                        // Volley delivers responses on the main thread by default,
                                        // so the adapter is updated there. notifyDataSetChanged
                                        // redraws the whole grid with the new list.
                                        categoryAdapter.setData(categories);
                                        categoryAdapter.notifyDataSetChanged();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressHud != null)
                                                    progressHud.dismiss();
                                            }
                                        });

                                    } catch (Exception e) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressHud != null)
                                                    progressHud.dismiss();
                                            }
                                        });
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            PublicMethods.NewAlert(MainActivity.this, "No data found! Please check back later", null);
                                            if (progressHud != null) {
                                                progressHud.dismiss();
                                            }
                                        }
                                    });

                                }

                            } catch (Exception e) {
                                // A parse failure only dismisses the HUD, with no alert, and the
                                // grid keeps whatever it showed before.
                                e.printStackTrace();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressHud != null) {
                                            progressHud.dismiss();
                                        }
                                    }
                                });
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors and timeouts are logged and the HUD is dismissed. No alert is
                    // shown, so the user can retry by pulling to refresh.
                    Log.e("LOG_VOLLEY", error.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressHud != null) {
                                progressHud.dismiss();
                            }
                        }
                    });
                }
            }) {

                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    // Defers to JsonObjectRequest's own parsing unchanged.
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    // Marks the JSON body as UTF-8 encoded.
                    return "application/json; charset=utf-8";
                }
            };

            // Uses a 60-second timeout with zero retries, so the POST is sent at most once per
            // call and the backoff multiplier has no effect.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the app-wide request queue under the tag "string_req".
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "string_req");

        } catch (Exception e) {
            // Reached when building the request throws, for example inside decrypt. The HUD is
            // dismissed and nothing is queued.
            e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressHud != null) {
                        progressHud.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so it gets the same swipe animation as the back
        // button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause, resumed after super.onResume and destroyed
        // before super.onDestroy, matching the activity's own lifecycle order.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
}
