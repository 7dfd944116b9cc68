/* STAND-IN for libzenlevik's data connection (see Engine): answers DataConnection's native methods.
   What one side sends, the other receives as DATA, handed over as it is. */
package engine;

import io.zenlevik.Peer.BaseConnection;
import io.zenlevik.Peer.DataConnection;
import io.zenlevik.Peer.Peer;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = DataConnection.class, isInAndroidSdk = false)
public class ShadowDataConnection {
    @RealObject
    DataConnection connection;
    private Engine.Side side;

    @Implementation
    protected void nativeInitialize(Peer peer, DataConnection.NativeDataConnectionEventListener listener) {
        side = Engine.sides.get(connection.nativeContext);
        side.data = listener;
        listener.onOpen();
    }

    private boolean deliver(Object data) {
        if (side.closed || side.other.data == null) {
            return false;
        }
        side.other.data.onData(data);
        return true;
    }

    @Implementation
    protected boolean nativeSend(Object data) {
        return deliver(data);
    }

    @Implementation
    protected boolean nativeSendString(String data) {
        return deliver(data);
    }

    @Implementation
    protected boolean nativeSendByteBuffer(ByteBuffer data) {
        return deliver(data.duplicate());
    }

    @Implementation
    protected boolean nativeSendByteArray(byte[] data) {
        return deliver(data.clone());
    }

    @Implementation
    protected void nativeClose() {
        Engine.close(side);
    }

    @Implementation
    protected boolean nativeIsOpen() {
        return !side.closed;
    }

    @Implementation
    protected boolean nativeIsReliable() {
        return side.reliable;
    }

    @Implementation
    protected boolean nativeIsUseTURN() {
        return false;
    }

    @Implementation
    protected BaseConnection.SerializationEnum nativeGetSerializationType() {
        return side.serialization;
    }

    @Implementation
    protected String nativeGetPeerId() {
        return side.remoteId;
    }

    @Implementation
    protected String nativeGetConnectionId() {
        return side.connectionId;
    }

    @Implementation
    protected String nativeGetMetadata() {
        return side.metadata;
    }

    @Implementation
    protected String nativeGetLabel() {
        return side.label;
    }

    /** Nothing waits in a buffer: data is handed over at once. */
    @Implementation
    protected int nativeGetBufferSize() {
        return 0;
    }

    @Implementation
    protected void nativeDispose() {
    }

    @Implementation
    protected void nativeFinalize() {
        Engine.sides.remove(connection.nativeContext);
    }
}
