package io.zenlevik.Peer;

import android.content.Context;

import io.zenlevik.Peer.Browser.MediaConstraints;
import io.zenlevik.Peer.Browser.MediaStream;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.ContextUtils;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.VideoCapturer;
import org.webrtc.voiceengine.WebRtcAudioManager;

/**
 * This class represents the Peer, containing globally unique identity requiered to connect.
 * Peer represents the endpoint of a PeerConnection. PeerConnection represents a connection to another Peer. It is possible to have multiple simultaneous connections with other Peers.
 */
public final class Peer {

    static {
        // Loaded when the class initializes, so the library is present before any native method is
        // called.
        System.loadLibrary("zenlevik");
    }

    /**
     * The PeerEventEnum class represents the peer events as enumeration constants.
     * @see Peer#on
     */
    public enum PeerEventEnum {
        /**
        When an ID is successfully obtained from the ZenleVik signaling server, the open event is fired and the callback is called.
         */
        OPEN,
        OPEN_WS,
        /**
        When a DataConnection is created, the connection event is fired and the callback is called.
         */
        CONNECTION,
        /**
        When a remote peer calls, the call event is fired and the callback is called with the MediaConnection.
         */
        CALL,
        /**
        When the peer is closed, the fired close event makes the callback function be called.
         */
        CLOSE,
        /**
        When the peer is disconnected from the ZenleVik signaling server, a disconnected event is fired and the callback function is called.
         */
        DISCONNECTED,
        /**
        When an error occurs, the error event is fired and the callback is called.
         */
        ERROR,
        /**
        When the authentication token is about to expire or expired, the authExpiresIn event fires and the callback function is called.
         */
        AUTH_EXPIRES_IN,
    }

    /**
     * The DebugLevelEnum class represents the log output level for debugging.
     */
    public enum DebugLevelEnum {
        /** No logs Value=0 */
        NO_LOGS,
        /** Output only errors Value=1 */
        ONLY_ERROR,
        /** Output errors and warnings Value=2 */
        ERROR_AND_WARNING,
        /** Output all logs Value=3 */
        ALL_LOGS,
    }

    public enum PeerTypeEnum {
        ZENLEVIK,
        PEERJS,
    }

    /**
     * Evaluates to "ZenleVikAndroid_Peer".
     */
    public static final String TAG = "ZenleVikAndroid_" + Peer.class.getSimpleName();
    public static boolean contextInitialized = false;

    public final Context context;
    public volatile long nativeContext;
    public EglBase rootEglBase;
    public final Object eglLock = new Object();
    /* for maintaining references to Connections alive */
    public final Map<String, ArrayList<BaseConnection>> connections = new HashMap<String, ArrayList<BaseConnection>>();
    /* Peer is closed */
    public boolean _destroyed;
    /* Peer is disconnected */
    public boolean _disconnected;
    /* callbacks */
    public OnCallback cbOpen;
    public OnCallback cbClose;
    public OnCallback cbDisconnected;
    public OnCallback cbError;
    public OnCallback cbCall;
    public OnCallback cbConnection;
    public OnCallback cbAuthExpiresIn;
    /* for listAllPeers */
    public OnCallback cbListAllPeers;
    /* log */
    public DebugLevelEnum debugLevel = DebugLevelEnum.NO_LOGS;

    /* event listener */
    public final LooperExecutor listenerExecutor = new LooperExecutor(true);
    /**
     * Holds pending payloads for OPEN and ERROR only, keyed by event.
     */
    public final ConcurrentHashMap<PeerEventEnum, ConcurrentLinkedQueue<Object>> callbackEventQueue
            = new ConcurrentHashMap<PeerEventEnum, ConcurrentLinkedQueue<Object>>();

    /**
     Creates a peer.

     @param context  Current activity context
     @param option   Options
     */
    public Peer(Context context, PeerOption option) {
        this(context, null, option);
    }

