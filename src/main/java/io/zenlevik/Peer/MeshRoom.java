/*
 * Mesh-type room whose constructor hands the native pointer and peer to Room, and whose close and
 * stream replacement go straight to native code.
 */
package io.zenlevik.Peer;

import io.zenlevik.Peer.Browser.MediaStream;

public class MeshRoom extends Room {
    public static final String TAG = "ZenleVikAndroid_" + MeshRoom.class.getSimpleName();

    public MeshRoom(long dcPtr, Peer peer) {
        super(dcPtr, peer);
    }

    @Override
    public void close() {
        this.nativeClose();
    }

    /**
     * Passes the new local stream to native code without changing any Java-side state.
     */
    public void replaceStream(MediaStream mediastream) {
        this.nativeReplaceStream(mediastream);
    }

    private native void nativeClose();
    private native void nativeReplaceStream(MediaStream mediastream);
}
