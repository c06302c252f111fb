/*
 * Robolectric tests that drive the video-to-audio screen from start to finish on a five-second
 * test video. Setup registers the video with the media shadows, launches the activity on it and
 * fires the VideoView's prepared callback by hand. Each test then drags the end thumb of the range
 * bar, presses the toolbar's convert action and idles the main looper until the "converting"
 * fragment is gone. It then checks the toast, the started player intent and the MediaStore row.
 * The helpers below are shared by all tests and idle the main looper after every step so posted
 * work runs before the asserts.
 */
package com.lordavia.videoedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.lordavia.shortvideoeditor.cn.R;
import com.lordavia.videoedit.TestMedia;
import com.lordavia.videoedit.converter.AudioConverter;
import com.lordavia.videoedit.dialog.FileNameDialog;
import com.lordavia.videoedit.view.RangeSeekBarView;
import com.lordavia.videoedit.view.TimeLineView;

import de.sciss.jump3r.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Every test in the class runs with TestMedia's extractor shadow in place of the default one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestMedia.ShadowTimedMediaExtractor.class)
public class VideoToAudioActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Uri video;
    private VideoToAudioActivity screen;

    @Before
    public void openScreenOnFiveSecondVideo() throws Exception {
        TestMedia.install();
        // The arguments line up with the 44.1 kHz, stereo, five-second figures that the length
        // checks further down rely on.
        video = TestMedia.addVideo(app, "holiday.mp4", 44100, 2, 5);
        // Gives the shadow player a duration of 5000 ms and no preparation delay for this data
        // source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, video), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The retriever has to report the same 5000 ms, or the screen and the player would
        // disagree about the length.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, video), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // setup() takes the activity through create, start and resume before the prepared callback
        // below is fired.
        screen = Robolectric.buildActivity(VideoToAudioActivity.class, new Intent().setData(video)).setup().get();
        // What the VideoView's player does on a device once the video is prepared.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(app, video);
        player.prepare();
        // Robolectric's VideoView shadow only stores the listener, so the test calls it with a
        // player that was really prepared.
        shadowOf((VideoView) screen.findViewById(R.id.vv_videocontainer)).getOnPreparedListener().onPrepared(player);
    }

    @Test
    public void showsNameAndDurationAndRefusesShortRangeOrExistingFile() throws Exception {
        String path = text(R.id.tvFileName);
        // The default name is the video's base name plus a yyyy-MM-dd_HH-mm-ss stamp, with .mp3
        // for the initially selected format.
        assertTrue(path, new File(path).getName().matches("holiday_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.mp3"));
        assertEquals("00:05", text(R.id.tv_videoduration));
        // The end time is shown in seconds with one decimal, while the duration is shown as mm:ss.
        assertEquals("5.0", text(R.id.tv_CutEndTime));

        // 60 of the bar's 0 to 100 range on a 5 s video gives 5 × 0.6 = 3.0 s.
        dragEndThumbTo(60);
        assertEquals("3.0", text(R.id.tv_CutEndTime));
        assertEquals("00:03", text(R.id.tv_videoduration));

        // An empty file at the proposed path is enough to make convert refuse and ask for a new
        // name.
        new FileOutputStream(path).close();
        convert();
        assertEquals(app.getString(R.string.file_exist_new_name, new File(path).getName()), ShadowToast.getTextOfLatestToast());

        // Pushed onto the start thumb, the end thumb stays a step after it.
        dragEndThumbTo(0);
        // The range left is under a second, so the mm:ss display rounds down to 00:00.
        assertEquals("00:00", text(R.id.tv_videoduration));
        convert();
        assertEquals(app.getString(R.string.tooshortvideo), ShadowToast.getTextOfLatestToast());
        // Neither refusal may open the player.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void convertsRangeToMp3InMediaStoreAndOpensPlayer() throws Exception {
        dragEndThumbTo(60);
        File output = new File(text(R.id.tvFileName));
        // The 3000 ms given here matches the 3-second range chosen above.
        Intent player = convertAndWait(output, "audio/mpeg", "3000");
        assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(output.getName(), player.getStringExtra("EXTRA_AUDIONAME"));
        assertEquals(output.getName(), column(player.getData(), MediaStore.MediaColumns.DISPLAY_NAME));
        // Once the audio is in MediaStore, nothing is left at the path the screen showed.
        assertFalse(output.exists());

        // The stored MP3 decodes back to about 3 s of 44.1 kHz stereo.
        File mp3 = copy(player.getData(), new File(app.getCacheDir(), "stored.mp3"));
        File wav = new File(app.getCacheDir(), "decoded.wav");
        // jump3r's command-line entry returns 0 when decoding succeeds.
        assertEquals(0, new Main().run(new String[]{"--quiet", "--decode", mp3.getPath(), wav.getPath()}));
        // Drops the 44-byte WAV header and divides by 44100 samples × 2 channels × 2 bytes =
        // 176400 bytes per second; 0.05 s allows about 8820 bytes of slack.
        assertEquals(3.0, (wav.length() - 44) / (44100.0 * 4), 0.05);
    }

    @Test
    public void convertsToWavUnderAnotherName() throws Exception {
        Spinner type = (Spinner) screen.findViewById(R.id.type);
        // Selecting by the enum's ordinal assumes the spinner lists formats in AudioFormat order.
        type.setSelection(AudioConverter.AudioFormat.WAV.ordinal());
        // Idling lets the spinner's selection listener run before the bitrate and name checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Bitrate has no meaning for WAV, so its control is disabled.
        assertFalse(screen.findViewById(R.id.bitrate).isEnabled());
        assertTrue(text(R.id.tvFileName).endsWith(".wav"));

        screen.findViewById(R.id.butSaveFileName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The naming dialog is found through its fragment tag "showfragment".
        AlertDialog dialog = (AlertDialog) ((FileNameDialog) screen.getFragmentManager().findFragmentByTag("showfragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.et_file_name)).setText("song");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File output = new File(text(R.id.tvFileName));
        // The screen appends the current format's extension to the typed name.
        assertEquals("song.wav", output.getName());

        // The range was never moved, so the whole 5000 ms is expected.
        Intent player = convertAndWait(output, "audio/x-wav", "5000");
        File wav = copy(player.getData(), new File(app.getCacheDir(), "stored.wav"));
        RandomAccessFile header = new RandomAccessFile(wav, "r");
        byte[] riff = new byte[4];
        header.readFully(riff);
        header.close();
        assertEquals("RIFF", new String(riff, "US-ASCII"));
        // With the same 176400 bytes per second, 5 s is 882000 bytes plus the header.
        assertEquals(5.0, (wav.length() - 44) / (44100.0 * 4), 0.05);
    }

    @Test
    public void aDecodeThatFailsMidwayAddsNothing() throws Exception {
        // A decoder that passes two blocks of the video's sound through, then fails.
        int[] blocks = {0};
        // Replaces the raw-audio decoder, using 512-byte input and output buffers.
        ShadowMediaCodec.addDecoder("audio/raw", new ShadowMediaCodec.CodecConfig(512, 512, (in, out) -> {
            // A one-element array lets the lambda update the counter; the third block throws.
            if (++blocks[0] > 2) {
                throw new IllegalStateException("broken stream");
            }
            out.put(in);
        }));
        File output = new File(text(R.id.tvFileName));
        // A failed conversion must not start the player.
        assertNull(convertAndWait(output, "audio/mpeg", "5000"));
        assertEquals(app.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        Cursor rows = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[]{output.getName()}, null);
        // The partial output must leave no MediaStore row under its name.
        assertEquals(0, rows.getCount());
        rows.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void timelineShowsFramesOfTheVideoAlongItsWidth() throws Exception {
        TimeLineView timeline = (TimeLineView) screen.findViewById(R.id.timeLineView);
        int size = timeline.getHeight();
        // The tiles are squares as tall as the view, so count is the width divided by size,
        // rounded up; for example a width of 1000 and a size of 80 gives 13.
        int count = (timeline.getWidth() + size - 1) / size;
        for (int i = 0; i < count; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            frame.eraseColor(i == 0 ? Color.RED : Color.GREEN);
            // Frame times are in microseconds, spread evenly over 5 s, keyed by the video's file
            // path from its DATA column; only the first frame is red.
            ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(column(video, MediaStore.MediaColumns.DATA)), 5000000L * i / count, frame);
        }
        Bitmap drawn = Bitmap.createBitmap(timeline.getWidth(), size, Bitmap.Config.ARGB_8888);
        // The frames load in the background, in no set order: wait for the ones checked below.
        for (int tries = 0; drawn.getPixel(size / 2, size / 2) == 0 || drawn.getPixel(size + size / 2, size / 2) == 0
                || drawn.getPixel(timeline.getWidth() - 1, size / 2) == 0; tries++) {
            // 500 tries of about 10 ms each give the loaders roughly five seconds.
            assertTrue("frames did not load", tries < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            timeline.draw(new Canvas(drawn));
        }
        assertEquals(Color.RED, drawn.getPixel(size / 2, size / 2));
        assertEquals(Color.GREEN, drawn.getPixel(size + size / 2, size / 2));
    }

    /** Converts with the menu and waits for the screen to report back; returns the player's intent, if any. */
    private Intent convertAndWait(File output, String mime, String durationMs) throws Exception {
        // What a device's retriever reads from the written file when MediaStore takes it.
        ShadowMediaMetadataRetriever.addMetadata(output.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, mime);
        // The retriever shadow matches on this exact path, so both entries must be in place before
        // convert runs.
        ShadowMediaMetadataRetriever.addMetadata(output.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        convert();
        // The deadline is one minute of wall time, because the work runs on other threads.
        long end = System.currentTimeMillis() + 60000;
        // The screen keeps the "converting" fragment up until the conversion reports back.
        while (screen.getFragmentManager().findFragmentByTag("converting") != null) {
            assertTrue("conversion did not finish", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null when no activity was started, as in the failure test.
        return shadowOf(app).getNextStartedActivity();
    }

    private void convert() {
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar_vaconvert);
        // Runs the menu item as if the user had picked it from the toolbar.
        toolbar.getMenu().performIdentifierAction(R.id.action_outputaudio, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the right thumb from its place to value (0 to 100), a hair past it against rounding. */
    private void dragEndThumbTo(float value) {
        RangeSeekBarView bar = (RangeSeekBarView) screen.findViewById(R.id.timeLineBar);
        int thumb = bar.getThumbs().get(1).getWidth();
        // The track leaves out one thumb width at each end; for example a 1000 px bar with 50 px
        // thumbs has a 900 px track.
        float track = bar.getWidth() - 2 * thumb;
        // Thumb positions are left edges, so half a width is added to press the centre.
        float from = bar.getThumbs().get(1).getPosition() + thumb / 2f;
        // Continuing the example, a value of 60 gives 50 + 900 × 60.01 / 100 + 25 = 615.09; the
        // extra 0.01 keeps rounding from landing on 59.
        float to = thumb + track * (value + 0.01f) / 100 + thumb / 2f;
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp, and y = 10 only has to fall inside the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** One column of a MediaStore row. */
    private String column(Uri uri, String column) {
        Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, null, null, null);
        // Reads the first row only; the URIs passed in each name a single item.
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    private File copy(Uri uri, File target) throws Exception {
        InputStream in = app.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(target);
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, and each pass writes only the n bytes just
        // read.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        return target;
    }
}
