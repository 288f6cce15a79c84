package com.teltario.ephoto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.ScaleGestureDetector;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoActivity;

/**
 * Most state is static and shared by every instance. mIsVideoPage is overwritten from preferences
 * on each layout pass.
 */
public class SlotViewforAlbumView extends GLView {
    public static EPhotoActivity mEPhotoActivity;
    private static Context mContext;
    public static boolean mIsVideoPage = false;
    public static int mTranslation = 0;
    private static boolean mIsScaling;
    private static int mScaleIdx = 0;
    private static int mScaleOffset = 0;
    private static int mPortLayoutSlotGap;
    int count = 0;

    /**
     * On the video page this class lays out a fixed grid itself. Otherwise positions come from a
     * block chosen by the "layout" preference.
     */
    public static class Layout {
        private final SlotViewforAlbumView mView;
        protected int mContentLength;
        protected int mHeight;
        protected Spec mSpec;
        protected int mSlotCount;
        protected int mSlotGap;
        protected int mHorizontalPadding;
        protected int mVerticalPadding;
        protected int mWidth;
        protected int mSlotWidth;
        protected int mSlotHeight;
        protected int mSlotGap_Horizon;
        protected int mSlotGap_Vertical;
        protected int mUnitCount;

        protected int mVisibleStart;
        protected int mVisibleEnd;
        protected int mScrollPosition;

        private GridLayoutScaleController mScaleController;
        private SlotViewforAlbumView.Block mBlock;

        public Layout(SlotViewforAlbumView view) {
            mView = view;
        }

        public void setSlotSpec(Spec spec) {
            mSpec = spec;
        }

        public boolean setSlotCount(int slotCount) {
            mSlotCount = slotCount;
            initLayoutParameters();
            // A smaller slot count can shrink the content, so the scroll is clamped to the new
            // limit and the view is told.
            if (mScrollPosition > getScrollLimit()) {
                mScrollPosition = getScrollLimit();
                mView.setScrollPosition(mScrollPosition);
                updateVisibleSlotRange();
            }
            return false;
        }

        public Rect getSlotRect(int index) {
            Rect result = null;
            // A negative index, such as a miss from getSlotIndexByPosition, maps to an empty rect
            // at the origin.
            if (index < 0) {
                result = new Rect(0, 0, 0, 0);
            } else {
                if (mIsVideoPage) {
                    initLayoutParameters();
                    int row = index / mUnitCount;
                    int col  = index - mUnitCount * row;
                    int x = mHorizontalPadding + col * (mSlotWidth + mSlotGap_Horizon);
                    int y = mVerticalPadding + row * (mSlotHeight + mSlotGap_Vertical);
                    result= new Rect(x, y, x + mSlotWidth, y + mSlotHeight);
                } else {
                    if (mBlock == null){
                        result = new Rect(0, 0, 0, 0);
                    } else {
                        int x = mHorizontalPadding;
                        int y = mVerticalPadding;
                        if (LandLayoutBlock.class.isInstance(mBlock)){
                            result = mBlock.getSlotRect(x / 2, y, index);
                        }else{
                            result = mBlock.getSlotRect(x, y, index);
                        }
                    }
                }
            }
            return result;
        }

        public int getSlotWidth (int index){
            // Off the video page mBlock must already exist; mSlotWidth is used only on the video
            // page.
            return mIsVideoPage ? mSlotWidth : mBlock.getSlotWidth(index);
        }

        public int getSlotHeight (int index){
            return mIsVideoPage ? mSlotHeight : mBlock.getSlotHeight(index);
        }

        public int getContentLength() {
            return mContentLength;
        }

