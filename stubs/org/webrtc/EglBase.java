/* STAND-IN for the WebRTC Java API, which is not part of this build: no media is captured, encoded or
   drawn. Cameras are listed through android.hardware.Camera; capturers only record their state. */
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    /**
     * Ignores the shared context and makes no EGL context, unlike WebRTC.
     */
    public static EglBase create(Context sharedContext) {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
    }
}
