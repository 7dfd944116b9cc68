/*
 * Exercises the anonymous call screen end to end. openCallScreen runs Splash, then Home, taps
 * Talk, and waits until CAnonimous has its own id, a local stream and a logged-in presence row on
 * the test server. Stranger peers live in the same process through the Peer library. device()
 * clears Engine.peers so that peers left over from earlier tests cannot answer. Tests drive the
 * call, reconnect and block buttons, incoming-call dialogs, the "cancel" and "reject" signalling
 * texts, both block tables and audio routing. They assert on button labels, call state,
 * preferences and server records.
 */
package com.dravovo.englishspeaking.callanynimous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.dravovo.englishspeaking.AppTestSupport;
import com.dravovo.englishspeaking.DatabaseHelper.BlockTable;
import com.dravovo.englishspeaking.DatabaseHelper.TOBlockTable;
import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.activities.HomeActivity;
import com.dravovo.englishspeaking.activities.SplashActivity;
import com.dravovo.englishspeaking.model.Block;
import com.dravovo.englishspeaking.utils.PreferenceConnector;
import com.google.gson.JsonObject;

import io.zenlevik.Peer.Browser.MediaConstraints;
import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.DataConnection;
import io.zenlevik.Peer.MediaConnection;
import io.zenlevik.Peer.Peer;
import io.zenlevik.Peer.PeerOption;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class CAnonimousTest extends AppTestSupport {
    /**
     * device() sets ME as the device's ANDROID_ID, and the screen signs in with that id, so
     * strangers call this value.
     */
    static final String ME = "device-me";
    Application app;

    /** A second peer in this process, signed in through the same engine stand-in. */
    static class Stranger {
        final Peer peer;
        /**
         * These lists gather what arrives through event callbacks, so tests can wait on list sizes
         * instead of hooking callbacks themselves.
         */
        final List<MediaConnection> calls = new ArrayList<>();
        final List<DataConnection> channels = new ArrayList<>();
        final List<Object> data = new ArrayList<>();
        final List<Object> streams = new ArrayList<>();
        /**
         * Set by CLOSE on the outgoing call and never cleared here; tests reset it before calling
         * again.
         */
        boolean closed;
        MediaConnection call;
        DataConnection channel;

        Stranger(Context context, String id) {
            peer = new Peer(context, id, new PeerOption());
            peer.on(Peer.PeerEventEnum.CALL, object -> calls.add((MediaConnection) object));
            peer.on(Peer.PeerEventEnum.CONNECTION, object -> listen((DataConnection) object));
            // The constructor returns only after the peer is connected, so a new Stranger can call
            // or be called at once.
            waitFor(() -> !peer.isDisconnected());
        }

        void listen(DataConnection connection) {
            channels.add(connection);
            // DATA from every channel goes into one shared list, so contains("reject") or
            // contains("cancel") matches whichever channel carried it.
            connection.on(DataConnection.DataEventEnum.DATA, data::add);
        }

        /** Calls the app the way the app calls: media plus a signalling channel. */
        void callTheApp() {
            // The call needs ME to be signed in already. The channel opened just after it carries
            // the signalling text.
            call = peer.call(ME, stream());
            call.on(MediaConnection.MediaEventEnum.STREAM, streams::add);
            call.on(MediaConnection.MediaEventEnum.CLOSE, object -> closed = true);
            channel = peer.connect(ME);
            listen(channel);
        }

        MediaStream stream() {
            MediaConstraints audio = new MediaConstraints();
            // With videoFlag false, the stream is requested as audio only, like the app's voice
            // calls.
            audio.videoFlag = false;
            return peer.getUserMedia(audio);
        }
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Setting the id and granting RECORD_AUDIO before any activity starts gives the screen a
        // fixed id and lets it obtain its local stream.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ME);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Engine.peers.clear();
    }

    /** Starts the app, taps Talk to a stranger on Home, and waits until the call screen is signed in. */
    private CAnonimous openCallScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        // Each activity is built from the intent the previous one started, so the path follows
        // what a user's taps would do.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.talk).performClick();
        Intent talk = shadowOf(home).getNextStartedActivity();
        CAnonimous screen = Robolectric.buildActivity(CAnonimous.class, talk).setup().get();
        // The first presence(ME) check guards against null, so the second call does not throw
        // before the row exists.
        waitFor(() -> ME.equals(screen._strOwnId) && screen._localStream != null && presence(ME) != null
                && presence(ME).get("is_loged_in").getAsInt() == 1);
        return screen;
    }

    private JsonObject presence(String userId) {
        JsonObject body = new JsonObject();
        body.addProperty("tag", "getuserinforcall");
        body.addProperty("userID", userId);
        JsonObject answer = server.answer(body);
        // An empty data array means the user has no row and maps to null. Otherwise the first row
        // is returned.
        return answer.getAsJsonArray("data").size() == 0 ? null : answer.getAsJsonArray("data").get(0).getAsJsonObject();
    }

    private Stranger stranger(String id, int isConnected) {
        JsonObject body = new JsonObject();
        body.addProperty("tag", "createUserCallorUpdate");
        body.addProperty("userID", id);
        // The user is registered on the server before the peer signs in, so the screen's search
        // sees it. isConnected 0 means free, 1 means busy, and it is sent as a string.
        body.addProperty("isConnected", "" + isConnected);
        body.addProperty("is_loged_in", "1");
        server.answer(body);
        return new Stranger(app, id);
    }

    private static String text(CAnonimous screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void blockLocally(String id) {
        BlockTable table = new BlockTable(app);
        table.open();
        Block block = new Block();
        block.setBlocked_user_id(id);
        // An empty serverid marks a block that is not yet on the server. The screen uploads such
        // blocks after sign-in, as the blocked-and-busy test checks.
        block.setServerid("");
        table.createCallTable(block);
        table.close();
    }

    @Test
    public void signsInAndShowsHowManyOthersAreOnline() {
        CAnonimous screen = openCallScreen();
        assertEquals("Be polite, speak English only, and block anyone who is rude.", text(screen, R.id.first));
        // stranger-1 is the only other logged-in user. Eight seconds of looper time lets the
        // screen's scheduled work refresh the count, which must leave the device itself out.
        stranger("stranger-1", 0);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitFor(() -> text(screen, R.id.onlineUser).equals("1 Online"));
    }

    @Test
    public void callToStrangerSkipsBlockedAndBusyPeersAndCallsAFreeOne() {
        // Three strangers are set up: one blocked locally, one marked busy and one free. After the
        // tap, only the free one may get a call and a channel.
        blockLocally("stranger-blocked");
        Stranger blocked = stranger("stranger-blocked", 0);
        Stranger busy = stranger("stranger-busy", 1);
        Stranger free = stranger("stranger-free", 0);
        CAnonimous screen = openCallScreen();
        // the local block, not yet sent, is uploaded once the screen is signed in
        waitFor(() -> server.blocks.size() == 1 && screen.blockedUsers != null && screen.blockedUsers.size() == 1);
        assertEquals("stranger-blocked", server.blocks.get(0).getAsJsonObject().get("blocked_id").getAsString());

        screen.callButton.performClick();
        waitFor(() -> free.calls.size() == 1 && free.channels.size() == 1);
        assertEquals("End Call", screen.callButton.getText().toString());
        assertTrue(blocked.calls.isEmpty() && busy.calls.isEmpty());

        // Answering with the stranger's stream moves the screen to ESTABLISHED with isCalling 1.
        // It also saves the peer as last_callerid and finally marks the device connected on the
        // server.
        free.calls.get(0).answer(free.stream());
        waitFor(() -> screen._callState == CAnonimous.CallState.ESTABLISHED && screen.isCalling == 1);
        assertEquals("Hang up Call", screen.callButton.getText().toString());
        assertEquals("In Call..", text(screen, R.id.callingorincall));
        assertEquals("stranger-free", PreferenceConnector.readString(screen, "last_callerid", ""));
        waitFor(() -> presence(ME).get("isConnected").getAsInt() == 1);

        // Tapping during a call hangs up. The stranger's call closes and the label returns to its
        // idle text.
        screen.callButton.performClick();
        waitFor(() -> !free.calls.get(0).isOpen() && screen.callButton.getText().toString().equals("Call to stranger"));
    }

    @Test
    public void theIncomingCallDialogAnswersOrRejects() {
        CAnonimous screen = openCallScreen();
        Stranger caller = stranger("stranger-1", 0);
        Stranger second = stranger("stranger-2", 0);

        caller.callTheApp();
        AlertDialog incoming = waitForAlert("You have got an incoming call");
        // a second call while the dialog is open does not take the first one's place
        second.callTheApp();
        // The screen's signalling channel now names stranger-2. Accepting the dialog must still
        // deliver the stream to the first caller, which the streams check confirms.
        waitFor(() -> "stranger-2".equals(screen._signalingChannel.peer()));
        click(incoming, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> caller.streams.size() == 1 && screen.callButton.getText().toString().equals("Hang up Call"));
        // the caller hangs up: both ends close
        caller.call.close();
        waitFor(() -> screen.callButton.getText().toString().equals("Call to stranger"));

        // The same caller calls again. The negative button must send "reject" over the channel and
        // leave the call TERMINATED.
        caller.callTheApp();
        click(waitForAlert("You have got an incoming call"), AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> caller.data.contains("reject"));
        assertEquals(CAnonimous.CallState.TERMINATED, screen._callState);
    }

    @Test
    public void cancelAndRejectEndACallThatIsNotAnswered() {
        CAnonimous screen = openCallScreen();
        Stranger other = stranger("stranger-1", 0);

        // the caller cancels: the app's dialog closes
        other.callTheApp();
        AlertDialog incoming = waitForAlert("You have got an incoming call");
        // "cancel" is sent before any answer. It must close the dialog and toast that the remote
        // user dropped.
        other.channel.send("cancel");
        waitFor(() -> !incoming.isShowing() && "Remote user dropped the call".equals(ShadowToast.getTextOfLatestToast()));

        // the app cancels its own call
        screen.callButton.performClick();
        // While the app's own call rings the label reads "End Call", and a second tap sends
        // "cancel".
        waitFor(() -> other.calls.size() == 1 && screen.callButton.getText().toString().equals("End Call"));
        screen.callButton.performClick();
        waitFor(() -> other.data.contains("cancel"));
        assertEquals("Call to stranger", screen.callButton.getText().toString());

        // the one called rejects
        screen.callButton.performClick();
        // Every app call opens a new channel to the stranger: one from the incoming call, then two
        // outgoing. So the third is at index 2, and "reject" on it resets the button.
        waitFor(() -> other.channels.size() == 3);
        other.channels.get(2).send("reject");
        waitFor(() -> screen.callButton.getText().toString().equals("Call to stranger"));
    }

    @Test
    public void reconnectCallsTheLastCallerAndBlockKeepsThemOut() {
        CAnonimous screen = openCallScreen();
        // No last_callerid is stored yet, so reconnect shows an alert instead of calling.
        screen.reconnectButton.performClick();
        click(waitForAlert("No last caller found."), AlertDialog.BUTTON_POSITIVE);

        Stranger caller = stranger("stranger-1", 0);
        caller.callTheApp();
        click(waitForAlert("You have got an incoming call"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> screen._callState == CAnonimous.CallState.ESTABLISHED);
        screen.callButton.performClick();
        // After an answered call is hung up, the caller's side closes and isCalling returns to 0.
        // The caller is now stored as last caller, so reconnect dials them.
        waitFor(() -> caller.closed && screen.isCalling == 0);

        screen.reconnectButton.performClick();
        waitFor(() -> caller.calls.size() == 1);
        // This tap ends the ringing reconnect call before the block is made.
        screen.callButton.performClick();

        screen.blockListButton.performClick();
        click(waitForAlert("Do you wanna block last caller?"), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Blocked successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The "x" default proves that last_callerid was written as "" rather than left unset.
        assertEquals("", PreferenceConnector.readString(screen, "last_callerid", "x"));
        BlockTable table = new BlockTable(app);
        table.open();
        assertEquals("stranger-1", table.getAllCalls().get(0).getBlocked_user_id());
        table.close();

        // a blocked user's call is closed with no dialog, and the next tap searches, leaving them out
        ShadowAlertDialog.reset();
        caller.closed = false;
        caller.callTheApp();
        // A call from a blocked user is closed on arrival with no dialog. The next search then
        // finds no one, because the only other user is blocked.
        waitFor(() -> caller.closed && screen._callState == CAnonimous.CallState.TERMINATED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        screen.callButton.performClick();
        waitFor(() -> "No online user found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void whoBlockedMeLandsInTOBlockTableAndIsLeftOut() {
        // The block is made on the server before the screen starts, with stranger-1 as the blocker
        // and ME as the blocked user. After sign-in the screen copies it into TOBlockTable, and
        // its search skips the blocker.
        JsonObject block = new JsonObject();
        block.addProperty("tag", "CreateBlockeduser");
        block.addProperty("my_id", "stranger-1");
        block.addProperty("blocked_id", ME);
        server.answer(block);
        Stranger blocker = stranger("stranger-1", 0);
        CAnonimous screen = openCallScreen();

        waitFor(() -> screen.blockedUsers != null && screen.blockedUsers.size() == 1);
        TOBlockTable table = new TOBlockTable(app);
        table.open();
        assertEquals("stranger-1", table.getAllCalls().get(0).getBlocked_user_id());
        table.close();
        screen.callButton.performClick();
        waitFor(() -> "No online user found".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(blocker.calls.isEmpty());
    }

    @Test
    public void aPeerThatIsNotOnlineIsReportedOffline() {
        CAnonimous screen = openCallScreen();
        // "gone-away" was never registered, so reconnect finds no presence row and toasts that the
        // user is offline.
        PreferenceConnector.writeString(screen, "last_callerid", "gone-away");
        screen.reconnectButton.performClick();
        waitFor(() -> "User is offline now".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void proximityAndHeadsetRouteTheAudio() {
        CAnonimous screen = openCallScreen();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

        // A reading of 8 must turn the speakerphone on. A reading of 0 must turn it off and switch
        // to MODE_IN_CALL.
        screen.proximityListener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{8}).build());
        waitFor(audio::isSpeakerphoneOn);
        screen.proximityListener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0}).build());
        waitFor(() -> !audio.isSpeakerphoneOn() && audio.getMode() == AudioManager.MODE_IN_CALL);

        // Once the plug broadcast sets headsetPlugged, the speaker is turned off even after being
        // forced on. A later far proximity reading must not turn it back on.
        audio.setSpeakerphoneOn(true);
        screen.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitFor(() -> screen.headsetPlugged && !audio.isSpeakerphoneOn());
        audio.setSpeakerphoneOn(true);
        screen.proximityListener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{8}).build());
        waitFor(() -> !audio.isSpeakerphoneOn());
    }
}
