/*
 * Wraps a native data channel to a remote peer. Native code reports open, data, close and error
 * events to a Listener that holds the connection only weakly. The Listener re-posts each event
 * onto the connection's LooperExecutor, which uses the main looper. Open and error events that
 * arrive before a callback is registered are queued per type and replayed when on() registers one;
 * data with no callback is dropped. The native serialization type decides how outgoing and
 * incoming data are shaped: JSON text, pass-through binary, or raw String, ByteBuffer or byte[]
 * for NONE.
 */
package io.zenlevik.Peer;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class DataConnection extends BaseConnection {
    public static final String TAG = "ZenleVikAndroid_" + DataConnection.class.getSimpleName();

    // internal callback by-products.
    public interface NativeDataConnectionEventListener {
        void onOpen();

        void onData(Object data);

        void onClose();

        void onError(String errorType, String errorMessage);
    }

    // forwards callback by-products into the instance of DataConnection.
    public final static class Listener implements NativeDataConnectionEventListener
    {
        /**
         * The weak reference lets the connection be collected while native code still holds the
         * listener. Events arriving after collection are ignored.
         */
        public final WeakReference<DataConnection> weakConnection;

        public Listener(final DataConnection conn)
        {
            this.weakConnection = new WeakReference<DataConnection>(conn);
        }

        @Override
        public void onOpen() {
            final DataConnection connection = weakConnection.get();
            if (connection == null) {
                return;
            }
            // Posting runs the handler on the executor's looper. Once the executor is stopped,
            // execute drops the event silently.
            connection.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connection.handleEventOpen();
                }
            });
        }

        @Override
        public void onData(final Object data) {
            final DataConnection connection = weakConnection.get();
            if (connection == null) {
                return;
            }
            connection.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connection.handleEventData(data);
                }
            });
        }

        @Override
        public void onClose() {
            final DataConnection connection = weakConnection.get();
            if (connection == null) {
                return;
            }
            connection.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connection.handleEventClose();
                }
            });
        }

        @Override
        public void onError(final String errorType, final String errorMessage) {
            final DataConnection connection = weakConnection.get();
            if (connection == null) {
                return;
            }
            connection.listenerExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connection.handleEventError(errorType, errorMessage);
                }
            });
        }
    }

    public enum DataEventEnum {
        /**
         *  The DataConnection is open.
         */
        OPEN,
        /**
         *  Data received from the connected peer.
         */
        DATA,
        /**
         *  The DataConnection is closed.
         */
        CLOSE,
        /**
         *  The error information supplied from DataConnection.
         */
        ERROR
    };

    /**
     * Holds events that arrived with no callback set, keyed by type. Only OPEN and ERROR are ever
     * queued here.
     */
    public final ConcurrentHashMap<DataEventEnum, ConcurrentLinkedQueue<Object>> callbackEventQueue
            = new ConcurrentHashMap<DataEventEnum, ConcurrentLinkedQueue<Object> >();
    /**
     * True makes every task post to the main looper rather than to a thread of the executor's own.
     */
    public final LooperExecutor listenerExecutor = new LooperExecutor(true);

    public volatile long nativeContext;
    private native void nativeInitialize(Peer peer, NativeDataConnectionEventListener listener);
    private native void nativeDispose();
    private native void nativeClose();
    private native boolean nativeSend(Object data);
    private native boolean nativeSendString(String data);
    private native boolean nativeSendByteBuffer(ByteBuffer data);
    private native boolean nativeSendByteArray(byte[] data);
    private native boolean nativeIsReliable();
    private native boolean nativeIsOpen();
    private native boolean nativeIsUseTURN();
    private native BaseConnection.SerializationEnum nativeGetSerializationType();
    private native String nativeGetPeerId();
    private native String nativeGetConnectionId();
    private native String nativeGetMetadata();
    private native String nativeGetLabel();
    private native int nativeGetBufferSize();
    private native void nativeFinalize();

    public OnCallback cbOpen;
    public OnCallback cbData;
    public OnCallback cbClose;
    public OnCallback cbError;

    public DataConnection() {
    }

    /**
     * Constructor.
     *
     * @param peer the instance of connected the Peer
     */
    public DataConnection(long nativeContext, final Peer peer) {
        super(peer);

        // The executor is started before nativeInitialize so the Listener can post events from the
        // very start. Events posted to a stopped executor would be lost.
        listenerExecutor.requestStart();

        this.nativeContext = nativeContext;

        nativeInitialize(peer, new Listener(this));
    }

    /**
     * Clean up internal resources.
     */
    @Override
    public void finalize()
    {
        // Releases the native side first, then stops the executor so that no more events are
        // delivered.
        nativeFinalize();

        listenerExecutor.requestStop();

        try {
            super.finalize();
        } catch (Throwable e) { }
    }

    /**
     * Replays the queued objects on the executor's looper and then removes that type's whole
     * queue. A null listener skips every entry, but the queue is still removed, so a null
     * registration discards what was pending.
     */
    private synchronized void dispatchQueuedEvent(final DataEventEnum type, final OnCallback listener)
    {
        listenerExecutor.execute(new Runnable()
        {
            @Override
            public void run() {
                ConcurrentLinkedQueue<Object> objects = callbackEventQueue.get(type);
                if (objects == null) {
                    return;
                }
                for (Object obj : objects) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onCallback(obj);
                }
                callbackEventQueue.remove(type);
            }
        });
    }

    /**
     * Creates the type's queue on first use. The method is synchronized so that concurrent
     * get-then-put pairs cannot each create a queue and lose an entry.
     */
    private synchronized void queueDeferredEvent(final DataEventEnum type, final Object args) {
        ConcurrentLinkedQueue<Object> objects = callbackEventQueue.get(type);
        if (objects == null) {
            objects = new ConcurrentLinkedQueue<Object>();
            callbackEventQueue.put(type, objects);
        }
        objects.add(args);
    }

    private void handleEventOpen()
    {
        if (cbOpen != null) {
            cbOpen.onCallback(this);
        } else {
            // The connection itself is queued and handed to the open callback once one is set.
            queueDeferredEvent(DataEventEnum.OPEN, this);
        }
    }

    private void handleEventData(final Object data)
    {
        // Incoming data with no data callback is discarded, not queued.
        if (null == cbData) {
            return;
        }

        Object convData = data;

        // JSONArray / JSONObject / quoted String / Number; anything else is dropped
        if ((BaseConnection.SerializationEnum.JSON == serialization()) && (data instanceof String)) {
            String str = (String) data;

            try {
                // An array is tried first, then an object. Each failure falls through to the next
                // decoding attempt.
                convData = new JSONArray(str);
            } catch (JSONException e1) {
                try {
                    convData = new JSONObject(str);
                } catch (JSONException e2) {
                    convData = null;

                    // A quoted JSON string is decoded, every JSON escape included.
                    // Failing that, 42 becomes a Long and 4.5 a Double.
                    final String regex = "^\\s*\\\"(.*)\\\"\\s*$";

                    // The pattern only checks that the whole text is one double-quoted span. It
                    // has one group, so the test rests on find(), and the tokenizer does the
                    // actual decoding.
                    Pattern p = Pattern.compile(regex);
                    Matcher m = p.matcher(str);
                    if (m.find() && m.groupCount() > 0) {
                        try {
                            convData = new JSONTokener(str).nextValue();
                        } catch (JSONException e3) {
                            convData = null;
                        }
                    }

                    // Text such as "true" or "null" matches none of the attempts, ends as null and
                    // is dropped.
                    if (null == convData) {
                        try {
                            convData = Long.valueOf(str);
                        } catch (NumberFormatException e3) {
                            try {
                                convData = Double.valueOf(str);
                            } catch (NumberFormatException e4) {
                                convData = null;
                            }
                        }
                    }
                }
            }

            if (null == convData) {
                return;
            }
        }

        cbData.onCallback(convData);
    }

    /**
     * The close callback runs first. Pending queued events are then discarded, and destroy
     * releases the Peer and the native side.
     */
    private void handleEventClose()
    {
        if (cbClose != null) {
            cbClose.onCallback(this);
        }

        callbackEventQueue.clear();

        destroy();
    }

    private void handleEventError(final String errorType, final String errorMessage)
    {
        PeerError error = new PeerError(errorType, errorMessage);

        if (cbError != null) {
            // The error is delivered directly if a callback exists; otherwise it waits in the
            // ERROR queue for on().
            cbError.onCallback(error);
        } else {
            queueDeferredEvent(DataEventEnum.ERROR, error);
        }
    }

    /**
     * Add a event callback
     * @param type the event type id
     * @param listener the callback entry
     */
    public void on(final DataEventEnum type, final OnCallback listener)
    {
        switch (type) {
            case OPEN:
                cbOpen = listener;
                dispatchQueuedEvent(type, listener);
                break;
            case DATA:
                cbData = listener;
                break;
            case CLOSE:
                cbClose = listener;
                break;
            case ERROR:
                cbError = listener;
                dispatchQueuedEvent(type, listener);
                break;
            default:
                break;
        }
    }

    /**
     * Send data to connected peer.
     *
     * @param data a data to be sent which should serialized.
     * @return whether the data was handed to the connection.
     */
    public boolean send(final Object data) {
        if (data == null) {
            return false;
        }

        // For JSON, a JSONObject or JSONArray uses its own toString, and anything else is
        // serialized by Gson. For example, the String hi becomes "\"hi\"", which the receiving
        // side decodes back to hi.
        if (BaseConnection.SerializationEnum.JSON == serialization()) {
            String jsonString;

            if (data instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject)data;
                jsonString = jsonObject.toString();
            } else if (data instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray)data;
                jsonString = jsonArray.toString();
            } else {
                jsonString = new Gson().toJson(data);
            }
            try {
                // The parsed value is thrown away; only whether the text parses as JSON matters.
                new JSONTokener(jsonString).nextValue();
            } catch (NullPointerException npe) {
                return false;
            } catch (JSONException e) {
                return false;
            }

            return nativeSendString(jsonString);
        } else if ((BaseConnection.SerializationEnum.BINARY == serialization())
                || (BaseConnection.SerializationEnum.BINARY_UTF8 == serialization())) {
            // In both binary modes the object is handed as-is to the native side for packing.
            return nativeSend(data);
        } else if (BaseConnection.SerializationEnum.NONE == serialization()) {
            // NONE accepts only String, ByteBuffer and byte[]. Any other type falls through to the
            // error below.
            if (data instanceof String) {
                return nativeSendString((String)data);
            } else if (data instanceof ByteBuffer) {
                return nativeSendByteBuffer((ByteBuffer)data);
            } else if (data instanceof byte[]) {
                return nativeSendByteArray((byte[])data);
            }
        }

        // Reached when no branch returned: either NONE with an unsupported type, or a
        // serialization value that none of the branches handles.
        final String formatTypeStr = "It does not allow you send an '%s' at the time of the serialization type '%s'.";

        String errMessage = String.format(
                formatTypeStr,
                data.getClass().toString(),
                BaseConnection.getSerialization(serialization()));

        // The error is reported at once on the caller's thread, not queued. It is reported only if
        // an error callback is set; send returns false either way.
        if (cbError != null) {
            PeerError error = new PeerError();
            error.type = PeerError.PeerErrorEnum.WEBRTC;
            error.message = errMessage;

            cbError.onCallback(error);
        }

        return false;
    }

    /**
     * Close the DataConnection.
     */
    public void close()
    {
        // Only asks the native side to close. The close event then arrives through the Listener,
        // and handleEventClose runs destroy.
        nativeClose();
    }

    /**
     * Clean up internal resources.
     */
    @Override
    public void destroy()
    {
        // Clears the Peer reference and then disposes the native side.
        super.destroy();

        nativeDispose();
    }

    public int bufferSize()
    {
        return nativeGetBufferSize();
    }

    @Override
    public boolean reliable()
    {
        return nativeIsReliable();
    }

    @Override
    public boolean isOpen()
    {
        return nativeIsOpen();
    }

    @Override
    public SerializationEnum serialization()
    {
        return nativeGetSerializationType();
    }

    @Override
    public String type() {
        return TYPE_DATA;
    }

    @Override
    public String peer()
    {
        return nativeGetPeerId();
    }

    @Override
    public String connectionId()
    {
        return nativeGetConnectionId();
    }

    @Override
    public String metadata()
    {
        return nativeGetMetadata();
    }

    @Override
    public String label()
    {
        return nativeGetLabel();
    }

    public void getPeerConnectionState(OnCallback listener) {
    }

    @Override
    public long getNativeContext() {
        return this.nativeContext;
    }
}
