/*
 * Lays out a scrollable grid of media slots that the user resizes by pinching, with an optional
 * cover header above the grid. PinchableLayout computes slot sizes for six zoom levels from
 * width-indexed tables. During a pinch, onScale moves a progress value from the current level
 * toward a neighbour level, and getSlotRect interpolates every slot from that value. The outer
 * view passes touches to a ScaleGestureDetector, and on each frame of a pinch render rescrolls so
 * the anchor slot chosen in onScaleBegin keeps its offset; onScaleEnd snaps to a level and saves
 * it in shared preferences. CoverHandler loads the cover bitmap, location and weather on worker
 * threads and rebuilds an offscreen info bitmap under LOCK.
 */
package com.teltario.ephoto.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.face.FaceUtils;
import com.teltario.ephoto.filtershow.filters.AsusFilter;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.Future;
import com.teltario.ephoto.util.FutureListener;
import com.teltario.ephoto.util.ReverseGeocoder;
import com.teltario.ephoto.util.WeatherQuery;
import com.teltario.pen.PenLibrary;
import com.teltario.pen.provider.PenSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends SlotView by installing PinchableLayout as mLayout and sending touches through the scale
 * detector before the base handling; render, onLayout and makeSlotVisible all rely on that layout.
 */
public class PinchableSlotView extends SlotView {
    /**
     * Called from onTouch when CoverHandler.isClickCover reports a down followed by an up inside
     * the cover image bounds.
     */
    public interface OnCoverClickListener {
        public void onCoverClick();
    }
    
    protected AbstractEPhotoActivity mActivity;

    /**
     * This class defines the animation for pinch-zoom.
     */
    public class PinchableLayout extends SlotView.Layout {

        /**
         * Slots per row, indexed as [mOrientation][mResolution][level]. Counts fall as the level
         * rises, so level 0 is the densest grid and level 5 has the largest slots. A pinch moves
         * from mLevel toward mLevel + 1 (mPinchState 1) or mLevel - 1 (state 2). getSlotX,
         * getSlotY, updateVisibleSlotRange and getSlotIndexByPosition divide or multiply by these
         * counts.
         */
        public final int[][][] mUnitCountTab = {
                {
                        {10,8,6,4,3,2},//c1
                        {10,8,6,4,3,2},//c2
                        {12,9,8,6,4,3},//c3
                },
                {
                        {6,5,4,3,2,1},//c1
                        {6,5,4,3,2,1},//c2
                        {7,6,5,4,3,2},//c3
                }
        };
        /**
         * Pixel gap between neighbouring slots, indexed the same way as mUnitCountTab.
         * initLayoutParameters subtracts (unitCount - 1) gaps from the content width before it
         * splits the width into slots.
         */
        private final int[][][] mSlotGapTab = {
                {
                        {0,0,2,3,4,8},//c1
                        {0,0,2,3,4,8},//c2
                        {0,0,0,2,4,8},//c3
                },
                {
                        {0,0,2,3,4,8},//c1
                        {0,0,2,3,4,8},//c2
                        {0,0,0,2,4,8},//c3
                }
        };

        /**
         * Starting level for each mResolution when the preference file holds no saved "level".
         */
        private final int[] mDefaultLevelTab = {3,3,3};

        /**
         * Slot edge length for each level, recomputed by initLayoutParameters from the current
         * width and clamped so it is never negative.
         */
        private int[] mSlotSizeTab = new int[6];
        /**
         * Total scrollable height at each level: rows times (slot size plus gap), plus the cover
         * height and the top and bottom padding. getScrollLimit reads it.
         */
        private int[] mContentLengthTab = new int[6];

        private int mLevel;                             // 0,1,2,3,4,5
        private int mMaxVisibleSize;                    //if mMaxVisibleSize > displaying slot size, no blank
        private int mCurrentHalfSize;                   //refer to SlotSize when no pinch-zooming
                                                        //is going on, and changed in it.
        private int mResolution;                        // resolution C 1,2,3
        private int mOrientation;                       // Horizontal/Vertical Mode 0,1

        private SlotView mSlotView;
        /**
         * Scale factor from the previous onScale call. onScale compares the new factor with it to
         * tell the direction, and onScaleEnd resets it to 1.
         */
        private float mFactor;
        private int mPinchState;                        // 0: idle, 1: zooming in, 2: zooming out

        /**
         * onScaleEnd restores the scroll position of this view after a pinch.
         */
        public PinchableLayout(SlotView slotView) {
           mSlotView = slotView;
        }

        /**
         * Returns a quarter of the slot size now on screen. Above level 2 the size is interpolated
         * toward the neighbour level in the pinch direction. At level 2 only zooming in is
         * interpolated. Below level 2 the level 2 size is used, so the icon stays at that size or
         * larger.
         */
        public int getVideoIconSize() {
            int realSize;
            if (mLevel > 2) {
                // Example: a level 3 size of 200, a level 4 size of 300 and progress 0.4 give 240,
                // so the icon is 60.
                if (mPinchState == 1) realSize = (int)((mSlotSizeTab[mLevel + 1] - mSlotSizeTab[mLevel]) * mPinchProgress) + mSlotSizeTab[mLevel];
                else if (mPinchState == 2) realSize = mSlotSizeTab[mLevel] - (int)((mSlotSizeTab[mLevel] - mSlotSizeTab[mLevel -1]) * mPinchProgress);
                else realSize = mSlotSizeTab[mLevel];
                return realSize / 4;
            } else if (mLevel == 2) {
                if (mPinchState == 1) realSize = (int)((mSlotSizeTab[3] - mSlotSizeTab[2]) * mPinchProgress) + mSlotSizeTab[2];
                else realSize = mSlotSizeTab[2];
                return realSize / 4;
            } else {
                return mSlotSizeTab[2] / 4;
            }
        }

        /**
         * While scaling, this only clamps the visible range to the new count, because rebuilding
         * the tables in the middle of a gesture would throw away the interpolation state.
         * Otherwise all levels are recomputed. Returns false in every case.
         */
        public boolean setSlotCount(int slotCount) {
            if (slotCount != mSlotCount) {
                mSlotCount = slotCount;
                if (mIsScaling) {
                    final int visibleStart = Math.min(mVisibleStart, mSlotCount);
                    final int visibleEnd = Math.min(mVisibleEnd, mSlotCount);
                    setVisibleRange(visibleStart, visibleEnd);
                } else {
                    initLayoutParameters();
                }
            }
            return false;
        }

        public Rect getSlotRect(int index) {
            Rect rect = new Rect();
            return getSlotRect(index, rect);
        }

        public Rect getSlotRect(int index, Rect rect) {
            // A negative index, such as the -1 from getSlotIndexByPosition, yields an empty rect
            // instead of a position.
            if (index < 0) {
                return new Rect(0, 0, 0, 0);
            }
            int y = mVerticalPadding;
            int x = mHorizontalPadding;

            return getSlotRect(x, y, index, rect);
        }

