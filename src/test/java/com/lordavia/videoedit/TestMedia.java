/*
 * Supplies media for editor tests without real codecs. Each item is a MediaStore row whose file
 * holds only its name, plus a raw PCM track registered under that name in the extractor shadow.
 * install() must run first: it registers the provider and the descriptor-to-name lookup that lets
 * an extractor opened on the row's file find the track. ShadowTimedMediaExtractor adds the sample
 * timing the app's decoder reads.
 */
package com.lordavia.videoedit;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;

import com.lordavia.videoedit.audio.pcm.PcmConstants;
import com.lordavia.videoedit.audio.pcm.PcmConverter;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Puts media where the app finds it on a device: a video in MediaStore (Robolectric's fake
 * provider) whose audio track, raw PCM, Robolectric's MediaExtractor shadow serves. The shadow
 * keys a descriptor by its file's contents here, since each file holds its own name.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /**
     * Robolectric's extractor plus what a device's has and the decoder uses: sample times (from
     * the raw PCM bytes read before the current sample) and selecting the selected track again.
     */
    @Implements(MediaExtractor.class)
    public static class ShadowTimedMediaExtractor extends ShadowMediaExtractor {
        /**
         * Running total of the sizes of samples already advanced past; getSampleTime derives the
         * current time from it.
         */
        private long bytesBefore;
        /**
         * Size of the last sample read; it is added to bytesBefore once advance() moves on.
         */
        private int lastRead;

        @Implementation
        @Override
        protected void selectTrack(int index) {
            // Selecting the track already being read again never reaches the base shadow.
            if (getSampleTrackIndex() != index) {
                super.selectTrack(index);
            }
        }

        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            lastRead = super.readSampleData(buffer, offset);
            return lastRead;
        }

        @Implementation
        @Override
        protected boolean advance() {
            boolean more = super.advance();
            // Counted only when advance moved to another sample, so the final call at the end of
            // the track adds nothing.
            if (more) {
                bytesBefore += lastRead;
            }
            return more;
        }

        @Implementation
        protected long getSampleTime() {
            MediaFormat format = getTrackFormat(getSampleTrackIndex());
            // A 16-bit sample takes 2 bytes per channel. For example, 44100 Hz stereo is 176400
            // bytes a second, so after 88200 bytes the time is 500000 µs. Multiplying in long
            // before dividing keeps part-seconds exact.
            int bytesPerSecond = format.getInteger(MediaFormat.KEY_SAMPLE_RATE) * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 2;
            return bytesBefore * 1000000L / bytesPerSecond;
        }
    }

    /** Registers the MediaStore provider and keys file descriptors by their file's contents. */
    public static void install() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // Turns each descriptor into its file's contents, which is the name addVideo wrote, so the
        // descriptor meets the key given to addTrack.
        DataSource.setFileDescriptorTransform((fd, offset) -> contents(fd));
    }

    /**
     * Adds a video to MediaStore whose audio track is seconds of a 440 Hz tone, 16-bit PCM at the
     * given rate and channel count, and returns its Uri.
     */
    public static Uri addVideo(Context context, String name, int sampleRate, int channels, double seconds) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        // The file's whole body is its name; contents() reads it back as the key.
        out.write(name.getBytes("UTF-8"));
        out.close();

        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", sampleRate, channels);
        format.setLong(MediaFormat.KEY_DURATION, (long) (seconds * 1000000));
        // For example, 1.5 s at 44100 Hz gives 66150 frames; in stereo that is 264600 bytes.
        int frames = (int) (seconds * sampleRate);
        byte[] pcm = new byte[frames * channels * 2];
        for (int i = 0; i < frames; i++) {
            // The tone peaks at 8000, within a short's range. The same two bytes go to every
            // channel of a frame, in the byte order PcmConstants.BIG_ENDIAN selects.
            byte[] sample = PcmConverter.toBytes((short) (8000 * Math.sin(2 * Math.PI * 440 * i / sampleRate)), PcmConstants.BIG_ENDIAN);
            for (int c = 0; c < channels; c++) {
                System.arraycopy(sample, 0, pcm, (i * channels + c) * 2, 2);
            }
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(name), format, pcm);
        return uri;
    }

    private static String contents(FileDescriptor fd) {
        try {
            // A positional read: the descriptor's own position stays where it is.
            FileChannel channel = new FileInputStream(fd).getChannel();
            ByteBuffer buffer = ByteBuffer.allocate(256);
            // Reads at most 256 bytes, so a longer name is cut short and no longer equals its key.
            // The stream is left open, because closing it would also close fd.
            channel.read(buffer, 0);
            return new String(buffer.array(), 0, buffer.position(), "UTF-8");
        } catch (IOException e) {
            // If the read fails, the descriptor's own string form is returned as the key.
            return fd.toString();
        }
    }
}
