/*
 * Drives MainActivity against the test server's category data and checks three things: the
 * two-column grid, pull-to-refresh, and the tap through to DetailsActivity. Each test builds a
 * fresh activity with setup(). It then waits for the asynchronous load to fill the adapter before
 * acting. server.data is changed between refreshes so that the next load sees the change. The
 * refresh helper calls the same listener that a pull gesture ends in, so the tests need no touch
 * events.
 */
package com.dravovo.englishspeaking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravovo.englishspeaking.AppTestSupport;
import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.model.Category;
import com.dravovo.englishspeaking.utils.PreferenceConnector;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

    @Test
    public void showsTheCategoriesInTwoColumnsWithTitlesPicturesAndBanner() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Four rows alone are not enough to wait for, because the first row's picture can still be
        // null when the rows exist.
        waitFor(() -> main.recyclerView.getChildCount() == 4
                && ((ImageView) main.recyclerView.getChildAt(0).findViewById(R.id.image)).getDrawable() != null);

        // The layout manager is cast to GridLayoutManager, so a different manager fails with
        // ClassCastException rather than with an assertion message.
        assertEquals(2, ((GridLayoutManager) main.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals("Speaking Part 1", ((TextView) main.recyclerView.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("IELTS Videos", main.getSupportActionBar().getTitle());
        // The ad container's first child must be a TextView reading "Ad"; any other view type
        // there fails the cast.
        LinearLayout adContainer = main.findViewById(R.id.ad_view);
        assertEquals("Ad", ((TextView) adContainer.getChildAt(0)).getText().toString());
    }

    @Test
    public void pullToRefreshReloadsAndAnEmptyAnswerSaysNoData() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The initial server data gives four categories. Adding a fifth and refreshing must give
        // five, which shows that a refresh fetches again instead of reusing the first answer.
        waitFor(() -> main.categoryAdapter.getItemCount() == 4);

        JsonObject added = new JsonObject();
        added.addProperty("id", 5);
        added.addProperty("title", "Pronunciation");
        added.addProperty("videoID", "pronounce01");
        server.data.getAsJsonArray("categories").add(added);
        refresh(main.refreshLayout);
        waitFor(() -> main.categoryAdapter.getItemCount() == 5);

        // An empty categories array makes the next answer empty. The alert must appear and the
        // adapter must keep its five rows, so an empty answer never clears the list.
        server.data.add("categories", new JsonArray());
        refresh(main.refreshLayout);
        waitForAlert("No data found! Please check back later");
        assertEquals(5, main.categoryAdapter.getItemCount());
    }

    @Test
    public void aTappedCategoryOpensItsVideosAndUpGoesBackWithTheSwipe() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.recyclerView.getChildCount() == 4);

        // Row 1 is the second category, so the started intent must carry "Speaking Part 2" as a
        // serialized Category under the "category" extra.
        main.recyclerView.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Speaking Part 2", ((Category) next.getSerializableExtra("category")).getTitle());
        // Read with a default of 0, a value of 1 proves that the click path wrote the "cou1"
        // preference.
        assertEquals(1, PreferenceConnector.readInteger(main, "cou1", 0));

        // A RoboMenuItem with android.R.id.home stands for the action bar's up arrow. Handling it
        // must finish the activity with slide_out_right as the exit animation.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        main.onOptionsItemSelected(up);
        assertTrue(main.isFinishing());
        assertEquals(android.R.anim.slide_out_right, shadowOf(main).getPendingTransitionExitAnimationResourceId());
    }

    /** The pull gesture ends in the layout's refresh listener. */
    private static void refresh(SwipeRefreshLayout layout) throws Exception {
        // If the library renames its private field, getDeclaredField throws NoSuchFieldException,
        // which the throws clause reports as a test error.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Access must be forced because the field is private. If no listener was set, the call
        // below throws NullPointerException.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
