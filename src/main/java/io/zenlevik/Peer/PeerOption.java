package io.zenlevik.Peer;

/**
 * Options for opening a Peer.
 */
public class PeerOption {
    /** The registered API key. */
    public String key;
    /** The domain registered with the API key. */
    public String domain;
    /** The credential the signalling server checks. */
    public PeerCredential credential;
    /** Use OpenSL ES for audio. */
    public boolean opensles = false;
}
