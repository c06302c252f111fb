/*
 * Pairs a PCM file path with its mix volume, and both are fixed once the clip is made.
 */
package com.lordavia.videoedit.clip;

/**
 * One decoded sound for the mix: its 16-bit PCM file and the volume it is mixed at.
 */
public class AudioClip {
    private final String path;
    private final float volume;

    public AudioClip(String path, float volume) {
        this.path = path;
        this.volume = volume;
    }

    public String getPath() {
        return path;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return path + "@" + volume;
    }
}
