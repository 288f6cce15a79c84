package com.teltario.ephoto.ui;

import android.content.Context;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * A one-dimensional scroll position for the slot views, moved by drags (startScroll) and flings.
 */
public class ScrollerHelper {
    private final OverScroller mScroller;
    private final int mOverflingDistance;
    private boolean mOverflingEnabled;

    public ScrollerHelper(Context context) {
        mScroller = new OverScroller(context);
        mOverflingDistance = ViewConfiguration.get(context).getScaledOverflingDistance();
    }

    /** With overfling, a fling may run past the ends and bounce back. */
    public void setOverfling(boolean enabled) {
        mOverflingEnabled = enabled;
    }

    /** Moves the scroll on to the current time; returns true while it is still moving. */
    public boolean advanceAnimation(long currentTimeMillis) {
        return mScroller.computeScrollOffset();
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public void forceFinished() {
        mScroller.forceFinished(true);
    }

    public int getPosition() {
        return mScroller.getCurrX();
    }

    public float getCurrVelocity() {
        return mScroller.getCurrVelocity();
    }

    public void setPosition(int position) {
        mScroller.startScroll(position, 0, 0, 0, 0);
        mScroller.abortAnimation();
    }

    public void fling(int velocity, int min, int max) {
        int currX = getPosition();
        mScroller.fling(currX, 0, velocity, 0, min, max, 0, 0,
                mOverflingEnabled ? mOverflingDistance : 0, 0);
    }

    /**
     * Moves the position by distance, kept within min and max. Returns the part of the distance
     * that went past an end (negative past min, positive past max), 0 when it all fitted.
     */
    public int startScroll(int distance, int min, int max) {
        int currPosition = mScroller.getCurrX();
        int finalPosition = mScroller.isFinished() ? currPosition : mScroller.getFinalX();
        int newPosition = Math.max(min, Math.min(max, finalPosition + distance));
        if (newPosition != currPosition) {
            mScroller.startScroll(currPosition, 0, newPosition - currPosition, 0, 0);
        }
        return finalPosition + distance - newPosition;
    }
}