        private void initLayoutParameters() {
            mSlotGap = mSpec.slotGap;

            SharedPreferences settings = 
                    mEPhotoActivity.getAndroidContext().getSharedPreferences("photo_wall_setting", 0);
            mIsVideoPage = mEPhotoActivity.getAndroidContext().getSharedPreferences("video-page-settings", 0).getBoolean("video-page", false);
            mSlotGap_Horizon = mEPhotoActivity.getResources().getDimensionPixelSize(R.dimen.video_cluster_gap_horizon); 
            mSlotGap_Vertical = mEPhotoActivity.getResources().getDimensionPixelSize(R.dimen.video_cluster_gap_vertical); 
            // Columns that fit in the width. Zero is raised to 1 so the row math never divides by
            // zero.
            mUnitCount = mWidth/(mSlotWidth + mSlotGap_Horizon);
            if (mUnitCount == 0)
                mUnitCount = 1;
            if (mIsVideoPage) {
                getDimension (R.dimen.album_cluster_bottom_padding);
                mSlotGap = getDimension (R.dimen.album_cluster_photos_gap);
                mSlotWidth = getDimension (R.dimen.video_cluster_photos_width);
                mSlotHeight = getDimension (R.dimen.video_cluster_photos_height);
                mVerticalPadding = getDimension (R.dimen.video_cluster_photos_vertical_padding);
                mHorizontalPadding = getDimension (R.dimen.video_cluster_photos_horizon_padding);
                // Ceiling division. Example: 10 slots with 4 per row gives 3 rows.
                int rows = (mSlotCount + mUnitCount -1) / mUnitCount;
                // Content length is the rows plus one vertical gap per row plus top padding only.
                mContentLength = rows * mSlotHeight + rows * mSlotGap_Vertical + mVerticalPadding;
            } else {
                // 0 = landscape, 1 = portrait (secondary displays are always treated as portrait)
                int orientation;
                int resolution = mEPhotoActivity.getAndroidContext().getResources().getInteger(R.integer.resolution_type);
                // 1 selects the port block, 2 the grid block, and any other value the land block.
                int mLayoutSelector = settings.getInt("layout", 0);
                if (((Activity) mContext).getWindowManager().getDefaultDisplay().getDisplayId() != 0){
                    orientation = 1;
                } else if (mWidth > mHeight) {
                    orientation = 0;
                } else {
                    orientation = 1;
                }
                if (mLayoutSelector == 1) {
                    mBlock = new PortLayoutBlock(mSlotGap, mPortLayoutSlotGap, orientation, resolution, mSlotCount);
                } else if (mLayoutSelector == 2) {
                    mBlock = new GridLayoutBlock(mSlotGap, orientation, resolution, mSlotCount);
                    mScaleController = new GridLayoutScaleController (mView, (GridLayoutBlock) mBlock);
                    int scale = settings.getInt ("scale", 1);
                    ((GridLayoutBlock)mBlock).setScale(scale);
                } else {
                    mBlock = new LandLayoutBlock(mSlotGap, orientation, resolution, mSlotCount);
                }
                mHorizontalPadding = mSpec.minHorizontalPadding;
                mVerticalPadding = mSpec.verticalPadding;
                // Land blocks subtract the padding once, and getSlotRect passes half of it as x.
                // The other blocks subtract padding on both sides.
                if (LandLayoutBlock.class.isInstance(mBlock)) {
                    mBlock.setBlockWidth(mWidth - mHorizontalPadding);
                } else {
                    mBlock.setBlockWidth(mWidth - mHorizontalPadding * 2);
                }
                int rows = mSlotCount / mBlock.getUnitCount();
                // Padding is counted on both the top and the bottom.
                mContentLength = mBlock.getContentLength(mVerticalPadding * 2);
            }
            updateVisibleSlotRange();
        }

        public void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            // Off the video page this needs a block from an earlier initLayoutParameters; the
            // block is rebuilt right after.
            if (!mIsVideoPage) {
                mBlock.setBlockWidth(width);
            }
            initLayoutParameters();
        }