        /**
         * Finds the slot's centre at the current level and, during a pinch, moves it linearly
         * toward its centre at the neighbour level by mPinchProgress. The rect then spans
         * mCurrentHalfSize on each side of that centre. Example: a centre x of 100 at the current
         * level, 160 at the next level and progress 0.5 in state 1 give 130.
         */
        public Rect getSlotRect(int x, int y, int index, Rect rect) {

            int calX, calY;

            if (mPinchState == 1) {
                calX = (int)((getSlotX(x, mLevel + 1, index) - getSlotX(x, mLevel, index)) * mPinchProgress + getSlotX(x, mLevel, index));
                calY = (int)((getSlotY(y, mLevel + 1, index) - getSlotY(y, mLevel, index)) * mPinchProgress + getSlotY(y, mLevel, index));
            }
            else if (mPinchState == 2) {
                calX = (int)(-(getSlotX(x, mLevel, index) - getSlotX(x, mLevel - 1, index)) * mPinchProgress + getSlotX(x, mLevel, index));
                calY = (int)(-(getSlotY(y, mLevel, index) - getSlotY(y, mLevel - 1, index)) * mPinchProgress + getSlotY(y, mLevel, index));
            }
            else {
                calX = getSlotX(x, mLevel, index);
                calY = getSlotY(y, mLevel, index);
            }

            int alignX = 0;
            // When not scaling, the last slot of each row is stretched to the right padding edge,
            // so the pixels lost to integer division of the width leave no empty strip. During a
            // pinch every slot keeps the same size so they all animate alike.
            boolean isLineLast = ((index + 1) % mUnitCountTab[mOrientation][mResolution][mLevel] == 0);
            if (!mIsScaling && isLineLast) {
                alignX = mWidth - mHorizontalPadding;
            } else {
                alignX = calX + mCurrentHalfSize;
            }

            rect.set(calX - mCurrentHalfSize, calY - mCurrentHalfSize, alignX, calY + mCurrentHalfSize);

            return rect;
        }

        /**
         * The column is the index modulo the level's row width. The centre is the left origin,
         * plus whole columns of slot-plus-gap, plus half a slot.
         */
        public int getSlotX(int x, int level, int index) {
            int col = index % (mUnitCountTab[mOrientation][mResolution][level]);
            return x + (mSlotSizeTab[level] + mSlotGapTab[mOrientation][mResolution][mLevel]) * col + (mSlotSizeTab[level] / 2);
        }

        /**
         * The row number starts at 1 and equals ceil((index + 1) / unitCount). Subtracting one gap
         * and half a slot from that many full rows gives the row centre. Example: 4 per row, size
         * 100 and gap 2 put index 5 in row 2, at y + 204 - 2 - 50 = y + 152, the middle of the
         * second row.
         */
        public int getSlotY(int y, int level, int index) {
            int row = (int) Math.ceil((double) (index + 1) / mUnitCountTab[mOrientation][mResolution][level]) ;
            int slotY= y + (mSlotSizeTab[level] + mSlotGapTab[mOrientation][mResolution][mLevel]) * row - mSlotGapTab[mOrientation][mResolution][mLevel] - (mSlotSizeTab[level] / 2);
            // The cover sits above the first row, so every slot moves down by its height.
            // getHeight returns 0 when the cover is hidden.
            if (mShowCover) {
                slotY+= mCoverHandler.getHeight();
            }
            return slotY;
        }

        @Override
        public int getSlotHeight() {
            return mSlotSizeTab[mLevel];
        }

        /**
         * Reads the orientation, padding, resolution and saved level, then derives slot sizes,
         * content lengths and mMaxVisibleSize for all six levels from mWidth and mHeight. mWidth
         * and mHeight must already be set, which is why setSize stores them first. It finishes by
         * recomputing the visible range.
         */
        private void initLayoutParameters() {

            // Portrait and dual mode share orientation row 1 of the tables; only landscape outside
            // dual mode uses row 0.
            if (!EPhotoUtils.isLandscape() || EPhotoUtils.isDualMode(mActivity)) {
                mOrientation = 1;
            } else {
                mOrientation = 0;
            }

            mVerticalPadding = mActivity.getAndroidContext().getResources()
                        .getDimensionPixelSize(R.dimen.eph_slot_padding_vertical);
            if (mShowCover) {
                mHorizontalPadding = mActivity.getAndroidContext().getResources()
                            .getDimensionPixelSize(R.dimen.eph_photo_wall_slot_padding_horizontal);
            } else {
                mHorizontalPadding = mActivity.getAndroidContext().getResources()
                            .getDimensionPixelSize(R.dimen.eph_slot_padding_horizontal);
            }

            // The level is kept under "level" in this private preference file, and onScaleEnd
            // writes it back after every pinch.
            SharedPreferences settings = mActivity.getAndroidContext().getSharedPreferences(
                                                      "photo_wall_setting",
                                                      Context.MODE_PRIVATE);

            mResolution = mActivity.getAndroidContext().getResources().getInteger(R.integer.eph_screen_resolution);

            int default_level = mDefaultLevelTab[mResolution];

            mLevel = settings.getInt("level", default_level);
            // Tells the renderer when the largest level is in effect. onScaleBegin clears that
            // state, and onScaleEnd sets it again if the gesture ends at level 5.
            if (mLevel == 5) {
                ((AlbumSlotRenderer)mRenderer).onLargeSizeChange(true);
            }

            mPinchState = 0;

            int contentWidth = mWidth - mHorizontalPadding * 2;
            if (mShowCover) {
                mCoverHandler.initWidth(mHorizontalPadding, mVerticalPadding, contentWidth);
            }
            for (int level = 5; level >= 0; --level) {
                int unitCount = mUnitCountTab[mOrientation][mResolution][level];
                // Example: a content width of 1000, 4 per row and a gap of 2 give (1000 - 6) / 4 =
                // 248 pixels per slot. A very narrow width can make the result negative, hence the
                // clamp to 0.
                int slotSize = (contentWidth - mSlotGapTab[mOrientation][mResolution][level] * (unitCount -1)) / unitCount;
                mSlotSizeTab[level] = Math.max(slotSize, 0);

                // Rows are rounded up, so 10 slots at 4 per row take 3 rows. With 0 slots the
                // length is only padding plus cover.
                int contentLength = (int) Math.ceil((double) mSlotCount / unitCount);
                mContentLengthTab[level] = (mSlotSizeTab[level] + mSlotGapTab[mOrientation][mResolution][level])
                        * contentLength;
                if (mShowCover) {
                    mContentLengthTab[level] += mCoverHandler.getHeight();
                }
                mContentLengthTab[level] += mVerticalPadding * 2;
            }

            // Height of one row in the densest layout, level 0, with a floor of 1 so the next
            // division cannot divide by zero. The lines that fit in the view, plus one partly
            // shown line, times the level 0 row width give mMaxVisibleSize, the slot count that
            // onScaleBegin keeps in range during a pinch. Example: a height of 800 and a row
            // height of 100 give 9 lines.
            int moveUnit = Math.max(1, mSlotSizeTab[0] + mSlotGapTab[mOrientation][mResolution][mLevel]);
            int slotLines = (int) (1 + Math.ceil((double) mHeight / moveUnit));

            mMaxVisibleSize = (int)(slotLines * mUnitCountTab[mOrientation][mResolution][0]);

            if (mRenderer != null) {
                // The renderer gets the new square slot size before updateVisibleSlotRange pushes
                // the new range to it.
                mRenderer.onSlotSizeChanged(mSlotSizeTab[mLevel], mSlotSizeTab[mLevel]);
            }

            // Reset here because only pinching changes mCurrentHalfSize away from half the slot
            // size.
            mCurrentHalfSize = mSlotSizeTab[mLevel] / 2;

            updateVisibleSlotRange();

        }

        /**
         * The layout depends on the view size, so each resize rebuilds every level table and can
         * also switch the orientation row.
         */
        @Override
        public void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            initLayoutParameters();
        }

