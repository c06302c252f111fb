/*
 * Drives VideoEditActivity end to end on synthetic media: trimming with the range bar, music
 * tracks and their volumes, cover filters and saving, down to the bytes of the saved file. Each
 * video has a frames track in which every byte of frame i holds i, plus PCM sound at a constant
 * level, so a trimmed and mixed file can be checked sample by sample. Extractor and codec shadows
 * stand in for a device's decoder, encoder and muxer, and save() polls until the editor's progress
 * fragment is gone.
 */
package com.lordavia.videoedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavia.common.util.StorageUtils;
import com.lordavia.common.widget.DefaultDialog;
import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoedit.TestMedia;
import com.lordavia.videoedit.audio.AudioTrackManager;
import com.lordavia.videoedit.audio.exception.AudioTrackException;
import com.lordavia.videoedit.dialog.FileNameDialog;
import com.lordavia.videoedit.dialog.VolumeDialog;
import com.lordavia.videoedit.media.AudioMixer;
import com.lordavia.videoedit.view.RangeSeekBarView;
import com.lordavia.videoedit.view.Thumb;
import com.lordavia.videoedit.view.VideoSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.TextureInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// The range bar is then 250 px between its thumbs.
@Config(shadows = VideoEditActivityTest.ShadowVideoExtractor.class, qualifiers = "w332dp")
public class VideoEditActivityTest {

    /** Bytes of one video frame; the video has 10 frames a second, frame i filled with i. */
    private static final int FRAME = 16;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadows of every MediaPlayer created, in creation order: the video's own first, then one per
     * added music track.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private Uri song1;
    private Uri song2;
    /**
     * Each openEditor call replaces this, so later steps of a test work on the newest editor.
     */
    private VideoEditActivity editor;

    /**
     * TestMedia's extractor plus what a device's does for a video track: frame times, key frames
     * and seeking; and, for any track, a read sample lies between the buffer's position and limit.
     */
    @Implements(MediaExtractor.class)
    public static class ShadowVideoExtractor extends TestMedia.ShadowTimedMediaExtractor {

        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // Clearing first gives the base shadow the full capacity, starting at offset, to write
            // into. Only a positive size then narrows the buffer to the sample: a 16-byte frame
            // read at offset 0 leaves position 0 and limit 16, while an end-of-track result leaves
            // the buffer cleared.
            buffer.clear().position(offset);
            int size = super.readSampleData(buffer, offset);
            if (size > 0) {
                buffer.limit(offset + size).position(offset);
            }
            return size;
        }

        @Implementation
        @Override
        protected long getSampleTime() {
            // Sound tracks keep the byte-count time from TestMedia's shadow.
            if (!isVideo()) {
                return super.getSampleTime();
            }
            // The frame time comes from the track's byte position: 160 bytes read means frame 10,
            // which is 1000000 µs. The division is integer, so a time always falls on a frame
            // boundary.
            return readPositions()[getSampleTrackIndex()] / FRAME * 100000L;
        }

        /**
         * Every sample is marked as a sync frame, so a decode may start at any frame after a seek.
         */
        @Implementation
        protected int getSampleFlags() {
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        /** To the first frame at or after timeUs, or to the first frame for a time before it. */
        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Only the video track moves, and the mode is not used. The time rounds up to a frame:
            // 5000000 µs lands on frame 50, and 5000001 µs lands on frame 51 at byte 816. A
            // negative time gives frame 0, either through truncation or through the clamp.
            if (isVideo()) {
                readPositions()[getSampleTrackIndex()] = (int) Math.max(0, (timeUs + 99999) / 100000) * FRAME;
            }
        }

        private boolean isVideo() {
            return getTrackFormat(getSampleTrackIndex()).getString(MediaFormat.KEY_MIME).startsWith("video/");
        }

