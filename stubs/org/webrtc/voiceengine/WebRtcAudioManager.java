/* STAND-IN for the WebRTC Java API, which is not part of this build: no media is captured, encoded or
   drawn. Cameras are listed through android.hardware.Camera; capturers only record their state. */
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    /**
     * Ignored here; WebRTC's records the flag to avoid OpenSL ES.
     */
    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
    }
}
