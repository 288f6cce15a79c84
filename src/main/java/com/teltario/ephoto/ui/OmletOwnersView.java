/*
 * Base class for a GL view that shows a strip of owner head buttons and scrolls either
 * horizontally or vertically. A GestureDetector feeds down, fling and scroll gestures into a
 * shared ScrollerHelper, bounded by mScrollLimit. Touch coordinates are shifted by the scroller
 * position on the way in and restored on the way out. The mask drawable is decoded only to read
 * its size. pause and clear recycle every head button; clear also drops the other references.
 */
package com.teltario.ephoto.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.teltario.ephoto.R;
import com.teltario.ephoto.common.Typefaces;
import com.teltario.ephoto.omlet.OmletIdentitiesThumbnailHolder;

public abstract class OmletOwnersView extends GLView {
    protected Context mContext;
    protected Activity mActivity;
    /**
     * Head buttons keyed by int, filled by subclasses; pause and clear recycle each non-null entry
     * and then empty the map.
     */
    protected int[] mHeadPositions;
    protected SparseArray<OmletHeadButtonView> mHeadButtonSparseArray;
    protected ResourceTexture mDefaultHeadIcon;

    /**
     * Upper scroll bound handed to the scroller; while it is 0, flings are ignored and reported as
     * not handled.
     */
    protected int mScrollLimit = 0;
    protected GestureDetector mGestureDetector;
    protected ScrollerHelper mScroller;

    protected OmletIdentitiesThumbnailHolder mOmletIdentitiesThumbnailHolder;

    /**
     * Width and height of the mask_cycle drawable, read once in the constructor.
     */
    protected int mRoundMaskWidth = 0, mRoundMaskHeight = 0;
    protected int mVisibleStart = 0;
    protected int mStartPadding = 0, mEndPadding = 0;
    /**
     * Chooses which axis of the touch offsets and gesture distances drives the scroller; initWidth
     * in the slot view can flip it after construction.
     */
    protected boolean mIsScrollingHorizontally = true;

