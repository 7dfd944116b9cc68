/* STAND-IN for libzenlevik's peer (see Engine): answers io.zenlevik.Peer.Peer's native methods. */
package engine;

import android.content.Context;

import io.zenlevik.Peer.BaseConnection;
import io.zenlevik.Peer.Browser.MediaConstraints;
import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.CallOption;
import io.zenlevik.Peer.Common;
import io.zenlevik.Peer.ConnectOption;
import io.zenlevik.Peer.DataConnection;
import io.zenlevik.Peer.MediaConnection;
import io.zenlevik.Peer.Peer;
import io.zenlevik.Peer.PeerCredential;
import io.zenlevik.Peer.PeerError;
import io.zenlevik.Peer.PeerOption;
import io.zenlevik.Peer.RoomOption;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.EglBase;
import org.webrtc.VideoCapturer;

@Implements(value = Peer.class, isInAndroidSdk = false)
public class ShadowPeer {
    /** AUTH_EXPIRES_IN fires this many seconds before the credential runs out. */
    public static final long AUTH_WARNING_SECONDS = 60;
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "engine-auth-timer");
        thread.setDaemon(true);
        return thread;
    });

    @RealObject
    Peer peer;
    String id;
    Peer.NativePeerEventListener listener;
    boolean open;
    private ScheduledFuture<?> expiry;

    /**
     * As in ShadowBinaryPack, this empty shadow replaces Peer's static initializer under
     * Robolectric, so that initializer's work is skipped in tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void nativeInitializeWebRTC(Context context) {
    }

    @Implementation
    protected static void nativeFinalizeWebRTC() {
    }

    @Implementation
    protected void nativeInitVideoHwAcceleration(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
    }

    /** Opens the peer under the id asked for, or a made one; an id already open is refused. */
    @Implementation
    protected void nativeInitialize(Peer.NativePeerEventListener listener, String peerId, PeerOption option) {
        this.listener = listener;
        id = peerId != null ? peerId : Common.randomToken(16);
        openUnderId();
        watchCredential(option.credential);
    }

    private void openUnderId() {
        open = Engine.open(this);
        if (open) {
            listener.onOpen(id);
        } else {
            listener.onError(PeerError.ERR_TYPE_UNAVAILABLE_ID, "ID \"" + id + "\" is taken");
        }
    }

    @Implementation
    protected String nativeGetPeerId() {
        return id;
    }

    @Implementation
    protected void nativeListAllPeers() {
        if (open) {
            listener.onListAllPeers(Engine.openIds());
        } else {
            listener.onListAllPeersError(PeerError.ERR_TYPE_DISCONNECTED, "The peer is not connected");
        }
    }

    /** The other peer, or null after a peer-unavailable ERROR. */
    private ShadowPeer reach(String peerId) {
        ShadowPeer other = open ? Engine.find(peerId) : null;
        if (other == null) {
            listener.onError(PeerError.ERR_TYPE_PEER_UNAVAILABLE, "Could not connect to peer " + peerId);
        }
        return other;
    }

    @Implementation
    protected long nativeCall(String peerId, MediaStream stream, CallOption option) {
        ShadowPeer callee = reach(peerId);
        if (callee == null) {
            return 0;
        }
        Engine.Side mine = Engine.pair(this, callee, "mc_", option == null ? null : option.label,
                option == null ? null : option.metadata);
        mine.local = stream;
        callee.listener.onCall(new MediaConnection(mine.other.handle, callee.peer));
        return mine.handle;
    }

    @Implementation
    protected long nativeConnect(String peerId, ConnectOption option) {
        ShadowPeer callee = reach(peerId);
        if (callee == null) {
            return 0;
        }
        ConnectOption given = option != null ? option : new ConnectOption();
        Engine.Side mine = Engine.pair(this, callee, "dc_", given.label, given.metadata);
        mine.serialization = mine.other.serialization =
                given.serialization != null ? given.serialization : BaseConnection.SerializationEnum.BINARY;
        mine.reliable = mine.other.reliable = given.reliable;
        callee.listener.onConnection(new DataConnection(mine.other.handle, callee.peer));
        return mine.handle;
    }

    /** A stream with the audio track asked for, and a video track when a capturer was chosen. */
    @Implementation
    protected long nativeGetUserMedia(Context context, MediaConstraints option, EglBase.Context localEglContext,
                                      EglBase.Context remoteEglContext, VideoCapturer videoCapturer) {
        return Engine.stream(id, option.audioFlag ? 1 : 0, videoCapturer != null ? 1 : 0);
    }

    @Implementation
    protected void nativeDisconnect() {
        if (open) {
            open = false;
            Engine.takeOut(this);
            listener.onDisconnected(id);
        }
    }

    @Implementation
    protected void nativeReconnect() {
        if (!open && !peer.isDestroyed()) {
            openUnderId();
        }
    }

    /** Closes every connection, leaves the server and reports CLOSE. */
    @Implementation
    protected void nativeDestroy() {
        Engine.closeAll(this);
        nativeDisconnect();
        cancelExpiry();
        listener.onClose();
    }

    @Implementation
    protected void nativeDispose() {
    }

    @Implementation
    protected void nativeFinalize() {
        Engine.takeOut(this);
        cancelExpiry();
    }

    @Implementation
    protected long nativeJoinMeshRoom(String roomName, RoomOption option) {
        return join(roomName, option);
    }

    @Implementation
    protected long nativeJoinSFURoom(String roomName, RoomOption option) {
        return join(roomName, option);
    }

    /** Rooms of the two modes are apart even under one name. */
    private long join(String roomName, RoomOption option) {
        return new Engine.Member(this, option.mode + ":" + roomName, option.stream).handle;
    }

    @Implementation
    protected void nativeUpdateCredential(PeerCredential credential) {
        watchCredential(credential);
    }

    /** Reports AUTH_EXPIRES_IN with the seconds left, AUTH_WARNING_SECONDS before the credential ends. */
    private synchronized void watchCredential(PeerCredential credential) {
        cancelExpiry();
        if (credential == null) {
            return;
        }
        final long end = credential.timestamp + credential.ttl;
        long warnIn = end - AUTH_WARNING_SECONDS - System.currentTimeMillis() / 1000;
        expiry = timer.schedule(() -> listener.onAuthExpiresIn(end - System.currentTimeMillis() / 1000),
                Math.max(0, warnIn), TimeUnit.SECONDS);
    }

    private synchronized void cancelExpiry() {
        if (expiry != null) {
            expiry.cancel(false);
        }
    }
}
