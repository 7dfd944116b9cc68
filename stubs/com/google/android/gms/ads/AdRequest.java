/* STAND-IN for the Google Mobile Ads SDK, which is not part of this build: no ad network is reached. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
