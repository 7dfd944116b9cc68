/* STAND-IN for the Facebook Audience Network SDK, which is not part of this build: no ad network is reached. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: loadAd reports onAdLoaded, posted, and shows a grey placeholder with the word "Ad". */
public class AdView extends TextView implements Ad {
    private AdListener listener;

    /**
     * placementId and size are ignored here, whereas the SDK requests an ad for that placement at
     * that size.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                setText("Ad");
                setGravity(Gravity.CENTER);
                setTextColor(Color.BLACK);
                setBackgroundColor(Color.LTGRAY);
                setMinHeight(250);
                if (listener != null) {
                    listener.onAdLoaded(AdView.this);
                }
            }
        });
    }

    public void destroy() {
    }
}
