/* STAND-IN for the WebRTC Java API, which is not part of this build: no media is captured, encoded or
   drawn. Cameras are listed through android.hardware.Camera; capturers only record their state. */
package org.webrtc;

import android.content.Context;

/** The stand-in has no camera2 path: it reports no support, so callers list through Camera1Enumerator. */
public class Camera2Enumerator extends Camera1Enumerator {
    /**
     * Ignores the context and lists through android.hardware.Camera, not camera2.
     */
    public Camera2Enumerator(Context context) {
    }

    public static boolean isSupported(Context context) {
        return false;
    }
}
