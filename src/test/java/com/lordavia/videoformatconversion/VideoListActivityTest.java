/*
 * Opens VideoListActivity over TestMediaStore, which holds one audio file and one video in
 * ShortVideoEditor folders plus one camera video. Only the first two are expected as rows, audio
 * first. The tests cover play, share, delete and delete-all, and check that the activity stops
 * hearing the list broadcast once destroyed. The list fills from a background load, so awaitRows
 * polls the adapter count while idling the main looper, then lays the list out so row() can reach
 * each holder.
 */
package com.lordavia.videoformatconversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.lordavia.common.AppState;
import com.lordavia.common.entry.Audio;
import com.lordavia.common.entry.Video;
import com.lordavia.videoedit.activity.VideoPlayerActivity;
import com.lordavia.videoformatconversion.adapter.GalleryVideoAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Uri audio;
    private Uri video;
    private ActivityController<VideoListActivity> controller;
    private VideoListActivity activity;
    private RecyclerView list;

    @Before
    public void openWithOneAudioAndOneVideo() throws Exception {
        TestMediaStore.register();
        audio = TestMediaStore.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "Music/ShortVideoEditor/", "song.mp3", 3000);
        video = TestMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Movies/ShortVideoEditor/", "clip.mp4", 5000);
        // This video is outside the ShortVideoEditor folders, and setup waits for exactly two
        // rows, so it is never listed.
        TestMediaStore.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "DCIM/Camera/", "holiday.mp4", 9000);
        controller = Robolectric.buildActivity(VideoListActivity.class).setup();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.recycle_gallery);
        awaitRows(2);
    }

    @Test
    public void listsTheSavedAudioAndVideoAndATapPlaysOne() {
        assertTrue(adapter().getItemAt(0) instanceof Audio);
        assertTrue(adapter().getItemAt(1) instanceof Video);
        assertEquals(View.GONE, activity.findViewById(R.id.img_nopic).getVisibility());

        // A tap on the video row opens VideoPlayerActivity, with the store Uri as data and the
        // display name as VIDEO_NAME.
        row(1, R.id.rl_item).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getData());
        assertEquals("clip.mp4", play.getStringExtra("VIDEO_NAME"));
    }

    /** The second delete is tapped before the first one's reload shifts the rows. */
    @Test
    public void deleteAsksThenRemovesTheTappedOneEvenAfterAReload() throws Exception {
        row(0, R.id.mbtn_recycle_item_delete).performClick();
        confirm();
        row(1, R.id.mbtn_recycle_item_delete).performClick();
        // After the reload the video sits at row 0 while its dialog is still open. Confirming that
        // dialog must still delete the video, not whatever is now at position 1.
        awaitRows(1);
        assertTrue(adapter().getItemAt(0) instanceof Video);
        // The audio row is gone from the store itself, not only from the adapter.
        assertEquals(0, app.getContentResolver().query(audio, null, null, null, null).getCount());
        confirm();
        awaitRows(0);
        assertEquals(0, app.getContentResolver().query(video, null, null, null, null).getCount());
    }

    @Test
    public void aRowReboundFromAudioToVideoDropsTheAudioIcon() {
        // One holder, created for row 0's view type, is bound first to the audio row and then to
        // the video row, as recycling would do.
        RecyclerView.ViewHolder holder = adapter().createViewHolder(list, adapter().getItemViewType(0));
        adapter().bindViewHolder(holder, 0);
        adapter().bindViewHolder(holder, 1);
        // Binding the audio row sets an icon on img_play, so the later video binding must clear
        // it.
        assertNull(((ImageView) holder.itemView.findViewById(R.id.img_play)).getDrawable());
    }

    @Test
    public void aClosedListNoLongerHearsTheListBroadcast() {
        View empty = activity.findViewById(R.id.img_nopic);
        controller.pause().stop().destroy();
        // The visibility is set by hand after destroy, so any change to it could only come from a
        // receiver still reacting to the broadcast.
        empty.setVisibility(View.VISIBLE);
        AppState.send(new Intent(AppState.ACTION_LIST_UPDATE).putExtra(VideoListActivity.INSERT_AD_SUCCESS, true));
        // Runs anything the broadcast posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void deleteAllAsksThenEmptiesTheListAndShowsTheEmptyImage() throws Exception {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_gallery);
        // Fires the menu item directly, without opening the overflow menu.
        toolbar.getMenu().performIdentifierAction(R.id.action_deleteall, 0);
        confirm();
        awaitRows(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_nopic).getVisibility());
        // With nothing left, the delete-all item is hidden as well.
        assertFalse(toolbar.getMenu().findItem(R.id.action_deleteall).isVisible());
    }

    @Test
    public void shareSendsTheFileThroughAChooser() {
        row(0, R.id.mbtn_recycle_item_share).performClick();
        assertShared("audio/*", audio, "song.mp3");
        row(1, R.id.mbtn_recycle_item_share).performClick();
        // An audio share uses the file name as the chooser title, while a video share uses the
        // R.string.share text.
        assertShared("video/*", video, app.getString(R.string.share));
    }

    private void assertShared(String type, Uri uri, String title) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private GalleryVideoAdapter adapter() {
        return (GalleryVideoAdapter) list.getAdapter();
    }

    private View row(int position, int viewId) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, which is
        // why awaitRows ends with a layout pass.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    private void confirm() {
        // The button id comes from the R class of com.lordavia.shortvideoeditor.cn, not from this
        // package's R.
        ShadowDialog.getLatestDialog().findViewById(com.lordavia.shortvideoeditor.cn.R.id.butOK).performClick();
    }

    /** Waits for the background load to reach the list, and lays the rows out. */
    private void awaitRows(int count) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about 5 s. Each round idles the main looper so that
        // results the load posts there reach the adapter.
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getItemCount());
        // A fixed 1080 × 1920 size lets the rows be laid out without a window.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