        /**
         * Turns the scroll position into the first and last rows touched by the viewport, then
         * into slot indices, with the range capped at 96 slots past its start. During a pinch it
         * returns at once, so the wider range that onScaleBegin set stays in place.
         */
        protected void updateVisibleSlotRange() {
            if (mIsScaling) return; // Do not updateVisibleSlotRange during pinch-zooming.
            int position = mScrollPosition;
            position -= mVerticalPadding;

            if (mShowCover) {
                position -= mCoverHandler.getHeight();
            }

            // Example: slot 200, gap 4, position 1000 and height 800 give start row 4 and end row
            // (1000 + 800 + 203) / 204 = 9. With 3 per row, slots 12 to 27 are visible.
            int moveUnit = mSlotSizeTab[mLevel] + mSlotGapTab[mOrientation][mResolution][mLevel];
            if (moveUnit == 0) {
                moveUnit = 1;
            }
            int startIndex = position / moveUnit;
            int endIndex = (position + mHeight + moveUnit - 1) / moveUnit;

            int visibleStart = Utils.clamp(mUnitCountTab[mOrientation][mResolution][mLevel] * startIndex,
                    0, mSlotCount);

            int visibleEnd = Utils.clamp(mUnitCountTab[mOrientation][mResolution][mLevel] * endIndex,
                    visibleStart, Math.min(visibleStart + 96, mSlotCount));
            setVisibleRange(visibleStart, visibleEnd);
            //for fast scroll
            if (mShouldShowIndex && mPreviousStart != visibleStart) {
                // Because mPreviousStart starts at -1, the first range computation records its
                // start without showing the index bubble. Later changes of the first visible slot
                // show it.
                if (mPreviousStart != -1) {
                    String indexString = mRendererCallback.getIndexString(visibleStart);
                    if (indexString != null) {
                        synchronized(mIndexStringLock) {
                            float textSize = mActivity.getResources()
                                    .getDimensionPixelSize(R.dimen.eph_fast_scroll_index_text_size);
                            // Built while holding mIndexStringLock, because checkDrawIndex reads
                            // and clears these fields while drawing.
                            mIndexStringTexture = StringFadeTexture.newInstance(indexString, textSize, -1, Float.MAX_VALUE, false);
                            mIndexStringX = 0 + (mLayout.mWidth - mIndexStringTexture.getWidth()) / 2;
                            mIndexStringY = mIndexSlotHeight - (mIndexStringTexture.getHeight() / 2);

                            // The background size is taken once from the first string's size (120
                            // percent wide, 140 percent tall) and reused until checkDrawIndex or
                            // onLayout clears the texture.
                            if (mIndexBackgroundTexture == null) {
                                mIndexBackgroundTexture = new NinePatchFadeTexture(mActivity, R.drawable.empty_tile_indexing);
                                mIndexBackgroundW = (int) (1.2 * mIndexStringTexture.getWidth());
                                mIndexBackgroundH = (int) (1.4 * mIndexStringTexture.getHeight());
                                mIndexBackgroundX = 0 + (mLayout.mWidth - mIndexBackgroundW) / 2;
                                mIndexBackgroundY = mIndexSlotHeight - (mIndexBackgroundH / 2);
                            }
                        }
                    }
                }
                mPreviousStart = visibleStart;
            }
        }

        @Override
        public void setScrollPosition(int position) {
            if (mScrollPosition != position) {
                mScrollPosition = position;
                updateVisibleSlotRange();
            }
        }

        /**
         * An empty or inverted range is stored as 0 to 0. The renderer is notified only when the
         * stored range actually changes.
         */
        private void setVisibleRange(int start, int end) {
            if (start == mVisibleStart && end == mVisibleEnd) return;
            if (start < end) {
                mVisibleStart = start;
                mVisibleEnd = end;
            } else {
                mVisibleEnd = 0;
                mVisibleStart = 0;
            }
            if (mRenderer != null) {
                mRenderer.onVisibleRangeChanged(mVisibleStart, mVisibleEnd);
            }
        }

        /**
         * Maps a view coordinate to a slot index at the current level, or to -1. Adding the scroll
         * turns y into a content coordinate, and then the padding and the cover height are
         * removed. A column past the last one, from the leftover strip on the right, is folded
         * into the last column.
         */
        @Override
        public int getSlotIndexByPosition(float xf, float yf) {
            int index = -1;

          int x = Math.round(xf);
          int y = Math.round(yf) + mScrollPosition;

          x -= mHorizontalPadding;
          y -= (mVerticalPadding + (mShowCover? mCoverHandler.getHeight() : 0 ));

          if (x >= 0 && y >= 0) {
            try {
              // If slot size and gap are both 0, this integer division throws ArithmeticException,
              // and the catch returns -1.
              int line_y = y / (mSlotSizeTab[mLevel] + mSlotGapTab[mOrientation][mResolution][mLevel]);
              int line_x = (int)Math.floor(x / (double)(mSlotSizeTab[mLevel] + mSlotGapTab[mOrientation][mResolution][mLevel]));
              line_x = Math.min(line_x, mUnitCountTab[mOrientation][mResolution][mLevel] - 1);
              // Example: 4 per row, a step of 102, y 250 and x 150 give row 2 and column 1, so the
              // index is 9.
              index = mUnitCountTab[mOrientation][mResolution][mLevel] * line_y + line_x;
              if (index >= mSlotCount) {
                  index = -1;
              }
            } catch (Exception e) {
              return -1;
            }

          }
          return index;
        }

        /**
         * During a pinch the limit is based on level 5, whose tables give the greatest content
         * length, plus two more paddings, so scroll positions the pinch may need stay in range.
         * Otherwise the limit is the current level's length minus the view height, and it never
         * goes below 0.
         */
        @Override
        public int getScrollLimit() {
            if (mIsScaling) {
                final int paddingEnd = mVerticalPadding * 2;
                int limit = paddingEnd + mContentLengthTab[5] - mHeight;
                if (limit <= 0) {
                    return 0;
                }
                return limit;
            }  else {
                int limit = mContentLengthTab[mLevel] - mHeight;
                if (limit <= 0) {
                    return 0;
                }
                return limit;
            }

        }

        public int getSlotSizeByLevel(int level) {
            return mSlotSizeTab[level];
        }

        public int getUnitCountByLevel(int level) {
            return mUnitCountTab[mOrientation][mResolution][level];
        }

        /**
         * Steps to a larger slot size, stopping at 5, and returns the resulting level. roomOut
         * mirrors it, stepping down to 0.
         */
        public int roomIn(){
            if (mLevel < 5) mLevel ++;
            return mLevel;
        }
        public int roomOut(){
            if (mLevel > 0) mLevel --;
            return mLevel;
        }
        public int getLevel(){
            return mLevel;
        }

