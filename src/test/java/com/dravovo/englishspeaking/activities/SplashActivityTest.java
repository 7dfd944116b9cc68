/*
 * Runs SplashActivity against the test server through four outcomes. A normal start stores app
 * data and opens HomeActivity. A pause and resume during the fetch must still open Home once. A
 * blocked version shows an alert, and offline or failed requests show their own alerts. setup()
 * runs create through resume. Each test then waits for finishing or for an alert before reading
 * the next started intent from the shadow. Server state is changed before the activity is built,
 * so the first fetch already sees it.
 */
package com.dravovo.englishspeaking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dravovo.englishspeaking.AppTestSupport;
import com.dravovo.englishspeaking.utils.PreferenceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

    @Test
    public void storesAppDataAndOpensHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // The activity finishes after starting Home, so once it is finishing the intent is ready
        // to read.
        waitFor(splash::isFinishing);

        Intent next = shadow.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Each read passes a default of "" or 0, so a missing write fails the assertion instead of
        // throwing.
        assertEquals("stand-in-youtube-key", PreferenceConnector.readString(splash, "youtube_api_key", ""));
        assertEquals(3, PreferenceConnector.readInteger(splash, "ads_interval", 0));
        // the sealed addresses are stored opened: here, the server stand-in's address
        assertEquals("http://127.0.0.1:8642/", PreferenceConnector.readString(splash, "u_call_u", ""));
    }

    @Test
    public void aReturnFromTheBackgroundWhileTheFetchIsPendingOpensHomeOnce() {
        // Pausing and resuming right after setup() mimics leaving and returning while the request
        // is still pending.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        controller.pause().resume();
        waitFor(splash::isFinishing);

        ShadowActivity shadow = shadowOf(splash);
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes the intent it returns. After one second of wall-clock
        // waiting, a null here therefore means Home was started only once.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void blockedAppShowsTheMessageWhoseOkOpensTheAppUrl() {
        // is_blocked is set on the first app_data entry before the activity exists, so the very
        // first fetch reports the block.
        server.data.getAsJsonArray("app_data").get(0).getAsJsonObject().addProperty("is_blocked", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Unlike the other alerts, this OK opens the app's store page with ACTION_VIEW and leaves
        // the splash running.
        click(waitForAlert("This version is no longer available. Please install the new one."), AlertDialog.BUTTON_POSITIVE);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=com.dravovo.englishspeaking", next.getDataString());
        assertTrue(!splash.isFinishing());
    }

    @Test
    public void offlineOrFailedRequestShowsAnAlertWhoseOkFinishes() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored. Setting it to null makes the
        // connectivity check see no network.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(waitForAlert("Please check your internet connection. Please Try again."), AlertDialog.BUTTON_POSITIVE);
        assertTrue(offline.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, stopping the server makes the request itself fail. This case must
        // produce a different alert text from the offline case.
        server.stop();
        SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
        click(waitForAlert("Something went wrong. Please try again later"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(failed.isFinishing());
    }
}
