/*
 * Checks that AudioTrackManager keeps the MediaPlayers of its music tracks in step with the video
 * through start at a position, pause, seek, resume, volume and release. A Robolectric create
 * listener collects each player's shadow in creation order. Index 0 is the video player built
 * here, and indexes 1 and 2 are the players of the two added tracks. Steps that take effect
 * through the main looper are checked only after idle() has run it.
 */
package com.lordavia.videoedit.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tracksPlayPauseAndSeekWithTheVideo() {
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MediaPlayer video = new MediaPlayer();
        AudioTrackManager sounds = new AudioTrackManager(app, video, Uri.parse("content://media/external/video/media/1"));
        sounds.addTrack(track("song1"));
        sounds.addTrack(track("song2"));
        ShadowMediaPlayer first = players.get(1);
        ShadowMediaPlayer second = players.get(2);

        // Pausing prepared tracks that never started leaves them prepared.
        sounds.pause();
        assertEquals(State.PREPARED, first.getState());
        sounds.start(2000);
        idle();
        assertEquals(State.STARTED, second.getState());
        // start(2000) moves every track to 2000 ms, including the track that was not the one
        // checked for STARTED.
        assertEquals(2000, first.getCurrentPositionRaw());
        sounds.pause();
        sounds.seekTo(5000);
        idle();
        assertEquals(State.PAUSED, first.getState());
        assertEquals(5000, second.getCurrentPositionRaw());
        // start(-1) resumes the tracks from where they are, here the 5000 ms of the last seek.
        sounds.start(-1);
        idle();
        assertEquals(5000, first.getCurrentPositionRaw());

        sounds.setVolume(0.3f);
        // The manager's own volume is checked on players.get(0), the video's player, while a
        // single track's volume lands on that track's own player.
        assertEquals(0.3f, players.get(0).getLeftVolume(), 0);
        sounds.getTracks().get(1).setVolume(0.5f);
        assertEquals(0.5f, second.getRightVolume(), 0);

        sounds.release();
        assertTrue(sounds.getTracks().isEmpty());
        assertEquals(State.END, first.getState());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MusicTrack track(String name) {
        Uri uri = Uri.parse("content://media/external/audio/" + name);
        // Gives the shadow player a duration of 60000 ms and no preparation delay for this Uri, so
        // the track's player can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return new MusicTrack(uri, name, app);
    }
}