        private void updateVisibleSlotRange() {
            // While a grid pinch is in progress the visible range is frozen, so slots are not
            // dropped or added mid-gesture.
            if (isGridLayout() && mIsScaling) {
                return;
            }

            int position = 0;
            int start = 0;
            int end = 0;
            int rows = 0;
            if (mIsVideoPage) {
                position = mScrollPosition - mVerticalPadding;
                // Rows scrolled past times columns gives the first visible index. Example:
                // position 250, pitch 110 gives 2 rows.
                rows = position / (mSlotHeight + mSlotGap_Vertical); 
                start = Math.max(0, rows * mUnitCount);
                // Rounds up so a partly visible last row counts. Example: height 800, position
                // 250, row pitch 110: (800 + 250 + 109) / 110 = 10 rows.
                rows = (mHeight + position + mSlotHeight + mSlotGap_Vertical - 1)/(mSlotHeight + mSlotGap_Vertical);
                end = Math.min(mSlotCount, rows * mUnitCount);
                setVisibleRange(start,end);
            } else {
                position = mScrollPosition - mVerticalPadding;
                rows = mBlock.getHight() + mSlotGap;
                // A zero row height is raised to 1 so the divisions below cannot divide by zero.
                if (rows == 0) {
                    rows = 1;
                }
                start = Math.max(0, mBlock.getUnitCount() * (position / rows));
                end = Math.min(mSlotCount, mBlock.getUnitCount()
                        * ((mHeight + position + mBlock.getHight() + mSlotGap - 1) / rows));
                // Port layout keeps one extra row above and below the computed range.
                if (PortLayoutBlock.class.isInstance(mBlock)) {
                    start = Math.max(0, start - mBlock.getUnitCount());
                    end = Math.min(mSlotCount, end + mBlock.getUnitCount());
                } else if (LandLayoutBlock.class.isInstance(mBlock)) {
                    int p = ((LandLayoutBlock)mBlock).getCommissureSlot();
                    // Once the range passes the land block's commissure slot, every slot up to the
                    // end is kept visible.
                    if (p >= 0 && end > p) {
                        end = mSlotCount;
                    }
                } else {
                    // At scale 1 the range is widened by subsidy on both sides. At the top, end
                    // grows by subsidy twice; at the bottom, start shrinks by subsidy twice.
                    if(((GridLayoutBlock)mBlock).getScale() == 1){
                        if (start == 0) {
                            end = Math.min(mSlotCount, ((GridLayoutBlock)mBlock).subsidy + end);
                        }
    
                        if (end == mSlotCount) {
                            start = Math.max(0, start - ((GridLayoutBlock)mBlock).subsidy);
                        }
                        
                        start = Math.max(0, start - ((GridLayoutBlock)mBlock).subsidy);
                        end = Math.min(mSlotCount, ((GridLayoutBlock)mBlock).subsidy + end);
                    } else {
                        // At other scales only ten extra slots are added after the range.
                        end = Math.min(mSlotCount, end + 10);                        
                    }
                }
                setVisibleRange(start, end);
            }
        }

        public void setScrollPosition(int position) {
            // An unchanged position skips recomputing the visible range.
            if (mScrollPosition == position) {
                return;
            }
            mScrollPosition = position;
            updateVisibleSlotRange();
        }

        private void setVisibleRange(int start, int end) {
            if (start == mVisibleStart && end == mVisibleEnd) {
                return;
            }
            // An empty or inverted range collapses to 0..0.
            if (start < end) {
                mVisibleStart = start;
                mVisibleEnd = end;
            } else {
                mVisibleStart = mVisibleEnd = 0;
            }
        }

        public int getVisibleStart() {
            return mVisibleStart;
        }

        public int getVisibleEnd() {
            return mVisibleEnd;
        }

        /**
         * Returns -1 for points in padding or gaps and past the last slot. x and y are view
         * coordinates and get the scroll added.
         */
        public int getSlotIndexByPosition(float xf, float yf) {
            int x = Math.round(xf);
            int y = Math.round(yf);
            int result = -1;
            int column = 0,row = 0;
            if (mIsVideoPage) {
                x = Math.round(xf) + 0;
                y = Math.round(yf) + mScrollPosition;
                x -= mHorizontalPadding;
                y -= mVerticalPadding;
                if (x >= 0 && y >= 0) {
                    column = x /(mSlotWidth + mSlotGap_Horizon);
                    row =  y /(mSlotHeight + mSlotGap_Vertical);
                    // The remainder check rejects points in the gap between cells. Example: width
                    // 200, gap 20, x 430 gives column 1, remainder 210 ≥ 200, so -1.
                    if (column < mUnitCount && x % (mSlotWidth + mSlotGap_Horizon) < mSlotWidth && y % (mSlotHeight + mSlotGap_Vertical) < mSlotHeight) {
                        result = row * mUnitCount + column;
                        if (result >= mSlotCount) {
                            result = -1;
                        }
                    } else {
                        result = -1;
                    }
                }
            } else {
                // Off the video page, x is shifted by the shared mTranslation before hit-testing.
                x = Math.round(xf) - mTranslation;
                y = Math.round(yf) + mScrollPosition;
                x -= mHorizontalPadding;
                y -= mVerticalPadding;
                if (x < 0 || y < 0) {
                    return -1;
                } else {
                    result = mBlock.findIndexByPosition(x, y);
                }
            }
            return result;
        }

