/*
 * Wraps one MediaPlayer per music track, created and prepared from the uri at construction, and
 * remembers the volume last set so the volume dialog can show it. The play calls pass straight to
 * the player.
 */
package com.lordavia.videoedit.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * One music track added to the video: its own player, prepared on creation, and its volume.
 */
public class MusicTrack {
    private final Uri uri;
    private final String name;
    private final MediaPlayer player;
    /**
     * Starts at full level, matching a new player's default, until setVolume changes both.
     */
    private float volume = 1f;

    public MusicTrack(Uri uri, String name, Context context) {
        this.uri = uri;
        this.name = name;
        player = MediaPlayer.create(context, uri);
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        player.setVolume(volume, volume);
    }

    public void start() {
        player.start();
    }

    /** Pauses only a playing track; a player paused before it started would go to its error state. */
    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int positionMs) {
        player.seekTo(positionMs);
    }

    public void stop() {
        player.stop();
    }

    /**
     * After release the player cannot be used again, so the track has to be dropped from its list.
     */
    public void release() {
        player.release();
    }

    @Override
    public String toString() {
        return name + "@" + volume;
    }
}
