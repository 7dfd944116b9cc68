/*
 * Base class for the Peer tests. Before each test, clearRegistry empties the static Engine.peers
 * registry, so ids opened in one test are free again in the next. The helpers open a peer, ask it
 * for audio-only media and attach an Events collector to a peer event. Events stores every
 * callback value, and waitForOne waits until at least one has arrived.
 */
package io.zenlevik.Peer;

import static com.dravovo.englishspeaking.AppTestSupport.waitFor;

import io.zenlevik.Peer.Browser.MediaConstraints;
import io.zenlevik.Peer.Browser.MediaStream;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import engine.Engine;

/**
 * Opens peers through the engine stand-in and records the events they report.
 */
public abstract class PeerTestSupport {

    /** Collects what a callback receives. */
    public static class Events implements OnCallback {
        /**
         * A copy-on-write list, so the test thread can read it while callbacks may still be adding
         * to it.
         */
        public final List<Object> received = new CopyOnWriteArrayList<>();

        @Override
        public void onCallback(Object object) {
            received.add(object);
        }

        public Object waitForOne() {
            waitFor(() -> !received.isEmpty());
            // Returns the latest value, not the first: if a and then b have arrived, it gives b.
            return received.get(received.size() - 1);
        }
    }

    @Before
    public void clearRegistry() {
        Engine.peers.clear();
    }

    public static Peer open(String id) {
        Peer peer = new Peer(RuntimeEnvironment.getApplication(), id, new PeerOption());
        // Returns only once the peer reports itself connected, so callers can use it at once.
        waitFor(() -> !peer.isDisconnected());
        return peer;
    }

    public static MediaStream audio(Peer peer) {
        MediaConstraints constraints = new MediaConstraints();
        constraints.videoFlag = false;
        return peer.getUserMedia(constraints);
    }

    public static Events on(Peer peer, Peer.PeerEventEnum event) {
        Events events = new Events();
        peer.on(event, events);
        return events;
    }
}
