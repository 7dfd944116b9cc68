package io.zenlevik.Peer;

/**
 * PeerError is a WebRTC-related error class.
 */
public class PeerError extends Error {
    /** Connections or network errors. */
    public static final String ERR_TYPE_NETWORK = "network";
    /** An invalid PeerID was passed into connect() or call(). */
    public static final String ERR_TYPE_INVALID_ID = "invalid-id";
    /** Invalid API Key passed into the ZenleVik signaling server. */
    public static final String ERR_TYPE_INVALID_KEY = "invalid-key";
    /** The PeerID is not available. */
    public static final String ERR_TYPE_UNAVAILABLE_ID = "unavailable-id";
    /** SSL is unavailable. */
    public static final String ERR_TYPE_SSL_UNAVAILABLE = "ssl-unavailable";
    /** The ZenleVik signaling server is down. */
    public static final String ERR_TYPE_SERVER_ERROR = "server-error";
    /** WebSocket error. */
    public static final String ERR_TYPE_SOCKET_ERROR = "socket-error";
    /**
     * The WebSocket connection to the ZenleVik signaling server shuts down.
     * @see DataConnection#close DataConnection.close
     * @see MediaConnection#close MediaConnection.close
     */
    public static final String ERR_TYPE_SOCKET_CLOSED = "socket-closed";

    /**
     * convertType maps this string to PeerErrorEnum.DISCONNECTED.
     */
    public static final String ERR_TYPE_DISCONNECTED = "disconnected";

    /** WebRTC error. */
    public static final String ERR_TYPE_WEBRTC = "webrtc";

    /** The Room-Entry Error. */
    public static final String ERR_TYPE_ROOM_ERROR = "room-error";

    /** The connecting peer is unavailable. */
    public static final String ERR_TYPE_PEER_UNAVAILABLE = "peer-unavailable";

    /**
     * Matching ignores case. A null or unlisted string becomes UNKNOWN, so "Network" gives NETWORK
     * and "foo" gives UNKNOWN. NO_ERROR and BROWSER_INCOMPATIBLE are never returned here.
     */
    public static final PeerErrorEnum convertType(String typeString) {
        if (ERR_TYPE_DISCONNECTED.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.DISCONNECTED;
        }
        else if (ERR_TYPE_INVALID_ID.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.INVALID_ID;
        }
        else if (ERR_TYPE_INVALID_KEY.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.INVALID_KEY;
        }
        else if (ERR_TYPE_NETWORK.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.NETWORK;
        }
        else if (ERR_TYPE_PEER_UNAVAILABLE.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.PEER_UNAVAILABLE;
        }
        else if (ERR_TYPE_SSL_UNAVAILABLE.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.SSL_UNAVAILABLE;
        }
        else if (ERR_TYPE_SERVER_ERROR.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.SERVER_ERROR;
        }
        else if (ERR_TYPE_SOCKET_ERROR.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.SOCKET_ERROR;
        }
        else if (ERR_TYPE_SOCKET_CLOSED.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.SOCKET_CLOSED;
        }
        else if (ERR_TYPE_UNAVAILABLE_ID.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.UNAVAILABLE_ID;
        }
        else if (ERR_TYPE_WEBRTC.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.WEBRTC;
        }
        else if (ERR_TYPE_ROOM_ERROR.equalsIgnoreCase(typeString)) {
            return PeerErrorEnum.ROOM_ERROR;
        }
        else {
            return PeerErrorEnum.UNKNOWN;
        }
    }

    /**
     * The PeerErrorEnum class represents the ErrorTypes as enumeration constants.
     */
    public enum PeerErrorEnum {
        /** No Errors. */
        NO_ERROR,
        /** Browser does not support some WebRTC features. */
        BROWSER_INCOMPATIBLE,
        /**
         * It does not currently have a server connection.
         * @see Peer#disconnect Peer.disconnect
         * @see Peer#reconnect Peer.reconnect
         */
        DISCONNECTED,
        /** An invalid PeerID was passed into connect() or call(). */
        INVALID_ID,
        /** Invalid API Key passed into the ZenleVik signaling server. */
        INVALID_KEY,
        /** Connections or network errors. */
        NETWORK,
        /** The Connecting peer is unavailable. */
        PEER_UNAVAILABLE,
        /** SSL is unavailable. */
        SSL_UNAVAILABLE,
        /** The ZenleVik signaling server is down. */
        SERVER_ERROR,
        /** WebSocket error. */
        SOCKET_ERROR,
        /**
         * The WebSocket connection to the ZenleVik signaling server shuts down.
         * @see DataConnection#close DataConnection.close
         * @see MediaConnection#close MediaConnection.close
         */
        SOCKET_CLOSED,
        /** The PeerID is not available. */
        UNAVAILABLE_ID,
        /** WebRTC error. */
        WEBRTC,
        /**
         * Produced from "room-error", for example when joinRoom is given a null option.
         */
        ROOM_ERROR,
        /** Unknown Error */
        UNKNOWN,

    }

    public PeerErrorEnum type;
    public String typeString;
    public String message;
    public Exception exception;

    /**
     * This is what a second pending listAllPeers request receives: type NO_ERROR, an empty message
     * and a null typeString.
     */
    public PeerError() {
        this.type = PeerErrorEnum.NO_ERROR;
        this.message = "";
        this.exception = null;
    }

    /**
     * type comes from convertType while typeString keeps the raw string. An unrecognised type
     * therefore still shows its original text next to UNKNOWN.
     */
    public PeerError(String type, String message) {
        this.type = convertType(type);
        this.typeString = type;
        this.message = message;
        this.exception = null;
    }
}
