/*
 * Exercises AudioDecoder end to end and tests its static helpers directly. The decode tests build
 * a mono tone video through TestMedia, with its timed extractor shadow installed by @Config. They
 * decode a millisecond range to a PCM file and judge the result by its byte length, which at 16
 * bits is rate × channels × 2 bytes per second. The helper tests use short 16-bit or 8-bit buffers
 * that pcm() builds and samples() reads back through PcmConverter with PcmConstants.BIG_ENDIAN, so
 * every expected value is a plain number.
 */
package com.lordavia.videoedit.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.media.MediaFormat;
import android.net.Uri;

import com.lordavia.videoedit.TestMedia;
import com.lordavia.videoedit.audio.exception.AudioTrackException;
import com.lordavia.videoedit.audio.pcm.PcmConstants;
import com.lordavia.videoedit.audio.pcm.PcmConverter;
import com.lordavia.videoedit.audio.resample.SoundResampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.ShadowTimedMediaExtractor.class)
public class AudioDecoderTest {

    @Test
    public void decodesWholeTrackToTargetFormat() throws Exception {
        // An end of -1 decodes to the end of the track: 2 s × 44100 frames × 2 channels × 2 bytes
        // gives 352800 bytes.
        File pcm = decodeMono("mono.mp4", 48000, 2, 0, -1);
        // 2 s of 48 kHz mono become 2 s of 44.1 kHz stereo, 16-bit: every frame is there.
        assertEquals(2 * 44100 * 2 * 2, pcm.length());
    }

    @Test
    public void decodesALateRangeOfALongVideoToItsLength() throws Exception {
        // 36:10 of 8 kHz mono: the range starts past 35:47, whose microseconds an int can't hold.
        File pcm = decodeMono("long.mp4", 8000, 2170, 2163000, 2168000);
        // Decoded in blocks, the range ends a block or two (32 ms each here) late.
        assertEquals(5.0, pcm.length() / (44100.0 * 2 * 2), 0.07);
    }

    @Test
    public void aTargetSetAloneConvertsItsOwnProperty() throws Exception {
        // 1 s of 22.05 kHz 16-bit mono: a channel target alone gives stereo, a rate target alone 44.1 kHz.
        AudioDecoder stereo = new AudioDecoder();
        // With no rate or depth target, the 22050 Hz 16-bit input keeps both: 22050 frames × 2
        // channels × 2 bytes = 88200 bytes.
        stereo.setTargetChannelCount(2);
        assertEquals(22050 * 2 * 2, decodeMono(stereo, "stereo.mp4", 22050, 1, 0, -1).length());
        AudioDecoder faster = new AudioDecoder();
        // Only the rate changes here: 44100 frames × 1 channel × 2 bytes, which is also 88200
        // bytes.
        faster.setTargetSampleRate(44100);
        assertEquals(44100 * 2, decodeMono(faster, "faster.mp4", 22050, 1, 0, -1).length());
    }

    @Test
    public void aFileWithoutSoundIsAFailedDecode() {
        // A video file of frames only: it has no audio track.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frames.mp4").getPath();
        // Registers a track for this path whose only format is video/avc, so the extractor offers
        // decodeRange no audio track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[16]);
        assertThrows(AudioTrackException.class, () -> new AudioDecoder().decodeRange(path, path + ".pcm", 0, -1));
    }

    @Test
    public void bitDepthConversionScalesBy256() {
        // Widening multiplies each 8-bit sample by 256, so 64 becomes 16384 and -2 becomes -512.
        // Narrowing divides back, so 16384 / 256 gives 64.
        byte[] sixteen = AudioDecoder.convertBitDepth(1, 2, new byte[]{64, -2});
        assertArrayEquals(new short[]{16384, -512}, samples(sixteen));
        assertArrayEquals(new byte[]{64, -2}, AudioDecoder.convertBitDepth(2, 1, sixteen));
        byte[] same = new byte[]{1, 2};
        // Equal depths return the very same array, not a copy.
        assertSame(same, AudioDecoder.convertBitDepth(2, 2, same));
    }