        /**
         * Picks an anchor slot and records mPinchOffset, the scroll position minus that slot's
         * centre, so render can hold the slot at the same screen height while sizes change. Near
         * the top the anchor is slot 0. When the last slot's top is already in view, or the focus
         * is on no slot, the anchor is the last slot. An empty grid uses 0.
         */
        public void onScaleBegin(ScaleGestureDetector detector){

        	mIsScaling = true;

            if (mLevel == 5) {
                ((AlbumSlotRenderer)mRenderer).onLargeSizeChange(false);
            }

            mPinchCenterIdx = ((PinchableLayout)mLayout).getSlotIndexByPosition(detector.getFocusX(), detector.getFocusY());
            Rect rect;
            if (mScrollPosition < getSlotHeight() ) {
                mPinchCenterIdx = 0;
                rect = ((PinchableLayout)mLayout).getSlotRect(mPinchCenterIdx);
                mPinchOffset = mScrollPosition - ((rect.top + rect.bottom) / 2);
            } else {
                if (mPinchCenterIdx != -1) {
                    if (mSlotCount > 0 && (((PinchableLayout)mLayout).getSlotRect(mSlotCount - 1).top - mScrollPosition < mHeight)) {
                        mPinchCenterIdx = mSlotCount - 1;
                        rect = ((PinchableLayout)mLayout).getSlotRect(mPinchCenterIdx);
                        mPinchOffset = mScrollPosition - ((rect.top + rect.bottom) / 2);
                    } else {
                        rect = ((PinchableLayout)mLayout).getSlotRect(mPinchCenterIdx);
                        mPinchOffset = mScrollPosition - ((rect.top + rect.bottom) / 2);
                    }
                } else {
                    if (mSlotCount > 0) {
                        mPinchCenterIdx = mSlotCount - 1;
                        rect = ((PinchableLayout)mLayout).getSlotRect(mPinchCenterIdx);
                        mPinchOffset = mScrollPosition - ((rect.top + rect.bottom) / 2);
                    } else {
                        mPinchCenterIdx = 0;
                        rect = ((PinchableLayout)mLayout).getSlotRect(mPinchCenterIdx);
                        mPinchOffset = mScrollPosition - ((rect.top + rect.bottom) / 2);
                    }
                }
            }

            //optimize the possible visible range based on the smallest level for performance
            int size = Math.max(1 , (getSlotSizeByLevel(0) + mSlotGapTab[mOrientation][mResolution][0]));
            // Widens the visible range for the whole gesture. -mPinchOffset is the distance from
            // the view top down to the anchor centre; converting it into level 0 rows and slots
            // makes the range start early enough for the densest layout. Example: an offset of
            // -450 and a level 0 row of 100 give 5 rows, so with 10 per row the range starts 50
            // slots before the anchor.
            int slotOffset = (int) Math.ceil((double) -mPinchOffset / size);
            int scrollLine = slotOffset * getUnitCountByLevel(0);
            int visibleStart = mPinchCenterIdx != 0 ? Math.max(0, mPinchCenterIdx - scrollLine) : 0;
            int visibleEnd = Math.min(mSlotCount, visibleStart + mMaxVisibleSize);

            setVisibleRange(visibleStart, visibleEnd);

            // Progress starts at 0 so the first onScale begins from the current level's geometry.
            mPinchProgress = 0; //normalize
        }

