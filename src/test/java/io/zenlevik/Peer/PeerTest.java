/*
 * Tests the Peer lifecycle against the Engine.peers registry. It covers opening with a given or
 * generated id, listing open peers, disconnecting and reconnecting, credential expiry warnings,
 * destroying a peer and calling bad ids. Most peers come from open, which waits until the peer is
 * connected. A test that needs events fired before any listener is attached builds its peers
 * directly instead. Events are read through the Events collectors of PeerTestSupport.
 */
package io.zenlevik.Peer;

import static com.dravovo.englishspeaking.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeerTest extends PeerTestSupport {

    @Test
    public void opensUnderTheAskedOrAMadeIdAndReplaysOpenAndErrorFiredBeforeOn() {
        Peer alpha = new Peer(RuntimeEnvironment.getApplication(), "alpha", new PeerOption());
        Peer unnamed = new Peer(RuntimeEnvironment.getApplication(), new PeerOption());
        Peer taken = new Peer(RuntimeEnvironment.getApplication(), "alpha", new PeerOption());
        // Draining the main looper delivers OPEN and ERROR before any listener exists, so the
        // assertions below rely on on() replaying those events to listeners attached later.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("alpha", on(alpha, Peer.PeerEventEnum.OPEN).waitForOne());
        String madeId = (String) on(unnamed, Peer.PeerEventEnum.OPEN).waitForOne();
        // A peer made without an id gets a generated 16-character id, and identity returns that
        // same id.
        assertEquals(16, madeId.length());
        assertEquals(madeId, unnamed.identity());
        // A second peer asking for alpha's id fails with UNAVAILABLE_ID and stays disconnected.
        PeerError error = (PeerError) on(taken, Peer.PeerEventEnum.ERROR).waitForOne();
        assertEquals(PeerError.PeerErrorEnum.UNAVAILABLE_ID, error.type);
        assertTrue(taken.isDisconnected());
    }

    @Test
    public void listAllPeersAnswersTheOpenIdsOrBusyWhileOneIsPending() {
        Peer alpha = open("alpha");
        open("beta");

        Events first = new Events();
        Events second = new Events();
        // The second request is sent while the first is still pending, so it is answered with a
        // PeerError of type NO_ERROR instead of a list.
        alpha.listAllPeers(first);
        alpha.listAllPeers(second);
        JSONArray ids = (JSONArray) first.waitForOne();
        // The first request lists both open ids.
        assertEquals("[\"alpha\",\"beta\"]", ids.toString());
        assertEquals(PeerError.PeerErrorEnum.NO_ERROR, ((PeerError) second.waitForOne()).type);
    }

    @Test
    public void disconnectAndReconnectKeepTheId() {
        Peer alpha = open("alpha");
        Peer beta = open("beta");
        Events disconnected = on(alpha, Peer.PeerEventEnum.DISCONNECTED);
        Events opened = on(alpha, Peer.PeerEventEnum.OPEN);

        // Disconnecting removes alpha from the list other peers see but keeps its id, so reconnect
        // opens it again as alpha.
        alpha.disconnect();
        assertEquals("alpha", disconnected.waitForOne());
        assertTrue(alpha.isDisconnected());
        Events list = new Events();
        beta.listAllPeers(list);
        assertEquals("[\"beta\"]", list.waitForOne().toString());

        alpha.reconnect();
        assertEquals("alpha", opened.waitForOne());
        assertFalse(alpha.isDisconnected());
    }

    @Test
    public void authExpiresInWarnsBeforeTheCredentialEndsAndUpdateCredentialMovesTheEnd() {
        PeerOption option = new PeerOption();
        option.credential = credential(3600);
        Peer alpha = new Peer(RuntimeEnvironment.getApplication(), "alpha", option);
        Events expires = on(alpha, Peer.PeerEventEnum.AUTH_EXPIRES_IN);

        // The peer starts with a one-hour credential; cutting the ttl to 30 s moves the end close
        // enough to fire AUTH_EXPIRES_IN, whose value is the seconds left, between 1 and 30.
        alpha.updateCredential(credential(30));
        long left = (Long) expires.waitForOne();
        assertTrue(left > 0 && left <= 30);
        // Moving the end back an hour must cancel any further warning, so after the looper is
        // drained exactly one event has been received.
        alpha.updateCredential(credential(3600));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, expires.received.size());
    }

    /**
     * timestamp is the current time in seconds, so the credential ends ttl seconds from now; for
     * example, ttl 30 gives an end 30 s away.
     */
    private static PeerCredential credential(long ttl) {
        PeerCredential credential = new PeerCredential();
        credential.timestamp = System.currentTimeMillis() / 1000;
        credential.ttl = ttl;
        credential.authToken = "token";
        return credential;
    }

    @Test
    public void destroyClosesTheConnectionsAndThePeer() {
        Peer alpha = open("alpha");
        Peer beta = open("beta");
        Events incoming = on(beta, Peer.PeerEventEnum.CONNECTION);
        alpha.connect("beta");
        DataConnection theirs = (DataConnection) incoming.waitForOne();
        Events theirClose = new Events();
        theirs.on(DataConnection.DataEventEnum.CLOSE, theirClose);
        Events closed = on(alpha, Peer.PeerEventEnum.CLOSE);

        // destroy must fire CLOSE on alpha and on the remote end of its data connection, empty
        // connections, and make getUserMedia return null.
        alpha.destroy();
        closed.waitForOne();
        theirClose.waitForOne();
        assertTrue(alpha.isDestroyed());
        assertTrue(alpha.connections.isEmpty());
        assertNull(audio(alpha));
    }

    @Test
    public void anIdThatIsNotOpenOrIsNullGivesAnError() {
        Peer alpha = open("alpha");
        Events errors = on(alpha, Peer.PeerEventEnum.ERROR);

        // "nobody" was never opened, so the call returns null and a PEER_UNAVAILABLE error
        // follows.
        assertNull(alpha.call("nobody", audio(alpha)));
        assertEquals(PeerError.PeerErrorEnum.PEER_UNAVAILABLE, ((PeerError) errors.waitForOne()).type);
        // A null id also returns null and gives INVALID_ID as the second error; waiting for two
        // errors keeps the two failures in order.
        assertNull(alpha.connect(null));
        waitFor(() -> errors.received.size() == 2);
        assertEquals(PeerError.PeerErrorEnum.INVALID_ID, ((PeerError) errors.received.get(1)).type);
    }
}
