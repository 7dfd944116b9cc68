/*
 * Connects two in-process peers, alpha and beta, and checks DataConnection under each
 * serialization. Before each test beta's CONNECTION events are captured, so connect() can take
 * beta's end once alpha dials. connect() then attaches the DATA collector before anything is sent.
 * The tests cover the options both ends report, JSON type mapping, what NONE accepts and refuses,
 * the BINARY default, and close spreading to both ends.
 */
package io.zenlevik.Peer;

import static com.dravovo.englishspeaking.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataConnectionTest extends PeerTestSupport {
    Peer alpha;
    Peer beta;
    Events incoming;

    @Before
    public void peers() {
        alpha = open("alpha");
        beta = open("beta");
        // The collector is registered before any dial, so an incoming connection cannot arrive
        // unseen.
        incoming = on(beta, Peer.PeerEventEnum.CONNECTION);
    }

    /** Connects alpha to beta; returns both ends, alpha's first, and what beta's end receives. */
    private DataConnection[] connect(ConnectOption option, Events received) {
        DataConnection mine = alpha.connect("beta", option);
        // The DATA listener is attached to beta's end here, before alpha sends, so no message is
        // lost.
        DataConnection theirs = (DataConnection) incoming.waitForOne();
        theirs.on(DataConnection.DataEventEnum.DATA, received);
        return new DataConnection[]{mine, theirs};
    }

    private static ConnectOption serialized(BaseConnection.SerializationEnum serialization) {
        ConnectOption option = new ConnectOption();
        option.serialization = serialization;
        return option;
    }

    @Test
    public void bothEndsReportTheOptions() {
        ConnectOption option = serialized(BaseConnection.SerializationEnum.JSON);
        option.label = "chat";
        option.metadata = "{\"topic\":\"travel\"}";
        option.reliable = true;
        DataConnection[] ends = connect(option, new Events());
        Events opened = new Events();
        ends[0].on(DataConnection.DataEventEnum.OPEN, opened);

        // OPEN hands over the connection itself, so alpha's end must be the object received.
        assertSame(ends[0], opened.waitForOne());
        // Both ends must agree on label, metadata, reliability and serialization. Each must also
        // start with an empty send buffer.
        for (DataConnection end : ends) {
            assertEquals("chat", end.label());
            assertEquals("{\"topic\":\"travel\"}", end.metadata());
            assertTrue(end.reliable());
            assertEquals(BaseConnection.SerializationEnum.JSON, end.serialization());
            assertEquals(0, end.bufferSize());
            assertTrue(end.isOpen());
        }
        assertEquals("beta", ends[0].peer());
        assertEquals("alpha", ends[1].peer());
        // Each end's peer() names the other side, while both share one connectionId.
        assertEquals(ends[0].connectionId(), ends[1].connectionId());
    }

    @Test
    public void jsonArrivesAsJsonTypes() throws Exception {
        Events received = new Events();
        DataConnection mine = connect(serialized(BaseConnection.SerializationEnum.JSON), received)[0];

        mine.send(new JSONObject("{\"word\":\"fluent\"}"));
        mine.send(new JSONArray("[1,2]"));
        // A Map must arrive as a JSONObject and the int 42 as a Long. The awkward string mixes
        // '=', '&', angle brackets, quotes, a newline and a backslash, and must arrive unchanged.
        mine.send(Collections.singletonMap("score", 9));
        mine.send("hi");
        mine.send(42);
        String awkward = "a=b & <c> \"d\"\n\\e";
        mine.send(awkward);
        // The indices below assume messages arrive in send order.
        waitFor(() -> received.received.size() == 6);
        assertEquals("fluent", ((JSONObject) received.received.get(0)).getString("word"));
        assertEquals(2, ((JSONArray) received.received.get(1)).length());
        assertEquals(9, ((JSONObject) received.received.get(2)).getInt("score"));
        assertEquals("hi", received.received.get(3));
        assertEquals(42L, received.received.get(4));
        assertEquals(awkward, received.received.get(5));
    }

    @Test
    public void noneTakesTextAndBytesAndRefusesOtherTypes() {
        Events received = new Events();
        DataConnection mine = connect(serialized(BaseConnection.SerializationEnum.NONE), received)[0];
        Events errors = new Events();
        mine.on(DataConnection.DataEventEnum.ERROR, errors);

        assertTrue(mine.send("text"));
        assertTrue(mine.send(ByteBuffer.wrap("buffer".getBytes(StandardCharsets.UTF_8))));
        assertTrue(mine.send(new byte[]{1, 2}));
        // NONE carries only strings, ByteBuffers and byte arrays. An Integer makes send return
        // false and emits an ERROR whose message names the class.
        assertFalse(mine.send(7));
        waitFor(() -> received.received.size() == 3);
        assertEquals("text", received.received.get(0));
        // Each payload keeps its type: the ByteBuffer arrives as a ByteBuffer and the byte[] as a
        // byte[].
        assertEquals("buffer", StandardCharsets.UTF_8.decode((ByteBuffer) received.received.get(1)).toString());
        assertArrayEquals(new byte[]{1, 2}, (byte[]) received.received.get(2));
        assertEquals("It does not allow you send an 'class java.lang.Integer' at the time of the serialization type 'none'.",
                ((PeerError) errors.waitForOne()).message);
    }

    @Test
    public void binaryHandsTheObjectOver() {
        Events received = new Events();
        // A null option defaults to BINARY, and a map sent that way must arrive equal to the one
        // sent.
        DataConnection mine = connect(null, received)[0];
        Map<String, Object> answer = new HashMap<>();
        answer.put("band", 7.5);

        assertEquals(BaseConnection.SerializationEnum.BINARY, mine.serialization());
        mine.send(answer);
        assertEquals(answer, received.waitForOne());
    }

    @Test
    public void closeOnEitherEndClosesBoth() {
        DataConnection[] ends = connect(null, new Events());
        Events mineClosed = new Events();
        Events theirsClosed = new Events();
        ends[0].on(DataConnection.DataEventEnum.CLOSE, mineClosed);
        ends[1].on(DataConnection.DataEventEnum.CLOSE, theirsClosed);

        // Closing only beta's end must fire CLOSE on both ends. Afterwards alpha's end reports
        // closed, refuses to send, and is gone from alpha.connections.
        ends[1].close();
        mineClosed.waitForOne();
        theirsClosed.waitForOne();
        assertFalse(ends[0].isOpen());
        assertFalse(ends[0].send("late"));
        assertTrue(alpha.connections.isEmpty());
    }
}
