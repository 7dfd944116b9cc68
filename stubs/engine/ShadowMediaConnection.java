/* STAND-IN for libzenlevik's media connection (see Engine): answers MediaConnection's native methods. */
package engine;

import io.zenlevik.Peer.AnswerOption;
import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.MediaConnection;
import io.zenlevik.Peer.Peer;
import io.zenlevik.Peer.PeerError;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = MediaConnection.class, isInAndroidSdk = false)
public class ShadowMediaConnection {
    @RealObject
    MediaConnection connection;
    private Engine.Side side;

    @Implementation
    protected void nativeInitialize(Peer peer, MediaConnection.NativeMediaConnectionEventListener listener) {
        side = Engine.sides.get(connection.nativeContext);
        side.media = listener;
    }

    /** Both sides get STREAM with the other side's stream. */
    @Implementation
    protected void nativeAnswer(MediaStream mediastream, AnswerOption options) {
        if (side.closed) {
            side.media.onError(PeerError.ERR_TYPE_WEBRTC, "The call is closed");
            return;
        }
        side.local = mediastream;
        side.answered = side.other.answered = true;
        for (Engine.Side end : new Engine.Side[]{side.other, side}) {
            end.media.onStream(Engine.remoteStream(end.owner, end.other.local, end.other.owner.id));
        }
    }

    /** The other side loses the stream it had from this side and gets the new one. */
    @Implementation
    protected void nativeReplaceStream(MediaStream mediastream) {
        if (side.closed || !side.answered) {
            side.media.onError(PeerError.ERR_TYPE_WEBRTC, "The call is not open");
            return;
        }
        Engine.Side other = side.other;
        other.media.onRemoveStream(Engine.remoteStream(other.owner, side.local, side.owner.id));
        side.local = mediastream;
        other.media.onStream(Engine.remoteStream(other.owner, mediastream, side.owner.id));
    }

    @Implementation
    protected void nativeClose() {
        Engine.close(side);
    }

    @Implementation
    protected boolean nativeIsOpen() {
        return side.answered && !side.closed;
    }

    @Implementation
    protected String nativeGetPeerId() {
        return side.remoteId;
    }

    @Implementation
    protected String nativeGetLabel() {
        return side.label;
    }

    @Implementation
    protected String nativeGetMetadata() {
        return side.metadata;
    }

    @Implementation
    protected String nativeGetConnectionId() {
        return side.connectionId;
    }

    @Implementation
    protected void nativeDispose() {
    }

    @Implementation
    protected void nativeFinalize() {
        Engine.sides.remove(connection.nativeContext);
    }
}
