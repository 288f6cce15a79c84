// A SeekBar turned upright (bottom = 0), used for the collage's corner slider in landscape.
package com.teltario.simplecollage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    /**
     * A copy of the listener, because onTouchEvent calls it directly.
     */
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping width and height lets the superclass lay the track out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result: a bar the superclass would make
        // W wide and H tall is reported as H wide and W tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas c) {
        // Rotating by -90 and shifting by the height maps the superclass's horizontal drawing onto
        // the upright view, with 0 at the bottom.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs onSizeChanged with the current size so the superclass lays the thumb out again
        // after the change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A height of at least 1 keeps the division defined before layout.
                int height = Math.max(1, getHeight());
                // y grows downward, so progress is counted from the bottom. With max 100, height
                // 200 and a touch at y 50, progress is 100 - 25 = 75. Touches beyond either end
                // are clamped.
                int progress = getMax() - (int) (getMax() * event.getY() / height);
                progress = Math.max(0, Math.min(getMax(), progress));
                // Calls the superclass directly, then re-lays the thumb itself. The listener gets
                // fromUser true on every down, move and up, even when the value is unchanged.
                super.setProgress(progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (mListener != null) {
                    mListener.onProgressChanged(this, getProgress(), true);
                }
                break;
            default:
                break;
        }
        // Every event is consumed while the bar is enabled.
        return true;
    }
}
