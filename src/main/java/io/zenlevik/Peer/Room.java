package io.zenlevik.Peer;

import io.zenlevik.Peer.Browser.MediaStream;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base room class. Subclasses of this abstract class should implement the room-specific
 * behaviour.
 * Objects of this class create and stores native data, so for each obeject instance,
 * {@link Room#close()} and {@link Room#destroy()} should be called when no longer in use.
 * <p>
 * <blockquote><pre>{@code
 * room.close();
 * room.destroy();
 * room = null;
 * }</pre></blockquote>
 */
@SuppressWarnings("JniMissingFunction")
public abstract class Room {
    /**
     * Tag for log output; subclasses declare their own.
     */
    public static final String TAG = "ZenleVikAndroid_" + Room.class.getSimpleName();

    /**
     * Handle to the native room, taken from the constructor. It is volatile so a write on one
     * thread is seen by the native-callback and executor threads.
     */
    public volatile long nativeContext;

    // Passing to Native
    public interface NativeRoomEventListener {
        void onStream(MediaStream stream);
        void onRemoveStream(MediaStream stream);
        void onOpen(String roomName);
        void onClose(String roomName);
        void onPeerJoin(String peerId);
        void onPeerLeave(String peerId);
        void onError(String errorType, String errorMessage);
        void onData(String clientId, Object data);
        void onLog(String[] logs);
        void onConnectionDisconnected();
        void onConnectionDisconnected(String connectionId);
    }

    // Identifiers for the callback events which may be deferred.
    public enum RoomEventEnum {
        STREAM, REMOVE_STREAM, OPEN, CLOSE, PEER_JOIN, PEER_LEAVE, ERROR, DATA, LOG
    }

    // Received Room Events which are queued when callback is not ready
    public final ConcurrentHashMap<RoomEventEnum, ConcurrentLinkedQueue<Object>> callbackEventQueue = new ConcurrentHashMap<>();

    // Executor for the listener callbacks
    public final LooperExecutor listenerExecutor = new LooperExecutor(true);

    // Receives event callbacks from native
    public static class Listener implements NativeRoomEventListener {
        public final WeakReference<Room> weakRoom;
        public Listener(Room parent) {
            weakRoom = new WeakReference<>(parent);
        }

        @Override
        public void onStream(final MediaStream stream) {
            final Room room = weakRoom.get();
            if (room == null) return;

            // Hands the event to listenerExecutor so user callbacks run there rather than on the
            // calling native thread.
            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventStream(stream);
                }
            });
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            final Room room = weakRoom.get();
            if (room == null) return;

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventRemoveStream(stream);
                }
            });
        }

        @Override
        public void onOpen(final String roomName) {
            final Room room = weakRoom.get();
            if (room == null) return;

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventOpen(roomName);
                }
            });
        }

        @Override
        public void onClose(final String roomName) {
            final Room room = weakRoom.get();
            if (room == null) return;

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventClose(roomName);
                }
            });
        }

        @Override
        public void onPeerJoin(final String peerId) {
            final Room room = weakRoom.get();
            if (room == null) return;

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventPeerJoin(peerId);
                }
            });
        }

        @Override
        public void onPeerLeave(final String peerId) {
            final Room room = weakRoom.get();
            if (room == null) return;

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventPeerLeave(peerId);
                }
            });
        }

        @Override
        public void onError(final String errorType, final String errorMessage) {
            final Room room = weakRoom.get();
            if (room == null) return;

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventError(errorType, errorMessage);
                }
            });
        }

        @Override
        public void onData(final String clientId, final Object data) {
            final Room room = weakRoom.get();
            if (room == null) return;

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventData(clientId, data);
                }
            });
        }

        @Override
        public void onLog(final String[] logs) {
            final Room room = weakRoom.get();
            if (room == null) return;

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventLog(logs);
                }
            });
        }

        @Override
        public void onConnectionDisconnected() {
            final Room room = weakRoom.get();
            if (room == null) return;

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventConnectionDisconnected();
                }
            });
        }

        @Override
        public void onConnectionDisconnected(final String peerId) {
            final Room room = weakRoom.get();
            if (room == null) return;

            room.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    room.handleRoomEventConnectionDisconnected(peerId);
                }
            });
        }
    }

    /**
     * The name of the room associated with this object.
     * @return The name of the room
     */
    public String getRoomName() {
        return nativeGetRoomName();
    }
    private native String nativeGetRoomName();

    // Add Listener per Event
    public OnCallback cbStream;
    public OnCallback cbRemoveStream;
    public OnCallback cbOpen;
    public OnCallback cbClose;
    public OnCallback cbPeerJoin;
    public OnCallback cbPeerLeave;
    public OnCallback cbError;
    public OnCallback cbData;
    public OnCallback cbLog;

    /**
     * Sets the callback for a room event. The callback argument is a MediaStream, PeerError,
     * String, RoomDataMessage or JSONArray depending on the event.
     * @param eventName The type of the event.
     * @param listener The callback for the event.
     */
    @SuppressWarnings("incomplete-switch")
    public void on(final RoomEventEnum eventName, final OnCallback listener) {

        switch (eventName) {
            case STREAM: this.cbStream = listener; break;
            case REMOVE_STREAM: this.cbRemoveStream = listener; break;
            // Setting the callback replays OPEN events that arrived before any callback was
            // registered.
            case OPEN: this.cbOpen = listener;
                       dispatchQueuedEvent(eventName, listener);
                       break;
            case CLOSE: this.cbClose = listener; break;
            case PEER_JOIN: this.cbPeerJoin = listener; break;
            case PEER_LEAVE: this.cbPeerLeave = listener; break;
            case ERROR: this.cbError = listener;
                        dispatchQueuedEvent(eventName, listener);
						break;
            case DATA: this.cbData = listener; break;
            case LOG: this.cbLog = listener; break;
        }
    }

    /**
     * Sends data to the other peer(s) in the room.
     * @param message String or byte[] data to be sent to the other peer(s).
     * @return true if success; false if not
     */
    public boolean send(Object message) {
        // Any other type, null included, throws rather than returning false.
        if(message instanceof String) {
            return nativeSendString((String) message);
        }
        if(message instanceof byte[]) {
            return nativeSendByteArray((byte[]) message);
        }
        throw new IllegalArgumentException("Invalid data type: must be String or byte[]");
    }
    private native boolean nativeSendString(String message);
    private native boolean nativeSendByteArray(byte[] message);

    /**
     * Exits the Room. {@link Room#destroy()} must still be called after close().
     */
    public abstract void close();

    /**
     * Get log of WebRTC communication in the room asynchronously.
     * OnCallback of {@link Room#on(RoomEventEnum, OnCallback)} with {@link RoomEventEnum#LOG} receives a list of JSON format events.
     */
    public void getLog() {
        nativeGetLog();
    }
    private native void nativeGetLog();

    // Internal

    public Room(long refHandle, Peer peer) {
        nativeContext = refHandle;
        provider = peer;

        // The executor should run during the whole lifetime of the room object
        listenerExecutor.requestStart();

        nativeInitialize(peer, new Listener(this));
    }

    @Override
    public void finalize() {
        // Native teardown comes first and the executor is stopped after it. Any Throwable from
        // super.finalize is swallowed.
        nativeFinalize();
        listenerExecutor.requestStop();
        try {
            super.finalize();
        } catch (Throwable ex) {
            // ignore throw
        }
    }
    private native void nativeFinalize();

    /**
     * Destroy all native resources
     * {@link Room#close()} must be called before destroy().
     */
    public void destroy() {
        nativeDispose();
        // Clears the provider, so getProvider() returns null after destroy().
        provider = null;
    }
    private native void nativeInitialize(Peer peer, NativeRoomEventListener eventListener);
    private native void nativeDispose();

    // Delegate from native

    private void handleRoomEventClose(String sender) {
        // The close callback runs first, while native state still exists. Only then is the room
        // disposed.
        if (cbClose != null) {
            cbClose.onCallback(sender);
        }

        // Prevents stale OPEN or ERROR events from being replayed to a callback registered after
        // the close.
        callbackEventQueue.clear();

        destroy(); // clean up native
    }

    private void handleRoomEventStream(MediaStream stream) {
        if (cbStream == null) return;

        cbStream.onCallback(stream);
    }

    private void handleRoomEventRemoveStream(MediaStream stream) {
        if (cbRemoveStream == null) return;

        cbRemoveStream.onCallback(stream);
    }

    private void handleRoomEventOpen(final String sender) {
        if (cbOpen != null) {
            cbOpen.onCallback(sender);
        } else {
            queueDeferredEvent(RoomEventEnum.OPEN, sender);
        }
    }

    private void handleRoomEventPeerJoin(String sender) {
        if (cbPeerJoin == null) return;

        cbPeerJoin.onCallback(sender);
    }

    private void handleRoomEventPeerLeave(String sender) {
        if (cbPeerLeave == null) return;

        cbPeerLeave.onCallback(sender);
    }

    private void handleRoomEventError(String errorType, String errorMessage) {
        // The PeerError is built before the null check, so a queued error has the same type the
        // callback would receive.
        PeerError error = new PeerError(errorType, errorMessage);
        if (cbError != null) {
            cbError.onCallback(error);
        } else {
            queueDeferredEvent(RoomEventEnum.ERROR, error);
        }
    }

    private void handleRoomEventData(String clientId, Object data) {
        if (cbData == null) return;

        RoomDataMessage message = new RoomDataMessage(clientId, data);
        cbData.onCallback(message);
    }

    private void handleRoomEventLog(String[] logs) {
        // Logs are dropped when no LOG callback is set. An empty array delivers an empty
        // JSONArray.
        if(cbLog == null) { return; }
        try {
            JSONArray logMessages = new JSONArray();
            for(String log : logs) {
                // Every entry must parse as a JSON object. One bad entry discards the whole batch
                // and is reported as a room-error instead, which is queued if no ERROR callback is
                // set.
                JSONObject logMessage = new JSONObject(log);
                logMessages.put(logMessage);
            }
            cbLog.onCallback(logMessages);
        } catch (JSONException e) {
            handleRoomEventError("room-error", "invalid log messages.");
        }
    }

    private void handleRoomEventConnectionDisconnected() {
        nativeCloseConnection();
    }
    private native void nativeCloseConnection();

    private void handleRoomEventConnectionDisconnected(String targetId) {
        nativeCloseConnection(targetId);
    }
    private native void nativeCloseConnection(String targetId);

    /*
        Defer the "callback not set yet" event, and replays it when the callback is availble.
     */

    private synchronized void queueDeferredEvent(final RoomEventEnum eventType,
                                                 final Object data) {
        ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(eventType);
        if (queue == null) {
            queue = new ConcurrentLinkedQueue<>();
            callbackEventQueue.put(eventType, queue);
        }
        queue.add(data);
    }

    /**
     * The replay is posted to the executor, so it runs there like live events. The lock only
     * covers the posting, not the replay itself.
     */
    private synchronized void dispatchQueuedEvent(final RoomEventEnum eventType,
                                                  final OnCallback callback) {
        listenerExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(eventType);
                if (queue == null) {
                    return;
                }

                for (Object data: queue) {
                    if (callback != null) {
                        callback.onCallback(data);
                    }
                }

                // The whole entry is removed after the replay, so each queued event is delivered
                // at most once.
                callbackEventQueue.remove(eventType);
            }
        });
    }

	// Provider
    public Peer provider;

    /**
     * Returns the Peer object this Room object originates from.
     * @return Peer object of this room
     */
    public Peer getProvider() {
        return provider;
    }
}