        /**
         * On a miss the index is -1, the rect is empty, and top is actionBarHeight minus the
         * scroll.
         */
        public SlotIndexAndRect getSlotIndexAndRectByPosition(float xf, float yf, int actionBarHeight){
            int left = 0;
            int top = 0;
            Rect slot = null;
            int slotIndex = getSlotIndexByPosition(xf, yf);
            slot = getSlotRect(slotIndex);
            top = slot.top;
            left = slot.left;
            // Converts content y to screen y below the action bar.
            top = top - mScrollPosition + actionBarHeight;
            SlotIndexAndRect slotIndexAndRect = new SlotIndexAndRect (slotIndex, left, top, slot.right - slot.left, slot.bottom - slot.top);
            return slotIndexAndRect;
        }

        public int getScrollLimit() {
            int limit = 0;
            // While scaling, the limit uses the block's maximum content length so the scroll is
            // not clamped mid-gesture. Negative limits become 0.
            if(isGridLayout() && mIsScaling){
                if(mBlock != null){
                    limit = ((GridLayoutBlock)mBlock).getMaxContentLength(mVerticalPadding * 2) - mHeight;
                }
            } else {
                limit = mContentLength - mHeight;
            }
            if (limit <= 0) {
                limit = 0;
            }
            return limit;
        }

        public PositionRepository.Position getGridLayoutSlotTarget(int index){
            return ((GridLayoutBlock)mBlock).getTarget(mHorizontalPadding, mVerticalPadding, index);
        }

        public int getGridLayoutSlotTargetWidth(float scale){
            return ((GridLayoutBlock)mBlock).getTargetWidth(scale);
        }

        public int getGridLayoutSlotTargetHeight(float scale){
            return ((GridLayoutBlock)mBlock).getTargetHeight(scale);
        }

        public boolean isGridLayout() {
            return GridLayoutBlock.class.isInstance(mBlock);
        }

        public void onScaleBegin(ScaleGestureDetector detector) {
            if (isGridLayout()) {
                mIsScaling = true;
                mScaleIdx = getSlotIndexByPosition(detector.getFocusX(), detector.getFocusY());
                // Pinch anchor: the slot whose centre should stay put. mScaleOffset is scroll
                // minus that slot's centre, and onScaleEnd adds it to the slot's new centre.
                // Example: scroll 50, slot 0..200 gives offset -50; if the slot becomes 0..300 the
                // scroll becomes 150 - 50 = 100.
                if (mScrollPosition < getSlotHeight(0)) {
                    mScaleIdx = 0;
                    Rect slot = getSlotRect(mScaleIdx);
                    mScaleOffset = mScrollPosition - (slot.top + slot.bottom) / 2;
                } else {
                    if (mScaleIdx != -1) {
                        // When the last slot's top is on screen, anchor to the last slot so the
                        // bottom of the list stays in view.
                        if ( mSlotCount > 0 && getSlotRect(mSlotCount - 1).top - mScrollPosition < mHeight ){
                            mScaleIdx = mSlotCount - 1;
                            Rect slot = getSlotRect(mScaleIdx);
                            mScaleOffset = mScrollPosition - (slot.top + slot.bottom) / 2;
                        } else {
                            Rect slot = getSlotRect(mScaleIdx);
                            mScaleOffset = mScrollPosition - (slot.top + slot.bottom) / 2;
                        }
                    } else {
                        if (mSlotCount > 0) {
                            mScaleIdx = mSlotCount -1;
                            Rect slot = getSlotRect(mScaleIdx);
                            mScaleOffset = mScrollPosition - (slot.top + slot.bottom) / 2;
                        } else {
                            mScaleIdx = 0;
                            Rect slot = getSlotRect(mScaleIdx);
                            mScaleOffset = mScrollPosition - (slot.top + slot.bottom) / 2;
                        }
                    }
                }
                if (mScaleController != null) {
                    mScaleController.onScaleBegin();
                }
            }
        }