    /**
     Creates a peer.

     @param context  Current activity context
     @param peerId   The id to open the peer under; null lets the server make one
     @param option   Options
     */
    public Peer(Context context, String peerId, PeerOption option) {
        this.context = context;

        // WebRTC's own logging is switched off.
        Logging.enableLogToDebugOutput(Logging.Severity.LS_NONE);

        // ContextUtils is initialized once per process, with the context of the first Peer
        // created.
        synchronized (Peer.this) {
            if (!contextInitialized) {
                ContextUtils.initialize(context);
                contextInitialized = true;
            }
        }

        nativeInitializeWebRTC(context.getApplicationContext());

        // A new peer counts as disconnected until OPEN arrives.
        _disconnected = true;
        _destroyed = false;
        // The executor is started before nativeInitialize, because every listener callback posts
        // its work to it.
        listenerExecutor.requestStart();

        // The option must be non-null. OpenSL ES is used only when option.opensles is true;
        // otherwise the device is blacklisted for it before the native peer is created.
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(!option.opensles);

        // The listener is registered with the native peer before any callback can be set. OPEN and
        // ERROR events that fire before on() is called are queued and replayed later.
        nativeInitialize(new PeerEventListener(this), peerId, option);
        // The EGL base must exist before hardware acceleration is set up. The one root context is
        // passed as both the local and the remote context.
        setupEGLBase();
        nativeInitVideoHwAcceleration(rootEglBase.getEglBaseContext(), rootEglBase.getEglBaseContext());
    }

    /**
     DataConnection objects are instantiated via the Peer.connect method
     @param peerId           PeerId of a destination peer.
     @return A new DataConnection object.
     */
    public DataConnection connect(String peerId) {
        return this.connect(peerId, null);
    }

    /**
     DataConnection objects are instantiated via the Peer.connect method
     @param peerId           PeerId of a destination peer.
     @param option           Options
     @return A new DataConnection object.
     */
    public DataConnection connect(String peerId, ConnectOption option) {
        // A null peer ID is reported as an INVALID_ID error event and null is returned. That error
        // is queued if no ERROR callback is set yet.
        if (peerId == null) {
            String type = PeerError.ERR_TYPE_INVALID_ID;
            String errmsg = "Peer ID is invalid";
            handlePeerEventError(type, errmsg);
            return null;
        }
        long nativeConnection = nativeConnect(peerId, option);
        // A result of 0 means the native side made no connection. No wrapper or map entry is
        // created, and no error is raised from Java.
        if (0L == nativeConnection) {
            return null;
        }

        DataConnection dataConnection = new DataConnection(nativeConnection, this);

        // The connection is kept in connections so a strong reference lasts until the native side
        // reports it closed.
        addConnection(peerId, dataConnection);

        return dataConnection;
    }

    /**
     Get a local media stream with the media constraints.
     @param constraints      Options for getting the media stream.
     @return The media stream.
     */
    public MediaStream getUserMedia(MediaConstraints constraints) {
        // rootEglBase is null after destroy(), so no stream can be created from then on.
        if (rootEglBase == null) {
            return null;
        }

        VideoCapturer videoCapturer = null;
        if (constraints.videoFlag) {
            CameraEnumerator enumerator;
            // Camera2 is used when the device supports it. Otherwise Camera1 is used with capture
            // to texture enabled.
            if (Camera2Enumerator.isSupported(context)) {
                enumerator = new Camera2Enumerator(context);
            } else {
                enumerator = new Camera1Enumerator(true);
            }
            videoCapturer = createCameraCapturer(enumerator, constraints);
            // If video was requested but no camera could be opened, the whole call returns null
            // rather than an audio-only stream.
            if (videoCapturer == null) {
                return null;
            }
        }

        long nativeMediaStream = nativeGetUserMedia(context, constraints, rootEglBase.getEglBaseContext(),
                rootEglBase.getEglBaseContext(), videoCapturer);
        MediaStream mediaStream = null;
        if (0L != nativeMediaStream) {
            mediaStream = new MediaStream(this, nativeMediaStream, videoCapturer, false);
            // Capture starts only once the native stream exists. When the native call returns 0,
            // the capturer is disposed without being started.
            if (videoCapturer != null) {
                videoCapturer.startCapture(constraints.maxWidth, constraints.maxHeight, constraints.maxFrameRate);
            }
        } else if (videoCapturer != null) {
            videoCapturer.dispose();
        }
        return mediaStream;
    }

