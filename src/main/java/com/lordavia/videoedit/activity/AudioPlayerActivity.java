/*
 * Screen that plays the Uri in the intent's data with a MediaPlayer and shows the audio name as
 * its only view. Preparation is asynchronous, and playback starts in the prepared callback. The
 * player is created with the activity and released in onDestroy.
 */
package com.lordavia.videoedit.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

import com.lordavia.common.LogUtils;

/**
 * Plays the intent's Uri, an audio file, and shows its name, the "EXTRA_AUDIONAME" extra. Playing
 * stops when the screen closes.
 */
public class AudioPlayerActivity extends AppCompatActivity {
    private static final String TAG = "AudioPlayerActivity";
    /**
     * Created when the activity object is constructed, so it exists before onCreate and is
     * released exactly once, in onDestroy.
     */
    MediaPlayer player = new MediaPlayer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView nameView = new TextView(this);
        nameView.setText(getIntent().getStringExtra("EXTRA_AUDIONAME"));
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextSize(20);
        setContentView(nameView);
        try {
            // Throws when the data is missing or cannot be opened; the catch below then leaves
            // only the name on screen.
            player.setDataSource(this, getIntent().getData());
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Starting here, not after prepareAsync, is needed because a player may not
                    // start before it is prepared.
                    mp.start();
                }
            });
            // Prepares without blocking the main thread. Errors during preparation are reported
            // later through the player's callbacks, not through the catch.
            player.prepareAsync();
        } catch (Exception e) {
            LogUtils.error(TAG, "cannot play " + getIntent().getData(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources, which also stops any playback or pending
        // preparation.
        player.release();
    }
}
