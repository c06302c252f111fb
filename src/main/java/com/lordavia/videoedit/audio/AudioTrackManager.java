/*
 * Keeps the editor's sounds in step. The video's own volume goes to the video's MediaPlayer.
 * start, pause, seekTo and release are passed on to every MusicTrack in the list, in the order the
 * tracks were added. The video player itself is never started or moved here, so a caller drives it
 * and makes the same call on this manager to keep the music at the same position.
 */
package com.lordavia.videoedit.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The sounds of the video being edited: the video's own sound, played by the video's player, and
 * the music tracks added to it, which play along at the same position.
 */
public class AudioTrackManager {
    private final MediaPlayer videoPlayer;
    private final Uri uri;
    /**
     * This live list is shared with callers through getTracks, so the tracks added or removed
     * there are the ones every later call reaches.
     */
    private final List<MusicTrack> tracks = new ArrayList<>();
    private float volume = 1f;

    public AudioTrackManager(Context context, MediaPlayer videoPlayer, Uri uri) {
        this.videoPlayer = videoPlayer;
        this.uri = uri;
    }

    /** The music tracks; the editor removes a track from this list. */
    public List<MusicTrack> getTracks() {
        return tracks;
    }

    public void addTrack(MusicTrack track) {
        tracks.add(track);
    }

    /** The video's Uri, whose own sound this manager controls. */
    public Uri getUri() {
        return uri;
    }

    /** The video's own volume. */
    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        // The same level goes to the left and right channels, and the music tracks keep their own
        // volumes.
        videoPlayer.setVolume(volume, volume);
    }

    /** Starts the music tracks with the video, at positionMs, or -1 for where they are. */
    public void start(int positionMs) {
        for (MusicTrack track : tracks) {
            // Any negative position, not only -1, leaves each track where it is.
            if (positionMs >= 0) {
                track.seekTo(positionMs);
            }
            track.start();
        }
    }

    public void pause() {
        for (MusicTrack track : tracks) {
            track.pause();
        }
    }

    public void seekTo(int positionMs) {
        for (MusicTrack track : tracks) {
            track.seekTo(positionMs);
        }
    }

    public void release() {
        for (MusicTrack track : tracks) {
            track.release();
        }
        // Emptying the list after release keeps later start, pause or seekTo calls from reaching
        // released players.
        tracks.clear();
    }
}
