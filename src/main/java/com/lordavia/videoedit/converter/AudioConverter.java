/*
 * convert decodes the chosen range through AudioDecoder into a temporary PCM file in the app's
 * cache folder. The decoder is set to the same rate, sample size and channel count that the
 * encoders assume. The file then goes to encodeMp3 or writeWav and is deleted afterwards.
 * encodeMp3 links jump3r's modules by hand, sets LAME up at the chosen bit rate, and feeds the PCM
 * in chunks of 4096 frames split into left and right arrays. writeWav puts a fixed header in front
 * of the same PCM bytes.
 */
package com.lordavia.videoedit.converter;

import android.net.Uri;

import com.lordavia.common.CacheDirs;
import com.lordavia.common.MyApp;
import com.lordavia.videoedit.audio.exception.AudioTrackException;
import com.lordavia.videoedit.audio.pcm.PcmConstants;
import com.lordavia.videoedit.audio.pcm.PcmConverter;
import com.lordavia.videoedit.decode.AudioDecoder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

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
 * 16-bit stereo PCM by {@link AudioDecoder}, then encoded: MP3 by jump3r (a Java port of LAME),
 * WAV as plain PCM.
 */
public class AudioConverter {

    /**
     * These three values must match what the decoder is told and what both encoders write in their
     * headers and flags.
     */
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
        /**
         * This constant is declared last, so the ordinal order does not rise with the bit rate.
         */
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
     * format. Throws when the video gives no audio or its decoding fails.
     */
    public void convert(Uri uri, String outputPath, AudioFormat format, AudioBitrate bitrate,
                        int startMs, int endMs) throws AudioTrackException, IOException {
        // The temporary name is the output's file name plus .pcm, for example song.mp3.pcm.
        File pcm = new File(CacheDirs.getCacheDir(MyApp.getContext()), new File(outputPath).getName() + ".pcm");
        try {
            AudioDecoder decoder = new AudioDecoder();
            decoder.setTargetSampleRate(SAMPLE_RATE);
            decoder.setTargetBytesPerSample(BYTES_PER_SAMPLE);
            decoder.setTargetChannelCount(CHANNELS);
            // Both a false result and a missing file end the conversion with an exception, before
            // any output file is opened.
            if (!decoder.decodeUri(uri, pcm.getPath(), startMs, endMs) || !pcm.exists()) {
                throw new AudioTrackException("no audio decoded from " + uri);
            }
            if (format == AudioFormat.MP3) {
                encodeMp3(pcm, outputPath, bitrate);
            } else {
                // Every format other than MP3 is written as WAV, and the bitrate is then ignored.
                writeWav(pcm, outputPath);
            }
        } finally {
            // Removes the PCM file on success and on failure alike.
            pcm.delete();
        }
    }

    private static void encodeMp3(File pcm, String outputPath, AudioBitrate bitrate) throws IOException {
        // jump3r's lowlevel.LameEncoder takes a javax.sound.sampled format, which Android lacks, so
        // its encoder modules are joined here the way that class joins them.
        Lame lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        // The modules call one another through these links, so all of them are set before
        // lame_init.
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = CHANNELS;
        flags.in_samplerate = SAMPLE_RATE;
        flags.out_samplerate = SAMPLE_RATE;
        flags.brate = bitrate.getKbps();
        // LAME quality runs from 0, the slowest and best, to 9, the fastest; 5 is a middle
        // setting.
        flags.quality = 5;
        id3.id3tag_init(flags);
        // With this off, LAME writes no ID3 tag into the stream by itself.
        flags.write_id3tag_automatic = false;
        lame.lame_init_params(flags);

        InputStream in = new FileInputStream(pcm);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath));
        try {
            int frameBytes = CHANNELS * BYTES_PER_SAMPLE;
            // Each chunk holds 4096 stereo 16-bit frames, or 16384 bytes, and left and right each
            // hold one channel.
            byte[] input = new byte[4096 * frameBytes];
            int[] left = new int[4096];
            int[] right = new int[4096];
            // LAME's worst case for n samples is 1.25 n + 7200 bytes, so 4096 * 5 / 4 + 7200 gives
            // 12320.
            byte[] mp3 = new byte[4096 * 5 / 4 + 7200];
            // Dividing by frameBytes drops a trailing partial frame, and a read of 0 bytes ends
            // the loop.
            for (int n = readFully(in, input) / frameBytes; n > 0; n = readFully(in, input) / frameBytes) {
                for (int i = 0; i < n; i++) {
                    // The encoder takes 32-bit samples: 16-bit ones go to the upper half.
                    int at = i * frameBytes;
                    // Example: 1000 << 16 gives 65536000, and -1 gives -65536.
                    left[i] = PcmConverter.toShort(input[at], input[at + 1], PcmConstants.BIG_ENDIAN) << 16;
                    right[i] = PcmConverter.toShort(input[at + 2], input[at + 3], PcmConstants.BIG_ENDIAN) << 16;
                }
                // The encoder may return 0 bytes while it buffers samples; those bytes come out in
                // later calls or in the flush.
                out.write(mp3, 0, lame.lame_encode_buffer_int(flags, left, right, n, mp3, 0, mp3.length));
            }
            // The flush drains the samples LAME still holds and writes its last frames.
            out.write(mp3, 0, lame.lame_encode_flush(flags, mp3, 0, mp3.length));
        } finally {
            // The encoder and both streams are closed even when encoding throws.
            lame.lame_close(flags);
            in.close();
            out.close();
        }
    }

    /** A RIFF WAVE file: the 44-byte header of 16-bit PCM, then the samples. */
    private static void writeWav(File pcm, String outputPath) throws IOException {
        // The WAV size fields hold 32-bit values, so the length is cast to int.
        int dataLength = (int) pcm.length();
        int blockAlign = CHANNELS * BYTES_PER_SAMPLE;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes, which is the 36 remaining header
        // bytes plus the data; for example, 176400 data bytes give 176436.
        header.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataLength).put("WAVE".getBytes("US-ASCII"));
        // The format chunk is 16 bytes long and uses format 1 for plain PCM. It then gives the
        // channels, 44100, a byte rate of 44100 * 4 = 176400, a block align of 4 and 16 bits.
        header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) CHANNELS)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * blockAlign).putShort((short) blockAlign)
                .putShort((short) (BYTES_PER_SAMPLE * 8));
        header.put("data".getBytes("US-ASCII")).putInt(dataLength);
        InputStream in = new FileInputStream(pcm);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath));
        try {
            out.write(header.array());
            byte[] buffer = new byte[8192];
            // The PCM bytes are copied unchanged after the header.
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
        // Unlike a single read, this keeps reading until the buffer is full, so only the last
        // chunk of a stream can come back short.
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
