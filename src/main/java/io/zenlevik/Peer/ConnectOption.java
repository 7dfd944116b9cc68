/*
 * Holds a data connection's settings. By default it uses BINARY serialization and is not reliable.
 */
package io.zenlevik.Peer;

/**
 * Options for Peer.connect; DataConnection reports them back.
 */
public class ConnectOption {
    public String label;
    public String metadata;
    public BaseConnection.SerializationEnum serialization = BaseConnection.SerializationEnum.BINARY;
    public boolean reliable = false;
}
