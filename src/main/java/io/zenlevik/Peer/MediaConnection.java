package io.zenlevik.Peer;

import io.zenlevik.Peer.Browser.MediaStream;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>
 * Class that manages a call connection.
 * </p>
 *
 * <p>
 * <b>Events</b><br>
 * Events are handled by listeners. Set listeners after acquiring MediaConnection objects.
 * </p>
 *
 * <pre>
 * mediaConnection.on(MediaEventEnum.STREAM, new OnCallback() {
 *    public void onCallback(Object object) { ... }
 * });
 * mediaConnection.on(MediaEventEnum.CLOSE, new OnCallback() {
 *    public void onCallback(Object object) { ... }
 * });
 * </pre>
 *
 * <p>
 * You might miss events if the necessary listeners are set after the event fires.
 * </p>
 */
public final class MediaConnection extends BaseConnection {
    /**
     * Log tag, e.g. "ZenleVikAndroid_MediaConnection".
     */
    public static final String TAG = "ZenleVikAndroid_" + MediaConnection.class.getSimpleName();

    /** Event-types for media connection. */
    public enum MediaEventEnum {
        /** Fired when remote media arrives. */
        STREAM,
        /** Fired when remote media is removed. */
        REMOVE_STREAM,
        /** Fired when connection is closed. */
        CLOSE,
        /** Fired when an error occurs on the connection. */
        ERROR
    }

    /**
     * Receives events from native code and relays them to the connection's handlers on
     * listenerExecutor, so user callbacks never run on the native caller's thread and run in
     * arrival order.
     */
    public static class Listener implements NativeMediaConnectionEventListener {
        /**
         * Held weakly so native code does not keep the connection alive. Once it is collected,
         * incoming events are silently dropped.
         */
        public final WeakReference<MediaConnection> weakConnection;

        public Listener(MediaConnection connection) {
            this.weakConnection = new WeakReference<>(connection);
        }

        public void onClose() {
            final MediaConnection connection = this.weakConnection.get();
            if (null == connection) {
                return;
            }

            // Captures the strong reference, so the connection stays reachable until the queued
            // task has run.
            connection.listenerExecutor.execute(new Runnable() {
                public void run() {
                    connection.handleEventClose();
                }
            });
        }

        public void onError(final String type, final String message) {
            final MediaConnection connection = this.weakConnection.get();
            if (null == connection) {
                return;
            }

            connection.listenerExecutor.execute(new Runnable() {
                public void run() {
                    connection.handleEventError(type, message);
                }
            });
        }

        public void onRemoveStream(final MediaStream stream) {
            final MediaConnection connection = this.weakConnection.get();
            if (null == connection) {
                return;
            }

            connection.listenerExecutor.execute(new Runnable() {
                public void run() {
                    connection.handleEventRemoveStream(stream);
                }
            });
        }

        public void onStream(final MediaStream stream) {
            final MediaConnection connection = this.weakConnection.get();
            if (null == connection) {
                return;
            }

            connection.listenerExecutor.execute(new Runnable() {
                public void run() {
                    connection.handleEventStream(stream);
                }
            });
        }
    }

    // callbacks.
    public OnCallback cbStream, cbRemoveStream, cbClose, cbError;

    // deferred event buffer of callback event
    public final ConcurrentHashMap<MediaEventEnum, ConcurrentLinkedQueue<Object>> callbackEventQueue
            = new ConcurrentHashMap<>();

    // executors
    public final LooperExecutor listenerExecutor = new LooperExecutor(true);

    // native connection info
    public volatile long nativeContext;

    public MediaConnection() {
    }

    /**
     * Order matters: the user callback runs first, then pending deferred events are discarded,
     * then the instance is destroyed. Nothing queued survives a close.
     */
    private void handleEventClose() {
        if (null != this.cbClose) {
            this.cbClose.onCallback(this);
        }

        // 保留中のイベントを破棄する
        this.callbackEventQueue.clear();

        // このインスタンスを使用不可にする
        this.destroy();
    }

    /**
     * ERROR is the only event kept when no listener is set. It is replayed once a listener is
     * registered with on(ERROR, ...).
     */
    private void handleEventError(final String context, final String message) {
        PeerError err = new PeerError(context, message);
        if (null != this.cbError) {
            this.cbError.onCallback(err);
        } else {
            this.queueDeferredEvent(MediaEventEnum.ERROR, err);
        }
    }

    private void handleEventRemoveStream(final MediaStream stream) {
        // Without a listener, the event is lost and is not queued.
        if (null == this.cbRemoveStream) {
            return;
        }
        this.cbRemoveStream.onCallback(stream);
    }

    private void handleEventStream(final MediaStream stream) {
        if (null == this.cbStream) {
            return;
        }
        this.cbStream.onCallback(stream);
    }

    private void queueDeferredEvent(final MediaEventEnum mee, final Object param) {
        // The lock makes the get-then-put atomic, so two threads cannot each create a queue and
        // lose one of the events.
        synchronized (this) {
            ConcurrentLinkedQueue<Object> queue = this.callbackEventQueue.get(mee);
            if (null == queue) {
                queue = new ConcurrentLinkedQueue<>();
                this.callbackEventQueue.put(mee, queue);
            }
            queue.add(param);
        }
    }

