/* STAND-IN for the WebRTC Java API, which is not part of this build: no media is captured, encoded or
   drawn. Cameras are listed through android.hardware.Camera; capturers only record their state. */
package org.webrtc;

/** Records which camera it holds and whether it is capturing; switchCamera moves to a camera facing the other way. */
public class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    public String deviceName;
    public boolean capturing;

    public CameraCapturer(CameraEnumerator enumerator, String deviceName) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    @Override
    public void dispose() {
        capturing = false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        // Takes the first camera facing the other way, whereas WebRTC's capturer steps to the next
        // camera in the list.
        boolean front = enumerator.isFrontFacing(deviceName);
        for (String name : enumerator.getDeviceNames()) {
            if (enumerator.isFrontFacing(name) != front) {
                deviceName = name;
                handler.onCameraSwitchDone(!front);
                return;
            }
        }
        handler.onCameraSwitchError("No camera facing the other way");
    }
}
