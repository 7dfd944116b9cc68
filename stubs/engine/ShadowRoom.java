/* STAND-IN for libzenlevik's rooms (see Engine): answers Room's native methods. The members of a
   room hear each other join and leave, and get each other's streams and data. */
package engine;

import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.Peer;
import io.zenlevik.Peer.Room;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = Room.class, isInAndroidSdk = false)
public class ShadowRoom {
    @RealObject
    Room room;
    Engine.Member member;

    /** Enters the room: OPEN here, PEER_JOIN for the others, and the streams both ways. */
    @Implementation
    protected void nativeInitialize(Peer peer, Room.NativeRoomEventListener eventListener) {
        member = Engine.members.get(room.nativeContext);
        member.listener = eventListener;
        List<Engine.Member> others = Engine.others(member);
        synchronized (Engine.class) {
            Engine.rooms.computeIfAbsent(member.room, name -> new ArrayList<>()).add(member);
        }
        Engine.log(member, "join");
        eventListener.onOpen(roomName());
        for (Engine.Member other : others) {
            other.listener.onPeerJoin(member.peer.id);
            if (member.stream != null) {
                other.listener.onStream(Engine.remoteStream(other.peer, member.stream, member.peer.id));
            }
            if (other.stream != null) {
                eventListener.onStream(Engine.remoteStream(member.peer, other.stream, other.peer.id));
            }
        }
    }

    /** The name the room was joined under, without its mode. */
    private String roomName() {
        return member.room.substring(member.room.indexOf(':') + 1);
    }

    @Implementation
    protected String nativeGetRoomName() {
        return roomName();
    }

    private boolean send(Object data) {
        Engine.log(member, "data");
        for (Engine.Member other : Engine.others(member)) {
            other.listener.onData(member.peer.id, data);
        }
        return true;
    }

    @Implementation
    protected boolean nativeSendString(String message) {
        return send(message);
    }

    @Implementation
    protected boolean nativeSendByteArray(byte[] message) {
        return send(message.clone());
    }

    @Implementation
    protected void nativeGetLog() {
        synchronized (Engine.class) {
            member.listener.onLog(Engine.roomLogs.get(member.room).toArray(new String[0]));
        }
    }

    /** The others lose this member's stream and get the new one. */
    void replaceStream(MediaStream stream) {
        for (Engine.Member other : Engine.others(member)) {
            if (member.stream != null) {
                other.listener.onRemoveStream(Engine.remoteStream(other.peer, member.stream, member.peer.id));
            }
            other.listener.onStream(Engine.remoteStream(other.peer, stream, member.peer.id));
        }
        member.stream = stream;
    }

    /** Leaves the room: PEER_LEAVE for the others, CLOSE here. */
    void close() {
        List<Engine.Member> others = Engine.others(member);
        synchronized (Engine.class) {
            Engine.rooms.get(member.room).remove(member);
        }
        Engine.log(member, "leave");
        for (Engine.Member other : others) {
            other.listener.onPeerLeave(member.peer.id);
        }
        member.listener.onClose(roomName());
    }

    @Implementation
    protected void nativeCloseConnection() {
    }

    @Implementation
    protected void nativeCloseConnection(String targetId) {
    }

    @Implementation
    protected void nativeDispose() {
    }

    @Implementation
    protected void nativeFinalize() {
        Engine.members.remove(room.nativeContext);
    }
}
