package com.lordavia.videoedit.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.lordavia.videoedit.audio.AudioTrackManager;
import com.lordavia.videoedit.audio.MusicTrack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VolumeDialogTest {

    @Test
    public void eachBarSetsItsSoundsVolume() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri song = Uri.parse("content://media/external/audio/media/1");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer video = new MediaPlayer();
        AudioTrackManager sounds = new AudioTrackManager(activity, video, null);
        sounds.setVolume(0.3f);
        sounds.addTrack(new MusicTrack(song, "song", activity));

        VolumeDialog dialog = new VolumeDialog();
        dialog.setup(video, sounds, null);
        dialog.show(activity.getFragmentManager(), "volumecontrol");
        shadowOf(Looper.getMainLooper()).idle();
        List<SeekBar> bars = new ArrayList<>();
        collectBars(dialog.getDialog().getWindow().getDecorView(), bars);

        assertEquals(2, bars.size());
        assertEquals(30, bars.get(0).getProgress());
        bars.get(0).setProgress(0);
        bars.get(1).setProgress(50);
        assertEquals(0f, sounds.getVolume(), 0);
        assertEquals(0.5f, sounds.getTracks().get(0).getVolume(), 0);
    }

    private static void collectBars(View view, List<SeekBar> bars) {
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }
}
