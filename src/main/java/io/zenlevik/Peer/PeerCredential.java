/*
 * Plain holder of a credential's fields; ttl counts seconds from timestamp.
 */
package io.zenlevik.Peer;

/**
 * The credential for a peer id: when it was made, how many seconds it lasts, and its token.
 */
public class PeerCredential {
    public long timestamp;
    public long ttl;
    public String authToken;
}
