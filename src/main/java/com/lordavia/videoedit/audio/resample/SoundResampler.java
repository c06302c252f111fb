/*
 * Reads frames one at a time, turns each sample into a value between -1 and 1, and keeps two
 * frames, current and next, as a sliding window. For every output frame it works out the matching
 * input position, slides the window forward to it, blends the pair by how far the position lies
 * between them, scales by the gain and writes the result in the output sample size. Reading stops
 * at length bytes or at the end of the stream, whichever comes first.
 */
package com.lordavia.videoedit.audio.resample;

import com.lordavia.common.LogUtils;
import com.lordavia.videoedit.audio.pcm.PcmConstants;
import com.lordavia.videoedit.audio.pcm.PcmConverter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resamples a stream of interleaved PCM from one sample rate to another; the constructor does the
 * whole work. Samples are 1 byte (signed) or 2 bytes in the order of {@link PcmConstants#BIG_ENDIAN}. Each
 * output frame is interpolated linearly between the two input frames around its time, so n input
 * frames give ceil(n * dstRate / srcRate) output frames. The streams are not closed.
 */
public class SoundResampler {

    private final InputStream in;
    private final int srcBytesPerSample;
    private final int channels;
    /**
     * Counts down from length, and a frame is read only while a whole frame still fits.
     */
    private long bytesLeft;

    /**
     * @param length      the most bytes read from in
     * @param attenuation how many dB the output is made quieter; 0 keeps the level
     * @param dither      0: none, the only kind; samples are rounded
     * @param quiet       false logs a summary once done
     */
    public SoundResampler(InputStream in, OutputStream out, int srcRate, int dstRate,
                          int srcBytesPerSample, int dstBytesPerSample, int channels,
                          int length, double attenuation, int dither, boolean quiet) throws IOException {
        this.in = new BufferedInputStream(in);
        this.srcBytesPerSample = srcBytesPerSample;
        this.channels = channels;
        this.bytesLeft = length;
        BufferedOutputStream output = new BufferedOutputStream(out);
        // Converts dB to a linear factor: 6 dB gives 10^-0.3, about 0.5, and 0 gives 1.
        double gain = Math.pow(10, -attenuation / 20);

        double[] current = readFrame();
        double[] next = readFrame();
        long currentIndex = 0;
        long written = 0;
        while (current != null) {
            // Output frame "written" lies at srcRate * written / dstRate input frames.
            long position = written * srcRate;
            // Example: going from 48000 Hz to 44100 Hz, output frame 1 sits at 48000 / 44100,
            // which is input frame 1 with a fraction of 3900 / 44100, about 0.088.
            long index = position / dstRate;
            // The input only moves forward, because index never shrinks as written grows. When
            // downsampling, several input frames may be skipped here.
            while (currentIndex < index && current != null) {
                current = next;
                next = current == null ? null : readFrame();
                currentIndex++;
            }
            // Running out of input while sliding ends the output, since the last input frame has
            // already been used.
            if (current == null) {
                break;
            }
            double fraction = (double) (position % dstRate) / dstRate;
            for (int c = 0; c < channels; c++) {
                // Past the last input frame there is nothing to blend with, so that frame's sample
                // is repeated as it is.
                double value = next == null ? current[c] : current[c] + (next[c] - current[c]) * fraction;
                writeSample(output, value * gain, dstBytesPerSample);
            }
            written++;
        }
        // The wrapping buffer has to be flushed because the given out stream is not closed here.
        output.flush();
        if (!quiet) {
            LogUtils.debug("SoundResampler", srcRate + " Hz -> " + dstRate + " Hz, " + written + " frames written");
        }
    }

    /** One frame, each sample scaled to -1..1, or null at the end of the input. */
    private double[] readFrame() throws IOException {
        int frameBytes = channels * srcBytesPerSample;
        // A trailing partial frame is dropped.
        if (bytesLeft < frameBytes) {
            return null;
        }
        byte[] bytes = new byte[frameBytes];
        int read = 0;
        // A single read may return fewer bytes than asked, so this loops until the frame is full
        // or the stream ends.
        while (read < frameBytes) {
            int n = in.read(bytes, read, frameBytes - read);
            if (n < 0) {
                return null;
            }
            read += n;
        }
        bytesLeft -= frameBytes;
        double[] frame = new double[channels];
        for (int c = 0; c < channels; c++) {
            if (srcBytesPerSample == 1) {
                frame[c] = bytes[c] / 128.0;
            } else {
                // Dividing by 32768 maps -32768 to exactly -1 and 32767 to just under 1.
                frame[c] = PcmConverter.toShort(bytes[2 * c], bytes[2 * c + 1], PcmConstants.BIG_ENDIAN) / 32768.0;
            }
        }
        return frame;
    }

    private static void writeSample(OutputStream out, double value, int bytesPerSample) throws IOException {
        if (bytesPerSample == 1) {
            // Values are clamped, so a result of 1.0 writes 127 or 32767 rather than wrapping to a
            // negative sample.
            out.write((int) Math.max(-128, Math.min(127, Math.round(value * 128))));
        } else {
            long sample = Math.max(-32768, Math.min(32767, Math.round(value * 32768)));
            out.write(PcmConverter.toBytes((short) sample, PcmConstants.BIG_ENDIAN));
        }
    }
}
