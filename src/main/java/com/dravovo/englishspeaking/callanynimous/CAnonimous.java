/*
 * Runs an anonymous one-to-one voice call screen on a peer-to-peer library. At creation it reads
 * the device's ANDROID_ID, posts it to a token endpoint, and uses the returned credential to open
 * a Peer whose ID is that device ID. The call button lists every peer, drops its own ID and
 * blocked IDs, and tries random candidates after asking a status endpoint whether each one is
 * logged in and free. Incoming calls raise an answer/reject dialog, and a text data channel
 * carries "reject" and "cancel". _callState drives updateCallUi, which also reports connected and
 * logged-in flags to the server, while blockedUsers merges two local tables with server lists.
 * Lifecycle methods toggle screen flags, proximity-based audio routing, a headset receiver and an
 * 8-second online-count poll.
 */
package com.dravovo.englishspeaking.callanynimous;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dravovo.englishspeaking.DatabaseHelper.BlockTable;
import com.dravovo.englishspeaking.DatabaseHelper.TOBlockTable;
import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.adscontroller.AdsController;
import com.dravovo.englishspeaking.dao.IBlockeduserDao;
import com.dravovo.englishspeaking.dao.ITOBlockeduserDao;
import com.dravovo.englishspeaking.dao.IUserInforCallDao;
import com.dravovo.englishspeaking.dao.imp.BlockedUserDao;
import com.dravovo.englishspeaking.dao.imp.TOBlockedUserDao;
import com.dravovo.englishspeaking.dao.imp.UserInfoCallDao;
import com.dravovo.englishspeaking.model.Block;
import com.dravovo.englishspeaking.model.UserInfoCall;
import com.dravovo.englishspeaking.notifications.MyApplication;
import com.dravovo.englishspeaking.utils.PreferenceConnector;
import com.dravovo.englishspeaking.utils.PublicMethods;

import io.zenlevik.Peer.Browser.MediaConstraints;
import io.zenlevik.Peer.Browser.MediaStream;
import io.zenlevik.Peer.Browser.Navigator;
import io.zenlevik.Peer.CallOption;
import io.zenlevik.Peer.DataConnection;
import io.zenlevik.Peer.MediaConnection;
import io.zenlevik.Peer.OnCallback;
import io.zenlevik.Peer.Peer;
import io.zenlevik.Peer.PeerCredential;
import io.zenlevik.Peer.PeerError;
import io.zenlevik.Peer.PeerOption;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are read and written from the UI thread, Volley callbacks and short-lived background
 * threads alike, so a change to one flow usually touches state that another flow reads.
 */
public class CAnonimous extends AppCompatActivity {
    public static final String TAG = CAnonimous.class.getSimpleName();
    /**
     * Stays null until startPeerSession sets TERMINATED. A press on the call button before that
     * matches neither the TERMINATED nor the CALLING branch and goes into the hang-up block, where
     * the null media connection throws inside the try.
     */
    public CallState _callState;
    /**
     * Set only by the Peer OPEN callback. While null or empty, findRandomPeer and
     * updateOnlineCount stop early and updateUserCallInfo sends nothing.
     */
    public String _strOwnId;
    public Peer _peer;
    public MediaStream _localStream;
    public MediaStream _remoteStream;
    public Chronometer timer;
    public AlertDialog incomingCallDialog;
    public MediaConnection _mediaConnection;
    public DataConnection _signalingChannel;
    /**
     * Scratch value overwritten for each entry in findRandomPeer's loop, so after a search it
     * holds the last ID that was read.
     */
    public String currentPeerId = "";
    public Button callButton;
    public Button reconnectButton;
    /**
     * Candidate list for one search. findRandomPeer rebuilds it, and removeOnlinePeer shrinks it
     * by one entry for each busy, offline or unknown peer.
     */
    public ArrayList<String> onlinePeerIds;
    /**
     * Used only to show the online count; it is rebuilt on every poll and never used for calling.
     */
    public ArrayList<String> onlinePeers;
    public TextView statusText;
    public SensorManager mSensorManager;
    public Sensor mProximity;
    /**
     * A proximity reading from -4 to 4 inclusive counts as near; anything outside that range
     * counts as far.
     */
    public static final int SENSOR_SENSITIVITY = 4;
    public MusicIntentReceiver headsetReceiver;
    public PeerOption peerOption;
    /**
     * Mirrors the "last_callerid" preference. That preference, not this field, is what the
     * reconnect and block buttons read.
     */
    public String lastCallerId;
    /**
     * Written by MusicIntentReceiver and read by the proximity listener's far branch to decide
     * whether the speakerphone may be switched on.
     */
    public boolean headsetPlugged = false;
    public UserInfoCall userInfoCall = null;
    /**
     * Merged list from the local block table, the remote-block table and server downloads. It
     * stays null until initBlockList fills it, and findRandomPeer and the CALL handler check it by
     * blocked user ID.
     */
    public ArrayList<Block> blockedUsers;
    public ArrayList<Block> cachedBlocks;
    /**
     * Holds 0 or 1 and is sent to the server as "isConnected". updateCallUi sets it to 1 for
     * CALLING and ESTABLISHED and to 0 for TERMINATED.
     */
    public int isConnectedToCall = 0;
    /**
     * Holds 0 or 1 and is sent as "is_loged_in". It becomes 1 in onResume and on Peer OPEN, and 0
     * in onStop.
     */
    public int isLoggedIn = 0;
    /**
     * Set to 1 by updateCallUi for CALLING and ESTABLISHED. While it is 1, the CALL handler
     * ignores new incoming calls.
     */
    public int isCalling = 0;
    /**
     * Runs the delayed online-count tick. onPause and onStop clear its callbacks and set it to
     * null, and onlineuserHander creates a new one when it finds null.
     */
    public Handler handler;
    /**
     * Cursor for syncNextBlockedUser's walk over blockedUsers. It is reset to 0 once the walk
     * passes the end.
     */
    public int blockIndex = 0;
    public Button blockListButton;
    public AdView mAdView;
    public AdView adView;
    public TextView onlineUserText;
    public String androidId = "";
    public KProgressHUD progressHud;
    public AlertDialog confirmDialog;

    /**
     * TERMINATED means idle. CALLING covers both an outgoing call waiting for a stream and an
     * incoming call waiting in the dialog. ESTABLISHED is set on a remote stream or when the user
     * answers.
     */
    public enum CallState {
        TERMINATED,
        CALLING,
        ESTABLISHED
    }

    public static String getLogTag() {
        return TAG;
    }


