/*
 * Lets callers decode from a path, a Uri or part of a FileDescriptor through one set of methods,
 * each writing PCM to targetPath.
 */
package com.lordavia.videoedit.audio.decode;

import android.net.Uri;

import com.lordavia.videoedit.audio.exception.AudioTrackException;

import java.io.FileDescriptor;

/**
 * Decodes the first audio track of a media source to raw PCM in a file. Times are milliseconds;
 * an end of -1 (or 0) decodes to the end of the track. decodeUri answers false when decoding fails.
 */
public interface Decoder {

    void decode(String trackPath, String targetPath) throws AudioTrackException;

    void decodeRange(String trackPath, String targetPath, int startMs, int endMs) throws AudioTrackException;

    boolean decodeUri(Uri uri, String targetPath, int startMs, int endMs) throws AudioTrackException;

    /**
     * offset and len give the part of the descriptor to read, and the whole track found there is
     * decoded.
     */
    void decodeDescriptor(FileDescriptor fileDescriptor, String targetPath, long offset, long len) throws AudioTrackException;

    void decodeDescriptorRange(FileDescriptor fileDescriptor, String targetPath, int startMs, int endMs, long offset, long len) throws AudioTrackException;
}
