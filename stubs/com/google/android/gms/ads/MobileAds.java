/* STAND-IN for the Google Mobile Ads SDK, which is not part of this build: no ad network is reached. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing and never calls back, whereas the SDK initializes itself with the app id.
     */
    public static void initialize(Context context, String appId) {
    }
}
