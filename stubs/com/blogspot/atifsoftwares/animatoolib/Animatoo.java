/* REPLACEMENT for the Animatoo library, which no registry here serves: the activity transition
   with the framework's own animations. */
package com.blogspot.atifsoftwares.animatoolib;

import android.app.Activity;
import android.content.Context;

public class Animatoo {
    /** The coming screen slides in from the left while the leaving one slides out to the right. */
    public static void animateSwipeRight(Context context) {
        ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