        /**
         * The base shadow's own per-track array of read positions; writing to it moves where the
         * next read starts.
         */
        private int[] readPositions() {
            return ReflectionHelpers.getField(this, "trackSampleReadPositions");
        }
    }

    @Before
    public void openEditorOnTwentySecondVideo() throws Exception {
        // Must come first: it registers the MediaStore provider and the name lookup that add()
        // relies on.
        TestMedia.install();
        // The editor seeks its player before giving it the video; the shadow would then report a
        // finished seek of no media, which it cannot, so no seek reports back here.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setSeekDelay(-1);
            players.add(shadow);
        });
        // An AAC encoder that passes its input through, in the 4096-byte blocks the mixer feeds.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // song1 is stereo at level 2000 and song2 is mono at level 4000, both 20 s long. The
        // video's own sound, added in openEditor, is stereo at level 1000, so each sound's share
        // of a mix can be told apart.
        song1 = add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song1.mp3", 44100, 2, 2000, 20, null, null);
        song2 = add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "song2.mp3", 44100, 1, 4000, 20, null, null);
        openEditor("clip.mp4", 20, 44100, false);
    }

    /**
     * Opens the editor on a video of seconds, 10 frames a second, its sound track at soundRate and
     * first or last.
     */
    private void openEditor(String name, int seconds, int soundRate, boolean soundFirst) throws Exception {
        // No sample in the frames track is larger than one 16-byte frame.
        MediaFormat frames = MediaFormat.createVideoFormat("video/avc", 320, 240);
        frames.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, FRAME);
        frames.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        // 20 s gives 200 frames, or 3200 bytes. Byte i holds i / 16, so bytes 0 to 15 hold 0,
        // bytes 16 to 31 hold 1, and frames past 127 wrap when cast to byte.
        byte[] frameData = new byte[seconds * 10 * FRAME];
        for (int i = 0; i < frameData.length; i++) {
            frameData[i] = (byte) (i / FRAME);
        }
        // Track order sets each track's index. Passed as other, the frames come before the sound;
        // with soundFirst they are added after it, so the video track becomes the second.
        Uri video = add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, soundRate, 2, 1000, seconds, soundFirst ? null : frames, frameData);
        if (soundFirst) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(name), frames, frameData);
        }
        // The metadata is keyed by the content Uri's data source, as the editor's retriever reads
        // it: no rotation, and the length in ms.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, video), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, video), MediaMetadataRetriever.METADATA_KEY_DURATION, seconds * 1000 + "");

        editor = Robolectric.buildActivity(VideoEditActivity.class, new Intent().setData(video)).setup().get();
        // What a device does once the preview's surface exists: the editor prepares its player.
        SurfaceHolder holder = shadowOf(preview()).getFakeSurfaceHolder();
        // Every callback the editor registered on the preview's fake holder is told the surface
        // now exists.
        for (SurfaceHolder.Callback callback : shadowOf(preview()).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    /**
     * A 20 s video opens with a 10 s range centred on it, from 5 s to 15 s.
     */
    @Test
    public void opensWithTheCentredTenSecondClipAndAsksBeforeLeaving() {
        assertEquals("00:10", text(R.id.tv_videoduration));
        assertEquals("00:05 - 00:15", text(R.id.tv_videotime));

        editor.onBackPressed();
        DefaultDialog ask = (DefaultDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exitnofinish), ((TextView) ask.findViewById(R.id.tvTitle)).getText().toString());
        ask.findViewById(R.id.butOK).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void thumbsMoveStartAndEndAndARangeUnderOneAndAHalfSecondsIsRefused() {
        // Values are percents of the 20 s: 30 is 6 s and 40 is 8 s, so the range is 2 s.
        dragThumbTo(0, 30);
        dragThumbTo(1, 40);
        assertEquals("00:06 - 00:08", text(R.id.tv_videotime));
        assertEquals("00:02", text(R.id.tv_videoduration));

        // 35 is 7 s, which leaves 1 s, below the 1.5 s minimum. Share then shows a toast instead
        // of asking for a name.
        dragThumbTo(1, 35);
        editor.findViewById(R.id.btn_share).performClick();
        idle();
        assertEquals(app.getString(R.string.tooshortvideo), ShadowToast.getTextOfLatestToast());
        assertNull(editor.getFragmentManager().findFragmentByTag("askfilename"));
    }

    @Test
    public void upToTwoMusicTracksWhoseVolumesTheListSets() throws Exception {
        // After two tracks, the add button shows the limit toast and starts no picker.
        addMusic(song1);
        addMusic(song2);
        editor.findViewById(R.id.mbtn_edit_addmuic).performClick();
        assertEquals(app.getString(R.string.musicnumlimit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        RecyclerView music = (RecyclerView) editor.findViewById(R.id.recycle_musiclist);
        assertEquals("[song1.mp3, song2.mp3]", rowTexts(music, R.id.tv_music_name).toString());
        editor.findViewById(R.id.btn_musiccontrol).performClick();
        RecyclerView volumes = (RecyclerView) editor.findViewById(R.id.recycle_volumecontrol);
        assertEquals("[Original sound, song1.mp3, song2.mp3]", rowTexts(volumes, R.id.tv_volume_name).toString());

        // Row 0 mutes and unmutes the video's own sound; a track's row removes it.
        ShadowMediaPlayer videoPlayer = players.get(0);
        volumes.getChildAt(0).findViewById(R.id.ib_volume).performClick();
        assertEquals(0f, videoPlayer.getLeftVolume(), 0);
        // The list rebinds after each change, so laying it out again gives fresh child views
        // before the next click.
        layOut(volumes);
        volumes.getChildAt(0).findViewById(R.id.ib_volume).performClick();
        // 0.3 is the level the video's sound returns to when unmuted.
        assertEquals(0.3f, videoPlayer.getLeftVolume(), 0);
        layOut(volumes);
        // Row 1 is song1. Removing it drops it from both lists and releases its player,
        // players.get(1).
        volumes.getChildAt(1).findViewById(R.id.ib_volume).performClick();
        assertEquals("[Original sound, song2.mp3]", rowTexts(volumes, R.id.tv_volume_name).toString());
        assertEquals("[song2.mp3]", rowTexts(music, R.id.tv_music_name).toString());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void aCoverFiltersThePreviewAndASecondTapGoesBackToNormal() {
        editor.findViewById(R.id.btn_addfliter).performClick();
        RecyclerView covers = (RecyclerView) editor.findViewById(R.id.recycle_cover);
        layOut(covers);
        // The first cover makes the preview use a TextureInputFilter, and tapping the same cover
        // again returns the preview to a plain GPUImageFilter.
        covers.getChildAt(0).performClick();
        assertTrue(previewFilter() instanceof TextureInputFilter);
        layOut(covers);
        covers.getChildAt(0).performClick();
        assertEquals(GPUImageFilter.class, previewFilter().getClass());
    }

    @Test
    public void savesTheRangeWithItsMixIntoMediaStoreAndPlaysIt() throws Exception {
        addMusic(song1);
        addMusic(song2);
        // A music row opens one volume bar per sound: the second track to half.
        RecyclerView music = (RecyclerView) editor.findViewById(R.id.recycle_musiclist);
        layOut(music);
        // Row 1 of the music list is song2. Tapping it opens the volumecontrol dialog, with bars
        // for the original sound (at 30), song1 and song2.
        music.getChildAt(1).performClick();
        idle();
        VolumeDialog volumes = (VolumeDialog) editor.getFragmentManager().findFragmentByTag("volumecontrol");
        List<SeekBar> bars = new ArrayList<>();
        collectBars(volumes.getDialog().getWindow().getDecorView(), bars);
        assertEquals(3, bars.size());
        assertEquals(30, bars.get(0).getProgress());
        // 50 sets song2 to half volume.
        bars.get(2).setProgress(50);
        volumes.dismiss();
        // Thumb 0 stays at 25%, which is 5 s, and thumb 1 moves to 40%, which is 8 s. The 3 s
        // range starts at frame 50.
        dragThumbTo(1, 40);
        save("beach_day");
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        Cursor row = app.getContentResolver().query(player.getData(), new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null);
        row.moveToFirst();
        assertEquals("beach_day.mp4", row.getString(0));
        assertEquals("beach_day.mp4", player.getStringExtra("VIDEO_NAME"));
        row.close();
        assertTrue(player.getData().toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()));

        // The muxer here writes the samples as they come: the range's frames, then the encoder's
        // output, which this host's pass-through encoder leaves as the mixed PCM.
        byte[] saved = read(app.getContentResolver().openInputStream(player.getData()));
        // 3 s at 10 frames a second is 30 frames of 16 bytes, each byte equal to its frame number,
        // counting up from 50.
        for (int i = 0; i < 30 * FRAME; i++) {
            assertEquals(50 + i / FRAME, saved[i]);
        }
        // The sound PCM was written in native order, and the pass-through encoder keeps that
        // order.
        ShortBuffer mix = ByteBuffer.wrap(saved, 30 * FRAME, saved.length - 30 * FRAME).order(ByteOrder.nativeOrder()).asShortBuffer();
        // Stereo at 44100 Hz is 88200 shorts a second, so 3 s is about 264600 shorts, within 0.02
        // s.
        assertEquals(3.0, mix.remaining() / (44100.0 * 2), 0.02);
        // Each sound weighted by its volume, over the three: 1000 x 0.3 / 3 + 2000 / 3 + 4000 x 0.5
        // / 3, up to the last few milliseconds, where the sounds, decoded in blocks, end apart.
        for (int i = 0; i < mix.remaining() - 1024; i++) {
            // The three shares add up to 1432. The last 1024 shorts, about 12 ms of stereo, are
            // not checked.
            assertEquals("sample " + i, 100 + 666 + 666, mix.get(i));
        }
    }

    @Test
    public void savingWithAFilterHandsTheMixToTheFilterProcessor() throws Exception {
        editor.findViewById(R.id.btn_addfliter).performClick();
        RecyclerView covers = (RecyclerView) editor.findViewById(R.id.recycle_cover);
        layOut(covers);
        covers.getChildAt(0).performClick();
        dragThumbTo(1, 40);
        save("filtered");
        // GL does not run here, so the processor gives false: the mix stays in the editor's temp folder.
        assertEquals(app.getString(R.string.compoundfailed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // The failed run leaves exactly one file in the temp folder, and its first byte is 50, the
        // first frame of the range.
        File[] mixes = StorageUtils.getTempVideoDir(app).listFiles();
        assertEquals(1, mixes.length);
        assertEquals(50, read(new FileInputStream(mixes[0]))[0]);
    }

    @Test
    public void aVideoOverFiftySecondsKeepsTheSoundOfItsRange() throws Exception {
        openEditor("long.mp4", 60, 44100, false);
        // A 60 s video gives a centred 10 s range from 25 s to 35 s, which is 100 frames.
        assertEquals("00:25 - 00:35", text(R.id.tv_videotime));
        save("long_edit");
        byte[] saved = read(app.getContentResolver().openInputStream(shadowOf(app).getNextStartedActivity().getData()));
        // The sound is the file minus its 1600 bytes of frames. 44100 Hz stereo 16-bit is 176400
        // bytes a second, so about 10 s is expected.
        assertEquals(10.0, (saved.length - 100 * FRAME) / (44100.0 * 4), 0.02);
    }

    @Test
    public void aVideoWhoseSoundIsTheFirstTrackKeepsItsFrames() throws Exception {
        // Here the sound is track 0 and the frames are track 1, yet the saved frames must still
        // run from 50 to 79.
        openEditor("soundfirst.mp4", 20, 44100, true);
        dragThumbTo(1, 40);
        save("frames");
        byte[] saved = read(app.getContentResolver().openInputStream(shadowOf(app).getNextStartedActivity().getData()));
        for (int i = 0; i < 30 * FRAME; i++) {
            assertEquals(50 + i / FRAME, saved[i]);
        }
    }

    @Test
    public void aLateRangeOfALongVideoKeepsItsFrames() throws Exception {
        // 40:00, its sound at 8 kHz to keep it small: 36:00 is past 35:47, whose microseconds an
        // int can't hold.
        openEditor("forty.mp4", 2400, 8000, false);
        // 92% of 2400 s is 2208 s (36:48), and 90% is 2160 s (36:00). That is 48 s, or 480 frames
        // starting at frame 21600.
        dragThumbTo(1, 92);
        dragThumbTo(0, 90);
        assertEquals("36:00 - 36:48", text(R.id.tv_videotime));
        save("late");
        byte[] saved = read(app.getContentResolver().openInputStream(shadowOf(app).getNextStartedActivity().getData()));
        for (int i = 0; i < 480 * FRAME; i++) {
            // The cast mirrors how frameData was filled, so frame 21600 reads back as 21600 mod
            // 256, which is 96.
            assertEquals((byte) (21600 + i / FRAME), saved[i]);
        }
    }

    @Test
    @Config(shadows = ShadowBusyCodec.class)
    public void anEncoderWithNoInputBufferFreeYetStillGetsTheWholeMix() throws Exception {
        dragThumbTo(1, 40);
        save("busy");
        byte[] saved = read(app.getContentResolver().openInputStream(shadowOf(app).getNextStartedActivity().getData()));
        // Even with every second dequeue refused, the mix must still come out at 3 s: 529200 bytes
        // after the 480 bytes of frames.
        assertEquals(3.0, (saved.length - 30 * FRAME) / (44100.0 * 4), 0.02);
    }

    @Test
    public void theMixOfAVideoWithoutSoundFailsWithTheDecodersError() throws Exception {
        // A video of frames only.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "silent.mp4");
        Uri silent = app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = app.getContentResolver().openOutputStream(silent);
        out.write("silent.mp4".getBytes("UTF-8"));
        out.close();
        // Only a one-frame video track is registered under this name, so the mixer finds no sound
        // to decode.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("silent.mp4"), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[FRAME]);
        AudioMixer mixer = new AudioMixer(0, 3000, app);
        assertThrows(AudioTrackException.class, () -> mixer.mixAudio(new AudioTrackManager(app, null, silent), silent, new File(app.getCacheDir(), "silent_mix.mp4").getPath()));
    }

    @Test
    public void closingTheEditorDeletesItsTempFolder() {
        File temp = StorageUtils.getTempVideoDir(app);
        // A second editor on the same intent is created and destroyed at once. The check uses the
        // temp path StorageUtils gives for the app.
        Robolectric.buildActivity(VideoEditActivity.class, editor.getIntent()).setup().destroy();
        assertFalse(temp.exists());
    }

    /** A device's encoder, which now and then has no input buffer free yet. */
    @Implements(MediaCodec.class)
    public static class ShadowBusyCodec extends ShadowMediaCodec {
        /**
         * Flips on each call, so calls alternate: the first answers INFO_TRY_AGAIN_LATER, the
         * second reaches the base shadow, and so on.
         */
        private boolean busy;

        @Implementation
        @Override
        protected int native_dequeueInputBuffer(long timeoutUs) {
            busy = !busy;
            return busy ? MediaCodec.INFO_TRY_AGAIN_LATER : super.native_dequeueInputBuffer(timeoutUs);
        }
    }

    /**
     * Adds a media file to MediaStore whose audio track is seconds of 16-bit PCM at rate, every
     * sample at level, after an optional other track.
     */
    private Uri add(Uri collection, String name, int rate, int channels, int level, int seconds, MediaFormat other, byte[] otherData) throws Exception {
        // The file body is the name, so TestMedia's lookup keys tracks by it. A given other track
        // is registered first and gets index 0. The PCM takes seconds × rate × channels × 2 bytes:
        // 3528000 for 20 s of 44100 Hz stereo, and 76800000 for 2400 s of 8000 Hz stereo, both
        // within an int.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = app.getContentResolver().insert(collection, values);
        OutputStream out = app.getContentResolver().openOutputStream(uri);
        out.write(name.getBytes("UTF-8"));
        out.close();
        if (other != null) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(name), other, otherData);
        }
        MediaFormat sound = MediaFormat.createAudioFormat("audio/raw", rate, channels);
        sound.setLong(MediaFormat.KEY_DURATION, seconds * 1000000L);
        ByteBuffer pcm = ByteBuffer.allocate(seconds * rate * channels * 2).order(ByteOrder.nativeOrder());
        while (pcm.hasRemaining()) {
            // Every short holds level, in native order, which is the order the mix is later read
            // back in.
            pcm.putShort((short) level);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(name), sound, pcm.array());
        // Lets MediaPlayer shadows prepare the same Uri, with its length in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return uri;
    }

    /** Picks a music file the way the system's picker answers the editor. */
    private void addMusic(Uri song) {
        // The editor starts the picker for a result. Answering with the song's Uri and draining
        // the looper makes the editor add the track.
        editor.findViewById(R.id.mbtn_edit_addmuic).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(song));
        idle();
    }

    /** Drags a thumb from where it is to value, 0 to 100. */
    private void dragThumbTo(int index, float value) {
        RangeSeekBarView bar = (RangeSeekBarView) editor.findViewById(R.id.timeLineBar);
        Thumb thumb = bar.getThumbs().get(index);
        // Thumb centres travel over the bar minus two thumb widths, and thumb 1 is offset by one
        // thumb width. On a 250 px track, value 40 puts thumb 1's centre at 100 px plus one and a
        // half thumb widths.
        float track = bar.getWidth() - 2 * thumb.getWidth();
        float from = thumb.getPosition() + thumb.getWidth() / 2f;
        float to = value / 100 * track + index * thumb.getWidth() + thumb.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        // The press starts at the thumb's current centre and the move ends at the target; all
        // three events share one timestamp and y = 10.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
        idle();
    }

    /** Saves under the name typed and waits until the editor has reported back. */
    private void save(String name) throws Exception {
        // Share opens the askfilename dialog once the looper is drained.
        editor.findViewById(R.id.btn_share).performClick();
        idle();
        AlertDialog ask = (AlertDialog) ((FileNameDialog) editor.getFragmentManager().findFragmentByTag("askfilename")).getDialog();
        ((EditText) ask.findViewById(R.id.et_file_name)).setText(name);
        // What a device's retriever reads from the saved file.
        String saved = new File(StorageUtils.getOutputVideoDir(app), name + ".mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "video/mp4");
        ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // OK starts the save, and the compouning progress fragment stays until it finishes.
        // Because a single drain does not finish the save, the loop sleeps 20 ms and drains the
        // main looper so posted progress and results get through, and it fails after 60 s.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        long end = System.currentTimeMillis() + 60000;
        while (editor.getFragmentManager().findFragmentByTag("compouning") != null) {
            assertTrue("saving did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** The preview the editor puts in its video container. */
    private VideoSurfaceView preview() {
        // Returns the first VideoSurfaceView child of the container, or null when there is none.
        ViewGroup container = (ViewGroup) editor.findViewById(R.id.fl_videocontainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof VideoSurfaceView) {
                return (VideoSurfaceView) container.getChildAt(i);
            }
        }
        return null;
    }

    private GPUImageFilter previewFilter() {
        // Reads the renderer's private field and runs it once with null GL arguments. The chosen
        // filter is then the second member of the renderer's filter group.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(preview(), "renderer");
        // The renderer takes a new filter on its next frame.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        renderer.onDrawFrame(null);
        GPUImageFilterGroup group = ReflectionHelpers.getField(renderer, "filter");
        return group.getFilters().get(1);
    }

    /**
     * Depth-first in child order, so the bars come out in layout order.
     */
    private static void collectBars(View view, List<SeekBar> bars) {
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    /**
     * A RecyclerView has no child views until it is laid out, so the list is laid out first.
     */
    private static List<String> rowTexts(RecyclerView list, int textId) {
        layOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void layOut(View view) {
        // Exactly 2000 px wide and at most 2000 px tall; rows beyond that height get no view.
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 2000, view.getMeasuredHeight());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads to the end of the stream in 8 KB chunks, then closes it.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static void idle() {
        // Runs the tasks the main looper has due without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }
}
