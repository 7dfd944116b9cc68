/* STAND-IN for libzenlevik, the native engine (WebRTC and the signalling client) behind
   io.zenlevik.Peer, which this machine lacks. With the Shadow* classes beside it, listed in
   robolectric.properties, it answers the SDK's native methods under Robolectric. One in-process
   registry of open peers stands in for the signalling server; no media or network is used. Events
   go to the listeners the Java classes hand in, which move them to their own executors. */
package engine;

import io.zenlevik.Peer.BaseConnection;
import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.Common;
import io.zenlevik.Peer.DataConnection;
import io.zenlevik.Peer.MediaConnection;
import io.zenlevik.Peer.Room;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class Engine {
    /** The open peers, by id: what the signalling server would list. */
    public static final Map<String, ShadowPeer> peers = new LinkedHashMap<>();
    static final Map<Long, Side> sides = new ConcurrentHashMap<>();
    static final Map<Long, Tracks> streams = new ConcurrentHashMap<>();
    private static final AtomicLong handles = new AtomicLong(1);

    /** One end of a media or data connection. */
    static final class Side {
        final long handle = handles.incrementAndGet();
        final ShadowPeer owner;
        final String remoteId;
        String connectionId, label, metadata;
        BaseConnection.SerializationEnum serialization;
        boolean reliable, answered, closed;
        Side other;
        MediaConnection.NativeMediaConnectionEventListener media;
        DataConnection.NativeDataConnectionEventListener data;
        MediaStream local;

        Side(ShadowPeer owner, String remoteId) {
            this.owner = owner;
            this.remoteId = remoteId;
            sides.put(handle, this);
        }
    }

    /** The tracks of a stream: their enabled flags, and the renderers on each video track. */
    static final class Tracks {
        final String peerId;
        final String label = Common.randomToken(16);
        final boolean[] audio, video;
        final List<List<Object>> renderers = new ArrayList<>();

        Tracks(String peerId, int audio, int video) {
            this.peerId = peerId;
            this.audio = enabled(audio);
            this.video = enabled(video);
            for (int i = 0; i < video; i++) {
                renderers.add(new ArrayList<>());
            }
        }

        private static boolean[] enabled(int count) {
            boolean[] flags = new boolean[count];
            java.util.Arrays.fill(flags, true);
            return flags;
        }
    }

    /** One peer's place in a room. */
    static final class Member {
        final long handle = handles.incrementAndGet();
        final ShadowPeer peer;
        final String room;
        MediaStream stream;
        Room.NativeRoomEventListener listener;

        Member(ShadowPeer peer, String room, MediaStream stream) {
            this.peer = peer;
            this.room = room;
            this.stream = stream;
            members.put(handle, this);
        }
    }

    static final Map<Long, Member> members = new ConcurrentHashMap<>();
    /** The rooms, by mode and name: their members, and the log getLog answers with. */
    static final Map<String, List<Member>> rooms = new LinkedHashMap<>();
    static final Map<String, List<String>> roomLogs = new LinkedHashMap<>();

    static synchronized List<Member> others(Member member) {
        List<Member> others = new ArrayList<>(rooms.getOrDefault(member.room, new ArrayList<>()));
        others.remove(member);
        return others;
    }

    static synchronized void log(Member member, String type) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        entry.addProperty("peerId", member.peer.id);
        entry.addProperty("time", System.currentTimeMillis());
        roomLogs.computeIfAbsent(member.room, room -> new ArrayList<>()).add(entry.toString());
    }

    static long stream(String peerId, int audio, int video) {
        long handle = handles.incrementAndGet();
        streams.put(handle, new Tracks(peerId, audio, video));
        return handle;
    }

    /** A stream as the other side receives it: the same tracks, seen from afar. */
    static MediaStream remoteStream(ShadowPeer receiver, MediaStream sent, String senderId) {
        Tracks tracks = sent == null ? null : streams.get(sent.nativeContext);
        long handle = stream(senderId, tracks == null ? 0 : tracks.audio.length, tracks == null ? 0 : tracks.video.length);
        return new MediaStream(receiver.peer, handle, true);
    }

    static synchronized boolean open(ShadowPeer peer) {
        if (peers.containsKey(peer.id)) {
            return false;
        }
        peers.put(peer.id, peer);
        return true;
    }

    static synchronized void takeOut(ShadowPeer peer) {
        peers.remove(peer.id, peer);
    }

    static synchronized String[] openIds() {
        return peers.keySet().toArray(new String[0]);
    }

    static synchronized ShadowPeer find(String peerId) {
        return peers.get(peerId);
    }

    /** Makes the two ends of a connection between caller and callee; returns the caller's end. */
    static Side pair(ShadowPeer caller, ShadowPeer callee, String prefix, String label, String metadata) {
        Side mine = new Side(caller, callee.id);
        Side theirs = new Side(callee, caller.id);
        mine.other = theirs;
        theirs.other = mine;
        mine.connectionId = theirs.connectionId = prefix + Common.randomToken(16);
        mine.label = theirs.label = label != null ? label : mine.connectionId;
        mine.metadata = theirs.metadata = metadata;
        return mine;
    }

    /** Closes both ends: each gets CLOSE, and each peer hears that the connection closed. */
    static void close(Side side) {
        synchronized (Engine.class) {
            if (side.closed) {
                return;
            }
            side.closed = side.other.closed = true;
        }
        for (Side end : new Side[]{side, side.other}) {
            if (end.media != null) {
                end.media.onClose();
            }
            if (end.data != null) {
                end.data.onClose();
            }
            end.owner.listener.onConnectionClosed(end.handle);
        }
    }

    static void closeAll(ShadowPeer owner) {
        for (Side side : sides.values()) {
            if (side.owner == owner) {
                close(side);
            }
        }
    }
}
