/* STAND-IN for the WebRTC Java API, which is not part of this build: no media is captured, encoded or
   drawn. Cameras are listed through android.hardware.Camera; capturers only record their state. */
package org.webrtc;

import android.content.Context;

public class ContextUtils {
    /**
     * Stores nothing, unlike WebRTC, which keeps the application context.
     */
    public static void initialize(Context context) {
    }
}
