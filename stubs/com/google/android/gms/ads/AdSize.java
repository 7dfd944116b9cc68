/* STAND-IN for the Google Mobile Ads SDK, which is not part of this build: no ad network is reached. */
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
