/*
 * Checks local media under Robolectric: addCamera gives ShadowCamera fake camera infos, video asks
 * Navigator.getUserMedia for a front or back camera, and the tests assert on the returned
 * MediaStream's capturer, tracks, renderers and camera switching. Each test calls
 * Navigator.initialize with a peer from open before it asks for media. terminate runs after every
 * test to shut Navigator down and clear the shadow cameras, so camera indexes never carry over
 * from one test to the next.
 */
package io.zenlevik.Peer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import io.zenlevik.Peer.Browser.Canvas;
import io.zenlevik.Peer.Browser.MediaConstraints;
import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.Browser.Navigator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.webrtc.CameraCapturer;
import org.webrtc.CameraVideoCapturer;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest extends PeerTestSupport {

    /**
     * Registers a camera at index id with the given CameraInfo facing constant; the tests expect
     * the capturer to name it "Camera " plus that index, so id 1 gives "Camera 1".
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Sets only the camera position and leaves every other MediaConstraints field at its default;
     * with no camera registered the result is null, as the first test asserts.
     */
    private static MediaStream video(MediaConstraints.CameraPositionEnum position) {
        MediaConstraints constraints = new MediaConstraints();
        constraints.cameraPosition = position;
        return Navigator.getUserMedia(constraints);
    }

    @After
    public void terminate() {
        Navigator.terminate();
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void getUserMediaPicksTheCameraAskedForOrNoneWithoutACamera() {
        Navigator.initialize(open("alpha"));
        // No camera has been added yet, so a video request gives no stream at all.
        assertNull(video(MediaConstraints.CameraPositionEnum.FRONT));

        // Back is added at index 0 and front at 1, so FRONT must resolve to index 1 rather than to
        // whichever camera comes first.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        MediaStream front = video(MediaConstraints.CameraPositionEnum.FRONT);
        MediaStream back = video(MediaConstraints.CameraPositionEnum.BACK);
        assertEquals("Camera 1", ((CameraCapturer) front.videoCapturer).deviceName);
        assertEquals("Camera 0", ((CameraCapturer) back.videoCapturer).deviceName);
        assertTrue(((CameraCapturer) front.videoCapturer).capturing);
        // These return counts, and a camera request yields one audio and one video track.
        assertEquals(1, front.getAudioTracks());
        assertEquals(1, front.getVideoTracks());

        // Disabling the video track must leave the audio track enabled.
        front.setEnableVideoTrack(0, false);
        assertFalse(front.getEnableVideoTrack(0));
        assertTrue(front.getEnableAudioTrack(0));
        // The capturer is kept in a local so that capturing can still be checked after close,
        // which must stop it.
        CameraCapturer capturer = (CameraCapturer) front.videoCapturer;
        front.close();
        assertFalse(capturer.capturing);
    }

    @Test
    public void aCanvasRendersAVideoTrackUntilItIsRemoved() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Navigator.initialize(open("alpha"));
        MediaStream stream = video(MediaConstraints.CameraPositionEnum.FRONT);
        Canvas canvas = new Canvas(RuntimeEnvironment.getApplication());

        // The stream has only one video track, so index 1 does not exist and the canvas must
        // ignore it and keep no renderer.
        canvas.addSrc(stream, 1);
        assertNull(canvas.viewRenderer);
        // Adding track 0 creates the renderer, puts one child view in the canvas and registers the
        // canvas under that track in the stream's videoRenderers.
        canvas.addSrc(stream, 0);
        assertNotNull(canvas.getVideoRenderer());
        assertEquals(1, canvas.getChildCount());
        assertTrue(stream.videoRenderers.get(0).contains(canvas));
        // Removing the source drops the renderer and the stream's entry for the track, which
        // leaves videoRenderers empty.
        canvas.removeSrc(stream, 0);
        assertNull(canvas.viewRenderer);
        assertEquals(0, stream.videoRenderers.size());
    }

    @Test
    public void switchCameraMovesToACameraFacingTheOtherWay() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Navigator.initialize(open("alpha"));
        MediaStream onlyFront = video(MediaConstraints.CameraPositionEnum.FRONT);
        // With only a front camera there is nothing facing the other way, so switchCamera returns
        // false.
        assertFalse(onlyFront.switchCamera());

        addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
        MediaStream stream = video(MediaConstraints.CameraPositionEnum.FRONT);
        // From front camera 0 the switch lands on back camera 1.
        assertTrue(stream.switchCamera());
        CameraCapturer camera = (CameraCapturer) stream.videoCapturer;
        assertEquals("Camera 1", camera.deviceName);

        // a real camera reopens on its own thread, which takes a while
        stream.videoCapturer = new CameraVideoCapturer() {
            public void startCapture(int width, int height, int framerate) { }
            public void stopCapture() { }
            public void dispose() { }
            // Hands off to the real capturer only after 200 ms on another thread, so the assertion
            // on deviceName below passes only if stream.switchCamera waits for the handler's
            // result instead of returning at once.
            public void switchCamera(CameraSwitchHandler handler) {
                new Thread(() -> {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread without switching, and the handler is then
                        // never called.
                        return;
                    }
                    camera.switchCamera(handler);
                }).start();
            }
        };
        // camera still refers to the capturer that is now on Camera 1, so the delayed switch takes
        // it back to Camera 0.
        assertTrue(stream.switchCamera());
        assertEquals("Camera 0", camera.deviceName);
    }
}
