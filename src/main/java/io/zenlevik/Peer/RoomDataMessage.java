/*
 * An immutable pair: src and data are set once in the constructor, while data itself can be any
 * object.
 */
package io.zenlevik.Peer;

/**
 * Data received in a room: the sending peer's id and the data.
 */
public class RoomDataMessage {
    public final String src;
    public final Object data;

    public RoomDataMessage(String src, Object data) {
        this.src = src;
        this.data = data;
    }
}
