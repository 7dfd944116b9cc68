/*
 * Defines the abstract base for peer connections. It holds the owning Peer, converts between
 * serialization names and enum values, and sets defaults that subclasses may override or must
 * supply, such as open state, ids, label and native context. Subclasses read the Peer through
 * provider() and clear it through destroy().
 */
package io.zenlevik.Peer;

public abstract class BaseConnection {
    public Peer provider_;

    public static final String TYPE_DATA   = "data";
    public static final String TYPE_MEDIA  = "media";
    public static final String SERIALIZATION_BINARY = "binary";
    public static final String SERIALIZATION_BINARY_UTF8 = "binary-utf8";
    public static final String SERIALIZATION_JSON = "json";
    public static final String SERIALIZATION_NONE = "none";

    public enum SerializationEnum {
        BINARY,
        BINARY_UTF8,
        JSON,
        NONE,
    };

    /**
     * Maps an enum value to its wire name. A null argument matches no branch and falls to the last
     * else, so it returns "binary".
     */
    public static String getSerialization(final SerializationEnum serialization)
    {
        if (SerializationEnum.BINARY == serialization) {
            return SERIALIZATION_BINARY;
        } else if (SerializationEnum.BINARY_UTF8 == serialization) {
            return SERIALIZATION_BINARY_UTF8;
        } else if (SerializationEnum.JSON == serialization) {
            return SERIALIZATION_JSON;
        } else if (SerializationEnum.NONE == serialization) {
            return SERIALIZATION_NONE;
        } else {
            return SERIALIZATION_BINARY;
        }
    }

    /**
     * Matching ignores case, so "JSON" and "json" both give JSON. Any unknown name keeps the
     * BINARY default. A null argument throws NullPointerException at the first
     * compareToIgnoreCase.
     */
    public static SerializationEnum getSerializationEnum(final String serialization)
    {
        SerializationEnum serializationType = SerializationEnum.BINARY;

        if (serialization.compareToIgnoreCase(SERIALIZATION_BINARY) == 0) {
            serializationType = SerializationEnum.BINARY;
        } else if (serialization.compareToIgnoreCase(SERIALIZATION_BINARY_UTF8) == 0) {
            serializationType = SerializationEnum.BINARY_UTF8;
        } else if (serialization.compareToIgnoreCase(SERIALIZATION_JSON) == 0) {
            serializationType = SerializationEnum.JSON;
        } else if (serialization.compareToIgnoreCase(SERIALIZATION_NONE) == 0) {
            serializationType = SerializationEnum.NONE;
        }

        return serializationType;
    }

    public BaseConnection() {
    }

    /**
     * Drops only the Peer reference. DataConnection's override calls this first and then disposes
     * its native side.
     */
    public void destroy() {
        this.provider_ = null;
    }

    public BaseConnection(Peer peer) {
        this.provider_ = peer;
    }

    public Peer provider() {
        return this.provider_;
    }

    public final String browser() {
        return null;
    }

    public abstract boolean isOpen();

    public abstract String connectionId();

    public abstract String peer();

    public abstract String type();

    public abstract String metadata();

    public abstract String label();

    /**
     * Defaults to unreliable. DataConnection replaces this with a native query.
     */
    public boolean reliable() {
        return false;
    }

    public final Peer.PeerTypeEnum serverType() {
        return Peer.PeerTypeEnum.ZENLEVIK;
    };

    /**
     * Defaults to NONE. DataConnection asks the native side instead, and both its send and receive
     * paths branch on the value.
     */
    public SerializationEnum serialization() {
        return SerializationEnum.NONE;
    };

    public final Object peerConnection() {
        return null;
    };

    public abstract long getNativeContext();
}
