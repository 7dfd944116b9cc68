/* STAND-IN for the WebRTC Java API, which is not part of this build: no media is captured, encoded or
   drawn. Cameras are listed through android.hardware.Camera; capturers only record their state. */
package org.webrtc;

import android.hardware.Camera;

/** Lists the device's cameras as "Camera <index>" through android.hardware.Camera. */
public class Camera1Enumerator implements CameraEnumerator {

    public Camera1Enumerator() {
    }

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        // Names are only "Camera <index>", whereas WebRTC's Camera1Enumerator adds the facing and
        // orientation to each name; isFrontFacing here parses only this short form.
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Camera " + i;
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(deviceName.substring("Camera ".length())), info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new CameraCapturer(this, deviceName);
    }
}
