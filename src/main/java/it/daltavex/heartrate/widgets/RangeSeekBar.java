/*
 * Draws a horizontal line with three round thumbs, mapping values from the scale onto pixels, and
 * lets one touch drag one thumb at a time. A press picks the nearest thumb. Each move sets that
 * thumb's value, clamped between the scale ends and the values of its neighbours, and release ends
 * the drag; each step reaches the listener with the thumb index and value. toX and toValue are
 * inverses over the same inset bar, so what is drawn and what is touched agree.
 */
package it.daltavex.heartrate.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with three thumbs on one scale from min to max. Dragging moves the nearest thumb, which
 * stays within the scale and never passes its neighbours.
 */
public class RangeSeekBar extends View {

    /**
     * Every callback gets the thumb index and its value; onCreate is only called from setListener,
     * always with index 0.
     */
    public interface RangeSeekBarListener {
        void onCreate(RangeSeekBar rangeSeekBar, int index, float value);

        void onSeek(RangeSeekBar rangeSeekBar, int index, float value);

        void onSeekStart(RangeSeekBar rangeSeekBar, int index, float value);

        void onSeekStop(RangeSeekBar rangeSeekBar, int index, float value);
    }

    private static final int THUMBS = 3;

    /**
     * All thumbs start at 0. Their ascending order by index is kept only by the drag clamping,
     * since setThumbValue checks the scale and not the neighbours.
     */
    private final float[] mThumbValues = new float[THUMBS];
    private float mScaleRangeMin = 0;
    private float mScaleRangeMax = 100;
    private RangeSeekBarListener mListener;
    /** The thumb being dragged, or -1. */
    private int mDragged = -1;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also insets both bar ends by this amount, so a thumb at either scale end is drawn in full;
     * the bar's stroke is a third of it.
     */
    private final float mThumbRadius;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels, e.g. 24 px at density 2.
        mThumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mBarPaint.setColor(Color.GRAY);
        mBarPaint.setStrokeWidth(mThumbRadius / 3);
        mThumbPaint.setColor(Color.WHITE);
    }

    /** The listener's onCreate is called at once, so it can set the scale and the thumbs. */
    public void setListener(RangeSeekBarListener listener) {
        mListener = listener;
        if (listener != null) listener.onCreate(this, 0, mThumbValues[0]);
    }

    public void setScaleRangeMin(float value) {
        mScaleRangeMin = value;
        invalidate();
    }

    public void setScaleRangeMax(float value) {
        mScaleRangeMax = value;
        invalidate();
    }

    public float getScaleRangeMax() {
        return mScaleRangeMax;
    }

    /**
     * Clamps to the scale as it is now; a later change of min or max does not re-clamp values
     * already set. An index outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public void setThumbValue(int index, float value) {
        mThumbValues[index] = Math.max(mScaleRangeMin, Math.min(mScaleRangeMax, value));
        invalidate();
    }

    public float getThumbValue(int index) {
        return mThumbValues[index];
    }

    private float barLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float barWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius;
    }

    /**
     * Linear mapping: with width 400, no padding and radius 24, barLeft is 24 and barWidth 352, so
     * on a 0..10000 scale the value 5000 lands at 24 + 176 = 200.
     */
    private float toX(float value) {
        return barLeft() + barWidth() * (value - mScaleRangeMin) / (mScaleRangeMax - mScaleRangeMin);
    }

    /**
     * An x outside the bar gives a value outside the scale; ACTION_MOVE clamps it.
     */
    private float toValue(float x) {
        return mScaleRangeMin + (x - barLeft()) / barWidth() * (mScaleRangeMax - mScaleRangeMin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(barLeft(), y, barLeft() + barWidth(), y, mBarPaint);
        // Thumbs are drawn in index order, so where they overlap the higher index covers the
        // lower.
        for (float value : mThumbValues) canvas.drawCircle(toX(value), y, mThumbRadius, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Of thumbs at the same place, the one on the side the finger is on is taken.
                mDragged = 0;
                for (int i = 1; i < THUMBS; i++) {
                    float distance = Math.abs(x - toX(mThumbValues[i]));
                    float best = Math.abs(x - toX(mThumbValues[mDragged]));
                    // With thumbs 0 and 1 both at x 200 and the finger at 210, the distances are
                    // equal and the finger is right of thumb 1, so thumb 1 is taken and can move
                    // right; thumb 0 could not pass it. A finger at or left of the shared spot
                    // keeps the lower index.
                    if (distance < best || (distance == best && x > toX(mThumbValues[i]))) mDragged = i;
                }
                if (mListener != null) mListener.onSeekStart(this, mDragged, mThumbValues[mDragged]);
                // Consuming the down is what makes the view receive the moves that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move with no drag started is not consumed.
                if (mDragged < 0) return false;
                float low = mDragged == 0 ? mScaleRangeMin : mThumbValues[mDragged - 1];
                // The limits are the neighbours' current values: with thumbs at 3000, 5000 and
                // 8000, dragging thumb 0 towards 7000 stops it at 5000, equal to but never past
                // thumb 1.
                float high = mDragged == THUMBS - 1 ? mScaleRangeMax : mThumbValues[mDragged + 1];
                mThumbValues[mDragged] = Math.max(low, Math.min(high, toValue(x)));
                invalidate();
                // Sent on every move, even when clamping left the value unchanged.
                if (mListener != null) mListener.onSeek(this, mDragged, mThumbValues[mDragged]);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragged < 0) return false;
                if (mListener != null) mListener.onSeekStop(this, mDragged, mThumbValues[mDragged]);
                // Cleared after the stop callback, which still needs the index; later moves are
                // then ignored.
                mDragged = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
