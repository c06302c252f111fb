/*
 * Checks that the two player screens play the Uri they are given and show the name from their
 * extras. Robolectric's VideoView and MediaPlayer shadows record the Uri and the playback state in
 * place of real playback. The audio screen's player is read through its player field.
 */
package com.lordavia.videoedit.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videoPlayerPlaysTheUriUnderItsName() {
        Uri uri = Uri.parse("content://media/external/video/media/7");
        Intent intent = new Intent(app, VideoPlayerActivity.class).setData(uri).putExtra("VIDEO_NAME", "clip.mp4");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // The activity title comes from the VIDEO_NAME extra.
        assertEquals("clip.mp4", player.getTitle().toString());
        ShadowVideoView shadow = shadowOf((VideoView) content(player));
        assertEquals(uri.toString(), shadow.getVideoURIString());
        // START is the state VideoView's shadow records once start() has been called.
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    @Test
    public void audioPlayerPlaysTheUriUnderItsNameUntilClosed() {
        Uri uri = Uri.parse("content://media/external/audio/media/3");
        // The MediaPlayer shadow needs media info registered for a data source before it can
        // prepare that source. Here the audio is 4000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(4000, 0));
        Intent intent = new Intent(app, AudioPlayerActivity.class).setData(uri).putExtra("EXTRA_AUDIONAME", "song.mp3");
        ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        // Preparation completes in a posted task, so draining the looper lets the screen start
        // playback.
        shadowOf(Looper.getMainLooper()).idle();
        AudioPlayerActivity player = controller.get();
        assertEquals("song.mp3", ((TextView) content(player)).getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player.player).getState());

        // Destroying the screen releases the player, which the shadow reports as END.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player.player).getState());
    }

    /**
     * The first child of the content frame is the view the activity set as its content.
     */
    private static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
