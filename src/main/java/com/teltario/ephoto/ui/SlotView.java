/*
 * Draws a vertically scrolling grid of album slots on a GL canvas, turns touch, fling and
 * pen-hover input into scrolling, taps and long presses, and runs a book open/close animation over
 * the grid. The nested Layout turns the view size and slot count into columns, slot rectangles, a
 * visible slot range and a scroll limit, and maps touch points back to slot indexes. Gestures
 * drive mScroller; each render call advances it, copies its position into mScrollY and Layout,
 * then draws the ItemEntry list from the last added entry to the first, interpolating from a
 * PositionProvider while mAnimation runs. Several fields are static and so shared by every
 * instance, among them the context, the activity, AnimationStatus, slotindex and
 * doChangeBookStyle. setListener and setHandler must be called before input arrives, and
 * startTransition before any fling, scroll, tap or doslideCluster, because mListener,
 * AnimationHandler and mAnimation are used without null checks.
 */
package com.teltario.ephoto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Toast;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.Animation;
import com.teltario.ephoto.anim.AnimationController;
import com.teltario.ephoto.app.EPhotoActionBar;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.common.ConstantValue;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.friends.album.FriendsAlbum;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.LinkedNode;
import com.teltario.pen.PenLibrary;
import com.teltario.pen.provider.PenSettings;

import java.util.HashMap;

public class SlotView extends GLView {

    private static final String TAG = "SlotView";
    public static final int MSG_SUCCESS = 0;
    /**
     * Negative, so on AnimationHandler, where msg.what otherwise carries a tapped slot index of 0
     * or more, it cannot be taken for a slot.
     */
    public static final int MSG_SHRINK_ACTION_BAR = -100;
    public static final int MSG_SLIDE_LEFT = -101;
    public static final int MSG_SLIDE_RIGHT = -102;

    /**
     * OVERSCROLL_3D makes onScroll pull the edge glows and onLayout size mPaper; OVERSCROLL_SYSTEM
     * instead turns on the scroller's overfling in setOverscrollEffect.
     */
    public static final int OVERSCROLL_3D = 0;
    public static final int OVERSCROLL_SYSTEM = 1;
    public static final int OVERSCROLL_NONE = 2;

    /**
     * Sides index mEffect. The even sides, TOP and BOTTOM, are the horizontal edges, which
     * Edgelayout and EdgeonPull tell apart with (side & 1).
     */
    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;

    /**
     * Float offsets into mMatrix, one 4x4 matrix of 16 floats per side, so the 64-float array
     * holds all four.
     */
    private static final int TOP_M = 0;
    private static final int LEFT_M = 16;
    private static final int BOTTOM_M = 32;
    private static final int RIGHT_M = 48;

    private static final int INDEX_NONE = -1;
    /**
     * Slot index of the last single tap. render posts it to AnimationHandler when an
     * ANIMATION_KIND_OPEN animation reaches ANIMATION_END.
     */
    private static int slotindex;

    /**
     * mListener is called without a null check from onTouch and onScrollPositionChanged, so one
     * must be set before touch or scroll events arrive.
     */
    public interface Listener {
        void onDown(int index);
        void onUp();
        void onSingleTapUp(int index);
        void onLongTap(int index);
        void onScrollPositionChanged(int position, int limit);
        boolean isAlbumInfoMenuVisible();
        void hideAlbumInfoMenu();
        boolean inSelectionMode();
    }

    public interface AnimationInterface {
        MediaSet getMediaSet(int index);
        void hoverOnSlot(int index, int percentage);
        void setAnimationCover(int skinIndex);
        int getPhotoCount(int index);
    }

    /**
     * No-op listener: every callback does nothing and both boolean queries report false, so
     * callers can override just what they need.
     */
    public static class SimpleListener implements Listener {

        @Override
        public void onDown(int index) {
        }

        @Override
        public void onUp() {
        }

        @Override
        public void onSingleTapUp(int index) {
        }

        @Override
        public void onLongTap(int index) {
        }

        @Override
        public void onScrollPositionChanged(int position, int limit) {
        }

        @Override
        public boolean isAlbumInfoMenuVisible() {
            return false;
        }

        @Override
        public void hideAlbumInfoMenu() {
        }

        @Override
        public boolean inSelectionMode() {
            return false;
        }
    }

    /**
     * Static, so every SlotView shares it. With ANIMATION_END, render draws no book animation. With
     * ANIMATION_PROCESSING, onTouch stops feeding the gesture detector. It is set to
     * ANIMATION_START when a book animation is about to start.
     */
    private static int AnimationStatus = ConstantValue.ANIMATION_END;
    private AnimationInterface mAnimInterface;

    public boolean isAnimationResLoadingComplete = false;

    /**
     * Set on ACTION_DOWN when a fling or scroll was still running; while true, onSingleTapUp and
     * onLongPress do nothing, so a touch that only stops a fling does not open a slot.
     */
    private boolean mDownInScrolling;
    private Listener mListener;
    /**
     * Receives the tapped slot index with tap coordinates, MSG_SHRINK_ACTION_BAR, and the slot
     * index again when the open animation ends.
     */
    private Handler AnimationHandler;
    /**
     * At most one auto-scroll thread is held; onHover creates it only while this field is null and
     * clears it on stop.
     */
    private AutoScrollThread mAutoScrollThread;

    /**
     * Static, so the context of the most recently constructed SlotView is the one Layout and
     * getDimension read. initLayoutParameters casts it to Activity.
     */
    private static Context mContext;

    /**
     * Vertical scroll offset in pixels. render copies it from mScroller every frame, and
     * updateScrollPosition keeps Layout's copy equal to it.
     */
    private int mScrollY;

    private static final boolean WIDE = false;
    private UserInteractionListener mUIListener;

    /**
     * Gap in pixels between columns, read from resources by each constructor into this static.
     */
    private static int mSlotGap_Horizon;

    private static int mSlotGap_Vertical;

    /**
     * A value of -1 marks a field left unset; each factory fills only its own group of fields.
     */
    public static class Spec {
        public int slotWidth = -1, slotHeight = -1;
        public int rowsLand = -1, rowsPort = -1;
        public int slotGap = -1, slotGap_port = -1;

        static Spec newWithSize(int w, int h) {
            Spec s = new Spec();
            s.slotWidth = w;
            s.slotHeight = h;
            return s;
        }

        static Spec newWithRows(int rowsLand, int rowsPort, int gap) {
            Spec s = new Spec();
            s.rowsLand = rowsLand;
            s.rowsPort = rowsPort;
            s.slotGap = gap;
            return s;
        }
    }

    /**
     * Grid geometry for the slots. mVisibleStart and mVisibleEnd are a half-open range [start,
     * end) of slot indexes, mUnitCount is the number of columns, and mContentLength is the full
     * scrollable height in pixels.
     */
    public static class Layout {
        private int mVisibleStart;
        private int mVisibleEnd;
        private int mSlotCount;

        private int mSlotWidth;
        private int mSlotHeight;
        private int mHorizontalPadding;
        private int mVerticalPadding;
        private int mScrollPosition;
        private int mHeight;
        private int mWidth;
        private int mUnitCount;
        private int mContentLength;

        private Spec mSpec;
        private final SlotView mView;

        public Layout(SlotView view) {
            mView = view;
        }

        public void setSlotSpec(Spec spec) {
            mSpec = spec;
        }

