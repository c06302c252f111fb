/*
 * Opens VideoSelectActivity over TestMediaStore, which holds two videos and one audio file, and
 * checks its grid. Only the two videos are shown, newest first, each with an mm:ss duration, and a
 * tap returns the chosen Uri. The grid's footer starts the system picker. A picked Uri that
 * MediaMetadataRetriever cannot read must leave the activity open and show a toast. Setup polls
 * until the background load has filled the grid's adapter.
 */
package com.lordavia.videoformatconversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.lordavia.videoformatconversion.adapter.VideoSelectAdapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectActivityTest {
    private Uri second;
    private VideoSelectActivity activity;
    private GridViewWithHeaderAndFooter grid;

    @Before
    public void openWithTwoVideos() throws Exception {
        TestMediaStore.register();
        TestMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "first.mp4", 5000);
        // Added after first.mp4, so its date_added is one higher. Its 65000 ms is the duration the
        // cell must show as 01:05.
        second = TestMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/ShortVideoEditor/", "second.mp4", 65000);
        TestMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/", "song.mp3", 3000);
        activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        grid = (GridViewWithHeaderAndFooter) activity.findViewById(R.id.gridview_media_video);
        // Waits up to 500 rounds of 10 ms, idling the main looper each time. Nothing is asserted
        // here, because the tests check the count themselves.
        for (int i = 0; i < 500 && grid.getOriginalAdapter().getCount() != 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The newest video comes first. */
    @Test
    public void listsTheVideosWithDurationsAndATapReturnsOne() {
        VideoSelectAdapter videos = (VideoSelectAdapter) grid.getOriginalAdapter();
        assertEquals(2, videos.getCount());
        // Builds cell 0 straight from the adapter, without laying out the grid.
        View cell = videos.getView(0, null, grid);
        assertEquals("01:05", ((TextView) cell.findViewById(R.id.tv_duration)).getText().toString());

        // Header rows fill whole rows of grid positions, so the first video's position is header
        // count × columns. With one header and three columns it would be 3.
        int firstCell = grid.getHeaderViewCount() * grid.getNumColumns();
        grid.performItemClick(cell, firstCell, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(second, shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFooterOpensTheSystemPickerAndAnUnreadablePickStays() {
        // The grid is laid out first so the footer view is in its hierarchy when findViewsWithText
        // searches for it.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        ArrayList<View> footer = new ArrayList<>();
        grid.findViewsWithText(footer, activity.getString(R.string.select_other_video), View.FIND_VIEWS_WITH_TEXT);
        footer.get(0).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/*", pick.getType());

        Uri broken = Uri.parse("content://downloads/7");
        // Makes the metadata shadow throw for this Uri, so reading the picked video fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(activity, broken), new IllegalArgumentException());
        // Hands the pick back as a successful result that carries the unreadable Uri.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(broken));
        assertEquals(activity.getString(R.string.movieopenfailed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
