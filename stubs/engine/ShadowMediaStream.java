/* STAND-IN for libzenlevik's media stream (see Engine): answers MediaStream's native methods over
   the stream's track flags; no media flows. */
package engine;

import io.zenlevik.Peer.Browser.MediaStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.VideoRenderer;

@Implements(value = MediaStream.class, isInAndroidSdk = false)
public class ShadowMediaStream {
    @RealObject
    MediaStream stream;
    private Engine.Tracks tracks;

    @Implementation
    protected void nativeInitialize() {
        tracks = Engine.streams.get(stream.nativeContext);
    }

    @Implementation
    protected int nativeGetAudioTracks() {
        return tracks.audio.length;
    }

    @Implementation
    protected int nativeGetVideoTracks() {
        return tracks.video.length;
    }

    @Implementation
    protected boolean nativeGetEnableAudioTrack(int id) {
        return id < tracks.audio.length && tracks.audio[id];
    }

    @Implementation
    protected boolean nativeGetEnableVideoTrack(int id) {
        return id < tracks.video.length && tracks.video[id];
    }

    @Implementation
    protected void nativeSetEnableAudioTrack(int id, boolean enable) {
        if (id < tracks.audio.length) {
            tracks.audio[id] = enable;
        }
    }

    @Implementation
    protected void nativeSetEnableVideoTrack(int id, boolean enable) {
        if (id < tracks.video.length) {
            tracks.video[id] = enable;
        }
    }

    @Implementation
    protected boolean nativeAddVideoRenderer(VideoRenderer renderer, int idx) {
        return idx < tracks.video.length && tracks.renderers.get(idx).add(renderer);
    }

    @Implementation
    protected boolean nativeRemoveVideoRenderer(VideoRenderer renderer, int idx) {
        return idx < tracks.video.length && tracks.renderers.get(idx).remove(renderer);
    }

    @Implementation
    protected String nativeGetLabel() {
        return tracks.label;
    }

    @Implementation
    protected String nativeGetPeerId() {
        return tracks.peerId;
    }

    @Implementation
    protected void nativeClose() {
        for (java.util.List<Object> renderers : tracks.renderers) {
            renderers.clear();
        }
    }

    @Implementation
    protected void nativeDispose() {
    }

    @Implementation
    protected void nativeFinalize() {
        Engine.streams.remove(stream.nativeContext);
    }
}