    /**
     * Picks the first camera that faces the requested way. With [back0, back1] and FRONT requested
     * there is no front camera, so back0 is taken. With [front0, back0] and BACK requested, back0
     * is taken. Returns null when there are no device names or every createCapturer returns null.
     */
    public static VideoCapturer createCameraCapturer(CameraEnumerator enumerator, MediaConstraints constraints) {
        final boolean useFrontCamera = constraints.cameraPosition == MediaConstraints.CameraPositionEnum.FRONT;

        final String[] deviceNames = enumerator.getDeviceNames();

        // This flag is true only when at least one front-facing camera exists.
        boolean isCameraExisting = false;
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                isCameraExisting = true;
                break;
            }
        }

        // Take the first camera facing the requested way, or any camera if none faces front.
        for (String deviceName : deviceNames) {
            boolean isFrontFacing = enumerator.isFrontFacing(deviceName);
            // When no front camera exists, every device qualifies whatever position was requested.
            // On a device with only front cameras, a BACK request yields null.
            if (!isCameraExisting
                 || (!useFrontCamera && !isFrontFacing)
                 || (useFrontCamera && isFrontFacing)) {
                // A null capturer moves the search on to the next matching device.
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     Get local identifier.
     @return A local's PeerId.
     */
    public String identity() {
        return nativeGetPeerId();
    }

    /**
     Join a room specifying the room name.
     @param roomName    Room name to join.
     @param option      Options
     @return A new Room object.
     */
    public Room joinRoom(String roomName, RoomOption option) {
        Room room = null;
        // A null option is reported as a room error. An unmatched mode, or a 0 from native,
        // returns null with no Java-side error. Rooms are not added to connections.
        if (option == null) {
            String errorMsg = "Room option is invalid";
            handlePeerEventError(PeerError.ERR_TYPE_ROOM_ERROR, errorMsg);
            return null;
        }

        switch (option.mode) {
            case MESH: {
                long nativeRoom = nativeJoinMeshRoom(roomName, option);
                if (0L != nativeRoom) {
                    room = new MeshRoom(nativeRoom, this);
                }
                break;
            }
            case SFU: {
                long nativeRoom = nativeJoinSFURoom(roomName, option);
                if (0L != nativeRoom) {
                    room = new SFURoom(nativeRoom, this);
                }
                break;
            }
            default:
                break;
        }
        return room;
    }

    /**
     Used by call, returns MediaConnection.
     @param peerId           PeerId of a destination peer.
     @param stream           Call specification using MediaConnection's stream as a transmission option.
     @return A new MediaConnection object.
     */
    public MediaConnection call(String peerId, MediaStream stream) {
        return call(peerId, stream, null);
    }

    /**
     Used by call, returns MediaConnection.
     @param peerId           PeerId of a destination peer.
     @param stream           Call specification using MediaConnection's stream as a transmission option.
     @param option           Options
     @return A new MediaConnection object.
     */
    public MediaConnection call(String peerId, MediaStream stream, CallOption option) {
        if (peerId == null) {
            String type = PeerError.ERR_TYPE_INVALID_ID;
            String errmsg = "Peer ID is invalid";
            handlePeerEventError(type, errmsg);
            return null;
        }
        long nativeConnection = nativeCall(peerId, stream, option);
        if (0L == nativeConnection) {
            return null;
        }

        MediaConnection mediaConnection = new MediaConnection(nativeConnection, this);

        addConnection(peerId, mediaConnection);

        return mediaConnection;
    }

    /**
     Set the callback for a peer event.
     @param event        The PeerEventEnum value.
     @param callback     The callback.
     */
    public void on(PeerEventEnum event, OnCallback callback) {
        // Only OPEN and ERROR replay queued events. CALL, CONNECTION, CLOSE, DISCONNECTED and
        // AUTH_EXPIRES_IN events that fire before registration are lost. Passing null clears the
        // callback, and for OPEN or ERROR it also drops the queued events.
        switch (event) {
            case OPEN:
                cbOpen = callback;
                dispatchQueuedEvent(event, cbOpen);
                break;
            case CLOSE:
                cbClose = callback;
                break;
            case DISCONNECTED:
                cbDisconnected = callback;
                break;
            case ERROR:
                cbError = callback;
                dispatchQueuedEvent(event, cbError);
                break;
            case CALL:
                cbCall = callback;
                break;
            case CONNECTION:
                cbConnection = callback;
                break;
            case AUTH_EXPIRES_IN:
                cbAuthExpiresIn = callback;
                break;
        }
    }

    /**
     Returns true if the peer is currently disconnected from the server.
     @return Whether the peer is disconnected.
     */
    public boolean isDisconnected() {
        return _disconnected;
    }

    /**
     Returns true if the peer is currently closed.
     @return Whether the peer is destroyed.
     */
    public boolean isDestroyed() {
        return _destroyed;
    }

    /**
     Disconnects every connection on this peer from the ZenleVik signaling server, DataConnection and MediaConnection.
     Make sure to call your own final clean-up method, to release your local streams.
     */
    public void destroy() {
        // The flag is set before native teardown. Releasing the EGL base afterwards makes
        // getUserMedia return null from then on.
        _destroyed = true;
        nativeDestroy();
        cleanupEGLBase();
    }

    /**
     Disconnects this peer from the ZenleVik signaling server.
     Make sure to call your own final clean-up method, to release your local streams.
     */
    public void disconnect() {
        nativeDisconnect();
    }

    /**
     Attempts to reconnect with the same ID to ZenleVik signaling server.
     */
    public void reconnect() {
        nativeReconnect();
    }

    /**
     Update the credential using Credential object.
     */
    public void updateCredential(PeerCredential credential) {
        nativeUpdateCredential(credential);
    }

    /**
     Get an array of PeerIDs currently connected to the ZenleVik signaling server.
     @param callback  Receives a JSONArray of PeerIDs, or a PeerError if a request is already pending
     */
     public void listAllPeers(OnCallback callback) {
        // Only one request may be pending. A second call gets a PeerError whose type is NO_ERROR
        // and whose message is empty, and its callback is not kept. A null callback is ignored.
        if (callback == null) {
            return;
        } else if (cbListAllPeers != null) {
            PeerError error = new PeerError();
            callback.onCallback(error);
            return;
        }

        cbListAllPeers = callback;
        nativeListAllPeers();
    }

    /**
     * The native peer is disposed first and the executor is stopped next. WebRTC finalization runs
     * last, and exceptions from super.finalize are swallowed so it always runs.
     */
    @Override
    public void finalize() {
        // call NativePeer Acutual Dispose
        nativeFinalize();

        listenerExecutor.requestStop();

        try {
            super.finalize();
        } catch (Throwable e) { }

        // This pairs with the nativeInitializeWebRTC call made in every constructor.
        nativeFinalizeWebRTC();
    }

    public Context getContext() {
        return context;
    }

    public DebugLevelEnum getDebugLevel() {
        return debugLevel;
    }

    public EglBase getLocalEglBase() {
        return rootEglBase;
    }

    /**
     * Local and remote rendering share the single root EglBase, which is null after destroy().
     */
    public EglBase getRemoteEglbase() {
        return rootEglBase;
    }

    /** Method for Video Rendering. */
    public EglBase getRootEglBase() {
        return rootEglBase;
    }

    private native long nativeGetUserMedia( Context context, MediaConstraints option,
                                            EglBase.Context localEglContext, EglBase.Context remoteEglContext,
                                            VideoCapturer videoCapturer );
    private native long nativeConnect( String peerId, ConnectOption option );
    private native long nativeCall(String peerId, MediaStream stream, CallOption option );

    private native void nativeInitVideoHwAcceleration( EglBase.Context localEglContext, EglBase.Context remoteEglContext );
    private native void nativeInitialize( NativePeerEventListener listener, String peerId, PeerOption option );
    private native String nativeGetPeerId();
    private native void nativeDestroy();
    private native void nativeDisconnect();
    private native void nativeReconnect();
    private native void nativeDispose();
    private native void nativeListAllPeers();
    private native void nativeFinalize();
    private native void nativeUpdateCredential(PeerCredential credential);
    private native long nativeJoinMeshRoom(String roomName, RoomOption option);
    private native long nativeJoinSFURoom(String roomName, RoomOption option);

    /** Method for WebRTC initialization. */
    public static native void nativeInitializeWebRTC(Context context);
    /** Method for WebRTC finalization. */
    public static native void nativeFinalizeWebRTC();

    public interface NativePeerEventListener {
        void onOpen( String openedPeerId );
        void onConnection( DataConnection dataConnection );
        void onCall( MediaConnection mcConnection );
        void onClose();
        void onDisconnected( String disconnectedPeerId );
        void onError( String error_type, String message );
        void onListAllPeers( String[] remoteIds );
        void onListAllPeersError( String error_type, String message );
        void onAuthExpiresIn( long time );
        void onConnectionClosed( long nativeConnection );
        void onConnectionDisconnected( long nativeConnection );
    }

    /**
     * Holds the Peer weakly, so the native listener does not keep an otherwise unreachable Peer
     * alive. Events that arrive after the Peer is collected are dropped. Every callback moves its
     * work onto listenerExecutor, so the handle methods run on that thread rather than the calling
     * one.
     */
    public static final class PeerEventListener implements NativePeerEventListener {

        public final WeakReference<Peer> weakPeer;

        public PeerEventListener( Peer peer ) {
            weakPeer = new WeakReference<Peer>( peer );
        }

        @Override
        public void onOpen( final String openedPeerId ) {
            final Peer peer = weakPeer.get();
            if (peer == null) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventOpen(openedPeerId);
                }
            });
        }

        @Override
        public void onConnection( final DataConnection dataConnection ) {
            final Peer peer = weakPeer.get();
            if( peer == null ) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventConnection(dataConnection);
                }
            });
        }

        @Override
        public void onCall( final MediaConnection mcConnection ) {
            final Peer peer = weakPeer.get();
            if( peer == null ) {
                return;
            }
            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventCall(mcConnection);
                }
            });
        }

        @Override
        public void onClose() {
            final Peer peer = weakPeer.get();
            if( peer == null ) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventClose();
                }
            });
        }

        @Override
        public void onDisconnected( final String disconnectedPeerId ) {
            final Peer peer = weakPeer.get();
            if( peer == null ) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventDisconnected(disconnectedPeerId);
                }
            });
        }

        @Override
        public void onError(final String error_type, final String message ) {
            final Peer peer = weakPeer.get();
            if( peer == null ) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventError(error_type, message);
                }
            });
        }

        @Override
        public void onListAllPeers( final String[] remoteIds ) {
            final Peer peer = weakPeer.get();
            if( peer == null ) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventListAllPeers(remoteIds);
                }
            });
        }

        @Override
        public void onListAllPeersError( final String error_type, final String message ) {
            final Peer peer = weakPeer.get();
            if( peer == null ) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventListAllPeersError(error_type, message);
                }
            });
        }

        @Override
        public void onAuthExpiresIn(final long time) {
            final Peer peer = weakPeer.get();
            if( peer == null ) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventAuthExpiresIn(time);
                }
            });
        }

        @Override
        public void onConnectionClosed(final long nativeConnection) {
            final Peer peer = weakPeer.get();
            if( peer == null ) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventConnectionClosed(nativeConnection);
                }
            });
        }

        @Override
        public void onConnectionDisconnected(final long nativeConnection) {
            final Peer peer = weakPeer.get();
            if( peer == null ) {
                return;
            }

            peer.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    peer.handlePeerEventConnectionDisconnected(nativeConnection);
                }
            });
       }
    }

    /* native to java. need changing thread */
    /* must run on local thread */
    private void handlePeerEventOpen( String openedPeerId ) {
        // The flag is cleared before the callback, so isDisconnected() already returns false
        // inside it.
        _disconnected = false;

        if( cbOpen != null ) {
            cbOpen.onCallback( openedPeerId );
        } else {
            queueDeferredEvent( PeerEventEnum.OPEN, openedPeerId );
        }
    }

    /* must run on local thread */
    private void handlePeerEventConnection( DataConnection dataConnection ) {
        // Incoming connections are registered under the remote peer ID before user code sees them,
        // the same as outgoing ones.
        addConnection( dataConnection.peer(), dataConnection );
        if( cbConnection != null ) {
            cbConnection.onCallback( dataConnection );
        }
    }

    /* must run on local thread */
    private void handlePeerEventCall( MediaConnection mcConnection ) {
        addConnection( mcConnection.peer(), mcConnection );
        if( cbCall != null ) {
            cbCall.onCallback( mcConnection );
        }
    }

    /* must run on local thread */
    private void handlePeerEventClose() {
        // The close callback runs before connections are dropped and the native peer is disposed,
        // so it can still reach them. Queued OPEN and ERROR payloads are discarded after it.
        if( cbClose != null ) {
            cbClose.onCallback(null);
        }
        clearAllConnections();
        nativeDispose();
        callbackEventQueue.clear();
    }

    /* must run on local thread */
    private void handlePeerEventDisconnected( String disconnectedPeerId ) {
        _disconnected = true;

        if( null == cbDisconnected)
            return;

        cbDisconnected.onCallback( disconnectedPeerId );
    }

    /* must run on local thread */
    private void handlePeerEventError( String error_type, String message ) {
        // Without an ERROR callback the error is queued and delivered when on(ERROR, ...) is
        // called.
        PeerError error = new PeerError( error_type, message );
        if( cbError != null ) {
            cbError.onCallback( error );
        } else {
            queueDeferredEvent(PeerEventEnum.ERROR, error);
        }
    }

    /* must run on local thread */
    private void handlePeerEventListAllPeers(String[] remoteIds) {
        if( null == cbListAllPeers )
            return;

        // A null ID array from native is reported as an empty JSONArray, never null.
        JSONArray jsonArray = new JSONArray();
        if( null != remoteIds ) {
            for (String remoteId : remoteIds) {
                jsonArray.put(remoteId);
            }
        }
        cbListAllPeers.onCallback( jsonArray );
        // The slot is cleared only after the callback returns. A listAllPeers call made inside the
        // callback therefore still sees a pending request and gets the busy error.
        cbListAllPeers = null;
    }

    /* must run on local thread */
    private void handlePeerEventListAllPeersError(String error_type, String message) {
        // error
        handlePeerEventError(error_type, message);
        // The failure is reported through the general ERROR event, not the listAllPeers callback.
        // Clearing the slot allows the next request.
        cbListAllPeers = null;
    }

    /* must run on local thread */
    private void handlePeerEventAuthExpiresIn(long time) {
        if( cbAuthExpiresIn != null ) {
            cbAuthExpiresIn.onCallback(time);
        }
    }

    /* must run on local thread */
    private void handlePeerEventConnectionClosed(long nativeConnection) {
        // Removes every wrapper that matches the native handle under every peer ID, then drops IDs
        // whose lists became empty. For example, {"a": [c1, c2]} with c1 closed becomes {"a":
        // [c2]}, and closing c2 too removes "a". Matches are collected first, because removing
        // from a list while iterating it would throw.
        synchronized (connections) {
            /* iterate each all connections */
            for(ArrayList<BaseConnection> cconections : connections.values()) {
                /* collect destroyed connections */
                ArrayList<BaseConnection> deleteList = new ArrayList<BaseConnection>();
                for(BaseConnection connection : cconections) {
                    if( connection.getNativeContext() == nativeConnection) {
                        deleteList.add(connection);
                    }
                }
                /* delete every destroyd connections */
                for(BaseConnection connection : deleteList) {
                    cconections.remove(connection);
                }
            }
            /* delete key if includes no connection */
            Vector<String> keyDeletes = new Vector<String>();
            // Keys are collected first because removing from the map during keySet iteration would
            // throw.
            for(String vid : connections.keySet()) {
                if( connections.get(vid).isEmpty() ) {
                   keyDeletes.add(vid);
                }
            }
            /* delete each keys */
            for(String vid : keyDeletes) {
                connections.remove(vid);
            }
        }
    }

    /* must run on local thread */
    private void handlePeerEventConnectionDisconnected(long nativeConnection) {
        // This only closes the matching wrappers. Removing them from connections is left to
        // handlePeerEventConnectionClosed. Wrappers of any other type are ignored.
        synchronized (connections) {
            for(ArrayList<BaseConnection> cconections : connections.values()) {
                for(BaseConnection connection : cconections) {
                    if( connection.getNativeContext() == nativeConnection) {
                        if( connection instanceof MediaConnection ) {
                            ((MediaConnection) connection).close();
                        } else if( connection instanceof DataConnection ) {
                            ((DataConnection) connection).close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores an OPEN or ERROR payload when no callback was set. A queue is created on first use
     * for each event and is emptied by dispatchQueuedEvent or handlePeerEventClose.
     */
    private synchronized void queueDeferredEvent(PeerEventEnum eventId, Object options) {
        ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(eventId);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<Object>();
            callbackEventQueue.put(eventId, queue);
        }
        queue.add(options);
    }

    /**
     * Replays events that fired before a callback was registered. It runs on listenerExecutor,
     * after any work already posted there. Only on() for OPEN and ERROR calls this, so only those
     * two events are ever queued.
     */
    private synchronized void dispatchQueuedEvent(final PeerEventEnum event, final OnCallback callback) {
        listenerExecutor.execute(new Runnable() {
            public void run() {
                ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(event);
                if (queue == null) {
                    return;
                }

                Iterator<Object> it = queue.iterator();
                while (it.hasNext()) {
                    Object options = it.next();
                    // A null callback still walks the whole queue, so the backlog is dropped below
                    // instead of kept for a later callback.
                    if (callback == null) {
                        continue;
                    }
                    callback.onCallback(options);
                }
                callbackEventQueue.remove(event);
            }
        });
    }

    /**
     * A base is created only if none exists, so a second call keeps the first one.
     */
    private void setupEGLBase() {
        synchronized (eglLock) {
            if (rootEglBase == null) {
                rootEglBase = EglBase.create();
            }
        }
    }

    private void cleanupEGLBase() {
        synchronized (eglLock) {
            if (rootEglBase != null) {
                rootEglBase.release();
                rootEglBase = null;
            }
        }
    }

    /**
     * Lists are keyed by remote peer ID, and one peer may hold several connections. Adding the
     * same object twice stores it twice.
     */
    private void addConnection(String peerId, BaseConnection connection) {
        synchronized (connections) {
            ArrayList<BaseConnection> connectionList = connections.get(peerId);
            if (connectionList == null) {
                connectionList = new ArrayList<BaseConnection>();
                connections.put(peerId, connectionList);
            }
            connectionList.add(connection);
        }
    }

    private void clearAllConnections() {
        synchronized (connections) {
            connections.clear();
        }
    }
}