        public void onScale(ScaleGestureDetector detector) {
            if (mScaleController != null) {
                mScaleController.onScale(detector);
            }
        }

        public void onScaleEnd(){
            if (isGridLayout()) {
                if (mScaleController != null) {
                    mScaleController.onScaleEnd();
                    // The scale has changed, so content length is recomputed. The scale is saved
                    // under "scale", which initLayoutParameters reads back with a default of 1.
                    mContentLength = mBlock.getContentLength(mVerticalPadding * 2);                    
                    SharedPreferences settings = 
                            mEPhotoActivity.getAndroidContext().getSharedPreferences("photo_wall_setting", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("scale", ((GridLayoutBlock)mBlock).getScale());
                    editor.commit();
                }
            }
            // This runs for every layout, not only grid. mScaleIdx and mScaleOffset are reset so a
            // later call starts from slot 0 with no offset.
            Rect slot = getSlotRect(mScaleIdx);
            mView.setScrollPosition((slot.top + slot.bottom) / 2 + mScaleOffset);
            mScaleIdx = 0;
            mScaleOffset = 0;
        }
    }

    public static class LandLayoutBlock extends Block {
        private final int mGap;
        private int mMinSlotNum;
        private final int mOrientation;
        private final int mResolution;
        private int mModulus;
        private final int mSize;
        private int mCommissureSlotNum;
        private int mCommissureY;
        private int[] mSlotY;
        private int[] mSlotX;
    
         /**
          * These tables are indexed by resolution, so resolution must be 0, 1 or 2.
          */
         public final int LAND_CELL_COUNT_TABLE[] = { 5, 5, 6 };
         public final int PORT_CELL_COUNT_TABLE[] = { 3, 3, 4 };
         public final int LAND_MOD_TABLE[] = { 9, 9, 11 };
         public final int PORT_MOD_TABLE[] = { 5, 6, 10 };
         public final int LAND_MIN_SLOT_COUNT_TABLE[] = { 5, 5, 3 };
         public final int PORT_MIN_SLOT_COUNT_TABLE[] = { 3, 3, 4 };

         private final  LandLayoutBlockCounter mMajorCounter = new  LandLayoutBlockCounter();
         private final  LandLayoutBlockCounter mMinorCounter = new  LandLayoutBlockCounter();

        public LandLayoutBlock(int gap, int orientation, int resolution, int slotCount){
            super(gap, orientation, orientation, slotCount);
            mGap = gap;
            mOrientation = orientation;
            mResolution = resolution;
            if (mOrientation == 0){
                mMinSlotNum = LAND_MIN_SLOT_COUNT_TABLE[mResolution];
                mModulus = LAND_MOD_TABLE[mResolution];
            }else{
                mMinSlotNum = PORT_MIN_SLOT_COUNT_TABLE[mResolution];
                mModulus = PORT_MOD_TABLE[mResolution];
            }
            initCounters(orientation, resolution, slotCount);
            mUnitCount = mMajorCounter.unitCount;
            mSize = slotCount;
        }
    }

    /**
     * left and top are in screen coordinates after the scroll and action bar offset.
     */
    public static class SlotIndexAndRect {
        public int slotindex;
        public int left;
        public int top;
        public int width;
        public int height;
        public SlotIndexAndRect (int slotindex, int left, int top, int width, int height){
            this.slotindex = slotindex;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Each factory fills only its own fields, and the rest stay at -1.
     */
    public static class Spec {
        public int slotWidth = -1;
        public int slotHeight = -1;
        public int rowsLand = -1;
        public int rowsPort = -1;
        public int slotGap = -1;
        public int minHorizontalPadding;
        public int verticalPadding;

        public static final double RATIO = 1.3333;

        static Spec newWithSize(int slotWidth, int slotHeight) {
            Spec result = new Spec();
            result.slotWidth = slotWidth;
            result.slotHeight = slotHeight;
            return result;
        }

        static Spec newWithRows(int rowsLand, int rowsPort, int slotGap) {
            Spec result = new Spec();
            result.rowsLand = rowsLand;
            result.rowsPort = rowsPort;
            result.slotGap = slotGap;
            return result;
        }
    }
}
