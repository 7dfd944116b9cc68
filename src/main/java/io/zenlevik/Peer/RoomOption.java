package io.zenlevik.Peer;

import io.zenlevik.Peer.Browser.MediaStream;

/**
 * Data structure for room options.
 */
public class RoomOption {
    public enum RoomModeEnum {
        MESH, SFU
    }
    /**
     * MESH is used unless SFU is requested.
     */
    public RoomModeEnum mode = RoomModeEnum.MESH;

    /**
     * The stream to be sent to peer(s) when join room
     */
    public MediaStream stream = null;

    /**
     * This option configures VideoBandwidth of every publishing connection. Default: -1 (unset).
     */
    public int videoBandwidth = -1;

    /**
     * This option configures AudioBandwidth of every publishing connection. Default: -1 (unset).
     */
    public int audioBandwidth = -1;

    /**
     * Video codec to use.
     */
    public String videoCodec = null;

    /**
     * Audio codec to use.
     */
    public String audioCodec = null;
}