        /**
         * Recomputes the geometry for the new count and reports whether the padding changed. When
         * the content shrinks below the current scroll, the position is clamped and pushed back to
         * the view; the later Layout.setScrollPosition call then sees an equal value and returns
         * early, which is why the visible range is recomputed here directly.
         */
        public boolean setSlotCount(int slotCount) {
            mSlotCount = slotCount;
            int hp = mHorizontalPadding;
            int vp = mVerticalPadding;
            initLayoutParameters();

            if (mScrollPosition > getScrollLimit()) {
                mScrollPosition = getScrollLimit();
                mView.setScrollPosition(mScrollPosition);
                updateVisibleSlotRange();
            }
            return vp != mVerticalPadding || hp != mHorizontalPadding;
        }

        /**
         * Row-major placement. With 3 columns, index 7 lands in row 7 / 3 = 2 and column 7 - 3 * 2
         * = 1. The index is not checked against the slot count, and the rectangle is in content
         * coordinates with padding included.
         */
        public Rect getSlotRect(int index) {
            int row = index / mUnitCount;
            int col = index - (mUnitCount * row);
            int x = mHorizontalPadding
                    + (mSlotWidth + mSlotGap_Horizon) * col;
            int y = mVerticalPadding
                    + (mSlotHeight + mSlotGap_Vertical) * row;
            return new Rect(x, y, x + mSlotWidth, y + mSlotHeight);
        }

        public  int getSlotWidth() {
            return mSlotWidth;
        }

        public int getSlotHeight() {
            return mSlotHeight;
        }

        public  int getContentLength() {
            return mContentLength;
        }

        public int getUnitCount() {
            return mUnitCount;
        }

        /**
         * Derives the column count, padding, slot size and content length from mWidth, mHeight and
         * mSlotCount, then refreshes the visible range. It must run again whenever the size or the
         * count changes.
         */
        private void initLayoutParameters() {
            final int[] SMALL_WIDTH_TABLE = { -1, 620 };
            final int[] LAND_UNIT_COUNT_TABLE = { 4, 5 };
            final int[] PORT_UNIT_COUNT_TABLE = { 2, 3 };

            DisplayMetrics displayMetrics = new DisplayMetrics();
            Activity activity = (Activity) mContext;
            activity.getWindowManager().getDefaultDisplay()
                    .getMetrics(displayMetrics);

            // Converts the view size to dp so the width table compares density-independent values.
            // For example 1080 x 1920 px at density 3 gives 360 x 640 dp.
            int compareWidth = (int) (mWidth / displayMetrics.density);
            int compareHeight = (int) (mHeight / displayMetrics.density);

            // The shorter side decides, so a device gets the same table row in both orientations.
            // 360 dp is below 620, which picks index 0 (2 columns in portrait, 4 in landscape);
            // 620 dp or more picks 3 or 5.
            int w = Math.min(compareWidth, compareHeight);

            // Pick the largest table entry whose minimum width (in dp) fits the view.
            int idx;
            for (idx = SMALL_WIDTH_TABLE.length - 1; idx >= 0; idx--){
                if (w >= SMALL_WIDTH_TABLE[idx]){ break;}
            }

            mUnitCount = EPhotoUtils.isLandscape() ? LAND_UNIT_COUNT_TABLE[idx]
                    : PORT_UNIT_COUNT_TABLE[idx];

            mVerticalPadding = getDimension(R.dimen.albumset_cluster_photos_vertical_padding);

            mHorizontalPadding = getDimension(R.dimen.albumset_cluster_photos_horizon_padding);

            // Shares the width left after both paddings and the gaps between columns. With width
            // 1080, padding 24, 2 columns and a 12 px gap: (1080 - 48 - 12) / 2 = 510.
            mSlotWidth = (mWidth - (mHorizontalPadding * 2)
                    - ((mUnitCount - 1) * mSlotGap_Horizon))
                    / mUnitCount;

            // Width-to-height ratio of the cover artwork from resources; dividing the slot width
            // by it keeps that ratio. A ratio of 0.75 turns a 510 px wide slot into 680 px tall.
            float slotRatio = (float) getDimension(R.dimen.album_cluster_photos_width)
                    / (float) getDimension(R.dimen.album_cluster_photos_height);

            // Before the first layout mWidth is 0, so the slot width and height are forced to 0.
            mSlotWidth = (mWidth != 0 ? mSlotWidth : 0);

            mSlotHeight = (int) ((float) mSlotWidth / slotRatio);

            // Ceiling division: 7 slots over 3 columns give 3 rows.
            int rowNumber = (mSlotCount + mUnitCount - 1) / mUnitCount;
            // Total height: rows of slots, one vertical gap between each pair of rows, and padding
            // above and below. With no slots rowNumber is 0, so the total is twice the vertical
            // padding minus one gap.
            mContentLength = (mSlotHeight * rowNumber)
                    + (mSlotGap_Vertical * (rowNumber - 1))
                    + (mVerticalPadding * 2);

            updateVisibleSlotRange();
        }

        public void setSize(int w, int h) {
            mWidth = w;
            mHeight = h;
            initLayoutParameters();
        }

        /**
         * Takes whole rows from the row containing the top edge to the row containing the bottom
         * edge, computed with a row pitch of slot height plus gap and without the vertical
         * padding. With a pitch of 700, position 1000, height 1920 and 3 columns: startRow 1,
         * start 3, endRow (1000 + 1920 + 699) / 700 = 5, end min(count, 15).
         */
        private void updateVisibleSlotRange() {
            int position = mScrollPosition;

            int startRow = position / (mSlotHeight + mSlotGap_Vertical);
            int start = Math.max(0, mUnitCount * startRow);

            int endRow = (position + mHeight + mSlotHeight + mSlotGap_Vertical - 1)
                    / (mSlotHeight + mSlotGap_Vertical);
            int end = Math.min(mSlotCount, mUnitCount * endRow);

            setVisibleRange(start, end);
        }

        /**
         * Repeating the current position is a no-op, so the visible range is only recomputed on a
         * real change.
         */
        public void setScrollPosition(int position) {
            if (mScrollPosition == position) {
                return;
            }
            mScrollPosition = position;
            updateVisibleSlotRange();
        }

        /**
         * A range with start not below end, such as for zero slots, collapses to the empty range
         * 0..0.
         */
        private void setVisibleRange(int start, int end) {
            if ((start == mVisibleStart) && (end == mVisibleEnd)) {
                return;
            } else if (start < end) {
                mVisibleStart = start;
                mVisibleEnd = end;
            } else {
                mVisibleEnd = 0;
                mVisibleStart = 0;
            }
        }

        public int getVisibleStart() {
            return mVisibleStart;
        }

        public int getVisibleEnd() {
            return mVisibleEnd;
        }

        /**
         * Places the change-book icon from the album's top edge to its right edge, at the x offset
         * StampAlbumSpec gives plus half the album width, and as tall as the icon texture. As a
         * side effect it stores that offset in the static mChangeIconMarginLeft.
         */
        public Rect getChangeBookIconRect(int index, Rect albumRect) {
            int albumWidth = albumRect.right - albumRect.left;
            int albumHeight = albumRect.bottom - albumRect.top;
            mChangeIconMarginLeft = mStampAlbumSpec.getChangeIconX(albumWidth, albumHeight,
                    mBookChangeIcon.getWidth()) + albumWidth / 2;
            int x = albumRect.left + mChangeIconMarginLeft;
            int y = albumRect.top;
            int bottom = albumRect.top + mBookChangeIcon.getHeight();
            return new Rect(x, y, albumRect.right, bottom);
        }

