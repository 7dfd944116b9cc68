/*
 * Plain holder of capture options that Navigator.getUserMedia passes to Peer: video and audio
 * flags, camera side, and size and frame-rate limits, defaulting to 640 by 480 at 10 fps from the
 * front camera.
 */
package io.zenlevik.Peer.Browser;

public class MediaConstraints {
    public MediaConstraints() {
    }

    public boolean videoFlag = true;
    public boolean audioFlag = true;
    public CameraPositionEnum cameraPosition = CameraPositionEnum.FRONT;

    public int maxWidth = 640;
    public int minWidth = 0;
    public int maxHeight = 480;
    public int minHeight = 0;
    public int maxFrameRate = 10;
    public int minFrameRate = 0;

    public enum CameraPositionEnum {
        UNSPECIFIED,
        BACK,
        FRONT
    }
}
