/*
 * setVideo resolves the Uri to a file path and reads the duration, then buildFrames makes one
 * ViewImageHolder per square slot, keyed by path, time in microseconds and size. onSizeChanged
 * rebuilds the holders the same way for the new size. onDraw draws only the holders that already
 * have a bitmap, leaving other slots blank.
 */
package com.lordavia.videoedit.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import com.lordavia.common.LogUtils;
import com.lordavia.videoformatconversion.cache.ViewImageHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The video's frames side by side along the width, each as wide as the view is high, frame i
 * taken at i / n of the video's duration. The frames come through the frame cache, which loads
 * them in the background and redraws the view as each arrives; when the frames to show change,
 * the screen's handler is asked to redraw the view with message 1.
 */
public class TimeLineView extends View {

    public static final int MSG_REDRAW = 1;

    private final List<ViewImageHolder> frames = new ArrayList<>();
    private String videoPath;
    private long durationMs;
    /**
     * Optional; when it is unset, a rebuild sends no redraw message.
     */
    private Handler handler;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Shows the frames of the video at uri, a file or a MediaStore entry. */
    public void setVideo(Uri uri) {
        videoPath = pathOf(uri);
        durationMs = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            // A missing duration (null metadata) or a failed read leaves durationMs at 0, so every
            // frame asks for time 0.
            durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            LogUtils.error("no duration for " + uri, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogUtils.error("release failed", e);
            }
        }
        buildFrames();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildFrames();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < frames.size(); i++) {
            Bitmap frame = frames.get(i).getBitmap();
            if (frame != null) {
                canvas.drawBitmap(frame, i * getHeight(), 0, null);
            }
        }
    }

    private void buildFrames() {
        frames.clear();
        // Nothing can be laid out without a path and a size; the list stays empty, so onDraw draws
        // nothing.
        if (videoPath == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Rounds up so the frames cover the whole width: width 1000 and height 120 give 9 slots,
        // the last partly cut off.
        int count = (getWidth() + getHeight() - 1) / getHeight();
        for (int i = 0; i < count; i++) {
            ViewImageHolder holder = new ViewImageHolder(this);
            // Multiplies before dividing to keep precision: a 9,000 ms video with 9 slots puts
            // slot 1 at 1,000,000 us.
            holder.setKey(ViewImageHolder.buildKeyPath(videoPath, durationMs * 1000 * i / count, getHeight(), getHeight()));
            frames.add(holder);
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_REDRAW);
        }
    }

    /** The file behind uri: its path, or for a content Uri the provider's data column. */
    private String pathOf(Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // A file or other non-content Uri gives its path part as it is.
            return uri == null ? null : uri.getPath();
        }
        Cursor cursor = getContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            // A null cursor or an empty result gives a null path, and buildFrames then shows
            // nothing.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
