/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.lordavia.videoedit.audio.exception;

/**
 * Thrown when a sound track cannot be decoded, mixed or written.
 */
public class AudioTrackException extends Exception {

    public AudioTrackException(String message) {
        super(message);
    }
}
