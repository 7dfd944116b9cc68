/*
 * Tests rooms. A null RoomOption must fail with ROOM_ERROR. One loop runs the same scenario for
 * every RoomModeEnum value: alpha hosts with an audio stream and beta joins without one. The
 * scenario checks join events, stream delivery, text and binary data, the room log, stream
 * replacement and leaving. replaceStream casts to MeshRoom or SFURoom because the test reaches the
 * method only through those concrete types.
 */
package io.zenlevik.Peer;

import static com.dravovo.englishspeaking.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import io.zenlevik.Peer.Browser.MediaStream;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoomTest extends PeerTestSupport {

    @Test
    public void aNullOptionIsARoomError() {
        Peer alpha = open("alpha");
        Events errors = on(alpha, Peer.PeerEventEnum.ERROR);

        assertNull(alpha.joinRoom("lobby", null));
        assertEquals(PeerError.PeerErrorEnum.ROOM_ERROR, ((PeerError) errors.waitForOne()).type);
    }

    @Test
    public void meshAndSfuRoomsCarryMembersStreamsDataAndLog() throws Exception {
        for (RoomOption.RoomModeEnum mode : RoomOption.RoomModeEnum.values()) {
            // Each mode needs an empty registry so that alpha and beta can be opened again under
            // the same ids.
            clearRegistry();
            Peer alpha = open("alpha");
            Peer beta = open("beta");
            RoomOption withStream = new RoomOption();
            withStream.mode = mode;
            withStream.stream = audio(alpha);
            Room host = alpha.joinRoom("lobby", withStream);
            Events opened = new Events();
            Events joined = new Events();
            Events left = new Events();
            Events data = new Events();
            host.on(Room.RoomEventEnum.OPEN, opened);
            host.on(Room.RoomEventEnum.PEER_JOIN, joined);
            host.on(Room.RoomEventEnum.PEER_LEAVE, left);
            host.on(Room.RoomEventEnum.DATA, data);
            // OPEN carries the room name.
            assertEquals("lobby", opened.waitForOne());

            RoomOption plain = new RoomOption();
            plain.mode = mode;
            // The guest passes no stream, yet it still receives the host's stream, tagged with
            // alpha's id.
            Room guest = beta.joinRoom("lobby", plain);
            Events guestStreams = new Events();
            Events guestClosed = new Events();
            guest.on(Room.RoomEventEnum.STREAM, guestStreams);
            guest.on(Room.RoomEventEnum.CLOSE, guestClosed);
            assertEquals("beta", joined.waitForOne());
            assertEquals("alpha", ((MediaStream) guestStreams.waitForOne()).getPeerId());

            guest.send("hello");
            // A String and a byte array both arrive as RoomDataMessage, with the sender in src, in
            // the order they were sent.
            guest.send(new byte[]{4, 2});
            waitFor(() -> data.received.size() == 2);
            assertEquals("beta", ((RoomDataMessage) data.received.get(0)).src);
            assertEquals("hello", ((RoomDataMessage) data.received.get(0)).data);
            assertArrayEquals(new byte[]{4, 2}, (byte[]) ((RoomDataMessage) data.received.get(1)).data);

            Events log = new Events();
            guest.on(Room.RoomEventEnum.LOG, log);
            // getLog answers through the LOG event, and the log must start with a join entry and
            // hold four entries at this point.
            guest.getLog();
            JSONArray entries = (JSONArray) log.waitForOne();
            assertEquals("join", entries.getJSONObject(0).getString("type"));
            assertEquals(4, entries.length());

            Events removed = new Events();
            guest.on(Room.RoomEventEnum.REMOVE_STREAM, removed);
            // Replacing the host's stream with null removes the old stream at the guest and then
            // delivers a second STREAM.
            replaceStream(host, null);
            removed.waitForOne();
            waitFor(() -> guestStreams.received.size() == 2);

            // Closing the guest fires its CLOSE with the room name and PEER_LEAVE at the host with
            // beta's id, and clears its provider.
            guest.close();
            assertEquals("lobby", guestClosed.waitForOne());
            assertEquals("beta", left.waitForOne());
            assertNull(guest.getProvider());
        }
    }

    private static void replaceStream(Room room, MediaStream stream) {
        // Anything that is not a MeshRoom is cast to SFURoom, so any other Room type would fail
        // the cast.
        if (room instanceof MeshRoom) {
            ((MeshRoom) room).replaceStream(stream);
        } else {
            ((SFURoom) room).replaceStream(stream);
        }
    }
}