    @Test
    public void channelConversionDuplicatesMonoAndAveragesStereo() {
        // Mono to stereo writes each sample twice. Stereo to mono averages each frame's pair:
        // (1000 + 3000) / 2 = 2000 and (-2000 - 4000) / 2 = -3000.
        assertArrayEquals(new short[]{1000, 1000, -2000, -2000},
                samples(AudioDecoder.convertSamples(1, 2, 2, pcm(1000, -2000))));
        assertArrayEquals(new short[]{2000, -3000},
                samples(AudioDecoder.convertSamples(2, 1, 2, pcm(1000, 3000, -2000, -4000))));
        assertArrayEquals(new byte[]{5, 5, -7, -7}, AudioDecoder.convertSamples(1, 2, 1, new byte[]{5, -7}));
        // The 8-bit pair 100, 100 must average to 100, so the sum of 200 cannot be kept in a byte,
        // where it would wrap to -56.
        assertArrayEquals(new byte[]{100, -30}, AudioDecoder.convertSamples(2, 1, 1, new byte[]{100, 100, -20, -40}));
    }

    @Test
    public void resamplerGivesRateRatioOfFramesInterpolated() throws Exception {
        // 100 stereo frames of a ramp at 44.1 kHz: half the rate keeps every second frame.
        short[] ramp = new short[200];
        for (int i = 0; i < 100; i++) {
            ramp[2 * i] = (short) (i * 100);
            ramp[2 * i + 1] = (short) (-i * 100);
        }
        // 100 input frames at half the rate give 50 frames, or 100 shorts. Input frames 0, 2 and 4
        // hold 0, 200 and 400 on the left and their negatives on the right.
        short[] half = samples(resample(pcm(ramp), 44100, 22050, 2));
        assertArrayEquals(new short[]{0, 0, 200, -200, 400, -400}, Arrays.copyOf(half, 6));
        assertEquals(100, half.length);

        // Double the rate: the new frames lie halfway, the last one holds the last input.
        assertArrayEquals(new short[]{0, 500, 1000, 1500, 2000, 2500, 3000, 3000},
                samples(resample(pcm(0, 1000, 2000, 3000), 22050, 44100, 1)));
    }

    /** Decodes startMs to endMs of a new mono video's tone to 44.1 kHz 16-bit stereo PCM. */
    private static File decodeMono(String name, int sampleRate, double seconds, int startMs, int endMs) throws Exception {
        AudioDecoder decoder = new AudioDecoder();
        decoder.setTargetSampleRate(44100);
        decoder.setTargetBytesPerSample(2);
        decoder.setTargetChannelCount(2);
        return decodeMono(decoder, name, sampleRate, seconds, startMs, endMs);
    }

    /** Decodes startMs to endMs of a new mono video's 16-bit tone with the decoder's targets. */
    private static File decodeMono(AudioDecoder decoder, String name, int sampleRate, double seconds, int startMs, int endMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.install();
        // Each caller passes a distinct name, so every decode gets its own video and its own .pcm
        // file in the cache dir.
        Uri video = TestMedia.addVideo(app, name, sampleRate, 1, seconds);
        File pcm = new File(app.getCacheDir(), name + ".pcm");
        decoder.decodeUri(video, pcm.getPath(), startMs, endMs);
        return pcm;
    }

    private static byte[] resample(byte[] pcm, int from, int to, int channels) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The constructor does the whole conversion, since its output stream is read right after
        // with nothing else called.
        new SoundResampler(new ByteArrayInputStream(pcm), out, from, to, 2, 2, channels, Integer.MAX_VALUE, 0.0, 0, true);
        return out.toByteArray();
    }

    private static byte[] pcm(int... values) {
        short[] s = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            s[i] = (short) values[i];
        }
        return pcm(s);
    }

    private static byte[] pcm(short[] values) {
        // Each sample takes two bytes, in the order PcmConverter gives for
        // PcmConstants.BIG_ENDIAN.
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            byte[] b = PcmConverter.toBytes(values[i], PcmConstants.BIG_ENDIAN);
            bytes[2 * i] = b[0];
            bytes[2 * i + 1] = b[1];
        }
        return bytes;
    }

    private static short[] samples(byte[] bytes) {
        // An odd trailing byte is dropped by the integer division.
        short[] s = new short[bytes.length / 2];
        for (int i = 0; i < s.length; i++) {
            s[i] = PcmConverter.toShort(bytes[2 * i], bytes[2 * i + 1], PcmConstants.BIG_ENDIAN);
        }
        return s;
    }
}
