/*
 * One method receives every event's payload as a plain Object, so handlers must cast it.
 */
package io.zenlevik.Peer;

/**
 * Receives the payload of a peer, connection or room event.
 */
public interface OnCallback {
    void onCallback(Object object);
}
