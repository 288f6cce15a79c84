package com.teltario.ephoto.anim;

import android.view.animation.Interpolator;

/**
 * A timed progress from 0 to 1. start() arms it; the first calculate() call fixes the start time,
 * and each later call passes the interpolated progress to onCalculate until the duration is over.
 */
public abstract class Animation {
    private static final long ANIMATION_START = -1;
    private static final long NO_ANIMATION = -2;
    private static final int SLIDE_COLUMN_DELAY = 40;

    private long mStartTime = NO_ANIMATION;
    private int mDuration;
    private Interpolator mInterpolator;

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void start() {
        mStartTime = ANIMATION_START;
    }

    public void setStartTime(long time) {
        mStartTime = time;
    }

    public boolean isActive() {
        return mStartTime != NO_ANIMATION;
    }

    /** Returns true while more frames are needed. */
    public boolean calculate(long currentTimeMillis) {
        if (mStartTime == NO_ANIMATION) return false;
        if (mStartTime == ANIMATION_START) mStartTime = currentTimeMillis;
        long elapse = currentTimeMillis - mStartTime;
        float x = mDuration <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) elapse / mDuration));
        Interpolator i = mInterpolator;
        onCalculate(i != null ? i.getInterpolation(x) : x);
        if (elapse >= mDuration) mStartTime = NO_ANIMATION;
        return mStartTime != NO_ANIMATION;
    }

    /**
     * calculate for one slot of a grid sliding in: the columns start one after another,
     * SLIDE_COLUMN_DELAY ms apart, from the left column (from the right one when inverse). The
     * column is counted from visibleStart in rows of unitCount slots. Returns true while any
     * column is still moving; then the animation ends.
     */
    public boolean calculateSlideAnimation(long currentTimeMillis, int slotIndex, int unitCount,
            boolean inverse, int visibleStart) {
        if (mStartTime == NO_ANIMATION) return false;
        if (mStartTime == ANIMATION_START) mStartTime = currentTimeMillis;
        int columns = Math.max(1, unitCount);
        int column = Math.max(0, slotIndex - visibleStart) % columns;
        if (inverse) column = columns - 1 - column;
        long elapse = currentTimeMillis - mStartTime - (long) column * SLIDE_COLUMN_DELAY;
        float x = mDuration <= 0 ? 1f : Math.max(0f, Math.min(1f, (float) elapse / mDuration));
        Interpolator i = mInterpolator;
        onCalculate(i != null ? i.getInterpolation(x) : x);
        if (currentTimeMillis - mStartTime >= mDuration + (long) (columns - 1) * SLIDE_COLUMN_DELAY) {
            mStartTime = NO_ANIMATION;
        }
        return mStartTime != NO_ANIMATION;
    }

    protected abstract void onCalculate(float progress);
}