    public MediaConnection(long pcPtr, Peer peer) {
        super(peer);
        // The executor is started before the native side gets the listener, so no event arrives
        // before it can run.
        this.listenerExecutor.requestStart();
        this.nativeContext = pcPtr;
        this.nativeInitialize(peer, new Listener(this));
    }

    /**
     * Respond to a call invitation.<br/>
     * This will add the stream provided to the call and will allow you to begin communicating with the remote peer.
     *
     * @param mediastream
     *      mediastream representing your local media.
     *      null is valid for one direction communication.
     *
     */
    public void answer(MediaStream mediastream) {
        this.answer(mediastream, null);
    }

    /**
     * Respond to a call invitation.
     * The remote stream will not be set. Should be used for one way streaming.
     */
    public void answer() {
        this.answer(null, null);
    }

    /**
     * Respond to a call invitation.<br/>
     * This will add the stream provided to the call and will allow you to begin communicating with the remote peer.
     *
     * @param mediastream
     * 		  mediastream representing your local media.
     *        null is valid for one direction communication.
     *
     * @param options Optional params
     */
    public void answer(MediaStream mediastream, AnswerOption options) {
        this.nativeAnswer(mediastream, options);
    }

    /**
     * Close closes a media connection. Cleans up in process audio and video streams.
     */
    public void close() {
        this.nativeClose();
    }

    @Override
    public String connectionId() {
        return this.nativeGetConnectionId();
    }

    /**
     * Register event listeners.
     * @param mediaEventEnum
     * 		One of MediaEventEnum.STREAM, MediaEventEnum.REMOVE_STREAM, 
     * 		MediaEventEnum.CLOSE, MediaEventEnum.ERROR.
     *
     * @param callback callback function for the specified event
     *
     */ 
    public void on(final MediaEventEnum mediaEventEnum, OnCallback callback) {
        // Only ERROR triggers a replay of events buffered before a listener existed. Assigning a
        // callback replaces the previous one.
        switch(mediaEventEnum) {
        case STREAM:
            this.cbStream = callback;
            break;
        case REMOVE_STREAM:
            this.cbRemoveStream = callback;
            break;
        case CLOSE:
            this.cbClose = callback;
            break;
        case ERROR:
            this.cbError = callback;
            // Passing null here drains the ERROR queue without delivering anything.
            this.dispatchQueuedEvent(mediaEventEnum, callback);
            break;
        }
    }

    /**
     * Replaces the audio and/or video streams (locally) that will be sent to the remote peer and then renegotiates.
     *
     * @param mediastream mediastream representing your new local media.
     */
    public void replaceStream(MediaStream mediastream) {
        this.nativeReplaceStream(mediastream);
    }

    @Override
    public String label() {
        return this.nativeGetLabel();
    }

    @Override
    public String peer() {
        return this.nativeGetPeerId();
    }

    @Override
    public String metadata() {
        return this.nativeGetMetadata();
    }

    @Override
    public String type() {
        return "media";
    }

    @Override
    public boolean isOpen() {
        return this.nativeIsOpen();
    }

    @Override
    public long getNativeContext() {
        return this.nativeContext;
    }

    @Override
    public void destroy() {
        super.destroy();
        this.nativeDispose();
    }

    /**
     * Native resources are released first, then the listener thread is asked to stop. Any
     * Throwable from Object.finalize is ignored.
     */
    @Override
    public void finalize() {
        this.nativeFinalize();
        this.listenerExecutor.requestStop();
        try {
            super.finalize();
        } catch (Throwable t) {
            // pass
        }
    }

    private synchronized void dispatchQueuedEvent(final MediaEventEnum mediaEventEnum, final OnCallback callback) {
        // Runs on listenerExecutor, so replayed errors come after any events already posted and do
        // not interleave with new ones.
        listenerExecutor.execute(new Runnable() {
            public void run() {
                ConcurrentLinkedQueue<Object> queue = callbackEventQueue.get(mediaEventEnum);
                if (null == queue) {
                    return;
                }
                // Delivers in the order the errors were queued.
                for (Object obj : queue) {
                    if (null == callback) {
                        continue;
                    }
                    callback.onCallback(obj);
                }
                // Drops the whole queue after replay, so each buffered error is delivered at most
                // once.
                callbackEventQueue.remove(mediaEventEnum);
            }
        });
    }

    public interface NativeMediaConnectionEventListener {
        void onClose();

        void onError(final String context, final String message);

        void onRemoveStream(final MediaStream mediastream);

        void onStream(final MediaStream mediastream);
    }

    private native void nativeInitialize(Peer peer, NativeMediaConnectionEventListener listener);

    private native String nativeGetLabel();

    private native String nativeGetPeerId();

    private native String nativeGetMetadata();

    private native String nativeGetConnectionId();

    private native boolean nativeIsOpen();

    private native void nativeAnswer(MediaStream mediastream, AnswerOption options);

    private native void nativeClose();

    private native void nativeDispose();

    private native void nativeReplaceStream(MediaStream mediastream);

    private native void nativeFinalize();

}
