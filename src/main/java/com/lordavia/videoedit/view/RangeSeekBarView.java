/*
 * Holds two Thumb objects whose value and pixel position are kept in step. placeThumb turns a
 * value into a position when the size changes or a value is set from code; moveThumb turns a drag
 * into a position and back into a value. onTouchEvent picks the thumb under the finger on down,
 * moves it by the finger's change on each move and notifies every listener. onDraw shades outside
 * the thumbs and draws the range's top and bottom edges between them.
 */
package com.lordavia.videoedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.videoedit.listener.RangeSeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The range bar over the timeline: two thumbs whose values, 0 to 100, mark the start and the end
 * of the range. A thumb at value v lies v percent along the width between the thumbs' own widths,
 * the left thumb to the left of that point and the right thumb to its right, so the thumbs never
 * cross. The parts of the timeline outside the range are shaded.
 */
public class RangeSeekBarView extends View {

    private final List<Thumb> thumbs;
    /**
     * Read from the thumbs once at construction; all position and value maths use it.
     */
    private final int thumbWidth;
    private final List<RangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint shadePaint = new Paint();
    private final Paint edgePaint = new Paint();
    /**
     * The index of the thumb being dragged, or -1 while no drag is in progress.
     */
    private int touchedThumb = -1;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbs = Thumb.createThumbs(getResources());
        // The right thumb starts at 100, the end of the timeline.
        thumbs.get(Thumb.INDEX_RIGHT).setValue(100);
        thumbWidth = Thumb.getThumbWidth(thumbs);
        shadePaint.setColor(0xB0000000);
        edgePaint.setColor(Color.WHITE);
        // Two density-independent pixels: for example, 6 px at density 3.
        edgePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public List<Thumb> getThumbs() {
        return thumbs;
    }

    /** Moves a thumb to value, 0 to 100. */
    public void setThumbValue(int index, float value) {
        // Values set here do not go through moveThumb's limits, and listeners are not told; only
        // drags notify them.
        thumbs.get(index).setValue(value);
        placeThumb(thumbs.get(index));
        invalidate();
    }

    /** Same as {@link #setThumbValue}. */
    public void setThumbProgress(int index, float value) {
        setThumbValue(index, value);
    }

    /** Places the thumbs by their values on the current width and redraws. */
    public void refreshThumbs() {
        for (Thumb thumb : thumbs) {
            placeThumb(thumb);
        }
        invalidate();
    }

    /** Same as {@link #refreshThumbs}. */
    public void reset() {
        refreshThumbs();
    }

    public void addOnRangeSeekBarListener(RangeSeekBarListener listener) {
        listeners.add(listener);
    }

    /** Same as {@link #addOnRangeSeekBarListener}. */
    public void setOnRangeListener(RangeSeekBarListener listener) {
        addOnRangeSeekBarListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height always comes from the thumbs, whatever the parent offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                Thumb.getThumbHeight(thumbs));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Positions depend on the width, so they are recomputed from the kept values each time the
        // size changes.
        refreshThumbs();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = thumbs.get(Thumb.INDEX_LEFT).getPosition();
        float right = thumbs.get(Thumb.INDEX_RIGHT).getPosition();
        // Shades from the view's left edge to the left thumb's left edge, and from the right
        // thumb's right edge to the view's end.
        canvas.drawRect(0, 0, left, getHeight(), shadePaint);
        canvas.drawRect(right + thumbWidth, 0, getWidth(), getHeight(), shadePaint);
        // The lines are inset by half their stroke so they are not clipped at the view's top and
        // bottom.
        float edge = edgePaint.getStrokeWidth() / 2;
        canvas.drawLine(left + thumbWidth, edge, right, edge, edgePaint);
        canvas.drawLine(left + thumbWidth, getHeight() - edge, right, getHeight() - edge, edgePaint);
        for (Thumb thumb : thumbs) {
            canvas.drawBitmap(thumb.getBitmap(), thumb.getPosition(), 0, null);
        }
    }

    /**
     * A press near a thumb drags it: onStartTouch, then onProgressChanged and onRangeChanged for
     * each move, then onStopTouch, each with the thumb's index and value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedThumb = thumbAt(x);
                if (touchedThumb < 0) {
                    // A press away from both thumbs is not consumed, so the rest of this gesture
                    // goes elsewhere.
                    return false;
                }
                thumbs.get(touchedThumb).setLastTouchX(x);
                for (RangeSeekBarListener listener : listeners) {
                    listener.onStartTouch(this, touchedThumb, thumbs.get(touchedThumb).getValue());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchedThumb < 0) {
                    return false;
                }
                Thumb thumb = thumbs.get(touchedThumb);
                // Moves by the finger's change since the last event rather than to x, so grabbing
                // a thumb off centre does not make it jump.
                moveThumb(thumb, thumb.getPosition() + x - thumb.getLastTouchX());
                thumb.setLastTouchX(x);
                for (RangeSeekBarListener listener : listeners) {
                    listener.onProgressChanged(this, touchedThumb, thumb.getValue());
                    listener.onRangeChanged(this, touchedThumb, thumb.getValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedThumb < 0) {
                    return false;
                }
                for (RangeSeekBarListener listener : listeners) {
                    listener.onStopTouch(this, touchedThumb, thumbs.get(touchedThumb).getValue());
                }
                touchedThumb = -1;
                return true;
            default:
                return false;
        }
    }

    /** The thumb whose middle is nearest x, within one thumb width, or -1. */
    private int thumbAt(float x) {
        int found = -1;
        // Starting at one thumb width limits hits to that distance. Because the test is <=, a tie
        // goes to the later thumb in the list.
        float nearest = thumbWidth;
        for (Thumb thumb : thumbs) {
            float distance = Math.abs(x - (thumb.getPosition() + thumbWidth / 2f));
            if (distance <= nearest) {
                nearest = distance;
                found = thumb.getIndex();
            }
        }
        return found;
    }

    /** The thumbs stay a pixel apart, so the range is never empty. */
    private void moveThumb(Thumb thumb, float position) {
        if (thumb.getIndex() == Thumb.INDEX_LEFT) {
            // For example, with the right thumb at 300 and thumbWidth 20, the left thumb stops at
            // 279 and at 0.
            position = Math.max(0, Math.min(position, thumbs.get(Thumb.INDEX_RIGHT).getPosition() - thumbWidth - 1));
        } else {
            position = Math.max(thumbs.get(Thumb.INDEX_LEFT).getPosition() + thumbWidth + 1, Math.min(position, getWidth() - thumbWidth));
        }
        thumb.setPosition(position);
        // Before layout the track width is 0, and dividing by it is avoided; the old value is
        // kept.
        if (getTrackWidth() > 0) {
            // Inverse of placeThumb: with width 500 and thumbWidth 20 the track is 460, and a
            // thumb with index 1 at 250 gets (250 - 20) * 100 / 460 = 50.
            thumb.setValue((position - thumb.getIndex() * thumbWidth) * 100 / getTrackWidth());
        }
        invalidate();
    }

    private void placeThumb(Thumb thumb) {
        // For example, with a track of 460, a thumb with index 0 and value 50 is placed at 230.
        thumb.setPosition(thumb.getValue() / 100 * getTrackWidth() + thumb.getIndex() * thumbWidth);
    }

    /** The width that values 0 to 100 span: the view's less the two thumbs'. */
    private float getTrackWidth() {
        // Clamped to 0, so a view narrower than two thumbs makes every value map to the thumbs'
        // own offsets.
        return Math.max(0, getWidth() - 2 * thumbWidth);
    }
}
