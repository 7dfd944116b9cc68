package io.zenlevik.Peer;

import io.zenlevik.Peer.Browser.MediaStream;

/**
 * Takes part in a ZenleVik SFU Room call.
 * <p>
 * A SFURoom object is used when the room mode is {@link RoomOption.RoomModeEnum#SFU}.
 */
public class SFURoom extends Room {
    public static final String TAG = "ZenleVikAndroid_" + SFURoom.class.getSimpleName();

    /**
     * Leaves the room.
     */
    @Override
    public void close() {
        nativeClose();
    }
    private native void nativeClose();

    /**
     * Swaps the stream published to the room without leaving it.
     */
    public void replaceStream(MediaStream stream) {
        nativeReplaceStream(stream);
    }
    private native void nativeReplaceStream(MediaStream stream);

    public SFURoom(long refHandle, Peer peer) {
        super(refHandle, peer);
    }
}