    @Override
    public void onStart() {
        // Posted to the UI thread so that the window flags make the screen turn on and stay on
        // while the activity is visible; onStop clears the same two flags.
        super.onStart();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Window window = getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onStop() {
        try {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } catch (Exception e) {

        }
        // Reports logged-out status with the current connection flag so that other devices stop
        // treating this one as callable while it is hidden; onResume reports 1 again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    isLoggedIn = 0;
                    updateUserCallInfo(_strOwnId, isConnectedToCall, isLoggedIn);
                } catch (Exception e) {
                }
            }
        }).start();
        try {
            unregisterHeadsetReceiver();
        } catch (Exception e) {
        }
        super.onStop();
        try {
            dismissProgressHud();
            dismissIncomingDialog();
            dismissConfirmDialog();
            // Each online-count tick re-posts itself through onlineuserHander, so removing the
            // pending callbacks breaks that chain. Setting the field to null makes the next
            // onlineuserHander build a fresh Handler.
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the window framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_opponents);
        try {

            // The placement ID comes from the "otherads_id" preference. The whole ad block sits in
            // its own try, so an ad failure does not stop the rest of onCreate.
            String adPlacementId = PreferenceConnector.readString(CAnonimous.this, "otherads_id", "");
            adView = new AdView(this, adPlacementId, AdSize.RECTANGLE_HEIGHT_250);
            // Find the Ad Container
            LinearLayout adContainer = findViewById(R.id.banner_container);
            adContainer.addView(adView);
            // Add the ad listener
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // A failed load asks for another ad right away from inside the error callback.
                    adView.loadAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Request an ad
            adView.loadAd();
        } catch (Exception e) {
        }

        try {
            onlineUserText = findViewById(R.id.onlineUser);
            // ANDROID_ID is read off the UI thread. getToken needs it as the peer ID, so it runs
            // right after on the same thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    } catch (Exception e) {
                    }
                    getToken(androidId);
                }
            }).start();


            statusText = findViewById(R.id.callingorincall);

            // The base is reset and the text forced to zeros so the view shows 00:00:00 until
            // startChronometer runs; the tick listener replaces the default mm:ss text.
            timer = findViewById(R.id.timer);
            timer.setFormat("%s");
            timer.setBase(SystemClock.elapsedRealtime());
            timer.setText("00:00:00");
            timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer cArg) {
                    try {
                        // The elapsed milliseconds are split into hours, minutes and seconds, each
                        // padded to two digits. For example, 3,725,000 ms gives h=1,
                        // m=(3,725,000-3,600,000)/60,000=2 and s=(125,000-120,000)/1,000=5, shown
                        // as 01:02:05.
                        long time = SystemClock.elapsedRealtime() - cArg.getBase();
                        int h = (int) (time / 3600000);
                        int m = (int) (time - h * 3600000) / 60000;
                        int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                        String hh = h < 10 ? "0" + h : h + "";
                        String mm = m < 10 ? "0" + m : m + "";
                        String ss = s < 10 ? "0" + s : s + "";
                        timer.setText(hh + ":" + mm + ":" + ss);
                    } catch (Exception e) {
                    }
                }
            });


            reconnectButton = findViewById(R.id.reconnectbtn);
            reconnectButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Calls the stored last caller directly through callPeer. Unlike a random
                    // search, this skips the server status check, so an offline or busy target
                    // only shows up through peer errors or an unanswered call.
                    String remote = PreferenceConnector.readString(CAnonimous.this, "last_callerid", "");
                    if (remote != null && !remote.equals("")) {
                        callPeer(PreferenceConnector.readString(CAnonimous.this, "last_callerid", ""));
                    } else {
                        PublicMethods.NewAlert(CAnonimous.this, "No last caller found.", null);
                    }
                }

            });

            blockListButton = findViewById(R.id.blocklst);
            blockListButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Blocks the last caller taken from the "last_callerid" preference; after a
                    // successful block, blockUser empties that preference.
                    String remote = PreferenceConnector.readString(CAnonimous.this, "last_callerid", "");
                    if (remote != null && !remote.equals("")) {
                        openBlockDialog(remote);
                    } else {
                        PublicMethods.NewAlert(CAnonimous.this, "No last caller found.", null);
                    }
                }

            });

            callButton = findViewById(R.id.call);
            callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // One button handles three states. TERMINATED starts a random search,
                        // CALLING cancels and sends "cancel" to the other side, and anything else
                        // falls through to the full hang-up below. Only that last path reaches the
                        // ad call, because the first two return.
                        if (CallState.TERMINATED == _callState) {
                            showSearchingDialog();
                            findRandomPeer();
                            return;
                        }
                        // In the CALLING branch only the state and the "cancel" message change
                        // here. The other side then closes its end through its "cancel" data
                        // handler.
                        if (CallState.CALLING == _callState) {
                            try {
                                _callState = CallState.TERMINATED;
                                updateCallUi();
                                if (_signalingChannel != null) {
                                    _signalingChannel.send("cancel");
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    // This is the ESTABLISHED hang-up. Closing the media connection and the data
                    // channel before setting TERMINATED means the UI refresh and the status report
                    // go out after the connections are already shut.
                    try {
                        stopRemoteStream();
                        _mediaConnection.close();
                        _signalingChannel.close();
                        _callState = CallState.TERMINATED;
                        updateCallUi();
                    } catch (Exception e) {
                    }
                    try {
                        AdsController.showAdsInstantly();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            // On the UI thread this runs at once, so the sensor is set before onResume uses it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Get an instance of the SensorManager
                        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                    } catch (Exception e) {
                    }

                }
            });
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            // Selecting the view lets it scroll its text when its layout uses marquee ellipsizing;
            // the text comes from the "ct_text" preference.
            TextView view = findViewById(R.id.first);
            view.setText(PreferenceConnector.readString(CAnonimous.this, "ct_text", ""));
            view.setSelected(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Teardown order matters: hangUp still needs the live data channel to send "cancel",
            // so it runs before destroyPeer closes connections and destroys the peer.
            unregisterHeadsetReceiver();
        } catch (Exception e) {
        }
        try {
            dismissIncomingDialog();
            // dismiss progressbar Dialog
            dismissProgressHud();
            dismissConfirmDialog();
            hangUp();
        } catch (Exception e) {
        }

        destroyPeer();
        try {
            if (adView != null) {
                adView.destroy();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The sensor listener is removed so proximity changes stop rerouting audio once the screen
        // is not in front.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mSensorManager.unregisterListener(proximityListener);
                    // The volume keys go back to the default stream after the call screen is left.
                    setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                } catch (Exception e) {

                }
            }
        }).start();

        super.onPause();
        try {

            // Dialogs are dismissed and the poll is stopped on pause as well as on stop, so a
            // paused screen leaves no HUD, pending dialog or 8-second tick running.
            dismissProgressHud();
            dismissIncomingDialog();
            dismissConfirmDialog();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }

        } catch (Exception e) {

        }
        try {
            unregisterHeadsetReceiver();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 0 matches the RECORD_AUDIO request made in the Peer OPEN callback. On
        // denial _localStream stays null, and later call and answer steps pass that null stream.
        if (requestCode == 0) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initLocalStream();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(CAnonimous.this, "Failed to access the microphone.\nclick allow when asked for permission.", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            registerHeadsetReceiver();
        } catch (Exception e) {
        }
        // This relies on mSensorManager and mProximity set in onCreate. If either is missing, the
        // exception is caught and only the status report below still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mSensorManager.registerListener(proximityListener, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
                    setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                } catch (Exception e) {

                }
                try {
                    isLoggedIn = 1;
                    // Marks this device as logged in on the server, keeping the current connection
                    // flag. Before Peer OPEN, _strOwnId is null, so updateUserCallInfo sends
                    // nothing.
                    updateUserCallInfo(_strOwnId, isConnectedToCall, isLoggedIn);
                } catch (Exception e) {
                }
            }
        }).start();
        // Starts the online-count poll; its first tick runs 8 seconds later.
        onlineuserHander();
    }

    public void initLocalStream() {
        try {
            // Navigator is bound to the current peer before getUserMedia is called, and
            // destroyPeer later calls Navigator.terminate. The constraints ask for audio only.
            Navigator.initialize(_peer);
            MediaConstraints constraints = new MediaConstraints();
            constraints.videoFlag = false;
            constraints.audioFlag = true;
            _localStream = Navigator.getUserMedia(constraints);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void hangUp() {
        // Called from onDestroy. A pending call only gets a "cancel" message, an established one
        // is fully closed, and a TERMINATED or null state does nothing.
        if (CallState.CALLING == _callState) {
            try {
                _callState = CallState.TERMINATED;
                if (_signalingChannel != null) {
                    _signalingChannel.send("cancel");
                }
                updateCallUi();
            } catch (Exception e) {
                try {
                    e.getMessage();
                } catch (Exception ex) {

                }
            }
        } else {
            if (CallState.ESTABLISHED == _callState) {
                try {
                    stopRemoteStream();
                    _mediaConnection.close();
                    _signalingChannel.close();
                    _callState = CallState.TERMINATED;
                    updateCallUi();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Streams and the media connection are closed first, then Navigator. The peer's event
     * callbacks are cleared before disconnect and destroy, so shutdown events raised by those
     * calls have no activity callback to reach. Each step sits in one try, so an exception skips
     * every step after it.
     */
    private void destroyPeer() {
        try {
            stopRemoteStream();
            if (_localStream != null) {
                _localStream.close();
            }
            closeMediaConnection();
            Navigator.terminate();
            if (_peer != null) {
                detachPeerListeners(_peer);
                if (!_peer.isDisconnected()) {
                    _peer.disconnect();
                }
                if (!_peer.isDestroyed()) {
                    _peer.destroy();
                }
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        } catch (Exception e) {
        }
    }

    public SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
                    // For example, a reading of 0 counts as near and routes audio to the earpiece
                    // with the speakerphone off. A reading of 5 counts as far and turns the
                    // speakerphone on unless a headset is plugged in.
                    if (event.values[0] >= -SENSOR_SENSITIVITY &&
                            event.values[0] <= SENSOR_SENSITIVITY) {
                        //near
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AudioManager sound = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                    sound.setMode(AudioManager.MODE_IN_CALL);
                                    sound.setSpeakerphoneOn(false);
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                    } else {
                        //far
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!headsetPlugged) {
                                        AudioManager sound = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                        sound.setSpeakerphoneOn(true);
                                        sound.setMode(AudioManager.MODE_IN_CALL);
                                    } else {
                                        AudioManager sound = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                        sound.setMode(AudioManager.MODE_IN_CALL);
                                        sound.setSpeakerphoneOn(false);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public void callPeer(String targetPeerId) {
        try {
            // Without a peer there is nothing to call, so only the HUD is dismissed. Any earlier
            // media connection is closed before the new one replaces the field.
            if (null == _peer) {
                dismissProgressHud();
                return;
            }
            if (null != _mediaConnection) {
                _mediaConnection.close();
            }
            CallOption option = new CallOption();
            // The call is placed with the current local stream. The state becomes CALLING only if
            // the library returns a connection, and the switch to ESTABLISHED waits for the STREAM
            // event set up by attachMediaListeners.
            _mediaConnection = _peer.call(targetPeerId, _localStream, option);
            if (null != _mediaConnection) {
                attachMediaListeners();
                _callState = CallState.CALLING;
            }
            // A separate data connection to the same peer carries the "reject" and "cancel" text
            // messages. It is opened even when the media call returned null.
            _signalingChannel = _peer.connect(targetPeerId);
            if (null != _signalingChannel) {
                attachDataListeners();
            }
            dismissProgressHud();
            updateCallUi();
        } catch (Exception e) {
            dismissProgressHud();
        }
    }

    public void startPeerSession(String timestamp, String ttl, String authToken) {
        try {
            // Sets the initial idle state so the call button works as a search button. A
            // non-numeric timestamp or ttl throws NumberFormatException before _peer is assigned,
            // and the catch only dismisses the HUD.
            _callState = CallState.TERMINATED;
            showSearchingDialog();
            PeerCredential credential = new PeerCredential();
            // Use given information. Set app authentication information.
            credential.timestamp = Long.parseLong(timestamp);
            credential.ttl = Long.parseLong(ttl);
            credential.authToken = authToken;
            // Open a Peer.
            peerOption = new PeerOption();
            // Please set registered API Key.
            peerOption.key = PreferenceConnector.readString(CAnonimous.this, "ap", "");

            // Fixed signalling domain.
            peerOption.domain = "www.zenlevik.io";

            // Create peer with peerId and PeerOption.
            peerOption.credential = credential;
            // The peer ID is the ANDROID_ID, which is the same value getToken sent when it asked
            // for this credential.
            _peer = new Peer(CAnonimous.this,
                    androidId, peerOption);
            // OPEN hands back this peer's own ID. After it the block list loads in the background,
            // logged-in status is reported, and the microphone stream is set up directly or after
            // the permission result arrives in onRequestPermissionsResult.
            _peer.on(Peer.PeerEventEnum.OPEN, new OnCallback() {

                @Override
                public void onCallback(Object object) {
                    try {
                        _strOwnId = (String) object;
                        //Get other Init blockedUserlist
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initBlockList();
                            }
                        }).start();
                        dismissProgressHud();
                        isLoggedIn = 1;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                updateUserCallInfo(_strOwnId, isConnectedToCall, isLoggedIn);
                            }
                        }).start();
                        if (ContextCompat.checkSelfPermission(CAnonimous.this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(CAnonimous.this, new String[]{"android.permission.RECORD_AUDIO"}, 0);
                        } else {
                            initLocalStream();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // An incoming call is ignored, neither answered nor closed, while a call is
            // established or isCalling is 1. Otherwise it becomes the current media connection in
            // CALLING state and waits for the user in the dialog.
            _peer.on(Peer.PeerEventEnum.CALL, new OnCallback() {
                @Override
                public void onCallback(Object object) {
                    if (!(object instanceof MediaConnection)) {
                        return;
                    }
                    try {
                        if (_callState == CallState.ESTABLISHED || isCalling == 1) {
                            return;
                        }
                        _mediaConnection = (MediaConnection) object;
                        _callState = CallState.CALLING;
                        updateCallUi();
                        // if call is incoming that dismiss
                        dismissProgressHud();
                        dismissIncomingDialog();
                        // When a block list exists, the incoming dialog is shown only for a
                        // non-empty caller ID that is not on it. A blocked caller gets no dialog:
                        // the call is closed and the state goes back to TERMINATED.
                        if (blockedUsers != null && blockedUsers.size() > 0) {
                            if (_mediaConnection != null) {
                                String currentCalling = _mediaConnection.peer();
                                if (currentCalling != null && !currentCalling.equals("") && !checkBlockIDExist(blockedUsers, currentCalling)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showIncomingCallDialog();
                                        }
                                    });
                                } else {
                                    _mediaConnection.close();
                                    _callState = CallState.TERMINATED;
                                    updateCallUi();
                                }
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showIncomingCallDialog();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.getMessage();
                        dismissProgressHud();
                    }
                }
            });
            // An incoming data connection replaces _signalingChannel, so whichever channel arrived
            // last is the one used to send "reject" or "cancel" and to receive them.
            _peer.on(Peer.PeerEventEnum.CONNECTION, new OnCallback() {
                @Override
                public void onCallback(Object object) {
                    if (!(object instanceof DataConnection)) {
                        return;
                    }
                    try {
                        _signalingChannel = (DataConnection) object;
                        attachDataListeners();
                    } catch (Exception e) {
                    }
                }
            });
            _peer.on(Peer.PeerEventEnum.CLOSE, new OnCallback() {
                @Override
                public void onCallback(Object object) {
                    Log.d(getLogTag(), "[On/Close]");
                }
            });
            _peer.on(Peer.PeerEventEnum.DISCONNECTED, new OnCallback() {
                @Override
                public void onCallback(Object object) {
                    Log.d(getLogTag(), "[On/Disconnected]");
                }
            });
            // Every peer error, whatever its type, ends in the same "User is offline now" toast
            // and a dismissed HUD.
            _peer.on(Peer.PeerEventEnum.ERROR, new OnCallback() {
                @Override
                public void onCallback(Object object) {
                    PeerError error = (PeerError) object;
                    dismissProgressHud();
                    Log.d(getLogTag(), "[On/Error]" + error);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CAnonimous.this, "User is offline now", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.getMessage();
            dismissProgressHud();
        }

    }

    /**
     * Runs on a background thread. checkPeerIdStatusOnServer loops back here through
     * removeOnlinePeer until a call starts or the list is empty.
     */
    public void callRandomOnlinePeer() {

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The isConnectedToCall check ends the search loop once a call has reached
                    // CALLING or ESTABLISHED; an empty list ends it with the busy toast.
                    if (onlinePeerIds.size() > 0 && isConnectedToCall == 0) {
                        try {
                            int min = 0;
                            int max = onlinePeerIds.size() - 1;
                            //generate random values from 0-max
                            int randomIndex = (int) (Math.random() * ((max - min) + 1)) + min;
                            String randomOnlinePeer = onlinePeerIds.get(randomIndex);
                            checkPeerIdStatusOnServer(randomOnlinePeer);
                        } catch (Exception e) {

                        }
                    } else {
                        dismissProgressHud();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(CAnonimous.this, "Everybody is busy now.Plz try again later", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {

        }
    }

    /**
     * Posts the "getuserinforcall" tag for one candidate to the URL stored under "u_call_u". The
     * peer is called only when the server reports it logged in (1) and not connected (0). Every
     * other outcome, including an unknown user, a parse failure, a network error or a failed
     * request setup, removes that ID and tries another.
     */
    private void checkPeerIdStatusOnServer(final String user_id) {
        try {
            JSONObject jsonObj = new JSONObject();

            try {
                jsonObj.put("tag", "getuserinforcall");
                jsonObj.put("userID", "" + user_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, PreferenceConnector.readString(CAnonimous.this, "u_call_u", ""),
                    jsonObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // response
                            Log.i("LOG_VOLLEY", response.toString());
                            IUserInforCallDao sDao = new UserInfoCallDao(CAnonimous.this);
                            try {
                                userInfoCall = sDao.GetFirstUserInfoFromJSONObject(response);
                                // A record with an ID of 0 or less is handled like no record, so
                                // the candidate is removed using the requested ID.
                                if (userInfoCall != null && userInfoCall.getId() > 0) {
                                    Log.i("user_call_info", "" + userInfoCall.getUserID());
                                    Log.i("user_call_info", "" + userInfoCall.getIsConnected());
                                    Log.i("user_call_info", "" + userInfoCall.getIs_loged_in());
                                    if (userInfoCall.getIsConnected() == 0 && userInfoCall.getIs_loged_in() == 1) {
                                        callPeer(userInfoCall.getUserID());
                                    } else {
                                        try {
                                            removeOnlinePeer(userInfoCall);
                                        } catch (Exception es) {

                                        }
                                    }
                                } else {
                                    try {
                                        userInfoCall = new UserInfoCall();
                                        userInfoCall.setUserID(user_id);
                                        removeOnlinePeer(userInfoCall);
                                    } catch (Exception es) {

                                    }
                                }
                            } catch (Exception e) {
                                try {
                                    userInfoCall = new UserInfoCall();
                                    userInfoCall.setUserID(user_id);
                                    removeOnlinePeer(userInfoCall);
                                } catch (Exception es) {

                                }
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.e("LOG_VOLLEY", error.toString());
                    try {
                        userInfoCall = new UserInfoCall();
                        userInfoCall.setUserID(user_id);
                        removeOnlinePeer(userInfoCall);
                    } catch (Exception es) {

                    }
                }
            }
            ) {
                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            // Allows 60 seconds and zero retries, so a timeout reaches the error listener once and
            // the candidate is dropped rather than asked again.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "string_req");

        } catch (Exception ex) {
            ex.getMessage();
            try {
                userInfoCall = new UserInfoCall();
                userInfoCall.setUserID(user_id);
                removeOnlinePeer(userInfoCall);
            } catch (Exception es) {

            }
        }
    }

    /**
     * Removes only the first entry equal to the given ID, then always continues the search. For
     * example, [a, b, c] with b busy becomes [a, c] and another random pick follows; an ID not in
     * the list still triggers a new pick.
     */
    public void removeOnlinePeer(UserInfoCall userInfoCall) {
        try {
            if (onlinePeerIds != null && onlinePeerIds.size() > 0 && userInfoCall != null && userInfoCall.getUserID() != null && !userInfoCall.getUserID().equals("")) {
                for (int index = 0; index < onlinePeerIds.size(); index++) {
                    if (onlinePeerIds.get(index).equals(userInfoCall.getUserID())) {
                        onlinePeerIds.remove(index);
                        break;
                    }
                }
            }
            callRandomOnlinePeer();
        } catch (Exception e) {
        }
    }

    public void detachPeerListeners(Peer peer) {
        try {
            // The null check looks at the _peer field, not the parameter. Passing null as the
            // callback for each event clears the handlers set in startPeerSession.
            if (null == _peer) {
                return;
            }
            peer.on(Peer.PeerEventEnum.OPEN, null);
            peer.on(Peer.PeerEventEnum.CONNECTION, null);
            peer.on(Peer.PeerEventEnum.CALL, null);
            peer.on(Peer.PeerEventEnum.CLOSE, null);
            peer.on(Peer.PeerEventEnum.DISCONNECTED, null);
            peer.on(Peer.PeerEventEnum.ERROR, null);
        } catch (Exception e) {
        }
    }

    public void attachMediaListeners() {
        try {
            // For an outgoing call, this STREAM event is what moves CALLING to ESTABLISHED, and it
            // stores the remote peer as the last caller. It also fires on the answered side after
            // answer.
            _mediaConnection.on(MediaConnection.MediaEventEnum.STREAM, new OnCallback() {
                @Override
                public void onCallback(Object object) {
                    try {
                        _remoteStream = (MediaStream) object;
                        lastCallerId = _mediaConnection.peer();
                        PreferenceConnector.writeString(CAnonimous.this, "last_callerid", lastCallerId);
                        _callState = CallState.ESTABLISHED;
                        updateCallUi();
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
            // A closed media connection from either side stops the remote stream, closes the data
            // channel and returns the UI to idle.
            _mediaConnection.on(MediaConnection.MediaEventEnum.CLOSE, new OnCallback() {
                @Override
                public void onCallback(Object object) {
                    try {
                        stopRemoteStream();
                        _signalingChannel.close();
                        _callState = CallState.TERMINATED;
                        updateCallUi();
                    } catch (Exception e) {
                    }
                }
            });
            _mediaConnection.on(MediaConnection.MediaEventEnum.ERROR, new OnCallback() {
                @Override
                public void onCallback(Object object) {
                    PeerError error = (PeerError) object;
                    Log.d(getLogTag(), "[On/MediaError]" + error);
                }
            });
        } catch (Exception e) {
        }
    }

    public void detachMediaListeners() {
        try {
            if (null == _mediaConnection) {
                return;
            }
            _mediaConnection.on(MediaConnection.MediaEventEnum.STREAM, null);
            _mediaConnection.on(MediaConnection.MediaEventEnum.CLOSE, null);
            _mediaConnection.on(MediaConnection.MediaEventEnum.ERROR, null);
        } catch (Exception e) {
        }
    }

    public void attachDataListeners() {
        try {
            _signalingChannel.on(DataConnection.DataEventEnum.OPEN, new OnCallback() {
                @Override
                public void onCallback(Object object) {

                }
            });
            _signalingChannel.on(DataConnection.DataEventEnum.CLOSE, new OnCallback() {
                @Override
                public void onCallback(Object object) {

                }
            });
            _signalingChannel.on(DataConnection.DataEventEnum.ERROR, new OnCallback() {
                @Override
                public void onCallback(Object object) {
                    PeerError error = (PeerError) object;
                    Log.d(getLogTag(), "[On/DataError]" + error);
                }
            });
            // Only two text messages have meaning. "reject" always ends the call, while "cancel"
            // is ignored once the call is established, so a late cancel cannot end a call that has
            // already been answered. Other strings are only logged.
            _signalingChannel.on(DataConnection.DataEventEnum.DATA, new OnCallback() {
                @Override
                public void onCallback(Object object) {
                    String data = (String) object;
                    Log.d(getLogTag(), "[On/Data]" + data);
                    try {
                        switch (data) {
                            case "reject":
                                closeMediaConnection();
                                if (_signalingChannel != null) {
                                    _signalingChannel.close();
                                }
                                _callState = CallState.TERMINATED;
                                updateCallUi();
                                break;
                            case "cancel":
                                if (_callState == CallState.ESTABLISHED) {
                                    return;
                                }
                                closeMediaConnection();
                                if (_signalingChannel != null) {
                                    _signalingChannel.close();
                                }
                                _callState = CallState.TERMINATED;
                                updateCallUi();
                                // Closes the answer/reject dialog on the callee side when the
                                // caller gave up before it was answered.
                                dismissIncomingDialog();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(CAnonimous.this, "Remote user dropped the call", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {

                                        }
                                    }
                                });
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The connection is closed only if still open, but its listeners are detached either way. The
     * field keeps the closed object, so later null checks on it still pass.
     */
    public void closeMediaConnection() {
        try {
            if (null != _mediaConnection) {
                if (_mediaConnection.isOpen()) {
                    _mediaConnection.close();
                }
                detachMediaListeners();
            }
        } catch (Exception e) {
        }
    }

    public void stopRemoteStream() {
        try {
            if (null == _remoteStream) {
                return;
            }
            _remoteStream.close();
        } catch (Exception e) {
        }
    }

    public void findRandomPeer() {
        try {
            // Searching needs an open peer with a known own ID; until OPEN arrives the search ends
            // with a toast.
            if (null == _peer || null == _strOwnId || 0 == _strOwnId.length()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(CAnonimous.this, "Your PeerID is null or invalid.", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
                dismissProgressHud();
                return;
            }
            _peer.listAllPeers(new OnCallback() {
                @Override
                public void onCallback(Object object) {

                    // listAllPeers answers asynchronously. Anything other than a JSONArray is
                    // treated as a failed lookup.
                    if (!(object instanceof JSONArray)) {
                        dismissProgressHud();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(CAnonimous.this, "Please try after sometimes", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        });
                        return;
                    }
                    JSONArray peers = (JSONArray) object;
                    int index = 0;
                    onlinePeerIds = new ArrayList<String>();
                    // Builds the candidate list without this device's own ID and, when a block
                    // list is loaded, without blocked IDs. For example, [me, x, y] with y blocked
                    // gives [x]. A bad entry is skipped after dismissing the HUD.
                    if (blockedUsers != null && blockedUsers.size() > 0) {
                        for (; peers.length() > index; index++) {
                            try {
                                currentPeerId = peers.getString(index);
                                if (!_strOwnId.equals(currentPeerId) && !checkBlockIDExist(blockedUsers, currentPeerId)) {
                                    onlinePeerIds.add(currentPeerId);
                                }
                            } catch (Exception e) {
                                dismissProgressHud();
                                e.printStackTrace();
                            }
                        }
                    } else {
                        for (; peers.length() > index; index++) {
                            try {
                                currentPeerId = peers.getString(index);
                                if (!_strOwnId.equals(currentPeerId)) {
                                    onlinePeerIds.add(currentPeerId);
                                }
                            } catch (Exception e) {
                                dismissProgressHud();
                                e.printStackTrace();
                            }
                        }
                    }
                    if (onlinePeerIds.size() > 0) {
                        // show the progress dialog again if it is hidden
                        if (progressHud != null && !progressHud.isShowing()) {
                            showSearchingDialog();
                        }
                        callRandomOnlinePeer();
                    } else {
                        // dismiss progressbar Dialog
                        dismissProgressHud();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(CAnonimous.this, "No online user found", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        });

                    }
                }
            });
        } catch (Exception e) {
            e.getMessage();
            dismissProgressHud();
        }
    }

    /**
     * Posted to the UI thread, so callers on any thread can use it. Every state change also sends
     * a server update with the new flags, so a single call can produce several status POSTs.
     */
    public void updateCallUi() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Button button = findViewById(R.id.call);
                        if (null == button) {
                            return;
                        }
                        // Only the idle state re-enables the reconnect and block buttons and
                        // resets the timer, so neither action can be used while a call is pending
                        // or live.
                        if (CallState.TERMINATED == _callState) {
                            isCalling = 0;
                            button.setText("Call to stranger");
                            button.setBackgroundResource(R.drawable.rounded_corner1);
                            isConnectedToCall = 0;
                            reconnectButton.setEnabled(true);
                            reconnectButton.setClickable(true);
                            blockListButton.setEnabled(true);
                            blockListButton.setClickable(true);
                            resetChronometer();
                            updateUserCallInfo(_strOwnId, isConnectedToCall, isLoggedIn);
                        } else if (CallState.CALLING == _callState) {
                            isCalling = 1;
                            button.setBackgroundResource(R.drawable.rounded_corner_red);
                            isConnectedToCall = 1;
                            button.setText("End Call");
                            statusText.setText("Calling...");
                            statusText.setVisibility(View.VISIBLE);
                            statusText.setTextColor(Color.BLACK);
                            reconnectButton.setEnabled(false);
                            reconnectButton.setClickable(false);
                            blockListButton.setEnabled(false);
                            blockListButton.setClickable(false);
                            updateUserCallInfo(_strOwnId, isConnectedToCall, isLoggedIn);
                        } else {
                            isCalling = 1;
                            button.setBackgroundResource(R.drawable.rounded_corner_red);
                            isConnectedToCall = 1;
                            reconnectButton.setEnabled(false);
                            reconnectButton.setClickable(false);
                            blockListButton.setEnabled(false);
                            blockListButton.setClickable(false);
                            button.setText("Hang up Call");
                            startChronometer();
                            updateUserCallInfo(_strOwnId, isConnectedToCall, isLoggedIn);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception ex) {

        }
    }

    public void showIncomingCallDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The dialog cannot be cancelled, so it closes only through Answer, Reject or
                    // dismissIncomingDialog, which a "cancel" message from the caller triggers.
                    incomingCallDialog = new AlertDialog.Builder(CAnonimous.this)
                            .setTitle("Incoming call")
                            .setMessage("You have got an incoming call")
                            .setCancelable(false)
                            .setPositiveButton("Answer", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dismissIncomingDialog();
                                    } catch (Exception e) {
                                    }
                                    try {
                                        if (_mediaConnection != null) {
                                            lastCallerId = _mediaConnection.peer();
                                        }
                                        PreferenceConnector.writeString(CAnonimous.this, "last_callerid", lastCallerId);
                                        // The answering side moves to ESTABLISHED as soon as it
                                        // answers, without waiting for the remote stream; the
                                        // listeners attached afterwards handle the stream and
                                        // close events.
                                        _mediaConnection.answer(_localStream);
                                        attachMediaListeners();
                                        _callState = CallState.ESTABLISHED;
                                        updateCallUi();
                                    } catch (Exception e) {

                                    }
                                }
                            })
                            .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        dismissIncomingDialog();
                                    } catch (Exception e) {
                                    }
                                    try {
                                        // The caller is told through the data channel if one has
                                        // arrived, and the call is closed either way.
                                        if (_signalingChannel != null) {
                                            _signalingChannel.send("reject");
                                        }
                                        _mediaConnection.close();
                                        _callState = CallState.TERMINATED;
                                        updateCallUi();
                                    } catch (Exception e) {
                                    }
                                }
                            })
                            .show();
                } catch (Exception e) {

                }
            }
        });
    }

    public void startChronometer() {
        try {
            // Resetting the base right before start makes the display count from the moment of
            // this call.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.setText("00:00:00");
            timer.start();
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("In Call..");
            statusText.setTextColor(Color.RED);
        } catch (Exception e) {

        }
    }

    public void resetChronometer() {
        try {
            if (timer != null) {
                // Stopping the chronometer halts ticks so the text stays at zeros until the next
                // start.
                timer.setBase(SystemClock.elapsedRealtime());
                timer.stop();
                timer.setText("00:00:00");
            }
        } catch (Exception e) {

        }
        try {
            statusText.setVisibility(View.GONE);
        } catch (Exception r) {

        }
    }

    public class MusicIntentReceiver extends BroadcastReceiver {
        private MusicIntentReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    // Follows the platform's ACTION_HEADSET_PLUG "state" extra, where 0 is
                    // unplugged and 1 is plugged. A missing extra gives -1, which changes nothing.
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            headsetPlugged = false;
                            break;
                        // Plugging in turns the speakerphone off so audio goes to the headset.
                        // Unplugging only clears the flag, and routing changes again on the next
                        // proximity reading.
                        case 1:
                            headsetPlugged = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AudioManager sound = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                        sound.setMode(AudioManager.MODE_IN_CALL);
                                        sound.setSpeakerphoneOn(false);
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();
                            break;
                        default:

                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void registerHeadsetReceiver() {
        try {
            // A new receiver object is created on every resume. Because the headset broadcast is
            // sticky, registering delivers the current plug state at once, which sets
            // headsetPlugged right away.
            headsetReceiver = new MusicIntentReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(headsetReceiver, filter);
        } catch (Exception e) {
        }
    }

    public void unregisterHeadsetReceiver() {
        try {
            // onPause and onStop both call this with the same object; the second unregister throws
            // IllegalArgumentException, which the catch swallows.
            if (headsetReceiver != null) {
                unregisterReceiver(headsetReceiver);
            }
        } catch (Exception e) {
        }
    }

    public ArrayList<Block> loadBlockedUsersFromDb() {
        // If opening or reading the table fails, the empty list created here is returned, and
        // initBlockList then takes the server-download path.
        cachedBlocks = new ArrayList<Block>();
        try {
            BlockTable dh = new BlockTable(CAnonimous.this);
            dh.open();
            cachedBlocks = dh.getAllCalls();
            dh.close();
        } catch (Exception e) {

        }
        return cachedBlocks;
    }

    /**
     * Linear scan comparing the peer ID with each entry's blocked user ID; it returns true on the
     * first match. For example, with entries [u1, u2], "u2" gives true and "u3" gives false.
     */
    private boolean checkBlockIDExist(ArrayList<Block> blockedUsers, String currentPeerId) {
        boolean valueCheck = false;
        int indexpos = 0;
        try {
            for (; blockedUsers.size() > indexpos; indexpos++) {
                try {
                    String blocked_user_id = blockedUsers.get(indexpos).getBlocked_user_id();
                    if (currentPeerId.equals(blocked_user_id)) {
                        valueCheck = true;
                        return valueCheck;
                    }
                } catch (Exception es) {
                    dismissProgressHud();
                }
            }
        } catch (Exception e) {
        }
        return valueCheck;
    }

    /**
     * The parameters shadow the fields, so the values are fixed when this is called. A null or
     * empty ID, which happens before Peer OPEN, sends nothing.
     */
    public void updateUserCallInfo(final String currentUserId, final int isConnectedToCall, final int isLoggedIn) {
        try {
            if (currentUserId != null && !currentUserId.equals("")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        createOrUpdateUserInfoCall(currentUserId, isConnectedToCall, isLoggedIn);
                    }
                }).start();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends the "createUserCallorUpdate" tag with the flags as strings, such as "1" and "0", to
     * the URL under "u_call_u". The reply is only parsed for logging, and failures are logged
     * without a retry.
     */
    private void createOrUpdateUserInfoCall(final String currentUserId, int isConnectedToCall, int isLoggedIn) {
        try {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("tag", "createUserCallorUpdate");
                jsonObj.put("userID", "" + currentUserId);
                jsonObj.put("isConnected", "" + isConnectedToCall);
                jsonObj.put("is_loged_in", "" + isLoggedIn);
            } catch (JSONException e) {
            }

            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, PreferenceConnector.readString(CAnonimous.this, "u_call_u", ""),
                    jsonObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // response
                            Log.i("LOG_VOLLEY", response.toString());
                            IUserInforCallDao sDao = new UserInfoCallDao(CAnonimous.this);
                            try {
                                ArrayList<UserInfoCall> userInfoCalls = sDao.GetUserInfoFromJSONObject(response);
                                if (userInfoCalls != null && userInfoCalls.size() > 0) {
                                    Log.i("user_id", "" + userInfoCalls.get(0).getUserID());
                                    Log.i("user_isConnected", "" + userInfoCalls.get(0).getIsConnected());
                                    Log.i("user_isLogged_In", "" + userInfoCalls.get(0).getIs_loged_in());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.e("LOG_VOLLEY", error.toString());
                }
            }
            ) {
                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "string_req");

        } catch (Exception ex) {
        }
    }

    /**
     * Posts a single tick after 8,000 ms. The tick refreshes the online count on a background
     * thread and re-sends this device's status, and updateOnlineCount calls back here on every
     * path, which keeps the 8-second cycle going.
     */
    private void onlineuserHander() {
        try {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            updateOnlineCount();
                        }
                    }).start();
                    updateUserCallInfo(_strOwnId, isConnectedToCall, isLoggedIn);
                }
            }, 8000);
        } catch (Exception e) {
        }
    }

    public void updateOnlineCount() {
        try {
            // Before the peer is open, the count shows "0 Online" and the poll is rescheduled, so
            // polling keeps running until the handler is cleared.
            if (null == _peer || null == _strOwnId || 0 == _strOwnId.length()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onlineUserText.setText("0 Online");
                        } catch (Exception e) {
                        }
                    }
                });

                onlineuserHander();
                return;
            }
            _peer.listAllPeers(new OnCallback() {
                @Override
                public void onCallback(Object object) {

                    if (!(object instanceof JSONArray)) {
                        onlineuserHander();
                        return;
                    }
                    JSONArray peers = (JSONArray) object;
                    int index = 0;
                    onlinePeers = new ArrayList<String>();
                    // The count leaves out this device. For example, peers [me, a, b] show "2
                    // Online". Entries that cannot be read are skipped.
                    for (; peers.length() > index; index++) {
                        try {
                            String eachPeer = peers.getString(index);
                            if (!_strOwnId.equals(eachPeer)) {
                                onlinePeers.add(eachPeer);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (onlinePeers.size() > 0) {

                        if (onlinePeers.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        onlineUserText.setText((onlinePeers.size()) + " Online");
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            onlineuserHander();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        onlineUserText.setText("0 Online");
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            onlineuserHander();
                        }

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    onlineUserText.setText("0 Online");
                                } catch (Exception e) {
                                }
                            }
                        });
                        onlineuserHander();
                    }
                }
            });
        } catch (Exception e) {
            e.getMessage();
            onlineuserHander();
        }
    }

    /**
     * With local blocks present, entries not yet on the server are pushed first and the remote
     * list is downloaded after that walk ends. With none, this user's server block list and the
     * remote list are downloaded in parallel.
     */
    public void initBlockList() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        blockedUsers = loadBlockedUsersFromDb();
                        if (blockedUsers != null && blockedUsers.size() > 0) {
                            syncNextBlockedUser();
                        } else {
                            downloadmyBlocklistFromServer();
                            downloadRemoteBlockedUsers();
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {

        }
    }

    /**
     * Each step runs on a new thread and moves blockIndex forward one entry. An entry is pushed
     * only when its server ID is empty; entries with a server ID set, or a null one, are skipped.
     * For example, with 3 entries where only the second has an empty server ID, indexes 0 and 2
     * are skipped, 1 is pushed, and index 3 resets the cursor and starts
     * downloadRemoteBlockedUsers.
     */
    public void syncNextBlockedUser() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (blockIndex >= blockedUsers.size()) {
                        blockIndex = 0;
                        downloadRemoteBlockedUsers();
                    } else {
                        if (blockedUsers.get(blockIndex).getServerid() != null && blockedUsers.get(blockIndex).getServerid().equals("")) {
                            CreateLocalUserToServer(blockedUsers.get(blockIndex));
                        } else {
                            blockIndex++;
                            syncNextBlockedUser();
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }).start();
    }

    /**
     * Posts the "CreateBlockeduser" tag with both IDs to the URL under "createBlockeduser". Every
     * outcome, whether success, empty reply, parse error, network error or setup failure, moves
     * blockIndex forward exactly once and continues the walk, so a failed push is skipped until
     * the next sync.
     */
    private void CreateLocalUserToServer(final Block block) {
        try {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("tag", "CreateBlockeduser");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObj.put("my_id", _strOwnId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObj.put("blocked_id", block.getBlocked_user_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, PreferenceConnector.readString(CAnonimous.this, "createBlockeduser", ""),
                    jsonObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // response
                            Log.i("LOG_VOLLEY", response.toString());
                            IBlockeduserDao sDao = new BlockedUserDao(CAnonimous.this);
                            try {
                                Block serverBlockedUser = sDao.GetBlockedUserFromJSONObject(response);
                                // Only a reply carrying a non-empty server ID counts as saved. The
                                // local row then gets that ID, so later syncs skip it.
                                if (serverBlockedUser != null && serverBlockedUser.getServerid() != null && !serverBlockedUser.getServerid().equals("")) {
                                    block.setServerid(serverBlockedUser.getServerid());
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            updateLocalDb(block);
                                            blockIndex++;
                                            syncNextBlockedUser();
                                        }
                                    }).start();
                                } else {
                                    blockIndex++;
                                    syncNextBlockedUser();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                blockIndex++;
                                syncNextBlockedUser();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.e("LOG_VOLLEY", error.toString());
                    blockIndex++;
                    syncNextBlockedUser();
                }
            }
            ) {
                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "string_req");

        } catch (Exception ex) {
            ex.getMessage();
            blockIndex++;
            syncNextBlockedUser();
        }
    }

    /**
     * Writes the updated block, including its server ID, back to the local table on its own
     * thread; the caller continues the walk without waiting for this write.
     */
    private void updateLocalDb(final Block block) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BlockTable blockTable = new BlockTable(CAnonimous.this);
                    blockTable.open();
                    blockTable.updateCallsTable(block);
                    blockTable.close();
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Called from the onCreate background thread. The POST goes to the URL under "stkpu" with the
     * peer ID, and a reply with timestamp, ttl and authToken opens the peer through
     * startPeerSession. A missing field or a network error shows a retry alert, while an empty
     * reply only closes the HUD and leaves no peer.
     */
    private void getToken(final String peerId) {
        try {
            showSearchingDialog();
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("peerId", peerId);
                jsonObj.put("sessionToken", "YOUR_SESSION_TOKEN");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, PreferenceConnector.readString(this, "stkpu", ""),
                    jsonObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            //Dismiss dailog.
                            dismissProgressHud();
                            // the response carries the auth token, so it is not logged
                            Log.i("LOG_VOLLEY", "token response received");
                            //response get it
                            if (response != null && response.length() > 0) {
                                String timestamp = "";
                                String ttl = "";
                                String authToken = "";
                                try {
                                    timestamp = response.getString("timestamp");
                                    ttl = response.getString("ttl");
                                    authToken = response.getString("authToken");
                                } catch (Exception ers) {
                                    ers.printStackTrace();
                                    //Problem dailog.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                dismissProgressHud();
                                                PublicMethods.NewAlert(CAnonimous.this, "Something went wrong. Please try again later", null);
                                            } catch (Exception e) {
                                            }

                                        }
                                    });
                                    return;
                                }
                                try {
                                    startPeerSession(timestamp, ttl, authToken);
                                } catch (Exception es) {
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.e("LOG_VOLLEY", error.toString());
                    //Problem dailog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dismissProgressHud();
                                PublicMethods.NewAlert(CAnonimous.this, "Something went wrong. Please try again later", null);
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }
            ) {
                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            // 60-second timeout with no retries, so the alert appears after one failed attempt.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "string_req");

        } catch (Exception ex) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        dismissProgressHud();
                        PublicMethods.NewAlert(CAnonimous.this, "Something went wrong. Please try again later", null);
                    } catch (Exception e) {
                    }
                }
            });
        }

    }

    /**
     * Each call builds and shows a new HUD and stores it in the field, replacing the previous
     * reference; dismissProgressHud closes only the HUD the field holds.
     */
    public void showSearchingDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        progressHud = KProgressHUD.create(CAnonimous.this)
                                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                                .setLabel("Please wait")
                                .setDetailsLabel("Searching users to talk..")
                                .setCancellable(false)
                                .setAnimationSpeed(2)
                                .setDimAmount(0.5f)
                                .show();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    public void openBlockDialog(final String callerId) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        confirmDialog = new AlertDialog.Builder(CAnonimous.this)
                                .setTitle("Are you sure?")
                                .setMessage("Do you wanna block last caller?")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    // The block is written on a background thread because
                                    // blockUser opens the local database directly.
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            confirmDialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                        try {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        blockUser(callerId);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }).start();
                                        } catch (Exception e) {

                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            confirmDialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                })
                                .show();
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Fallback when the server has no remote-block rows or cannot be reached. Rows already stored
     * in the remote-block table are appended to blockedUsers, and a null or empty list is replaced
     * by a new one first.
     */
    private void getallremoteBlockeduserFromDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TOBlockTable dh = new TOBlockTable(CAnonimous.this);
                    dh.open();
                    ArrayList<Block> remoteBlockedUsers = dh.getAllCalls();
                    if (remoteBlockedUsers != null && remoteBlockedUsers.size() > 0) {
                        for (int index = 0; index < remoteBlockedUsers.size(); index++) {
                            if (blockedUsers != null && blockedUsers.size() > 0) {
                                blockedUsers.add(remoteBlockedUsers.get(index));
                            } else {
                                blockedUsers = new ArrayList<Block>();
                                blockedUsers.add(remoteBlockedUsers.get(index));
                            }
                        }
                    }
                    dh.close();

                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Posts the "getAllBlockedListByToUserID" tag with this device's ID as blocked_id. Returned
     * rows are stored and merged through saveRemoteBlockedIdsToDb; an empty reply, an error or a
     * failed setup falls back to the rows already stored.
     */
    private void downloadRemoteBlockedUsers() {
        try {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("tag", "getAllBlockedListByToUserID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObj.put("blocked_id", _strOwnId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, PreferenceConnector.readString(CAnonimous.this, "createBlockeduser", ""),
                    jsonObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // response
                            Log.i("LOG_VOLLEY", response.toString());
                            ITOBlockeduserDao sDao = new TOBlockedUserDao(CAnonimous.this);
                            try {
                                ArrayList<Block> serverBlockedUsers = sDao.GetAllBlockedUsersFromJSONObject(response);
                                if (serverBlockedUsers != null && serverBlockedUsers.size() > 0) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveRemoteBlockedIdsToDb(serverBlockedUsers);
                                        }
                                    }).start();
                                } else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getallremoteBlockeduserFromDB();
                                        }
                                    }).start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.e("LOG_VOLLEY", error.toString());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getallremoteBlockeduserFromDB();
                        }
                    }).start();
                }
            }
            ) {
                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "string_req");

        } catch (Exception ex) {
            ex.getMessage();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getallremoteBlockeduserFromDB();
                }
            }).start();
        }
    }

    /**
     * Posts the "getAllBlockedListByUserID" tag with this device's ID as my_id. Returned rows are
     * stored and merged through savemyidblocklisttodb, and a failure is only logged, with no local
     * fallback.
     */
    private void downloadmyBlocklistFromServer() {
        try {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("tag", "getAllBlockedListByUserID");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObj.put("my_id", _strOwnId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, PreferenceConnector.readString(CAnonimous.this, "createBlockeduser", ""),
                    jsonObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // response
                            Log.i("LOG_VOLLEY", response.toString());
                            IBlockeduserDao sDao = new BlockedUserDao(CAnonimous.this);
                            try {
                                ArrayList<Block> serverBlockedUsers = sDao.GetAllBlockedUsersFromJSONObject(response);
                                if (serverBlockedUsers != null && serverBlockedUsers.size() > 0) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            savemyidblocklisttodb(serverBlockedUsers);
                                        }
                                    }).start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // error
                    Log.e("LOG_VOLLEY", error.toString());
                }
            }
            ) {
                @Override
                public Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    return super.parseNetworkResponse(response);
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }

            };
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(jsonRequest, "string_req");

        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Each server row is inserted as a new local row without looking for an existing one. Only
     * rows that get a positive local ID are added to blockedUsers.
     */
    private void savemyidblocklisttodb(final ArrayList<Block> serverBlockedUsers) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BlockTable dh = new BlockTable(CAnonimous.this);
                    dh.open();
                    for (int index = 0; index < serverBlockedUsers.size(); index++) {

                        Block block = new Block();
                        block.setBlocked_user_id(serverBlockedUsers.get(index).getBlocked_user_id());
                        block.setServerid(serverBlockedUsers.get(index).getServerid());
                        long id = dh.createCallTable(block);
                        if (id > 0) {
                            block.setLocalID(id);
                            if (blockedUsers != null && blockedUsers.size() > 0) {
                                blockedUsers.add(block);
                            } else {
                                blockedUsers = new ArrayList<Block>();
                                blockedUsers.add(block);
                            }
                        }
                    }
                    dh.close();
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Each row is looked up by blocked user ID first. A missing row, or one with a local ID of 0
     * or less, is inserted; otherwise the stored row is appended to blockedUsers as it is.
     */
    private void saveRemoteBlockedIdsToDb(final ArrayList<Block> blockserverids) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TOBlockTable dh = new TOBlockTable(CAnonimous.this);
                    dh.open();
                    for (int index = 0; index < blockserverids.size(); index++) {
                        Block storedBlock = dh.getblockbyCallerid(blockserverids.get(index).getBlocked_user_id());
                        if (storedBlock == null || storedBlock.getLocalID() <= 0) {
                            Block block = new Block();
                            block.setBlocked_user_id(blockserverids.get(index).getBlocked_user_id());
                            block.setServerid(blockserverids.get(index).getServerid());
                            long id = dh.createCallTable(block);
                            if (id > 0) {
                                block.setLocalID(id);
                                if (blockedUsers != null && blockedUsers.size() > 0) {
                                    blockedUsers.add(block);
                                } else {
                                    blockedUsers = new ArrayList<Block>();
                                    blockedUsers.add(block);
                                }
                            }
                        } else {
                            if (blockedUsers != null && blockedUsers.size() > 0) {
                                blockedUsers.add(storedBlock);
                            } else {
                                blockedUsers = new ArrayList<Block>();
                                blockedUsers.add(storedBlock);
                            }
                        }
                    }
                    dh.close();

                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * The empty server ID marks the new block as not yet on the server, so the next
     * syncNextBlockedUser walk pushes it. On a successful insert the last caller is cleared, so
     * the reconnect and block buttons then report no last caller.
     */
    public void blockUser(final String callerid) {
        try {
            BlockTable dh = new BlockTable(CAnonimous.this);
            dh.open();
            Block block = new Block();
            block.setBlocked_user_id(callerid);
            block.setServerid("");
            long id = dh.createCallTable(block);
            dh.close();
            if (id > 0) {
                // save localid in list
                block.setLocalID(id);

                // forget the last caller
                lastCallerId = "";
                PreferenceConnector.writeString(CAnonimous.this, "last_callerid", lastCallerId);
                // The block takes effect at once for the current session, because findRandomPeer
                // and the CALL handler read this list.
                if (blockedUsers != null && blockedUsers.size() > 0) {
                    blockedUsers.add(block);
                } else {
                    blockedUsers = new ArrayList<Block>();
                    blockedUsers.add(block);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(CAnonimous.this, "Blocked successfully", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Toast.makeText(CAnonimous.this, "Blocked failed", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    // Dismiss progressHud
    public void dismissProgressHud() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs on the UI thread. Setting the field to null after dismissing lets
                        // showSearchingDialog's existence check and later dismisses see that no
                        // HUD is active.
                        if (progressHud != null && progressHud.isShowing()) {
                            progressHud.dismiss();
                            progressHud = null;
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    // Dismiss incomingCallDialog
    public void dismissIncomingDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The field is set to null after dismissing, so repeated calls from the
                        // "cancel" handler, onPause, onStop and the dialog buttons do nothing once
                        // it is closed.
                        if (incomingCallDialog != null && incomingCallDialog.isShowing()) {
                            incomingCallDialog.dismiss();
                            incomingCallDialog = null;
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    // Dismiss confirmDialog
    public void dismissConfirmDialog() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same pattern as the other dismiss helpers: it acts only on a showing
                        // dialog and then forgets it, so calls from onPause, onStop and onDestroy
                        // are harmless when no dialog is open.
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                            confirmDialog = null;
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {

        }
    }


}
