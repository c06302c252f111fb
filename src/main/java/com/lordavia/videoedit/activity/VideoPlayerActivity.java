/*
 * Screen that plays the intent's data Uri in a full-screen VideoView with the system
 * MediaController. The title comes from an extra, and nothing is released by hand.
 */
package com.lordavia.videoedit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the intent's Uri, a video or an audio file, with the system's play controls, and shows
 * its name, the "VIDEO_NAME" extra, as the title.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives a null, empty title.
        setTitle(getIntent().getStringExtra("VIDEO_NAME"));
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(getIntent().getData());
        setContentView(videoView);
        // VideoView remembers the start request and begins playback once the Uri is prepared.
        videoView.start();
    }
}
