/*
 * Java side of a native media stream identified by nativeContext, together with the Canvas views
 * drawing its video tracks. The constructor stores provider, handle and remote flag before calling
 * nativeInitialize. addVideoRenderer takes an EGL base from the Peer, choosing local or remote by
 * isRemote, prepares the Canvas, passes its VideoRenderer to native code and records the canvas
 * under its track index; removeVideoRenderer undoes those steps. dispose tears down every recorded
 * canvas, the capturer and the native stream, and both close and finalize lead to it. Track
 * queries and enable flags pass straight to native methods, and the legacy track and source
 * setters always throw.
 */
package io.zenlevik.Peer.Browser;

import android.util.SparseArray;

import io.zenlevik.Peer.Peer;

import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public final class MediaStream {
    public static final String TAG = "ZenleVikAndroid_" + MediaStream.class.getSimpleName();

    public Peer provider;
    public volatile long nativeContext;
    public boolean isRemote = false;

    /**
     * Maps a track index to the canvases currently rendering that track; an index's list is
     * removed once removeVideoRenderer empties it.
     */
    public final SparseArray<LinkedList<Canvas>> videoRenderers = new SparseArray<>();
    public VideoCapturer videoCapturer;
    /**
     * Last EGL base fetched from the provider for local or remote rendering; removeVideoRenderer
     * clears both, so the next add fetches again.
     */
    public EglBase localEglbase;
    public EglBase remoteEglbase;

    /**
     * Leaves provider null and skips nativeInitialize.
     */
    public MediaStream() {}

    public MediaStream(final Peer provider, final long nativeContext, final boolean isRemote) {
        this(provider, nativeContext, null, isRemote);
    }

    public MediaStream(final Peer provider, final long nativeContext, final VideoCapturer capturer, final boolean isRemote) {
        this.provider = provider;
        this.nativeContext = nativeContext;
        this.isRemote = isRemote;
        nativeInitialize();

        this.videoCapturer = capturer;
    }

    // Close and dispose MediaStream
    public void close() {
        dispose();
    }

    public void dispose() {
        // remove and release renderers
        int numIds = this.videoRenderers.size();
        // Walks by position with a size read once; nothing is removed from the array until the
        // clear after the loop.
        for (int i = 0; i < numIds; ++i) {
            int id = this.videoRenderers.keyAt(i);
            LinkedList<Canvas> renderers = this.videoRenderers.get(id);
            if (renderers != null) {
                for (Canvas canvas : renderers) {
                    if (canvas == null) {
                        continue;
                    }

                    VideoRenderer renderer = canvas.getVideoRenderer();
                    if (renderer != null) {
                        // Each renderer is unregistered from native code under its track index
                        // before it is disposed.
                        nativeRemoveVideoRenderer(renderer, id);
                        renderer.dispose();
                    }

                    // release resources
                    canvas.stopRendering();
                    canvas.dispose();
                }

                renderers.clear();
            }
        }
        this.videoRenderers.clear();

        // dispose captures
        if (this.videoCapturer != null) {
            // An interrupted stop is ignored, so the capturer is still disposed and dropped.
            try {
                this.videoCapturer.stopCapture();
            } catch (InterruptedException ignored) {}
            this.videoCapturer.dispose();
            this.videoCapturer = null;
        }

        // dispose native instances
        nativeClose();
        // Runs after nativeClose, once the Java renderers and capturer have been released.
        nativeDispose();

        this.provider = null;
    }

    public boolean addAudioTrack(AudioTrack track) {
        throw new RuntimeException("This method is obsoleted.");
    }

    public void addVideoRenderer(final Canvas canvas, final int idx) {
        if (canvas == null) {
            return;
        }

        // Return if idx is invalid
        if (getVideoTracks() <= idx) {
            // Example: with 2 video tracks, idx 2 or higher returns here without touching the
            // canvas.
            return;
        }

        // Setup EGL Context to canvas View
        if (!isRemote) {
            localEglbase = this.provider.getLocalEglBase();
            // A missing EGL base from the provider returns before the canvas is initialized or
            // recorded.
            if (localEglbase == null) {
                return;
            }
            canvas.init(localEglbase.getEglBaseContext());
        } else {
            remoteEglbase = this.provider.getRemoteEglbase();
            if (remoteEglbase == null) {
                return;
            }
            canvas.init(remoteEglbase.getEglBaseContext());
        }

        // add VideoRenderer to MediaStream(native)
        nativeAddVideoRenderer(canvas.startRendering(), idx);

        // preserve canvas
        LinkedList<Canvas> renderers = this.videoRenderers.get(idx);
        // The first canvas for an index creates its list, and later canvases for the same index
        // join it, so one track can feed several views.
        if (renderers == null) {
            renderers = new LinkedList<>();
            this.videoRenderers.append(idx, renderers);
        }
        renderers.add(canvas);
    }

    public boolean addVideoTrack(VideoTrack track) {
        throw new RuntimeException("This method is obsoleted.");
    }

    public int getAudioTracks() {
        return nativeGetAudioTracks();
    }

    public boolean getEnableAudioTrack(int id) {
        return nativeGetEnableAudioTrack(id);
    }

    public boolean getEnableVideoTrack(int id) {
        return nativeGetEnableVideoTrack(id);
    }

    public String getLabel() {
        return nativeGetLabel();
    }

    public String getPeerId() {
        return nativeGetPeerId();
    }

    /**
     * addVideoRenderer uses this count as the upper bound for a renderer's track index.
     */
    public int getVideoTracks() {
        return nativeGetVideoTracks();
    }

    public boolean removeAudioTrack(AudioTrack track) {
        throw new RuntimeException("This method is obsoleted.");
    }

    /**
     * Reverses addVideoRenderer. The renderer must be fetched for native removal before
     * stopRendering nulls it in the canvas, and the canvas is disposed even if it was never
     * recorded under idx.
     */
    public void removeVideoRenderer(final Canvas canvas, int idx) {
        if (canvas == null) {
            return;
        }

        getVideoTracks();

        // remove VideoRenderer from MediaStream(native)
        nativeRemoveVideoRenderer(canvas.getVideoRenderer(), idx);

        // release canvas
        canvas.stopRendering();
        canvas.dispose();

        // renew Egl
        localEglbase = null;
        remoteEglbase = null;

        // remove preserved canvas
        LinkedList<Canvas> renderers = this.videoRenderers.get(idx);
        if (renderers != null) {
            renderers.remove(canvas);
            if (renderers.isEmpty()) {
                this.videoRenderers.remove(idx);
            }
        }
    }

    public boolean removeVideoTrack(VideoTrack track) {
        throw new RuntimeException("This method is obsoleted.");
    }

    public boolean setAudioSource(AudioSource audioSource) {
        throw new RuntimeException("This method is obsoleted.");
    }

    public void setEnableAudioTrack(int id, boolean enable) {
        nativeSetEnableAudioTrack(id, enable);
    }

    public void setEnableVideoTrack(int id, boolean enable) {
        nativeSetEnableVideoTrack(id, enable);
    }

    public boolean setVideoCapture(Object capture) {
        throw new RuntimeException("This method is obsoleted.");
    }

    public boolean setVideoSource(VideoSource videoSource) {
        throw new RuntimeException("This method is obsoleted.");
    }

    /**
     * Returns false for a missing or non-camera capturer. Otherwise returns true only if the
     * switch-done callback fires within the 10 s wait. A switch completing later still leaves
     * false as the result.
     */
    public boolean switchCamera() {
        // Starts false, so the early return, a timeout and the error callback all yield false.
        final AtomicBoolean result = new AtomicBoolean(false);
        if (this.videoCapturer == null || !(this.videoCapturer instanceof CameraVideoCapturer)) {
            return result.get();
        }

        // Either callback counts this down, which lets the calling thread block until the switch
        // ends or the wait runs out; an interrupt also ends the wait and returns the current
        // result.
        final CountDownLatch done = new CountDownLatch(1);
        ((CameraVideoCapturer)this.videoCapturer).switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                result.set(true);
                done.countDown();
            }

            @Override
            public void onCameraSwitchError(String s) {
                done.countDown();
            }
        });

        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
            // do nothing
        }
        return result.get();
    }

    /**
     * On garbage collection, performs a full close before nativeFinalize; any Throwable from the
     * superclass is swallowed.
     */
    @Override
    public void finalize() {
        close();
        nativeFinalize();
        try {
            super.finalize();
        } catch (Throwable ignored) {}
    }

    // MediaStream methods for native
    private native void nativeInitialize();
    private native boolean nativeAddVideoRenderer(final VideoRenderer renderer, final int idx);
    private native void nativeClose();
    private native void nativeDispose();
    private native void nativeFinalize();
    private native int nativeGetAudioTracks();
    private native boolean nativeGetEnableAudioTrack(int id);
    private native boolean nativeGetEnableVideoTrack(int id);
    private native String nativeGetLabel();
    private native String nativeGetPeerId();
    private native int nativeGetVideoTracks();
    private native boolean nativeRemoveVideoRenderer(VideoRenderer renderer, int idx);
    private native void nativeSetEnableAudioTrack(int id, boolean enable);
    private native void nativeSetEnableVideoTrack(int id, boolean enable);
}
