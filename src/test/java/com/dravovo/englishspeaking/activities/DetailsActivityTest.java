/*
 * Robolectric tests of DetailsActivity and VideoDetailsAdapter against the server from
 * AppTestSupport. The first test builds the activity with a category extra and waits for two
 * titled rows. It then taps one row and checks the intent sent to VideoPlayerActivity. The second
 * test binds one holder to row 0, stops the server, rebinds the holder to row 1 and expects an
 * empty title. The third calls getTitleQuietly directly.
 */
package com.dravovo.englishspeaking.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravovo.englishspeaking.AppTestSupport;
import com.dravovo.englishspeaking.R;
import com.dravovo.englishspeaking.adapter.VideoDetailsAdapter;
import com.dravovo.englishspeaking.model.Category;
import com.dravovo.englishspeaking.model.VideoDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest extends AppTestSupport {

    @Test
    public void listsTheCategoryVideosWithTheirTitlesAndPlaysATappedOne() {
        // Only id and title are set. The id goes into the request body, so the server's reply for
        // id 1 decides the rows and titles expected below.
        Category category = new Category();
        category.id = 1;
        category.title = "Speaking Part 1";
        Intent intent = new Intent().putExtra("category", category);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // The wait covers row 1's title as well as the row count, so the assertions below see rows
        // whose titles are filled.
        waitFor(() -> details.recyclerView.getChildCount() == 2
                && title(details, 1).equals("IELTS Speaking Part 1: Your Hometown"));

        assertEquals("Speaking Part 1", details.getSupportActionBar().getTitle());
        assertEquals("IELTS Speaking Part 1: Introduction", title(details, 0));
        // Row 1 is the hometown video. The click should reach videoClickListener and start the
        // player with that row's VideoDetails.
        details.recyclerView.getChildAt(1).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sp1hometown", ((VideoDetails) next.getSerializableExtra("videodetails")).getVideoid());
    }

    @Test
    public void aLateTitleIsNotWrittenIntoARowReboundToAnotherVideo() throws InterruptedException {
        // These videos carry ids only. The adapter is built without an activity, and its holder is
        // created against a bare FrameLayout parent.
        ArrayList<VideoDetails> videos = new ArrayList<>();
        for (String id : new String[]{"sp1intro001", "sp1hometown"}) {
            VideoDetails video = new VideoDetails();
            video.setVideoid(id);
            videos.add(video);
        }
        Context context = RuntimeEnvironment.getApplication();
        VideoDetailsAdapter adapter = new VideoDetailsAdapter(videos, context, place -> { });
        VideoDetailsAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        // the first title arrives and waits on the main looper; the second one never comes
        Thread.sleep(1000);
        // Once the server stops, row 1's title can never arrive, so only row 0's late title could
        // still change the view.
        server.stop();
        // Rebinding the same holder to row 1 copies what recycling does while row 0's title is
        // still queued.
        adapter.onBindViewHolder(holder, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The test expects an empty title: row 1's title never came, and row 0's late title must
        // not be shown.
        assertEquals("", holder.title.getText().toString());
    }

    @Test
    public void theTitleFeedIsReadThroughTheProxy() {
        // The expected text is the title the server gives for the id "band9sample".
        assertEquals("A Band 9 Speaking Test", VideoDetailsAdapter.getTitleQuietly("band9sample"));
    }

    /**
     * row is a child index of the RecyclerView. It matches the adapter position only while the
     * list has not scrolled.
     */
    private static String title(DetailsActivity details, int row) {
        return ((TextView) details.recyclerView.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }
}
