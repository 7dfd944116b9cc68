/*
 * Checks that HomeActivity's two buttons start MainActivity and CAnonimous. No server is involved,
 * so this test does not extend AppTestSupport.
 */
package com.dravovo.englishspeaking.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.callanynimous.CAnonimous;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void opensTheVideosAndTheStrangerCall() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.videos).performClick();
        // getNextStartedActivity removes the intent it returns, so the second assertion sees only
        // the intent from the talk button.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.talk).performClick();
        assertEquals(CAnonimous.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
