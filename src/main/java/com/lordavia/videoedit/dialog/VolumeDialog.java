/*
 * setup must come before the dialog is shown, since onCreateDialog reads the volumes from the
 * manager to place each bar. The bars are built once, from the tracks in the list at that moment.
 * Each bar's listener writes straight to its sound, so a change is heard while dragging, and there
 * is no OK or Cancel to undo it.
 */
package com.lordavia.videoedit.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.ad.util.DensityUtil;
import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoedit.audio.AudioTrackManager;
import com.lordavia.videoedit.audio.MusicTrack;

/**
 * One seek bar per sound of the edited video, the video's own first, then each music track; a
 * bar sets its sound's volume from 0 to 1 as it moves.
 */
public class VolumeDialog extends DialogFragment {
    private AudioTrackManager sounds;

    public void setup(MediaPlayer player, AudioTrackManager sounds, Uri videoUri) {
        // Only the manager is kept; the volumes are read from it and written to it.
        this.sounds = sounds;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout bars = new LinearLayout(getActivity());
        bars.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dpToPx(getActivity(), 16);
        bars.setPadding(padding, padding, padding, padding);
        addBar(bars, getString(R.string.original_sound), sounds.getVolume(), null);
        for (MusicTrack track : sounds.getTracks()) {
            addBar(bars, track.getName(), track.getVolume(), track);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.volume).setView(bars).create();
    }

    /** A null track is the video's own sound. */
    private void addBar(LinearLayout bars, String name, float volume, final MusicTrack track) {
        TextView label = new TextView(getActivity());
        label.setText(name);
        bars.addView(label);
        SeekBar bar = new SeekBar(getActivity());
        bar.setMax(100);
        // A volume of 0.75 places the bar at 75. The progress is set before the listener is
        // attached, so this does not write the volume back.
        bar.setProgress(Math.round(volume * 100));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The captured track picks the target, and a progress of 40 gives a volume of 0.4.
                if (track == null) {
                    sounds.setVolume(progress / 100f);
                } else {
                    track.setVolume(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bars.addView(bar);
    }
}
