/*
 * Walks the app's start-up screens under Robolectric. It builds SplashActivity, then repeatedly
 * asks nextScreen for the intent the current screen started and builds that activity from it. The
 * walk stops when a screen starts nothing within five seconds. The final screen is then drawn into
 * a bitmap, written as a PNG under target/screenshots named after its class, and its class and
 * file are printed. AppTestSupport runs the server around the test.
 */
package com.dravovo.englishspeaking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dravovo.englishspeaking.activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches SplashActivity under Robolectric with the server
 * stand-in running, follows the screens it opens until one stays, then prints that screen and
 * saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so the screen's own timers and requests begin.
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (true) {
            Intent next = nextScreen(screen);
            if (next == null) {
                break;
            }
            // Only explicit intents are followed. The class is loaded by name, and asSubclass
            // throws ClassCastException if it is not an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
        }
        // Runs main-thread work that is still pending, such as posted UI updates, so the drawing
        // shows the latest state.
        shadowOf(Looper.getMainLooper()).idle();

        View decor = screen.getWindow().getDecorView();
        // The decor must be laid out. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + screen.getClass().getSimpleName() + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app settled on: " + screen.getClass().getName());
        System.out.println("Screenshot: " + file);
    }

    /** The screen this one opens within five seconds, or null when it stays. */
    private static Intent nextScreen(Activity screen) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        // peek leaves the intent queued. The loop idles the main looper every 20 ms so posted work
        // and timers get the chance to start a screen.
        while (System.currentTimeMillis() < deadline && shadowOf(screen).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // get removes the intent so it is not followed twice. After five seconds with nothing
        // started, it returns null and the walk ends.
        return shadowOf(screen).getNextStartedActivity();
    }
}
