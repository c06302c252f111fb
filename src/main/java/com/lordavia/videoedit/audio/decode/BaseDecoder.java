/*
 * Holds the optional Callback and the decode type for subclasses, which call the two notify
 * methods while decoding. With no callback given, both calls do nothing, so a decoder can run
 * without anyone listening.
 */
package com.lordavia.videoedit.audio.decode;

/**
 * The reporting side of a decoder: the format it found and each PCM chunk go to the Callback,
 * when one is given.
 */
public abstract class BaseDecoder {

    public interface Callback {
        /** Sent when the decoder's output format is known; the duration is in microseconds. */
        void onFormatChanged(int sampleRate, int channelCount, int bytesPerSample, long durationUs);

        /** One chunk of decoded PCM; the last call has a null chunk and end set. */
        void onPcmData(byte[] pcm, boolean end);
    }

    private final Callback callback;
    /**
     * Kept for subclasses to read; nothing in this class uses it.
     */
    protected final int decodeType;

    protected BaseDecoder(Callback callback, int decodeType) {
        this.callback = callback;
        this.decodeType = decodeType;
    }

    protected void notifyFormatChanged(int sampleRate, int channelCount, int bytesPerSample, long durationUs) {
        if (callback != null) {
            callback.onFormatChanged(sampleRate, channelCount, bytesPerSample, durationUs);
        }
    }

    protected void notifyPcmData(byte[] pcm, boolean end) {
        if (callback != null) {
            callback.onPcmData(pcm, end);
        }
    }
}
