/*
 * Tests a call between two opened peers. Before every test, answeredCall has alpha call beta with
 * audio only, beta receive the MediaConnection through its CALL event, and beta answer with its
 * own audio. mine and theirs are the two ends, and myStreams and theirStreams collect the remote
 * streams each end reports. The tests then only wait on events and check open state, label and
 * metadata, stream replacement and closing.
 */
package io.zenlevik.Peer;

import static com.dravovo.englishspeaking.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.zenlevik.Peer.Browser.MediaStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaConnectionTest extends PeerTestSupport {
    MediaConnection mine;
    MediaConnection theirs;
    Events myStreams = new Events();
    Events theirStreams = new Events();

    /** alpha calls beta with a label and metadata; beta answers. */
    @Before
    public void answeredCall() {
        Peer alpha = open("alpha");
        Peer beta = open("beta");
        Events calls = on(beta, Peer.PeerEventEnum.CALL);
        CallOption option = new CallOption();
        option.label = "practice";
        option.metadata = "part 2";
        mine = alpha.call("beta", audio(alpha), option);
        mine.on(MediaConnection.MediaEventEnum.STREAM, myStreams);
        theirs = (MediaConnection) calls.waitForOne();
        theirs.on(MediaConnection.MediaEventEnum.STREAM, theirStreams);
        // The incoming call is not open until it is answered.
        assertFalse(theirs.isOpen());
        theirs.answer(audio(beta));
    }

    @Test
    public void answerGivesEachEndTheOthersStream() {
        // Each end's STREAM event carries the other peer's stream, so mine receives beta's stream
        // and theirs receives alpha's.
        MediaStream fromBeta = (MediaStream) myStreams.waitForOne();
        MediaStream fromAlpha = (MediaStream) theirStreams.waitForOne();

        assertEquals("beta", fromBeta.getPeerId());
        assertEquals("alpha", fromAlpha.getPeerId());
        assertEquals(1, fromBeta.getAudioTracks());
        // audio() turns video off, so the stream carries one audio track and no video track.
        assertEquals(0, fromBeta.getVideoTracks());
        assertTrue(mine.isOpen() && theirs.isOpen());
        assertEquals("practice", theirs.label());
        assertEquals("part 2", theirs.metadata());
        assertEquals("alpha", theirs.peer());
        assertEquals("media", theirs.type());
    }

    @Test
    public void replaceStreamRemovesTheOldStreamAndSendsTheNew() {
        // Waiting for the first stream ensures the call is fully set up before the stream is
        // replaced.
        theirStreams.waitForOne();
        Events removed = new Events();
        theirs.on(MediaConnection.MediaEventEnum.REMOVE_STREAM, removed);

        // Replacing with null first fires REMOVE_STREAM at the other end with the old
        // one-audio-track stream, then a second STREAM event whose stream has no audio tracks.
        mine.replaceStream(null);
        assertEquals(1, ((MediaStream) removed.waitForOne()).getAudioTracks());
        waitFor(() -> theirStreams.received.size() == 2);
        assertEquals(0, ((MediaStream) theirStreams.received.get(1)).getAudioTracks());
    }

    @Test
    public void closeOnEitherEndClosesBothAndAClosedCallReportsAnError() {
        Events mineClosed = new Events();
        Events theirsClosed = new Events();
        Events errors = new Events();
        mine.on(MediaConnection.MediaEventEnum.CLOSE, mineClosed);
        theirs.on(MediaConnection.MediaEventEnum.CLOSE, theirsClosed);

        // Closing one end must close the other as well, so both CLOSE events are awaited.
        theirs.close();
        mineClosed.waitForOne();
        theirsClosed.waitForOne();
        assertFalse(mine.isOpen());
        mine.on(MediaConnection.MediaEventEnum.ERROR, errors);
        // On a closed call, replaceStream reports a WEBRTC error through the ERROR event, and the
        // test requires that it does not throw.
        mine.replaceStream(null);
        assertEquals(PeerError.PeerErrorEnum.WEBRTC, ((PeerError) errors.waitForOne()).type);
    }
}