        /**
         * Maps a point in view coordinates to a slot index, or INDEX_NONE when the point is in the
         * padding, in a gap, past the last column or past the last slot. With padding 24, slot
         * width 510 and gap 12, x = 560 gives 536, column 536 / 522 = 1, remainder 14 < 510, so
         * inside; x = 540 gives remainder 516, a gap.
         */
        public int getSlotIndexByPosition(float x, float y) {
            int absoluteX = Math.round(x) + 0;
            // Adds the scroll offset so rows are counted in content coordinates; the "noPadding"
            // pair keeps that offset but not the padding, to match getSlotRect for the icon test.
            int absoluteY = Math.round(y) + mScrollPosition;
            int noPaddingX = Math.round(x);
            int noPaddingY = Math.round(y) + mScrollPosition;

            absoluteX -= mHorizontalPadding;
            absoluteY -= mVerticalPadding;

            if (absoluteX < 0 || absoluteY < 0) {
                return INDEX_NONE;
            }

            int columnIdx = absoluteX / (mSlotWidth + mSlotGap_Horizon);

            int rowIdx = absoluteY / (mSlotHeight + mSlotGap_Vertical);

            if (columnIdx >= mUnitCount
                    || absoluteX % (mSlotWidth + mSlotGap_Horizon) >= mSlotWidth
                    || absoluteY % (mSlotHeight + mSlotGap_Vertical) >= mSlotHeight) {
                return INDEX_NONE;
            }
            int index = rowIdx * mUnitCount + columnIdx;

            // In cluster type 4 every hit test also rewrites the static doChangeBookStyle, true
            // only when the point is on the change-book icon, so onTouch and onHover refresh it on
            // each event they test.
            if(SlotView.getClusterType() == 4){
                Rect changebookIconRect = new Rect();
                changebookIconRect = getChangeBookIconRect(index, getSlotRect(index));
                if(changebookIconRect.contains(noPaddingX, noPaddingY))
                    doChangeBookStyle = true;
                else
                    doChangeBookStyle = false;
                return (index < mSlotCount) ? index : INDEX_NONE;
            }

            return index < mSlotCount ? index : INDEX_NONE;
        }

        /**
         * Horizontal position inside a slot as 0 to 100. With padding 24, slot width 510 and gap
         * 12, x = 560 gives 536 % 522 = 14, and 14 / 510 * 100 truncates to 2. Points in a gap
         * clamp to 100; points left of the padding give INDEX_NONE, which is -1.
         */
        public int getSlotPercentageXByPosition(float x) {
            int result = Math.round(x) + 0;
            result -= mHorizontalPadding;

            if (result < 0) {
                result = INDEX_NONE;
            } else{
                result = (int)(((float)result % (float)(mSlotWidth + mSlotGap_Horizon) / (float) mSlotWidth) * 100.f);
                if(result < 0)
                    result = 0;
                if(result > 100)
                    result = 100;
            }
            return result;

        }

        /**
         * Never negative: content shorter than the view gives 0, which also makes onFling return
         * without scrolling.
         */
        public int getScrollLimit() {
            return mContentLength - mHeight <= 0 ? 0
                    : (mContentLength - mHeight);
        }
    }

    /**
     * isDown records that onDown was reported to the listener, so cancelDown sends exactly one
     * onUp for it.
     */
    private class MyGestureListener implements
            GestureDetector.OnGestureListener {
        private boolean isDown;

        @Override
        public boolean onDown(MotionEvent e) {
            boolean result = false;
            // The flag read here is the one left by an earlier hit test; the call below recomputes
            // it for this point. When it is false the down is reported later by onShowPress
            // instead.
            if(SlotView.doChangeBookStyle == true)
            {
                int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
                if (index != INDEX_NONE) {
                    isDown = true;
                    mListener.onDown(index);
                    result = true;
                }
            }
            return result;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (isDown) {
                return;
            }
            int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());

            if (index != INDEX_NONE) {
                isDown = true;
                mListener.onDown(index);
            }
        }

        private void cancelDown() {
            if (!isDown) {
                return;
            }
            isDown = false;
            mListener.onUp();
        }

        /**
         * Swallows the fling while the slide animation runs or a cluster change is pending. The
         * velocity is negated because the scroll position grows as the finger moves up, which
         * gives a negative velocityY.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (mAnimation.isActive() || mTapActionBar)
                return true;

            cancelDown();
            boolean result = false;

            int scrollLimit = mLayout.getScrollLimit();

            if (scrollLimit == 0) {
                return result;
            }

            mScroller.fling((int) -velocityY, 0, scrollLimit);
            if (mUIListener != null) {
                mUIListener.onUserInteractionBegin();
            }
            result = true;
            invalidate();

            return result;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (mAnimation.isActive() || mTapActionBar)
                return true;

            cancelDown();
            // startScroll returns how far the request went past 0 or the scroll limit. A negative
            // distanceY means the finger moves down, so a nonzero overshoot then pulls the TOP
            // glow and otherwise the BOTTOM one.
            int over = mScroller.startScroll(Math.round(distanceY), 0,
                    mLayout.getScrollLimit());

            if (mOverscrollEffect == OVERSCROLL_3D && over != 0) {
                mIsOverScroll = true;
                if (distanceY < 0) {
                    EdgeonPull(-(int) distanceY, TOP);
                } else {
                    EdgeonPull((int) distanceY, BOTTOM);
                }
            } else {
                mIsOverScroll = false;
            }

            invalidate();
            return true;
        }

        /**
         * Turns a tap on a slot into either a message to AnimationHandler (enter mode other than
         * 1, or a tap on the change-book icon) or a locally run book opening. An album with 0
         * photos shows a toast and does nothing, except a FriendsAlbum or a change-book tap while
         * the action bar content mode is -1.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mAnimation.isActive()) {
                return true;
            }

            cancelDown();

            if (mDownInScrolling) {
                return true;
            }

            slotindex = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
            if(slotindex == INDEX_NONE)	return true;

            final MediaSet selectedAlbum = mAnimInterface.getMediaSet(slotindex);

            if (mEPhotoActivity.getEnterMode() != 1
                    || doChangeBookStyle) {
                if (mAnimInterface.getPhotoCount(slotindex) == 0 && !(doChangeBookStyle && mEPhotoActivity.getEPhotoActionBar().getContentMode() == -1) && !FriendsAlbum.class.isInstance(selectedAlbum)) {
                    Toast.makeText(mEPhotoActivity, R.string.empty_album, Toast.LENGTH_SHORT).show();
                    return true;
                }

                // The slot index goes in what, the tap point in arg1 and arg2, and the current
                // scroll under "Scroll"; this path returns without starting the book animation
                // here.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putInt("Scroll", mScrollY);
                msg.setData(bundle);

                msg.what = slotindex;
                msg.arg1 = (int) e.getX();
                msg.arg2 = (int) e.getY();
                AnimationHandler.sendMessage(msg);

                return true;
            } else {
                if (mAnimInterface.getPhotoCount(slotindex) == 0 && !(doChangeBookStyle && mEPhotoActivity.getEPhotoActionBar().getContentMode() == -1) && !FriendsAlbum.class.isInstance(selectedAlbum)) {
                    Toast.makeText(mEPhotoActivity, R.string.empty_album, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }

            // ANIMATION_KIND_OPEN is the kind whose completion in render posts slotindex to
            // AnimationHandler.
            AnimationController.setParameter(mScrollY, (int)e.getX(), (int)e.getY(), ConstantValue.ANIMATION_KIND_OPEN, slotindex);
            // render sees ANIMATION_START, applies the cover for the slot and hands the status to
            // AnimationController.drawAnimation.
            AnimationStatus = ConstantValue.ANIMATION_START;

            LinkedNode.List<ItemEntry> list = mItemList;
            Message m = new Message();
            m.what = MSG_SHRINK_ACTION_BAR;
            AnimationHandler.sendMessage(m);

            // The list is searched from the newest entry. The start position comes from the entry
            // just before the match, not the match itself. render reads the same neighbour while
            // AnimationStatus is ANIMATION_PROCESSING.
            for (ItemEntry entry = list.getLast(); entry != null; entry = list.previousOf(entry)) {
                if(entry.slotIndex == AnimationController.getSlotIndex()){
                    // The book kind is the stamp manager's cover id when a cover is set for the
                    // album path, or -1 when none is.
                    if (mEPhotoActivity.getEPhotoApplication().getEPhotoStampManager().isCoverSet(entry.item.getPath())) {
                        long bookkind = mEPhotoActivity.getEPhotoApplication().getEPhotoStampManager().getCoverID(entry.item.getPath());
                        AnimationController.setBookKind((int)bookkind);
                    } else {
                        AnimationController.setBookKind(-1);
                    }
                    ItemEntry nextEntry = list.previousOf(entry);
                    AnimationController.setStartPosition((int) nextEntry.base.x, (int) nextEntry.base.y - mScrollY);
                    break;
                }
            }
            return true;
        }

        /**
         * Layout is read under the rendering lock; the return inside try still reaches the
         * finally, so the lock is always released. Only cluster types 0 and 11 to 15 report a long
         * tap.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            cancelDown();
            if (mDownInScrolling) {
                return;
            }
            lockRendering();
            try {
                int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
                int clusterType = mEPhotoActivity.getEPhotoActionBar().getClusterTypeAction();

                if (index != INDEX_NONE
                        && (clusterType == 0
                                || clusterType == 11
                                || clusterType == 12
                                || clusterType == 13
                                || clusterType == 14
                                || clusterType == 15)) {
                    mListener.onLongTap(index);
                    return;
                }

            } finally {
                unlockRendering();
            }
        }
    }

    private final GestureDetector mGestureDetector;
    private final ScrollerHelper mScroller;

    /**
     * Shares its static fields with SlotView, so its gap and context values come from the most
     * recent constructor.
     */
    private final Layout mLayout = new Layout(this);
    private int mStartIndex = INDEX_NONE;
    private PositionProvider mPositions;

