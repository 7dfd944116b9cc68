/*
 * Base class for Robolectric tests. A fresh AppServer starts before each test and stops after it.
 * The static helpers idle the main looper in a loop, so results that worker threads or Volley post
 * back reach the UI before assertions run. waitFor is the core loop, waitForAlert builds on it,
 * and click pairs a tap with one idle.
 */
package com.dravovo.englishspeaking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AppServer;

/**
 * Runs the server stand-in for each test and waits for work that crosses threads.
 */
public abstract class AppTestSupport {
    /**
     * Each test gets its own server. Tests may stop it early to cut off later replies; the stop in
     * stopServer runs afterwards anyway.
     */
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round idles the looper, checks the condition, then sleeps 20 ms so background
        // threads can progress. A condition that becomes true on the third round returns after
        // about two sleeps.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The test fails with "timed out" once ten seconds pass and the condition is still
            // false.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Taps the alert's button and lets its handler run. */
    public static void click(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an alert with this message to be showing and returns it. */
    public static AlertDialog waitForAlert(String message) {
        // Only the latest alert is checked. An earlier alert with the right message that is still
        // showing does not count.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