        /**
         * The direction comes from comparing the detector's factor with the previous one, and each
         * unit of change moves mPinchProgress by 4. Passing 1 commits a level step and carries the
         * remainder. Falling below 0 switches the state toward the other neighbour. Example: in
         * state 1 with progress 0.9, a factor rising from 1.05 to 1.1 adds 0.2; progress reaches
         * 1.1, mLevel goes up and progress becomes 0.1.
         */
        public void onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if (factor > mFactor) { //zoom in
                // From idle, the first call only picks a state; progress starts moving on the next
                // call. No transition starts when zooming in at level 5 or zooming out at level 0.
                if (mPinchState == 0) {
                    if (mLevel < 5) mPinchState = 1;
                } else if (mPinchState == 1) {
                    mPinchProgress = mPinchProgress + (factor - mFactor)*4f;
                    if (mPinchProgress > 1) {
                        // Reaching level 5 ends the transition, because there is no larger
                        // neighbour to interpolate toward.
                        if (roomIn() == 5) {//Reach Max
                            mPinchState = 0;
                            mPinchProgress = 0;
                        } else {
                            mPinchProgress--;
                        }
                    }
                } else if (mPinchState == 2) {
                    mPinchProgress = mPinchProgress - (factor - mFactor)*4f;
                    if (mPinchProgress < 0) {
                        if (mLevel < 5) {//Lower than Max (switch to pinch-in)
                            mPinchState = 1;
                            mPinchProgress = - mPinchProgress;
                        } else {//Reach Max (can't continue pinch)
                            mPinchProgress = 0;
                        }
                    }
                }
            } else { //zoom out
                if (mPinchState == 0) {
                    if (mLevel > 0) mPinchState = 2;
                } else if (mPinchState == 2) {
                    mPinchProgress = mPinchProgress + (mFactor - factor)*4f;
                    if (mPinchProgress > 1) {
                        if (roomOut() == 0) {//Reach MIN
                            mPinchState = 0;
                            mPinchProgress = 0;
                        } else {
                            mPinchProgress--;
                        }
                    }
                } else {
                    mPinchProgress = mPinchProgress - (mFactor - factor)*4f;
                    if (mPinchProgress < 0) {
                        if (mLevel > 0) {//Lower than MIN
                            mPinchState = 2;
                            mPinchProgress = - mPinchProgress;
                        } else {//Reach MIN
                            mPinchProgress = 0;
                        }
                    }
                }
            }
            // The half size is interpolated the same way as the centres in getSlotRect, so slots
            // grow or shrink in step with their positions.
            if (mPinchState == 1) {
                mCurrentHalfSize = ((int)((mSlotSizeTab[mLevel + 1] - mSlotSizeTab[mLevel]) * mPinchProgress)
                        + mSlotSizeTab[mLevel]) / 2;
            }
            else if (mPinchState == 2) {
                mCurrentHalfSize = (mSlotSizeTab[mLevel] - (int)((mSlotSizeTab[mLevel] - mSlotSizeTab[mLevel -1])
                        * mPinchProgress)) / 2;
            }
            else {
                mCurrentHalfSize = mSlotSizeTab[mLevel] / 2;
            }
            mFactor = factor;
        }

        /**
         * If the gesture went past halfway, snaps to the neighbour level, then clears the pinch
         * state. mIsScaling must be false before updateVisibleSlotRange runs, or that method would
         * return without recomputing the range. The scroll is restored from the anchor and offset
         * captured in onScaleBegin, and then the level is saved.
         */
        public void onScaleEnd() {
            if (mPinchProgress > 0.5) {
                if (mPinchState == 1 && mLevel < 5) roomIn();
                else if (mPinchState == 2 && mLevel > 0) roomOut();
            }

            mCurrentHalfSize = mSlotSizeTab[mLevel] / 2;
            mPinchProgress = 0;
            mPinchState = 0;
            mFactor = 1;
            mIsScaling = false;

            Rect rect = ((PinchableLayout)mLayout).getSlotRect(mPinchCenterIdx);
            mSlotView.setScrollPosition((rect.top + rect.bottom) / 2 + mPinchOffset);
            mPinchCenterIdx = 0;
            mPinchOffset = 0;

            SharedPreferences settings = mActivity.getAndroidContext().getSharedPreferences(
                                                      "photo_wall_setting",
                                                      Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = settings.edit();
            // commit writes synchronously, and the saved level becomes the value that
            // initLayoutParameters reads next time.
            edit.putInt("level", mLevel);
            edit.commit();
            updateVisibleSlotRange();
            if (mLevel == 5) {
                ((AlbumSlotRenderer)mRenderer).onLargeSizeChange(true);
            }
        }
    }

    /**
     *  public variable(s)
     */
    public static final Object LOCK = new Object();

    private CoverHandler mCoverHandler;
    protected boolean mShowCover;

    private AlbumSlotRenderer.SlotViewCallback mRendererCallback;
    /**
     * True between onScaleBegin and onScaleEnd. getSlotRect, updateVisibleSlotRange,
     * getScrollLimit, setSlotCount and render all change their behaviour on it.
     */
    private boolean mIsScaling = false;

    /**
     * Anchor slot of the current pinch, and the scroll position minus its centre. Both are set in
     * onScaleBegin and reset in onScaleEnd.
     */
    private int mPinchCenterIdx = 0;
    private int mPinchOffset = 0;
    /**
     * How far the pinch has moved from mLevel to the neighbour level, normally from 0 to 1.
     * getSlotRect and getVideoIconSize read it.
     */
    private float mPinchProgress = 0;

    private final ScaleGestureDetector mScaleDetector;

    // for fast scroll
    private NinePatchFadeTexture mIndexBackgroundTexture;
    private int mIndexBackgroundX;
    private int mIndexBackgroundY;
    private int mIndexBackgroundW;
    private int mIndexBackgroundH;
    private StringFadeTexture mIndexStringTexture;
    private int mIndexStringX;
    private int mIndexStringY;
    /**
     * Vertical centre of the fast scroll bubble, set in the constructor.
     */
    private int mIndexSlotHeight;
    /**
     * Visible start last handled for the index bubble; -1 until the first range is computed.
     */
    private int mPreviousStart = -1;
    /**
     * Guards the index textures and positions shared by updateVisibleSlotRange, onLayout and
     * checkDrawIndex.
     */
    private Object mIndexStringLock = new Object();

    private static Context mContext;
    private final Handler mHandler;
    private Geocoder mGeocoder;

    private OnCoverClickListener mOnCoverClickListener;

    /**
     * Set from pen settings in the constructor and again by mPenObserver. A failed read leaves it
     * false.
     */
    boolean isAirViewEnabled = false;
    private ContentObserver mPenObserver;

    /**
     *  class handle the cover
     */
    protected class CoverHandler {
        /**
         * Background colour shown until the cover bitmap arrives. It is also the starting colour
         * of the fade-in in drawContent.
         */
        private final int mWaitingColor;
        private final ColorTexture mWaitLoadingTexture;
        /**
         * Offscreen rendering of the date, location and weather layout. updateInfoAndmDescription
         * replaces it as a whole, and render draws it under LOCK.
         */
        protected BitmapTexture mInfo;
        protected int mStartX;
        protected int mStartY;
        protected int mHeight;
        protected int mWidth;
        protected boolean mNeedPaddingBottom;
        protected boolean mIsPhoneLayout;
        /**
         * Area inside the cover frame, set by drawInfo after layout. The thumbnail is drawn there,
         * and isClickCover tests taps against it.
         */
        protected Rect mCoverBound;
        protected Rect mInfoBound;
        protected Rect mDescriptionBound;
        private boolean mIsWaitDisplayed;

        /**
         * Month, day and year parts, in that order, that drawInfo puts into three text views.
         */
        private String[] mDate;
        /**
         * Admin area and country from reverse geocoding, or null to hide the location row.
         */
        private String[] mLocation;
        private String mWeatherText;
        private Paint mPaint = new Paint();
        private Drawable mWeather;
        private WeatherQuery mWeatherQuery;
        private boolean mDark;
        protected int mPaddingBottom;
        protected MediaItem mItem;
        private CoverLoader mLoader;
        ResourceTexture mPhotoErrorIcon;
        ResourceTexture mVideoErrorIcon;
        /**
         * Set when the loader reports an error; drawContent then draws an error icon over the
         * cover.
         */
        private boolean mThumbnailError;
        /**
         * Null until a load succeeds. On the first frame after that, drawContent replaces it with
         * a fade-in texture.
         */
        protected Texture mContent;
        protected BitmapTexture mBitmapTexture;
        /**
         * Blurred top half of the cover crop, used by drawInfo as the layout background.
         */
        private Bitmap mBitmap;

        public CoverHandler() {
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mWaitingColor =  mActivity.getAndroidContext().getResources().getColor(R.color.eph_photo_wall_thumbnail_background);
            mWaitLoadingTexture = new ColorTexture(mWaitingColor);
            mWaitLoadingTexture.setSize(16, 9);
            mHeight = 0;
            mCoverBound = new Rect(0, 0, 0, 0);
            mInfoBound = new Rect(0, 0, 0, 0);
            mDescriptionBound = new Rect(0, 0, 0, 0);

            // Placeholder so drawInfo has three parts before the first updateCover.
            mDate = new String[] {"1", "Jan", "1970"};
            mWeatherQuery = new WeatherQuery();

            mPaddingBottom = mActivity.getAndroidContext().getResources()
                    .getDimensionPixelSize(R.dimen.eph_photo_wall_cover_padding_bottom);

            mPhotoErrorIcon = new ResourceTexture(mActivity.getBaseContext(), R.drawable.ic_photo_error);
            mVideoErrorIcon = new ResourceTexture(mActivity.getBaseContext(), R.drawable.ic_video_error);

            mIsDown = false;
        }

        /**
         * Set by a down inside the bounds. Any event outside the bounds clears it, so a press that
         * slides off and comes back does not count unless a new down arrives.
         */
        private boolean mIsDown;
        /**
         * Returns true for an up that follows a down, when no event in between left mCoverBound.
         * Returns false while the cover is dimmed.
         */
        public boolean isClickCover(MotionEvent event) {
            boolean rc = false;
            final int action = event.getAction();
            final int x = (int) event.getX();
            // Adds the scroll so y is in the same content coordinates as mCoverBound.
            final int y = ((int) event.getY()) + mScroller.getPosition();

            // check the bound
            if (mCoverBound == null
                    || mDark || x < mCoverBound.left
                    || x > mCoverBound.right || y < mCoverBound.top
                    || y > mCoverBound.bottom) {
                mIsDown = false;
                return rc;
            }

            switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsDown = true;
                break;

            case MotionEvent.ACTION_UP:
                if (mIsDown) {
                    rc = true;
                    mIsDown = false;
                }
                break;

            default:
            }


            return rc;
        }

        /**
         * Releases the content textures and then the info texture.
         */
        public void freeResources() {
            freeTextures();

            synchronized (LOCK) {
                if (mInfo != null) {
                    mInfo.recycle();
                    mInfo = null;
                }
            }
        }

        /**
         * Drops the content under LOCK, the same lock render holds while drawing content.
         */
        private void freeTextures() {
            synchronized (LOCK) {
                mContent = null;
                if (mBitmapTexture != null) mBitmapTexture.recycle();
                if (mBitmap != null) mBitmap.recycle();

            }

        }

        public void setDark(boolean dark) {
            mDark = dark;
        }

        /**
         * Restarts the cover for a new item: formats its date, shows the waiting colour, cancels
         * any load still running, starts a new bitmap load and launches a thread for location and
         * weather. A null item leaves the current cover unchanged.
         */
        public void updateCover(MediaItem item) {

            if (item == null) return;

            mThumbnailError = false;
            mItem = item;

            Date date = new Date();
            date.setTime(mItem.getDateInMs());

            // Splitting on commas gives the month, the day and the year; the year part keeps the
            // space that follows the second comma.
            String format = "MMM,dd, yyyy";
            SimpleDateFormat sdf_date = new SimpleDateFormat(format);
            mDate = sdf_date.format(date).split(",");

            mIsWaitDisplayed = true;

            freeTextures();
            if ((mLoader != null) && mLoader.isRequestInProgress()) {
                mLoader.cancelLoad();
            }

            mLoader = new CoverLoader(mItem);
            mLoader.startLoad();

            new LocationWeatherTask(mItem).start();
        }

        /**
         * A TiledTexture that is not ready yet is treated as missing.
         */
        private Texture checkTexture(Texture texture) {
            if ((texture instanceof TiledTexture)
                    && !((TiledTexture) texture).isReady()) {
                // Fail to load, return null.
                texture = null;
            }
            return texture;
        }

        /**
         * Draws in content coordinates shifted by the cover origin and the scroll. The content is
         * drawn only once the info bitmap exists. Returns true while a fade-in still needs frames.
         */
        public boolean render(GLCanvas canvas) {
            boolean more = false;

            canvas.save(3);
            canvas.translate(mStartX, -mScroller.getPosition()
                    + mStartY);

            synchronized (LOCK) {
                if (mInfo != null
                        && mInfo.getBitmap() != null) {
                    mInfo.draw(canvas, mInfoBound.left,
                            mInfoBound.top,
                            mInfoBound.width(), mInfoBound.height());

                    more = drawContent(canvas);
                }
            }
            canvas.restore();
            return more;
        }

        /**
         * Until mContent is set, the waiting colour is drawn and mIsWaitDisplayed stays true. On
         * the first frame after mContent is set, the bitmap is wrapped in a fade from that colour
         * and stored back in mContent, so the fade starts only once.
         */
        protected boolean drawContent(GLCanvas canvas) {

            boolean more = false;

            Texture content = checkTexture(mContent);
            if (mContent == null) {
                content = mWaitLoadingTexture;
                mIsWaitDisplayed = true;
            } else if (mIsWaitDisplayed) {
                mIsWaitDisplayed = false;
                content = new FadeInBitmapTexture(mWaitingColor, mBitmapTexture);
                mContent = content;
            }
            content.draw(canvas, mCoverBound.left, mCoverBound.top,
                    mCoverBound.width(), mCoverBound.height());

            if (FadeInBitmapTexture.class.isInstance(content)
                    && ((FadeInBitmapTexture)content).isAnimating()) {
                more = true;
            }
            // In selection mode an overlay colour dims the cover.
            if (mDark) {
                canvas.fillRect(mCoverBound.left,
                        mCoverBound.top,
                        mCoverBound.width(),
                        mCoverBound.height(),
                        mActivity.getAndroidContext().getResources().getColor(R.color.eph_photo_wall_thumbnail_dark_overlay));
            }
            if (mThumbnailError) {
                // The error icon is 20 percent of the shorter cover side and is centred: a 500 by
                // 300 cover gives a 60 pixel icon at offset (220, 120).
                int size = (int) (0.2f * Math.min(mCoverBound.width(), mCoverBound.height()));
                int x = mCoverBound.left + ((mCoverBound.width() - size) / 2);
                int y = mCoverBound.top + ((mCoverBound.height() - size) / 2);

                // media type 4 is video
                if (mItem.getMediaType() == 4) {
                    mVideoErrorIcon.draw(canvas, x, y, size, size);
                } else {
                    mPhotoErrorIcon.draw(canvas, x, y, size, size);
                }
            }
            return more;
        }

        /**
         * initLayoutParameters calls this with the grid padding and the content width. It takes
         * the cover height from resources and redraws the info bitmap at that size.
         */
        public void initWidth(int startX, int startY, int width) {
            mNeedPaddingBottom = true;
            mStartX = startX;
            mStartY = startY;
            mWidth = width;

            // mIsPhoneLayout is true when eph_screen_resolution is 0. In that layout, portrait or
            // dual mode clears mNeedPaddingBottom.
            mIsPhoneLayout = (mActivity.getAndroidContext().getResources().getInteger(R.integer.eph_screen_resolution) == 0);
            if ((!EPhotoUtils.isLandscape() || EPhotoUtils.isDualMode(mActivity)) && mIsPhoneLayout) {
                mNeedPaddingBottom = false;
            }

            mHeight = mActivity.getResources().getDimensionPixelSize(R.dimen.eph_photo_wall_cover_height);
            mInfoBound = new Rect(0, 0, mWidth, mHeight);
            mDescriptionBound = new Rect(0, 0, 0, 0);
            updateInfoAndmDescription();
        }

        /**
         * Three pixels more than the cover height, or 0 when the cover is hidden, so callers can
         * add the result without checking mShowCover.
         */
        public int getHeight() {
            if (!mShowCover) return 0;
            return mHeight + 3;
        }

        /**
         * Inflates the cover layout without a parent and fills in the date, the location and, when
         * given, the weather. It then measures and lays out the view to exactly width by height
         * and draws it into the canvas. The layout with weather is used when a weather drawable is
         * passed, and it also puts a comma after the day.
         */
        private void drawInfo (Canvas canvas, int width, int height, Drawable weather) {
            Rect rect = new Rect(0, 0, width, height);
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View v;


            if (weather != null) {
                v = inflater.inflate(R.layout.eph_cover_date, null);

                // cover frame
                ImageView blurred_background = (ImageView) v.findViewById(R.id.blurred_background);
                if (mBitmap != null && !mBitmap.isRecycled()) blurred_background.setImageBitmap(mBitmap);
                ImageView cover_frame = (ImageView) v.findViewById(R.id.cover_frame);

                TextView date_month = (TextView) v.findViewById(R.id.date_month);
                TextView date_day = (TextView) v.findViewById(R.id.date_day);
                TextView date_year = (TextView) v.findViewById(R.id.date_year);

                date_month.setText(mDate[0] + " ");
                date_day.setText(mDate[1] + ", ");
                date_year.setText(mDate[2]);

                //location
                View cover_location = (View) v.findViewById(R.id.cover_location);
                if (mLocation != null) {
                    cover_location.setVisibility(View.VISIBLE);
                    TextView area = (TextView) v.findViewById(R.id.date_area);
                    TextView country = (TextView) v.findViewById(R.id.date_country);

                    area.setText(mLocation[0] + ", ");
                    country.setText(mLocation[1]);
                } else {
                    cover_location.setVisibility(View.GONE);
                }

                //weather
                ImageView weather_image  = (ImageView) v.findViewById(R.id.weather_image);
                TextView weather_text  = (TextView) v.findViewById(R.id.weather_text);

                weather_image.setImageDrawable(weather);
                weather_text.setText(mWeatherText);

            } else {
                v = inflater.inflate(R.layout.eph_cover_date_without_weather, null);

                // cover frame
                ImageView blurred_background = (ImageView) v.findViewById(R.id.blurred_background);
                if (mBitmap != null && !mBitmap.isRecycled()) blurred_background.setImageBitmap(mBitmap);
                ImageView cover_frame = (ImageView) v.findViewById(R.id.cover_frame);

                TextView date_month = (TextView) v.findViewById(R.id.date_month);
                TextView date_day = (TextView) v.findViewById(R.id.date_day);
                TextView date_year = (TextView) v.findViewById(R.id.date_year);

                date_month.setText(mDate[0] + " ");
                date_day.setText(mDate[1]);
                date_year.setText(mDate[2]);

                //location
                View cover_location = (View) v.findViewById(R.id.cover_location);
                if (mLocation != null) {
                    cover_location.setVisibility(View.VISIBLE);
                    TextView area = (TextView) v.findViewById(R.id.date_area);
                    TextView country = (TextView) v.findViewById(R.id.date_country);

                    area.setText(mLocation[0] + ", ");
                    country.setText(mLocation[1]);
                } else {
                    cover_location.setVisibility(View.GONE);
                }
            }

            int widthSpec = View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(rect.height(),View.MeasureSpec.EXACTLY);
            v.measure(widthSpec, heightSpec);
            v.layout(rect.left, rect.top, rect.right, rect.bottom);

            // Read after layout so the bound matches the frame's final position. It is inset by
            // the frame padding plus one pixel on each side, and drawContent and isClickCover use
            // it.
            ImageView cover_frame = (ImageView) v.findViewById(R.id.cover_frame);
            Rect rect1 = new Rect();
            cover_frame.getGlobalVisibleRect(rect1);
            mCoverBound = new Rect(rect1.left + cover_frame.getPaddingLeft() + 1,
                                   rect1.top + cover_frame.getPaddingTop() + 1,
                                   rect1.right - cover_frame.getPaddingRight() - 1 ,
                                   rect1.bottom - cover_frame.getPaddingBottom() - 1);
            v.draw(canvas);
        }

        /**
         * Draws the info layout into a new bitmap rounded down to even sizes (1001 by 301 becomes
         * 1000 by 300). The result is swapped into mInfo under LOCK, and the old texture is
         * recycled only after the swap, so render, which reads mInfo under the same lock, does not
         * get the recycled one. Nothing is drawn while the bounds are empty, which is the case
         * before initWidth.
         */
        protected void updateInfoAndmDescription() {

            if (mInfoBound.width() > 0 && mInfoBound.height() > 0) {
                // Round the bitmap size down to even numbers
                Bitmap bitmap = Bitmap.createBitmap(
                        (mInfoBound.width() / 2) * 2,
                        (mInfoBound.height() / 2) * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);

                canvas.drawColor(Color.TRANSPARENT);

                synchronized (LOCK) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    drawInfo(canvas, width, height, mWeather);
                }

                synchronized (LOCK) {
                    if (mInfo != null) {
                        BitmapTexture old = mInfo;
                        mInfo = new BitmapTexture(bitmap);
                        old.recycle();
                    } else {
                        mInfo = new BitmapTexture(bitmap);
                    }
                }
            }
            invalidate();
        }

        /**
         * Runs from the loader callback. Crops the loaded bitmap with the item's rotation, around
         * a detected face when one is found. The top half of the crop is blurred in place and
         * becomes mBitmap, and the full crop becomes the cover texture. The info bitmap is then
         * rebuilt on the UI thread so the new background shows.
         */
        public void onLoadingDone(Bitmap bitmap) {

            if (bitmap != null && !bitmap.isRecycled()) {

                Point p = FaceUtils.detectFace(bitmap);
                Bitmap bitmap1;
                int degree = mItem.getRotation();
                // A face point with both coordinates nonzero is treated as a found face.
                if (p.x != 0 && p.y != 0) {
                    Matrix m = new Matrix();
                    m.setRotate(degree);
                    Rect rect = new Rect();
                    rect.set((degree == 90 || degree == 270) ? 0 : 0,
                             (degree == 90 || degree == 270) ? 0 : 0,
                             (degree == 90 || degree == 270) ? 1 : 1,
                             (degree == 90 || degree == 270) ? 1 : 1);

                    bitmap1 = BitmapUtils.cropBitmapWithFace(rect, bitmap, m, p, true);
                } else {
                    Matrix m = new Matrix();
                    m.setRotate(degree);
                    Rect rect = new Rect();
                    rect.set((degree == 90 || degree == 270) ? 0 : 0,
                             (degree == 90 || degree == 270) ? 0 : 0,
                             (degree == 90 || degree == 270) ? 1 : 1,
                             (degree == 90 || degree == 270) ? 1 : 1);

                    bitmap1 = BitmapUtils.cropBitmap(rect, bitmap, m, true);
                }
                // Example: a 600 by 400 crop gives a 600 by 200 background.
                mBitmap = BitmapUtils.cropBitmap(new Rect(0, 0,
                        bitmap1.getWidth(), bitmap1.getHeight() / 2),
                        bitmap1, new Matrix(), false);
                doBlur(mBitmap, 5);
                if (bitmap1 != null && !bitmap1.isRecycled()) {
                    mBitmapTexture = new BitmapTexture(bitmap1);
                    mContent = (Texture) mBitmapTexture;

                    Runnable invalidate = new Runnable() {
                        @Override
                        public void run() {
                            updateInfoAndmDescription();
                        }
                    };
                    mActivity.runOnUiThread(invalidate);
                }
            }
        }

        /**
         * Blurs the given bitmap in place.
         */
        public void doBlur(Bitmap src_bmp, int scale) {
            int width = src_bmp.getWidth();
            int height = src_bmp.getHeight();
            int src_pix[] = new int[width * height];
            int dst_pix[] = null;
            src_bmp.getPixels(src_pix, 0, width, 0, 0, width, height);

            AsusFilter asusFilter = new AsusFilter();
            synchronized (this) {
                dst_pix = asusFilter.blurringFilter(src_pix, width, height, scale);
            }
            // If the filter returns null, the bitmap stays unblurred.
            if (dst_pix != null) src_bmp.setPixels(dst_pix, 0, width, 0, 0, width, height);
        }

        /**
         * Submits the item's image request to the activity thread pool, with the loader as the
         * listener. Subclasses can override it.
         */
        protected Future<Bitmap> getBitmapFuture(FutureListener<Bitmap> listener) {
            return mActivity.getThreadPool().submit(mItem.requestImage(2), listener);
        }

        /**
         * Connects the base loader to getBitmapFuture and passes results on. Each loader keeps its
         * own item, so updateCover can cancel an older loader.
         */
        protected class CoverLoader extends BitmapLoader {

            private MediaItem mItem;

            public CoverLoader(MediaItem item) {
                mItem = item;
            }

            @Override
            protected Future<Bitmap> submitBitmapTask(FutureListener<Bitmap> l) {
                return getBitmapFuture(this);
            }

            @Override
            protected void onLoadComplete(Bitmap bitmap) {
                // A null result marks an error only when the loader reports one; any other null
                // result leaves the waiting colour.
                if (bitmap == null) {
                    if (isError()) {
                        mThumbnailError = true;
                    }
                } else {
                    // Exceptions from cropping or blurring are dropped, and the cover stays on the
                    // waiting colour.
                    try {
                        onLoadingDone(bitmap);
                    } catch (Exception e) {
                    }
                }
            }

        }

        /**
         * A new thread is started by each updateCover. It fills mLocation, mWeather and
         * mWeatherText, then rebuilds the info bitmap from this thread.
         */
        class LocationWeatherTask extends Thread {
            private MediaItem mItem;

            public LocationWeatherTask(MediaItem item) {
                mItem = item;
            }

            @Override
            public void run() {

                if ((mItem != null) && (mItem.getContentUri() != null)) {
                    Cursor c = null;
                    boolean isImage;

                    // Cleared first, so a redraw during the lookup uses the layout without weather
                    // and hides the location.
                    synchronized (LOCK) {
                        mLocation = null;
                        mWeather = null;
                    }

                    // media type 4 is video
                    isImage = mItem.getMediaType() == 4 ? false
                                                        : true;

                    Uri contentUri = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                                             : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    // The row id is what remains of the item URI after the MediaStore base URI and
                    // a slash are removed.
                    String id = mItem.getContentUri().toString().replace((contentUri.toString() + "/"), "");

                    try {
                        c = mActivity.getAndroidContext().getContentResolver().query(
                                contentUri, null, "_id=?", new String[] {id}, null);
                        double latitude = 0.0;
                        double longitude = 0.0;

                        // Videos and rows that are not found keep 0,0 as the coordinates for the
                        // lookup.
                        if (c.moveToFirst() && isImage) {
                            latitude = c.getDouble(c.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
                            longitude = c.getDouble(c.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
                        }

                        ReverseGeocoder mReverseGeocoder = new ReverseGeocoder(
                                                                       mActivity.getApplicationContext());
                        Address addr = mReverseGeocoder.lookupAddress(latitude, longitude, true);

                        // A null cursor or a null address throws here or earlier, and the catch
                        // clears the location.
                        synchronized (LOCK) {
                            mLocation = new String[2];
                            mLocation[0] = addr.getAdminArea();
                            mLocation[1] = addr.getCountryName();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        synchronized (LOCK) {
                            mLocation = null;
                        }
                    } finally {
                        Utils.closeSilently(c);
                    }

                    // get weather icon from weather API
                    boolean result = mWeatherQuery.queryWeather(mActivity,
                            String.valueOf(mItem.getDateInMs()));
                    // The weather is looked up by the item's timestamp in milliseconds. If the
                    // query fails, mWeather stays null and drawInfo uses the layout without
                    // weather.
                    if (result) {
                        synchronized (LOCK) {
                            mWeather = mWeatherQuery.getWeatherIcon(mActivity, 0);
                            mWeatherText = mWeatherQuery.getWeatherText();
                        }
                    }
                    updateInfoAndmDescription();
                    invalidate();

                }
            }
        }
    }

    /**
     * Factory hook so subclasses can supply their own cover handler; the constructor calls it.
     */
    protected CoverHandler getCoverHandler() {
        return new CoverHandler();
    }

    /**
     * mActivity is set before getCoverHandler runs because the CoverHandler constructor reads
     * resources through it.
     */
    public PinchableSlotView(
            AbstractEPhotoActivity activity, Spec spec, boolean showCover) {
        super(activity, spec);
        mContext = activity;
        mLayout = new PinchableLayout(this);
        mScaleDetector = new ScaleGestureDetector(activity.getAndroidContext(),new MyScaleListener());
        mShowCover = showCover;

        mActivity = (AbstractEPhotoActivity)activity;
        mGeocoder = new Geocoder(mActivity.getAndroidContext());
        try {
            isAirViewEnabled = PenSettings.isAirViewInfoPreviewEnabled(mContext);
        } catch (Exception e) {
            isAirViewEnabled = false;
        }

        mCoverHandler = getCoverHandler();
        // A fifth of the smaller value of the screen width and the full height with status and
        // action bars. Example: a width of 1080, if it is the smaller value, gives 216.
        mIndexSlotHeight = Math.min(EPhotoUtils.getScreenWidth(),
                    EPhotoUtils.getScreenHeight()+ EPhotoUtils.getStatusBarHeight() + mActivity.getActionBar().getHeight()) / 5;

        // Observer callbacks are posted to the main looper through this handler.
        mHandler = new Handler(mContext.getMainLooper());
        if (PenLibrary.hasPenFeature(mContext)) {
            // Keeps isAirViewEnabled in step with pen settings while the view is resumed. Callbacks
            // run on the main looper, and read failures count as disabled.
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
    }

    @Override
    public void pause() {
        super.pause();
        if (mPenObserver != null) mContext.getContentResolver().unregisterContentObserver(mPenObserver);
    }

    @Override
    public void resume() {
        super.resume();
        if (mPenObserver == null) return;
        mContext.getContentResolver().registerContentObserver(PenSettings.Field.CONTENT_URI, true, mPenObserver);
        // Catches up with a change made while paused.
        mPenObserver.onChange(false);
    }

    /**
     * updateVisibleSlotRange reads this callback only when the index bubble is shown, to get the
     * index text.
     */
    public void setRendererCallback(AlbumSlotRenderer.SlotViewCallback callback) {
        mRendererCallback = callback;
    }

    public void setOnCoverClickListener(OnCoverClickListener listener) {
        mOnCoverClickListener = listener;
    }

    /**
     * Passes detector callbacks to the layout, which holds all pinch state.
     */
    private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector){
            ((PinchableLayout)mLayout).onScaleBegin(detector);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            ((PinchableLayout)mLayout).onScale(detector);
            // Returning false keeps the detector's factor relative to the gesture start instead of
            // the last event, so PinchableLayout.onScale measures each step as the difference from
            // mFactor.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            ((PinchableLayout)mLayout).onScaleEnd();
        }
    }

    /**
     * On a size change, keeps the middle of the old visible range in view after the layout is
     * rebuilt; if the range starts at 0, the top stays shown. The fast scroll textures are dropped
     * because their positions depend on the width.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed) {
            int oldIdx = 0;
            if (mLayout.getVisibleStart() != 0) {
                oldIdx = (mLayout.getVisibleEnd() + mLayout.getVisibleStart())/2;
            }
            mLayout.setSize(right - left, bottom - top);
            makeSlotVisible(oldIdx);
            if (mOverscrollEffect == 0) {
                mPaper.setSize(right - left, bottom - top);
            }

            // reset the fast scroll item
            synchronized(mIndexStringLock) {
                mIndexStringTexture = null;
                mIndexBackgroundTexture = null;
            }
        }
    }

    /**
     * Scrolls so the slot's centre sits at the vertical centre of the view; slot 0 puts the scroll
     * at the top. Example: a rect from 900 to 1100 in a 600-high view gives position 700.
     */
    @Override
    public void makeSlotVisible(int index) {
        Rect rect = mLayout.getSlotRect(index, new Rect());
        int position = (index == 0 ? 0 : (rect.bottom + rect.top - getHeight()) / 2);
        setScrollPosition(position);
    }

    public void freeResources() {
        if (mShowCover) {
            mCoverHandler.freeResources();
        }
    }

    public void updateCover(MediaItem item) {
        if (mShowCover) {
            mCoverHandler.updateCover(item);
        }
    }

    /**
     * Mode 1 dims the cover and mode 2 undims it; other modes leave it unchanged.
     */
    public void onSelectionModeChange(int mode) {

        if (mode == 1) {
            mCoverHandler.setDark(true);
        } else if (mode == 2) {
            mCoverHandler.setDark(false);
        }
    }

    public int getVideoIconSize() {
        return ((PinchableLayout)mLayout).getVideoIconSize();
    }

    /**
     * During a pinch, it first scrolls so the anchor slot stays at its recorded offset, then draws
     * the grid, then the cover if shown, then the fast scroll bubble. Another frame is requested
     * while a fade or the bubble is still running.
     */
    @Override
    protected void render(GLCanvas canvas) {
        boolean more = false;

        if (mIsScaling) {
            Rect rect = new Rect();
            rect = ((PinchableLayout)mLayout).getSlotRect(mPinchCenterIdx, rect);
            int pos = (rect.top + rect.bottom) / 2 + mPinchOffset;
            setScrollPosition(pos);
        }

        super.render(canvas);

        if (!mShowCover) {
            if (checkDrawIndex(canvas, more)) {
                invalidate();
            }
            return;
        }

        more = mCoverHandler.render(canvas);

        if (checkDrawIndex(canvas, more)) {
            invalidate();
        }
    }

    /**
     * Draws the bubble background faded by the string's elapsed time, then the string. Once the
     * string stops showing, both textures are dropped. Returns true if something was drawn,
     * otherwise the flag that was passed in.
     */
    private boolean checkDrawIndex (GLCanvas canvas, boolean orign) {
        boolean more = orign;

        // draw the index for fast scroll
        synchronized(mIndexStringLock) {
            if (mIndexStringTexture != null) {
                mIndexBackgroundTexture.draw(canvas, mIndexBackgroundX, mIndexBackgroundY, mIndexBackgroundW, mIndexBackgroundH,
                        mIndexStringTexture.getElapseTime());
                mIndexStringTexture.draw(canvas, mIndexStringX, mIndexStringY);
                more = true;

                if (!mIndexStringTexture.isShowing()) {
                    mIndexStringTexture = null;
                    mIndexBackgroundTexture = null;
                }
            }
        }
        return more;
    }

    /**
     * Every event goes to the scale detector first, then to the cover click test, then to the base
     * class, which still gets events during a pinch.
     */
    protected boolean onTouch(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);

        if (mShowCover && mCoverHandler != null && mCoverHandler.isClickCover(event) && mOnCoverClickListener != null) {
            mOnCoverClickListener.onCoverClick();
        }
        return super.onTouch(event);
    }

    public int getLevel() {
        return ((PinchableLayout)mLayout).getLevel();
    }
}
