/*
 * Static helpers that the resampler, the MP3 encoder and the mixer use to move between samples and
 * bytes.
 */
package com.lordavia.videoedit.audio.pcm;

/**
 * Conversions between 16-bit PCM samples and their two bytes. Every method takes the byte order
 * as bigEndian: true for high byte first, false for low byte first.
 */
public final class PcmConverter {

    private PcmConverter() {
    }

    /** The two bytes of a sample, in the given order. */
    public static byte[] toBytes(short sample, boolean bigEndian) {
        byte high = (byte) (sample >> 8);
        byte low = (byte) sample;
        // Example: 0x1234 gives high 0x12 and low 0x34, and -2 (0xFFFE) gives 0xFF and 0xFE.
        return bigEndian ? new byte[]{high, low} : new byte[]{low, high};
    }

    /** The sample stored in two bytes, b0 coming first in the stream. */
    public static short toShort(byte b0, byte b1, boolean bigEndian) {
        // The low byte is masked with 0xFF so its sign is not carried into the high bits, and the
        // high byte's sign gives the sample's sign.
        return bigEndian ? (short) ((b0 << 8) | (b1 & 0xFF)) : (short) ((b1 << 8) | (b0 & 0xFF));
    }

    /** Same as {@link #toShort}: the mixer reads its samples under this name. */
    public static short toSample(byte b0, byte b1, boolean bigEndian) {
        return toShort(b0, b1, bigEndian);
    }

    /**
     * Mixes one stereo frame down to one mono sample: the left sample (l0, l1) and the right
     * sample (r0, r1) are averaged, and the result is returned as two bytes.
     */
    public static byte[] mixChannels(byte l0, byte l1, byte r0, byte r1, boolean bigEndian) {
        int left = toShort(l0, l1, bigEndian);
        int right = toShort(r0, r1, bigEndian);
        // The samples are summed as int so two loud samples cannot overflow. Samples 1000 and 3000
        // give 2000, and 3 and 4 give 3, because the division drops the fraction toward zero.
        return toBytes((short) ((left + right) / 2), bigEndian);
    }
}
