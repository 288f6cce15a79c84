// The video time bar: played time, a progress line with a scrubber the user drags to seek, and the
// total time. Times are in milliseconds.
package com.teltario.ephoto.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * The scrubber position is kept in pixels (mScrubberLeft) and converted to and from milliseconds
 * against mProgressBar, so positions only mean something once onLayout has set the bar.
 */
public class TimeBar extends View {

    /**
     * Move and end report the time under the scrubber in milliseconds; start reports no time.
     */
    public interface Listener {
        void onScrubbingStart();

        void onScrubbingMove(int time);

        void onScrubbingEnd(int time);
    }

    private static final int TEXT_SIZE_DP = 14;
    private static final int BAR_HEIGHT_DP = 48;
    private static final int PADDING_BAR_HEIGHT_DP = 56;
    private static final int LINE_HEIGHT_DP = 3;
    private static final int SCRUBBER_RADIUS_DP = 8;

    private final Listener mListener;
    private final Paint mProgressPaint = new Paint();
    private final Paint mPlayedPaint = new Paint();
    private final Paint mScrubberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTimeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mProgressBar = new Rect();
    private final Rect mTimeBounds = new Rect();
    /**
     * Pixels per dp; each *_DP size is multiplied by it, e.g. 48 dp at density 2 gives a 96-pixel
     * bar.
     */
    private final float mDensity;

    private int mCurrentTime;
    private int mTotalTime;
    private boolean mScrubbing;
    /**
     * While mScrubbing is true only the touch handler writes this, so playback updates do not pull
     * the scrubber from under the finger.
     */
    private int mScrubberLeft;

    public TimeBar(Context context, Listener listener) {
        super(context);
        mListener = listener;
        mDensity = context.getResources().getDisplayMetrics().density;
        mProgressPaint.setColor(0xFF808080);
        mPlayedPaint.setColor(0xFF33B5E5);
        mScrubberPaint.setColor(0xFFFFFFFF);
        mTimeTextPaint.setColor(0xFFCECECE);
        mTimeTextPaint.setTextSize(TEXT_SIZE_DP * mDensity);
        mTimeTextPaint.setTextAlign(Paint.Align.CENTER);
        // Measured once; the label width sets the side margins in onLayout and its height centres
        // the text in onDraw.
        mTimeTextPaint.getTextBounds("0:00:00", 0, 7, mTimeBounds);
    }

    /** Height of the bar, which the overlay lays it out with. */
    public int getBarHeightForASUS() {
        return Math.round(BAR_HEIGHT_DP * mDensity);
    }

    /** Height of the darker band behind the bar. */
    public int getPaddingBarHeightForASUS() {
        return Math.round(PADDING_BAR_HEIGHT_DP * mDensity);
    }

    public void resetTime() {
        setTime(0, 0);
    }

    public void setTime(int currentTime, int totalTime) {
        // Equal values are skipped, so frequent playback updates cause no redundant redraws.
        if (mCurrentTime == currentTime && mTotalTime == totalTime) return;
        mCurrentTime = currentTime;
        mTotalTime = totalTime;
        update();
    }

    private void update() {
        if (!mScrubbing) {
            // Long math keeps the product from overflowing: 30 000 ms of 120 000 ms on a
            // 1000-pixel bar puts the scrubber at left + 250. A zero total pins it at left.
            mScrubberLeft = mTotalTime > 0
                    ? mProgressBar.left + (int) ((long) mProgressBar.width() * mCurrentTime
                            / mTotalTime)
                    : mProgressBar.left;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height is fixed whatever the spec says; the width takes what the parent offers.
        setMeasuredDimension(width, getBarHeightForASUS());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // Each side reserves the label width plus 24 dp, and onDraw centres each time label in its
        // margin.
        int margin = mTimeBounds.width() + Math.round(24 * mDensity);
        int lineHeight = Math.max(1, Math.round(LINE_HEIGHT_DP * mDensity));
        int y = h / 2;
        // Math.max keeps right at or after left on narrow widths, giving a zero-width bar rather
        // than an inverted one.
        mProgressBar.set(margin, y - lineHeight / 2, Math.max(margin, w - margin),
                y - lineHeight / 2 + lineHeight);
        // The scrubber is recomputed for the new bar geometry.
        update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(mProgressBar, mProgressPaint);
        canvas.drawRect(mProgressBar.left, mProgressBar.top, mScrubberLeft, mProgressBar.bottom,
                mPlayedPaint);
        canvas.drawCircle(mScrubberLeft, mProgressBar.centerY(), SCRUBBER_RADIUS_DP * mDensity,
                mScrubberPaint);
        // Adding half the text height to the line's centre puts the baseline where the digits sit
        // vertically centred on the line.
        float textY = mProgressBar.centerY() + mTimeBounds.height() / 2f;
        canvas.drawText(stringForTime(mCurrentTime), mProgressBar.left / 2f, textY,
                mTimeTextPaint);
        canvas.drawText(stringForTime(mTotalTime),
                mProgressBar.right + (getWidth() - mProgressBar.right) / 2f, textY,
                mTimeTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no known duration there is nothing to seek, so touches are not consumed.
        if (mTotalTime <= 0) return false;
        // x is clamped to the bar, so dragging past either end seeks to 0 or to the total.
        int x = Math.max(mProgressBar.left, Math.min(mProgressBar.right, (int) event.getX()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScrubbing = true;
                mScrubberLeft = x;
                mListener.onScrubbingStart();
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move without a preceding down on this view is not consumed.
                if (!mScrubbing) return false;
                mScrubberLeft = x;
                mListener.onScrubbingMove(getScrubberTime());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mScrubbing) return false;
                mScrubberLeft = x;
                // Cleared before onScrubbingEnd, so a setTime made from the listener moves the
                // scrubber again.
                mScrubbing = false;
                mListener.onScrubbingEnd(getScrubberTime());
                invalidate();
                return true;
        }
        return false;
    }

    private int getScrubberTime() {
        // A bar with no width would divide by zero.
        if (mProgressBar.width() <= 0) return 0;
        // The inverse of update: 250 pixels into a 1000-pixel bar of 120 000 ms gives 30 000 ms.
        return (int) ((long) (mScrubberLeft - mProgressBar.left) * mTotalTime
                / mProgressBar.width());
    }

    /** h:mm:ss for an hour or more, else m:ss. */
    static String stringForTime(long millis) {
        // For example, 3 725 000 ms is 3725 s, giving 1:02:05; 65 000 ms gives 1:05.
        int totalSeconds = (int) millis / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