    /**
     * Anti-aliased paint with the given size and color and no typeface set; the three-argument
     * overload adds the Roboto Regular typeface.
     */
    public static TextPaint getDefaultPaint(float textSize, int color) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(color);
        return paint;
    }

    public static TextPaint getDefaultPaint(float textSize, int color, Context context) {
        TextPaint paint = getDefaultPaint(textSize, color);
        paint.setTypeface(Typefaces.get(context, "fonts/Roboto-Regular.ttf"));
        return paint;
    }

    public OmletOwnersView(Activity activity, boolean isScrollingHorizontally) {
        mActivity = activity;
        mContext = activity.getApplicationContext();

        mOmletIdentitiesThumbnailHolder = OmletIdentitiesThumbnailHolder.getInstance();
        mHeadButtonSparseArray = new SparseArray<OmletHeadButtonView>();
        mDefaultHeadIcon = new ResourceTexture(activity,
                R.drawable.pgc_bg);
        // The bitmap is decoded only for its dimensions and is recycled at once, so no pixel data
        // is kept.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.mask_cycle);
        mRoundMaskHeight = bitmap.getHeight();
        mRoundMaskWidth = bitmap.getWidth();
        bitmap.recycle();

        mScroller = new ScrollerHelper(activity);
        mGestureDetector = new GestureDetector(activity,
                new MyGestureListener());
        mIsScrollingHorizontally = isScrollingHorizontally;
    }

    /**
     * Reports 0 along the scroll axis and the current size on the other axis: height when
     * scrolling horizontally, width when scrolling vertically.
     */
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mIsScrollingHorizontally) {
            setMeasuredSize(0, getHeight());
        } else {
            setMeasuredSize(getWidth(), 0);
        }
    }

    /**
     * Recycles and removes all head buttons but keeps the map, so it can be refilled later;
     * System.gc then requests a collection.
     */
    public void pause() {
        if (mHeadButtonSparseArray != null) {
            for (int i = 0; i < mHeadButtonSparseArray.size(); i++) {
                OmletHeadButtonView bv = mHeadButtonSparseArray
                        .get(mHeadButtonSparseArray.keyAt(i));
                if (bv != null) {
                    bv.recycle();
                }
            }
            mHeadButtonSparseArray.clear();
            System.gc();
        }
    }

    /**
     * Fuller teardown than pause: it also recycles the default head icon and sets the context,
     * gesture detector, thumbnail holder, head positions and the map itself to null.
     */
    public void clear() {
        mContext = null;
        if (mDefaultHeadIcon != null) {
            mDefaultHeadIcon.recycle();
            mDefaultHeadIcon = null;
        }
        mGestureDetector = null;
        mOmletIdentitiesThumbnailHolder = null;
        if (mHeadButtonSparseArray != null) {
            OmletHeadButtonView bv;
            for (int i = 0; i < mHeadButtonSparseArray.size(); i++) {
                bv = mHeadButtonSparseArray
                        .get(mHeadButtonSparseArray.keyAt(i));
                if (bv != null) {
                    bv.recycle();
                }
            }
            mHeadButtonSparseArray.clear();
            mHeadButtonSparseArray = null;
        }
        mHeadPositions = null;
        System.gc();
    }

    public void setStartPadding(int padding) {
        mStartPadding = padding;
    }

    public void setEndPadding(int padding) {
        mEndPadding = padding;
    }

    public void setScrollingHorizontally(boolean isScrollingHorizontally) {
        mIsScrollingHorizontally = isScrollingHorizontally;
    }

    public boolean getScrollingHorizontally() {
        return mIsScrollingHorizontally;
    }

    /**
     * Adds the scroll position on the scroll axis before passing the event to super, then
     * subtracts it again, so the caller gets its event back unchanged.
     */
    @Override
    protected boolean dispatchTouchEvent(MotionEvent event) {
        boolean returnValue;
        if (mIsScrollingHorizontally) {
            event.offsetLocation(mScroller.getPosition(), 0);
            returnValue = super.dispatchTouchEvent(event);
            event.offsetLocation(-mScroller.getPosition(), 0);
        } else {
            event.offsetLocation(0, mScroller.getPosition());
            returnValue = super.dispatchTouchEvent(event);
            event.offsetLocation(0, -mScroller.getPosition());
        }
        return returnValue;
    }

    /**
     * Subtracts the scroll position before the gesture detector sees the event and adds it back
     * afterwards; the result is the detector's return value.
     */
    @Override
    protected boolean onTouch(MotionEvent event) {
        boolean returnValue;
        if (mIsScrollingHorizontally) {
            event.offsetLocation(-mScroller.getPosition(), 0);
            returnValue = mGestureDetector.onTouchEvent(event);
            event.offsetLocation(mScroller.getPosition(), 0);
        } else {
            event.offsetLocation(0, -mScroller.getPosition());
            returnValue = mGestureDetector.onTouchEvent(event);
            event.offsetLocation(0, mScroller.getPosition());
        }
        return returnValue;
    }

    private class MyGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Stops any fling in progress as soon as a finger touches down; returning true marks the
         * down as handled.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            mScroller.forceFinished();
            return true;
        }

        /**
         * The velocity along the active axis is cast to int, negated and passed with 0 and
         * mScrollLimit; invalidate asks for a redraw.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (mScrollLimit == 0) {
                return false;
            }
            if (mIsScrollingHorizontally) {
                mScroller.fling((int) -velocityX, 0, mScrollLimit);
            } else {
                mScroller.fling((int) -velocityY, 0, mScrollLimit);
            }
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        /**
         * GestureDetector distances are the change since the previous scroll event, rounded here
         * to whole pixels before they go to startScroll with the same bounds as fling.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (mIsScrollingHorizontally) {
                mScroller.startScroll(Math.round(distanceX), 0, mScrollLimit);
            } else {
                mScroller.startScroll(Math.round(distanceY), 0, mScrollLimit);
            }
            invalidate();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }
    }
}
