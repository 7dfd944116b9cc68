/*
 * Puts an interstitial in front of a screen change on every "ads_interval"-th call. The tap count
 * is kept in the "cou1" setting through PreferenceConnector. mInterstitialAd is one static ad
 * shared by showInterstitial and showAdsInstantly. loadInterstitial creates and loads it lazily,
 * and each show clears it so the next call loads a fresh one.
 */
package com.dravovo.englishspeaking.adscontroller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dravovo.englishspeaking.utils.PreferenceConnector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an interstitial on every "ads_interval"-th tap (counted in "cou1") before a screen opens.
 */
public class AdsController {
    /**
     * Null until the first load and again after each show. Because it is static, every activity
     * shares it.
     */
    public static InterstitialAd mInterstitialAd;

    /**
     * Always ends by starting the intent: at once, or when the shown interstitial is closed.
     */
    public static void showInterstitial(final Intent intent, final Activity activity) {
        // The count is raised before the check, so the first tap stores 1.
        int count = PreferenceConnector.readInteger(activity, "cou1", 0) + 1;
        PreferenceConnector.writeInteger(activity, "cou1", count);
        // An interval of 0, which is also the default when the setting is missing, turns ads off
        // through the interval > 0 test.
        int interval = PreferenceConnector.readInteger(activity, "ads_interval", 0);
        final InterstitialAd ad = loadInterstitial(activity);
        // Example with interval 3. Taps 1 and 2 open the screen at once. On tap 3 the ad shows if
        // it has loaded. If it has not, cou1 keeps rising to 4, 5 and so on, and the ad shows on
        // the first later tap that finds it loaded.
        if (interval > 0 && count >= interval && ad.isLoaded()) {
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The count resets only when the ad is closed, so a shown ad restarts the
                    // cycle at 0.
                    PreferenceConnector.writeInteger(activity, "cou1", 0);
                    mInterstitialAd = null;
                    activity.startActivity(intent);
                }
            });
            ad.show();
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Shows the interstitial that is held, if one has loaded.
     */
    public static void showAdsInstantly() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd = null;
        }
    }

    /**
     * Returns the held ad unchanged even if it has not finished loading. The caller checks
     * isLoaded.
     */
    private static InterstitialAd loadInterstitial(Context context) {
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context);
            // The ad unit id is read from the "interstial_id" setting, so it must be stored before
            // the first call.
            mInterstitialAd.setAdUnitId(PreferenceConnector.readString(context, "interstial_id", ""));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
        return mInterstitialAd;
    }
}
