/*
 * Holds a call's label and metadata strings; both stay null unless set.
 */
package io.zenlevik.Peer;

/**
 * Options for Peer.call; MediaConnection reports them back.
 */
public class CallOption {
    public String label;
    public String metadata;
}