    private final Paper mPaper = new Paper();
    /**
     * Maps each DisplayItem to its entry so removeDisplayItem finds it without walking mItemList,
     * which keeps the order render draws in.
     */
    private final HashMap<DisplayItem, ItemEntry> mItems = new HashMap<DisplayItem, SlotView.ItemEntry>();

    public LinkedNode.List<ItemEntry> mItemList = LinkedNode.newList();

    private int mOverscrollEffect = OVERSCROLL_3D;

    /**
     * While false, every ACTION_UP requests a redraw so released slots grow back to full size.
     */
    private boolean mDoTapScreenClsuter = false;

    private static ResourceTexture mBookChangeIcon;

    private static int mChangeIconMarginLeft = -1;

    /**
     * Lets the first frame that has mAnimation restart it, so the slide is timed from the first
     * drawn frame; nothing shown sets it back to true.
     */
    private boolean mAnimationTimeReset = true;

    private static StampAlbumSpec mStampAlbumSpec;

    public static AbstractEPhotoActivity mEPhotoActivity;
    public EPhotoActionBar mEPhotoActionBar;

    private Resources mResources;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. render posts
     * MSG_SUCCESS here when a cluster slide has finished, so doTapActionBar runs from this handler
     * and not inside render.
     */
    private final Handler mChangeActionTypeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    doTapActionBar();
            }
        }
    };

    /**
     * Only cluster types 0 to 4 are passed to the action bar; higher values set by doslideCluster
     * are dropped here.
     */
    public void doTapActionBar() {
        if(mClusterType <= 4)
            mEPhotoActionBar.onNavigationItemSelected(mClusterType, 0);
    }

    /**
     * Set by onScroll and the auto-scroll thread; render draws the four edge glows only while it
     * is true, and EdgeonRelease clears it once every glow has finished.
     */
    private boolean mIsOverScroll = false;

    private MyAnimation mAnimation = null;
    private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

    /**
     * Progress from 0 to 1 with a decelerating curve of factor 3, over the static duration read
     * from resources; renderItem uses value as the interpolation fraction between source and
     * target positions.
     */
    public static class MyAnimation extends Animation {
        public float value;
        public MyAnimation() {
            setInterpolator(new DecelerateInterpolator(3));
            setDuration(getmAnimDuration());
        }

        @Override
        protected void onCalculate(float progress) {
            value = progress;
        }
    }

    @SuppressWarnings("deprecation")
    public SlotView(Context context) {
        // The static context is set first because Layout and getDimension read it, and the cast
        // below requires the context to be an AbstractEPhotoActivity.
        mContext = context;
        try {
            // Reading the pen setting can throw, so any failure turns the hover preview off
            // instead of failing construction.
            isAirViewEnabled = PenSettings.isAirViewInfoPreviewEnabled(mContext);
        } catch (Exception e) {
            isAirViewEnabled = false;
        }
        mEPhotoActivity = (AbstractEPhotoActivity) context;
        // Room for four 4x4 matrices, one per edge, filled by Edgelayout.
        mMatrix = new float[64];

        for (int i = 0; i < 4; ++i) {
            mEffect[i] = new EdgeEffect(context);
        }

        mEPhotoActionBar = mEPhotoActivity.getEPhotoActionBar();
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
        mScroller = new ScrollerHelper(context);
        mHandler = new Handler(context.getMainLooper());
        // The cast requires the runtime object to implement AnimationInterface, otherwise
        // construction throws; setAnimInterface can replace it later.
        mAnimInterface = (AnimationInterface) this;

        mResources = context.getResources();

        setmAnimDuration(mResources.getInteger(
                R.integer.album_animation_duration_msec));

        // Gaps are stored in statics, so every Layout, including those of earlier instances, uses
        // the values from this constructor.
        mSlotGap_Horizon = mEPhotoActivity.getResources()
                .getDimensionPixelSize(R.dimen.albumset_cluster_gap_horizon);
        mSlotGap_Vertical = mEPhotoActivity.getResources().getDimensionPixelSize(R.dimen.albumset_cluster_gap_vertical);

        // The stamp spec and change-book icon are static and built once, by the first instance;
        // later instances reuse them.
        if (mStampAlbumSpec == null) {
            mStampAlbumSpec = new StampAlbumSpec(mContext);
            mBookChangeIcon = new ResourceTexture(context, R.drawable.asus_cover_change);
        }
        // Keeps isAirViewEnabled current while the view is resumed. Callbacks arrive on mHandler,
        // which is bound to the main looper.
        if(PenLibrary.hasPenFeature(mContext))
            mPenObserver = new ContentObserver(mHandler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        try {
                            isAirViewEnabled = PenSettings.isAirViewInfoPreviewEnabled(mContext);
                        } catch (Exception e) {
                            isAirViewEnabled = false;
                        }
                    }
                };
    }

    /**
     * Unregisters the pen observer; pause and resume are meant to be called in pairs on the same
     * instance.
     */
    public void pause() {
        if (mPenObserver != null) mContext.getContentResolver().unregisterContentObserver(mPenObserver);
    }

    public void resume() {
        if (mPenObserver == null) return;
        // Listens to the whole PenSettings URI and its descendants, delivering changes on
        // mHandler.
        mContext.getContentResolver().registerContentObserver(PenSettings.Field.CONTENT_URI, true, mPenObserver);
        // Catches up with a change made while paused.
        mPenObserver.onChange(false);
    }

    public void setHandler(Handler handler) {
        AnimationHandler = handler;
    }

    public void setAnimationStatus(int stat) {
        AnimationStatus = stat;
    }

    /**
     * Scrolls so the slot's vertical centre sits at the view's centre. A slot spanning 1400 to
     * 2080 in a 1920 px view gives (3480 - 1920) / 2 = 780, then clamped to the scroll limit.
     * Indexes outside the slot count are ignored.
     */
    public void setCenterIndex(int index) {
        int slotCount = mLayout.mSlotCount;
        if (index < 0 || index >= slotCount) {
            return;
        }

        Rect rect = mLayout.getSlotRect(index);
        int position = (rect.top + rect.bottom - getHeight()) / 2;
        setScrollPosition(position);
    }

    /**
     * Scrolls as little as needed to bring the slot fully into view. With the view at 0 to 1920
     * and the slot at 1800 to 2480, the position becomes 2480 - 1920 = 560; a slot already
     * visible, or taller than the view, leaves the position unchanged.
     */
    public void makeSlotVisible(int index) {
        Rect rect = mLayout.getSlotRect(index);
        int visibleBegin = mScrollY;
        int visibleLength = getHeight();
        int visibleEnd = visibleBegin + visibleLength;
        int slotBegin = rect.top;
        int slotEnd = rect.bottom;

        int position =
                visibleLength < slotEnd - slotBegin ? visibleBegin
                        : slotBegin < visibleBegin ? slotBegin
                                : slotEnd > visibleEnd ? slotEnd - visibleLength
                                        : visibleBegin;
        setScrollPosition(position);
    }

    /**
     * Clamps to 0..scroll limit and sets the scroller too, so the next render, which copies the
     * scroller's position, keeps this value; the listener is told only when the value changes.
     */
    public void setScrollPosition(int position) {
        position = Utils.clamp(position, 0, mLayout.getScrollLimit());
        mScroller.setPosition(position);
        updateScrollPosition(position, false);
    }

    public void setSlotSpec(Spec spec) {
        mLayout.setSlotSpec(spec);
    }

    /**
     * SlotView draws its items itself and takes no child components; adding or removing one
     * throws.
     */
    @Override
    public void addComponent(GLView component) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeComponent(GLView component) {
        throw new UnsupportedOperationException();
    }

    /**
     * Static and read through the static activity, so every instance sees the same cluster type.
     */
    public static int getClusterType() {
        return mEPhotoActivity.getEPhotoActionBar().getClusterTypeAction();
    }

    /**
     * Target cluster type set by doslideCluster and passed to the action bar by doTapActionBar
     * once the slide ends.
     */
    int mClusterType;

    @Override
    protected void onLayout(
            boolean changeSize, int left, int top, int right, int bottom) {

        // Nothing is recomputed for a layout pass with an unchanged size.
        if (changeSize) {
            // Remembers the middle of the visible range before resizing so that slot stays on
            // screen afterwards; a range of 6..15 keeps slot 10.
            int visibleIndex = (mLayout.getVisibleStart() + mLayout
                    .getVisibleEnd()) / 2;
            mLayout.setSize(right - left, bottom - top);
            makeSlotVisible(visibleIndex);
            Edgelayout(left, 0, right, bottom - top);
            onLayoutChanged(right - left, bottom - top);
            if (mOverscrollEffect == OVERSCROLL_3D) {
                mPaper.setSize(right - left, bottom - top);
            }
            mRenderItemSourceX = 0;
        }
    }

    private EdgeEffect[] mEffect = new EdgeEffect[4];
    private float[] mMatrix;

    /**
     * Even sides are sized width by height and odd sides height by width, because the LEFT and
     * RIGHT glows are drawn through a 90 degree rotation. BOTTOM is moved down by the height and
     * flipped vertically, LEFT is rotated and mirrored, RIGHT is moved right by the width and
     * rotated.
     */
    private void Edgelayout(int parentLeft, int parentTop, int parentRight, int parentBottom) {
        int width = parentRight - parentLeft;
        int height = parentBottom - parentTop;

        for (int i = 0; i < 4; ++i) {
            if ((i & 1) == 0) {
                mEffect[i].setSize(width, height);
            } else {
                mEffect[i].setSize(height, width);
            }
        }

        Matrix.setIdentityM(mMatrix, TOP_M);
        Matrix.setIdentityM(mMatrix, LEFT_M);
        Matrix.setIdentityM(mMatrix, BOTTOM_M);
        Matrix.setIdentityM(mMatrix, RIGHT_M);
        Matrix.rotateM(mMatrix, LEFT_M, 90, 0, 0, 1);
        Matrix.scaleM(mMatrix, LEFT_M, 1, -1, 1);
        Matrix.translateM(mMatrix, BOTTOM_M, 0, height, 0);
        Matrix.scaleM(mMatrix, BOTTOM_M, 1, -1, 1);
        Matrix.translateM(mMatrix, RIGHT_M, width, 0, 0);
        Matrix.rotateM(mMatrix, RIGHT_M, 90, 0, 0, 1);
    }

    /**
     * The pull is passed as a fraction of the view: TOP and BOTTOM divide by the width, LEFT and
     * RIGHT by the height. A 30 px pull on the TOP edge of a 1080 px wide view gives about 0.028.
     */
    public void EdgeonPull(int deltaDistance, int side) {
        final int size = ((side & 1) == 0) ? getWidth() : getHeight();
        final float absDelta = deltaDistance;
        mEffect[side].onPull(absDelta / size);
    }

    /**
     * Releases all four glows, keeps frames coming while any is still fading, and clears
     * mIsOverScroll once all have finished so render stops drawing them.
     */
    public void EdgeonRelease() {
        boolean more = false;
        for (int i = 0; i < 4; ++i) {
            mEffect[i].onRelease();
            more |= !mEffect[i].isFinished();
        }
        if (more) {
            invalidate();
        } else {
            if(mIsOverScroll){
                mIsOverScroll = false;
            }
        }
    }

    /**
     * Feeds a fling velocity into one glow and redraws while it is still visible.
     */
    public void EdgeonAbsorb(int velocity, int side) {
        mEffect[side].onAbsorb(velocity);
        if (!mEffect[side].isFinished()) {
            invalidate();
        }
    }

    public void EdgefreeTextures() {
        final EdgeEffect[] edges = mEffect;
        for (int i = 0; i < 4; ++i) {
            if (edges[i] != null)
                edges[i].recycle();
        }
    }

    protected void onLayoutChanged(int width, int height) {}

    /**
     * Starts the slide from the positions that source supplies to each item's laid-out target;
     * render only draws items once this has set mAnimation.
     */
    public void startTransition(PositionProvider source) {
        mPositions = source;
        mAnimation = new MyAnimation();
        mAnimation.start();

        if (mItems.size() != 0) {
            invalidate();
        }
    }

    /**
     * Stores every entry's target in view coordinates, scroll removed, keyed by item identity,
     * reusing one Position object for all entries.
     */
    public void savePositions(PositionRepository repository) {
        repository.clear();
        LinkedNode.List<ItemEntry> list = mItemList;
        PositionRepository.Position position = new PositionRepository.Position();
        for (ItemEntry entry = list.getFirst(); entry != null; entry = list
                .nextOf(entry)) {
            position.set(entry.target);
            position.x -= mScrollX;
            position.y -= mScrollY;
            repository.putPosition(entry.item.getIdentity(), position);
        }
    }

    /**
     * force lets setSlotCount tell the listener about an unchanged position, since the scroll
     * limit may have changed.
     */
    private void updateScrollPosition(int position, boolean force) {
        if (!force && (position == mScrollY)){return;}

        mScrollY = position;
        mLayout.setScrollPosition(position);
        onScrollPositionChanged(position);
    }

    protected void onScrollPositionChanged(int position) {
        int limit = mLayout.getScrollLimit();
        mListener.onScrollPositionChanged(position, limit);
    }

    private final Handler mHandler;

    /**
     * Sizes the item to the current slot size and appends it; render walks the list from last to
     * first, so items added earlier are drawn later, over those added after them.
     */
    public void putDisplayItem(int slotIndex,
            PositionRepository.Position target,
            PositionRepository.Position base, DisplayItem item) {
        item.setBox(mLayout.getSlotWidth(), mLayout.getSlotHeight());
        ItemEntry entry = new ItemEntry(slotIndex, item, target, base);
        mItemList.insertLast(entry);
        mItems.put(item, entry);
    }

    /**
     * Items that were never added are ignored.
     */
    public void removeDisplayItem(DisplayItem item) {
        ItemEntry entry = mItems.remove(item);
        if (entry != null) {
            entry.remove();
        }
    }

    public Rect getSlotRect(int slotIndex) {
        return mLayout.getSlotRect(slotIndex);
    }

    /**
     * target is the laid-out position in content coordinates; base feeds the paper transform and
     * the book animation's start position; scale marks the slot under the finger, which render
     * shrinks.
     */
    private static class ItemEntry extends LinkedNode {
        public DisplayItem item;
        public PositionRepository.Position target;
        public PositionRepository.Position base;
        public int slotIndex;
        public boolean scale = false;

        public ItemEntry(int slotIndex, DisplayItem item,
                PositionRepository.Position target,
                PositionRepository.Position base) {
            this.item = item;
            this.target = target;
            this.base = base;
            this.slotIndex = slotIndex;
        }
    }

    /**
     * Always consumes the event. The gesture detector is skipped while AnimationStatus is
     * ANIMATION_PROCESSING. Slots in the listed cluster types shrink under the finger unless
     * selection mode is on.
     */
    @Override
    protected boolean onTouch(MotionEvent event) {
        // Any touch first hides the album info menu if it is showing.
        if (mListener.isAlbumInfoMenuVisible()) {
            mListener.hideAlbumInfoMenu();
        }
        UserInteractionListener listener = mUIListener;
        if (listener != null) {
            listener.onUserInteraction();
        }

        if(AnimationStatus != ConstantValue.ANIMATION_PROCESSING){
            mGestureDetector.onTouchEvent(event);
        }

        LinkedNode.List<ItemEntry> list = mItemList;
        // One hit test per event, in view coordinates; in cluster type 4 it also refreshes
        // doChangeBookStyle.
        int index = mLayout.getSlotIndexByPosition(
                event.getX(), event.getY());
        int clusterType = getClusterType();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (clusterType == 0
                    || clusterType == 11
                    || clusterType == 12
                    || clusterType == 13
                    || clusterType == 14
                    || clusterType == 15) {

                // Marks the pressed slot to shrink, but leaves it full size in selection mode.
                for (ItemEntry entry = list.getFirst(); entry != null; entry = list.nextOf(entry)) {
                    if (entry.slotIndex == index) {
                        if (mListener.inSelectionMode()) {
                            entry.scale = false;
                        } else {
                            entry.scale = true;
                        }
                    }
                }
            }
            // A touch that lands during a fling stops it and is remembered, so the gesture
            // callbacks do not treat it as a tap or long press.
            mDownInScrolling = !mScroller.isFinished();
            mScroller.forceFinished();
            break;

        case MotionEvent.ACTION_UP:
            if (clusterType == 0
                    || clusterType == 11
                    || clusterType == 12
                    || clusterType == 13
                    || clusterType == 14
                    || clusterType == 15) {

                for (ItemEntry entry = list.getFirst(); entry != null; entry = list.nextOf(entry)) {
                    if (entry.slotIndex == index) {
                        entry.scale = false;
                    }
                }
            }

            if(!mDoTapScreenClsuter)
                invalidate();

            // Lifting the finger lets any edge glow pulled by onScroll fade out.
            EdgeonRelease();
            break;

        case MotionEvent.ACTION_MOVE:
            if (clusterType == 0
                    || clusterType == 11
                    || clusterType == 12
                    || clusterType == 13
                    || clusterType == 14
                    || clusterType == 15) {

                // As the finger moves, only the slot now under it stays shrunk; every other entry
                // grows back, and moving into a gap or padding (INDEX_NONE) releases all of them.
                for (ItemEntry entry = list.getFirst(); entry != null; entry = list.nextOf(entry)) {
                    if (entry.slotIndex == index) {
                        if(!entry.scale){
                        }
                        if (mListener.inSelectionMode()) {
                            entry.scale = false;
                        } else {
                            entry.scale = true;
                        }
                    } else if (entry.slotIndex != index) {
                        if(entry.scale){
                        }
                        entry.scale = false;
                    }
                }
            }
            break;
        }
        return true;
    }

    /**
     * Updated by the constructor and by mPenObserver; while true, onHover reports hover positions
     * to mAnimInterface.
     */
    boolean isAirViewEnabled = false;
    private ContentObserver mPenObserver;
    /**
     * Start of the current hover dwell. It is reset on entry and on each move in the middle band,
     * so time spent inside an edge band counts from when the pen entered that band.
     */
    long startTime = 0;

    @Override
    protected boolean onHover(MotionEvent event) {
        // Before layout the band boundaries cannot be computed, so the event is consumed without
        // effect.
        if (getWidth() == 0) {
            return true;
        }

        if (PenSettings.isAutoScrollingEnabled(mContext)) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                startTime = System.currentTimeMillis();
                // The top and bottom bands are each getAutoScrollRange() pixels tall; a different
                // stylus icon is set in each band and in the middle.
                if (event.getY() < EPhotoUtils.getAutoScrollRange()) {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10002);
                    return true;
                }
                if (event.getY() > getHeight() - EPhotoUtils.getAutoScrollRange()) {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10003);
                    return true;
                }
                PenLibrary.setStylusIcon((View) getGLRoot(), 10000);
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                if (event.getY() < EPhotoUtils.getAutoScrollRange()) {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10002);
                    // Auto-scroll starts only after more than 300 ms in a band, and only when no
                    // thread is running.
                    if (System.currentTimeMillis() - startTime > 300
                            && mAutoScrollThread == null) {
                        mAutoScrollThread = new AutoScrollThread(true);
                        mAutoScrollThread.start();
                    }
                    return true;
                } else if (event.getY() > getHeight() - EPhotoUtils.getAutoScrollRange()) {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10003);
                    if (System.currentTimeMillis() - startTime > 300
                            && mAutoScrollThread == null) {
                        mAutoScrollThread = new AutoScrollThread(false);
                        mAutoScrollThread.start();
                    }
                    return true;
                } else {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10000);
                    if (mAutoScrollThread != null) {
                        mAutoScrollThread.stopThread();
                        mAutoScrollThread = null;
                    }
                }
                startTime = System.currentTimeMillis();
            } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                PenLibrary.setStylusIcon((View) getGLRoot(), 10000);
                if (mAutoScrollThread != null) {
                    mAutoScrollThread.stopThread();
                    mAutoScrollThread = null;
                }
            }
        }

        // When the hover preview is on, its icon replaces the one set above and the event is
        // consumed; the hovered slot and the horizontal percentage inside it go to mAnimInterface.
        if (isAirViewEnabled) {
            PenLibrary.setStylusIcon((View) getGLRoot(), 10001);
            int index = mLayout.getSlotIndexByPosition(event.getX(), event.getY());
            int percentageX = mLayout.getSlotPercentageXByPosition(event.getX());

            if (index != INDEX_NONE)
                mAnimInterface.hoverOnSlot(index, percentageX);

            return true;
        }
        return false;
    }

    /**
     * Runs off the event thread and moves the scroll by scrollLength pixels roughly every 10 ms,
     * each step under the rendering lock, until the top or bottom limit is reached. There it plays
     * an edge pull and stops. With a length of 20 the speed is at most about 2000 px per second.
     */
    class AutoScrollThread extends Thread {

        /**
         * Volatile so stopThread, called from the hover handler, is seen by the loop on its next
         * check.
         */
        volatile boolean active = false;
        boolean isTop = true;
        int scrollLength = EPhotoUtils.getAutoScrollLength();

        public AutoScrollThread(boolean isTop) {
            this.isTop = isTop;
        }

        public void run() {
            active = true;

            while (active) {
                lockRendering();
                try {
                    int scrollPosition = mScroller.getPosition();
                    setScrollPosition(isTop ? scrollPosition - scrollLength
                            : scrollPosition + scrollLength);
                } finally {
                    unlockRendering();
                }
                invalidate();
                SystemClock.sleep(10);
                // setScrollPosition clamps to 0 and the scroll limit, so reaching an end is
                // detected by exact equality.
                if (mScroller.getPosition() == 0 && isTop) {
                    mIsOverScroll = true;
                    pullEdge(TOP);
                    active = false;
                } else if (mScroller.getPosition() == mLayout.getScrollLimit()
                        && !isTop) {
                    mIsOverScroll = true;
                    pullEdge(BOTTOM);
                    active = false;
                }
            }
        }

        /**
         * Pulls the edge glow 500 times, each step under the rendering lock. Sleeping i % 2
         * alternates 0 and 1 ms, so the 500 steps take at least about 250 ms.
         */
        private void pullEdge(int edge) {
            for (int i = 0; i < 500; i++) {
                lockRendering();
                try {
                    EdgeonPull(i, edge);
                    invalidate();
                    EdgeonRelease();
                } finally {
                    unlockRendering();
                }
                SystemClock.sleep(i % 2);
            }
        }

        /**
         * Clearing active ends the loop after the current step; the glows are released and the
         * overscroll drawing flag cleared at once.
         */
        public void stopThread() {
            active = false;
            mIsOverScroll = false;
            EdgeonRelease();
            interrupt();
        }
    }

    public void setListener(SlotView.Listener listener) {
        mListener = listener;
    }

    public void setUserInteractionListener(UserInteractionListener listener) {
        mUIListener = listener;
    }

    /**
     * Only OVERSCROLL_SYSTEM enables the scroller's overfling; the other kinds are checked
     * directly in onScroll and onLayout.
     */
    public void setOverscrollEffect(int kind) {
        mOverscrollEffect = kind;
        mScroller.setOverfling(kind == OVERSCROLL_SYSTEM);

    }

    /**
     * Whether the previous frame asked for another one; a change from true to false triggers
     * onUserInteractionEnd.
     */
    private boolean mMoreAnimation = false;

    /**
     * One-shot horizontal shift that the next render adds to every target x before clearing it to
     * 0.
     */
    public static int mTranslation = 0;

    /**
     * Static and rewritten by each cluster-type 4 hit test: true when the point is on a slot's
     * change-book icon.
     */
    public static boolean doChangeBookStyle = false;

    static int mAnimDuration;

    /**
     * Advances scrolling and the slide, draws items and edge glows, then drives the book animation
     * and the handoffs to the action bar and listeners. Anything still moving sets more, which
     * requests another frame.
     */
    protected void render(GLCanvas canvas) {
        super.render(canvas);

        long currentTimeMillis = canvas.currentAnimationTimeMillis();
        boolean more = mScroller.advanceAnimation(currentTimeMillis);
        int scrollX = mScrollX;
        // Scrolling has a single owner: the scroller's position is copied into mScrollY and Layout
        // here on every frame.
        updateScrollPosition(mScroller.getPosition(), false);

        if (mAnimation != null)
            more |= mAnimation.calculateSlideAnimation(currentTimeMillis,getVisibleEnd(),
                    mLayout.mUnitCount, mEPhotoActionBar.mDoInverseAnimate, getVisibleStart());
        // Items are placed in content coordinates, so the canvas is shifted up by the scroll; the
        // shift is undone before the edge glows, which are drawn in view coordinates.
        canvas.translate(0, -mScrollY, 0);

        if (mTranslation != 0) {
            LinkedNode.List<ItemEntry> list = mItemList;
            for (ItemEntry entry = list.getFirst(); entry != null; entry = list
                    .nextOf(entry)) {
                PositionRepository.Position position = new PositionRepository.Position();
                position.set(entry.target);
                entry.target.x += mTranslation;
            }
            mTranslation = 0;
        }
        LinkedNode.List<ItemEntry> list = mItemList;
        for (ItemEntry entry = list.getLast(); entry != null;) {
            // While the book animation runs, the animated slot's entry and the entry before it are
            // both skipped, so neither is drawn for this frame.
            if (AnimationStatus == ConstantValue.ANIMATION_PROCESSING
                    && entry.slotIndex == AnimationController.getSlotIndex()) {
                ItemEntry previousEntry = list.previousOf(entry);
                AnimationController.setStartPosition((int) previousEntry.base.x, (int) previousEntry.base.y - mScrollY);
                entry = list.previousOf(previousEntry);
                continue;
            }

            // The pressed slot shrinks by 0.02 per frame while above 0.94 and grows back by 0.02
            // up to 1, clamped there; each step asks for another frame.
            float scale = entry.item.getScale();
            if (entry.scale) {
                if (scale > 0.94f) {
                    scale -= 0.02f;
                    more = true;
                }
            } else if (!entry.scale) {
                if (scale < 1.f) {
                    scale += 0.02f;
                    more = true;
                }
                if (scale > 1.f) {
                    scale = 1.f;
                }
            }
            entry.item.setScale(scale);

            int r = 0;
            // Items are rendered only once startTransition has created mAnimation; until then
            // nothing is drawn.
            if (mAnimation != null) {
                if (mAnimationTimeReset) {
                    mAnimation.start();
                    mAnimationTimeReset = false;
                }
                mAnimation.calculateSlideAnimation(currentTimeMillis, entry.slotIndex, mLayout.mUnitCount,
                        mEPhotoActionBar.mDoInverseAnimate, getVisibleStart());
                float animationValue = mAnimation.value;

                r = renderItem(canvas, entry, animationValue, 0, false);

            }
            // Bit 2 of the item's render result means the item needs another frame.
            more |= (r & 2) != 0;
            entry = list.previousOf(entry);
        }


        canvas.translate(0, mScrollY, 0);

        if (mIsOverScroll) {
            for (int i = 0; i < 4; ++i) {
                canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
                // Each glow uses its own 16-float slice of mMatrix, at offset i * 16.
                canvas.multiplyMatrix(mMatrix, i * 16);
                more |= mEffect[i].draw(canvas);
                canvas.restore();
            }
        }

        if (more) {
            invalidate();
        }

        // Once a cluster slide has fully settled, the pending action bar change is handed to
        // mChangeActionTypeHandler exactly once.
        if (mTapActionBar && !more && !mAnimation.isActive()) {
            mTapActionBar = false;
            mChangeActionTypeHandler.obtainMessage(MSG_SUCCESS)
                    .sendToTarget();
        }

        final UserInteractionListener listener = mUIListener;
        // Posted to the main-looper handler rather than called here, so the listener does not run
        // inside render.
        if (mMoreAnimation && !more && listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserInteractionEnd();
                }
            });
        }
        mMoreAnimation = more;

        int clusterType = getClusterType();

        // As written, the book animation block runs for every cluster type except 0.
        if ((clusterType != 0)
                || clusterType == 11
                || clusterType == 12
                || clusterType == 13
                || clusterType == 14
                || clusterType == 15)
        {
            // Animation resources are loaded on the first frame that reaches this block, using the
            // GL canvas.
            if (!AnimationController.getResourceReady()) {
                AnimationController.loadRes(canvas);
            }
            // The run flag is consumed here; in enter mode 1 with a valid slot it starts the book
            // animation.
            if (AnimationController.getAnimationRunFlag()) {
                if (mEPhotoActivity.getEnterMode() == 1) {
                    if (AnimationController.getSlotIndex() != INDEX_NONE) {
                        AnimationStatus = ConstantValue.ANIMATION_START;
                    }
                }
                AnimationController.setAnimationRunFlag(false);
            }

            // The close-book flag is consumed once. The run flag checked above was already read
            // this frame, so the ANIMATION_KIND_CLOSE animation is picked up on the next frame.
            if(mEPhotoActivity.getCloseBookFlag()) {
                AnimationController.setAnimationKind(ConstantValue.ANIMATION_KIND_CLOSE);
                AnimationController.setAnimationRunFlag(true);
                mEPhotoActivity.setCloseBookFlag(false);
            }

            // drawAnimation returns the next status. ANIMATION_START first applies the cover. When
            // an ANIMATION_KIND_OPEN animation reaches ANIMATION_END, the last tapped slotindex is
            // posted.
            if (AnimationStatus != ConstantValue.ANIMATION_END) {
                if (AnimationStatus == ConstantValue.ANIMATION_START) {
                    mAnimInterface.setAnimationCover(AnimationController.getSlotIndex());
                }

                AnimationStatus = AnimationController.drawAnimation(canvas, currentTimeMillis, AnimationStatus);

                if (AnimationStatus == ConstantValue.ANIMATION_END
                        && AnimationController.getAnimationKind() == ConstantValue.ANIMATION_KIND_OPEN) {
                    Message m = new Message();
                    m.what = slotindex;
                    AnimationHandler.sendMessage(m);
                } else {
                    invalidate();
                }
            }
        }

    }

    public boolean animEnd() {
        return !mMoreAnimation;
    }

    /**
     * Draws one entry and returns the item's render result. With a PositionProvider it converts
     * the target to view coordinates, asks for the matching source, shifts it by
     * mRenderItemSourceX in the slide's direction, returns to content coordinates and interpolates
     * into the shared mTempPosition by the given fraction.
     */
    private int renderItem(
            GLCanvas canvas,
            ItemEntry entry, float interpolate, int pass, boolean paperActive) {
        // Matrix and alpha are saved so the alpha, translation and rotation applied to this item
        // do not leak into the next one.
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
        PositionRepository.Position position = entry.target;

        if (mPositions != null) {
            position = mTempPosition;
            position.set(entry.target);
            position.x -= mScrollX;
            position.y -= mScrollY;
            PositionRepository.Position source =
                    mPositions.getPosition(entry.item.getIdentity(), position);

            if(mEPhotoActionBar.mDoInverseAnimate){
                source.x -= mRenderItemSourceX;
            }else{
                source.x += mRenderItemSourceX;
            }

            source.y += mScrollY;
            position = mTempPosition;
            PositionRepository.Position.interpolate(
                    source, entry.target, position, interpolate);
        }

        canvas.multiplyAlpha(position.alpha);

        if (paperActive) {
            canvas.multiplyMatrix(mPaper.getTransform(position,
                    entry.base, mScrollX, mScrollY), 0);
        } else {
            canvas.translate(position.x, position.y, position.z);
        }

        int r = 0;
        // theta rotates the item about the z axis at its own position.
        canvas.rotate(position.theta, 0, 0, 1);
        r = entry.item.render(canvas, pass);
        canvas.restore();
        return r;
    }

    public Rect getChangeBookIconRect(int index, Rect rect) {
        return mLayout.getChangeBookIconRect(index, rect);
    }

    /**
     * Scrolls vertically by dyPixel and returns how far the request went past 0 or the scroll
     * limit.
     */
    public int scroll(float dxPixel, float dyPixel) {
        int overDistance = mScroller.startScroll(Math.round(dyPixel), 0, mLayout.getScrollLimit());
        invalidate();
        return overDistance;
    }

    /**
     * Horizontal offset sources slide in from; onLayout sets it to 0 on every size change.
     */
    int mRenderItemSourceX;

    float factor;

    /**
     * True from doslideCluster until render sees the slide finish; while true, fling and scroll
     * are swallowed.
     */
    boolean mTapActionBar = false;

    /**
     * A higher cluster type slides forward and a lower one slides back, restarting mAnimation and
     * deferring the action bar change to render; an equal type does nothing.
     */
    public void doslideCluster(int clusterType){
        if (clusterType > mEPhotoActionBar.getClusterTypeAction()) {
            mEPhotoActionBar.mDoInverseAnimate = false;
            mTranslation = -mRenderItemSourceX;
            mClusterType = clusterType;
            mAnimation.start();
            mTapActionBar = true;
        } else if(clusterType < mEPhotoActionBar.getClusterTypeAction()) {
            mEPhotoActionBar.mDoInverseAnimate = true;
            mTranslation = mRenderItemSourceX;
            mClusterType = clusterType;
            mAnimation.start();
            mTapActionBar = true;
        }
    }

    /**
     * Pixel size of a dimension resource, read through the static context.
     */
    public static int getDimension(int Dimension) {
        return mContext.getResources().getDimensionPixelSize(Dimension);
    }

    /**
     * Consumed once by the next setSlotCount, which centres this slot and then clears it.
     */
    public void setStartIndex(int index) {
        mStartIndex = index;
    }

    /**
     * After the new count is laid out, a pending start index is centred, and the scroll is
     * reported even if unchanged so the listener sees the new scroll limit.
     */
    public boolean setSlotCount(int slotCount) {
        boolean changed = mLayout.setSlotCount(slotCount);
        if (mStartIndex != INDEX_NONE) {
            setCenterIndex(mStartIndex);
            mStartIndex = INDEX_NONE;
        }
        updateScrollPosition(mScrollY, true);
        return changed;
    }

    public int getVisibleStart() {
        return mLayout.getVisibleStart();
    }

    public int getVisibleEnd() {
        return mLayout.getVisibleEnd();
    }

    public boolean isScrollingFinish() {
        return mScroller.isFinished();
    }

    public int getScrollX() {
        return mScrollX;
    }

    public int getScrollY() {
        return mScrollY;
    }

    public void setAnimInterface(AnimationInterface animInterface){
        mAnimInterface = animInterface;
    }

    public static int getmAnimDuration() {
        return mAnimDuration;
    }

    public static void setmAnimDuration(int mAnimDuration) {
        SlotView.mAnimDuration = mAnimDuration;
    }

}
