package com.lordavia.videoedit.converter;

import android.net.Uri;

import com.lordavia.common.CacheDirs;
import com.lordavia.common.MyApp;
import com.lordavia.videoedit.audio.exception.AudioTrackException;
import com.lordavia.videoedit.audio.pcm.PcmConstants;
import com.lordavia.videoedit.decode.AudioDecoder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Turns the audio of a range of a video into an audio file. The range is decoded to 44.1 kHz
 * 16-bit stereo PCM by {@link AudioDecoder}, then encoded: MP3 by jump3r (a Java port of LAME,
 * whose encoder takes its PCM format as a javax.sound.sampled.AudioFormat), WAV as plain PCM.
 */
public class AudioConverter {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int BYTES_PER_SAMPLE = 2;

    public enum AudioFormat {
        MP3(".mp3"),
        WAV(".wav");

        private final String extension;

        AudioFormat(String extension) {
            this.extension = extension;
        }

        /** The file name extension, with its dot. */
        public String getExtension() {
            return extension;
        }
    }

    /** MP3 bit rates; the other formats have none. */
    public enum AudioBitrate {
        KBPS_128(128),
        KBPS_192(192),
        KBPS_256(256),
        KBPS_320(320),
        KBPS_64(64);

        private final int kbps;

        AudioBitrate(int kbps) {
            this.kbps = kbps;
        }

        public int getKbps() {
            return kbps;
        }

        @Override
        public String toString() {
            return kbps + " kbps";
        }
    }

    /**
     * Writes the audio from startMs to endMs of the video at uri to outputPath in the given
     * format. Throws when the video gives no audio.
     */
    public void convert(Uri uri, String outputPath, AudioFormat format, AudioBitrate bitrate,
                        int startMs, int endMs) throws AudioTrackException, IOException {
        File pcm = new File(CacheDirs.getCacheDir(MyApp.getContext()), new File(outputPath).getName() + ".pcm");
        try {
            AudioDecoder decoder = new AudioDecoder();
            decoder.setTargetSampleRate(SAMPLE_RATE);
            decoder.setTargetBytesPerSample(BYTES_PER_SAMPLE);
            decoder.setTargetChannelCount(CHANNELS);
            decoder.decodeUri(uri, pcm.getPath(), startMs, endMs);
            if (!pcm.exists()) {
                throw new AudioTrackException("no audio decoded from " + uri);
            }
            if (format == AudioFormat.MP3) {
                encodeMp3(pcm, outputPath, bitrate);
            } else {
                writeWav(pcm, outputPath);
            }
        } finally {
            pcm.delete();
        }
    }

    private static void encodeMp3(File pcm, String outputPath, AudioBitrate bitrate) throws IOException {
        javax.sound.sampled.AudioFormat source = new javax.sound.sampled.AudioFormat(
                SAMPLE_RATE, BYTES_PER_SAMPLE * 8, CHANNELS, true, PcmConstants.BYTE_ORDER);
        LameEncoder encoder = new LameEncoder(source, bitrate.getKbps(), LameEncoder.CHANNEL_MODE_AUTO,
                LameEncoder.QUALITY_MIDDLE, false);
        InputStream in = new FileInputStream(pcm);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath));
        try {
            byte[] input = new byte[encoder.getPCMBufferSize()];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            for (int n = readFully(in, input); n > 0; n = readFully(in, input)) {
                out.write(mp3, 0, encoder.encodeBuffer(input, 0, n, mp3));
            }
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } finally {
            encoder.close();
            in.close();
            out.close();
        }
    }

    /** A RIFF WAVE file: the 44-byte header of 16-bit PCM, then the samples. */
    private static void writeWav(File pcm, String outputPath) throws IOException {
        int dataLength = (int) pcm.length();
        int blockAlign = CHANNELS * BYTES_PER_SAMPLE;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataLength).put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) CHANNELS)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * blockAlign).putShort((short) blockAlign)
                .putShort((short) (BYTES_PER_SAMPLE * 8));
        header.put("data".getBytes("US-ASCII")).putInt(dataLength);
        InputStream in = new FileInputStream(pcm);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath));
        try {
            out.write(header.array());
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Fills buffer as far as the stream goes; returns how many bytes were read. */
    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int read = 0;
        while (read < buffer.length) {
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        return read;
    }
}
