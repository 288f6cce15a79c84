package com.teltario.ephoto.ui;

import android.graphics.Rect;
import android.view.animation.DecelerateInterpolator;
import com.teltario.ephoto.anim.Animation;
import com.teltario.ephoto.util.LinkedNode;

import java.util.ArrayList;

public class SlotViewforAlbumView extends GLView {

    public static class Spec {

        public static final double RATIO = 1.3333;
        /**
         * -1 marks a value not set. Each factory fills one group and leaves the other at -1.
         */
        public int slotWidth = -1;
        public int slotHeight = -1;
        public int rowsLand = -1;
        public int rowsPort = -1;
        public int slotGap = -1;
        public int minHorizontalPadding;
        public int verticalPadding;

        static Spec newWithSize(int width, int height) {
            Spec s = new Spec();
            s.slotWidth = width;
            s.slotHeight = height;
            return s;
        }
        static Spec newWithRows(int rowsLand, int rowsPort, int slotGap) {
            Spec s = new Spec();
            s.rowsLand = rowsLand;
            s.rowsPort = rowsPort;
            s.slotGap = slotGap;
            return s;
        }
    }

    public interface Listener {
        void onDown(int index);
        void onUp();
        void onSingleTapUp(int index);
        void onHover(int index, int x, int y, int w, int h);
        boolean onHoverInVideo(int index);
        void onHoverExit();
        void onLongTap(int index);
        void onScrollPositionChanged(int position, int total);
        boolean inSelectionMode();
    }

    /**
     * No-op Listener. inSelectionMode and onHoverInVideo report false.
     */
    public static class SimpleListener implements Listener {
        @Override
        public boolean inSelectionMode() {
            return false;
        }
        @Override
        public void onDown(int index) {}
        @Override
        public void onUp() {}
        @Override
        public void onSingleTapUp(int index) {}
        @Override
        public void onHover(int index,int x, int y, int w, int h) {}
        @Override
        public boolean onHoverInVideo(int index) {return false;}
        @Override
        public void onHoverExit() {}
        @Override
        public void onLongTap(int index) {}
        @Override
        public void onScrollPositionChanged(int position, int total) {
        }
    }

    int count = 0;

    /*
     * LandLayoutBlock works like a folded grid, it has a commissure slot which
     * splits LandLayoutBlock into major region and minor region.
     */
    public static class LandLayoutBlock extends Block {

        public final int[] LAND_CELL_COUNT_TABLE = new int[] {5, 5, 6};

        public final int[] PORT_CELL_COUNT_TABLE = new int[] {3, 3, 4};

        private final LandLayoutBlockCounter mMajorCounter;

        private final LandLayoutBlockCounter mMinorCounter;

        private final int mGap;

        private final int mOrientation;

        private final int mResolution;

        private final int mSize;

        private int mCommissureSlotNum;

        private int mCommissureY;

        public LandLayoutBlock(int gap, int orientation, int resolution,
                int slotCount) {
            super(gap, orientation, resolution, slotCount);
            mGap = gap;
            mOrientation = orientation;
            mResolution = resolution;
            mSize = slotCount;
            mMajorCounter = new LandLayoutBlockCounter();
            mMinorCounter = new LandLayoutBlockCounter();
        }

        @Override
        public void setBlockWidth(int blockWidth) {
            int unitCount = 0;

            if (mOrientation == LANDSCAPE) {
                unitCount = LAND_CELL_COUNT_TABLE[mResolution];
            } else {
                unitCount = PORT_CELL_COUNT_TABLE[mResolution];
            }
            // Get unit width
            int unitWidth = (int) (blockWidth / unitCount);

            // Integer division: with blockWidth 1000 and 6 units each unit is 166 pixels, and the
            // 4-pixel remainder is absorbed by the right-edge stretch in setCellWidth.
            mMajorCounter.setCellWidth(unitWidth, mGap, blockWidth);
            mMinorCounter.setCellWidth(unitWidth, mGap, blockWidth);

            // Read only after setCellWidth, because until then the counter height is in grid
            // units.
            mHeight = mMajorCounter.height;

            // Get content length of this Block.
            if (mSize > 0) {
                // Content length is the bottom of the last slot. With no slots it is left
                // unchanged.
                Rect lastSlot = getSlotRect(0, 0, mSize - 1);
                mContentLength = lastSlot.bottom;
            }

            if (mCommissureSlotNum >= 0) {
                int rows = mCommissureSlotNum / mMajorCounter.unitCount;
                // Y offset where the minor region begins: the full major rows above the commissure
                // slot.
                mCommissureY = rows * (mMajorCounter.height + mGap);
            }
        }

        public Rect getSlotRect(int startX, int startY, int index) {
            int row = -1;
            int col = -1;
            Rect r = null;
            if (mCommissureSlotNum >= 0) {
                if (index < mCommissureSlotNum) {
                    // major counter
                    row = index / mMajorCounter.unitCount;
                    col = index % mMajorCounter.unitCount;
                    startY += (mMajorCounter.height + mGap) * row;
                    r = mMajorCounter.getSlotRect(startX, startY, col);
                } else {
                    // minor counter
                    col = index - mCommissureSlotNum;
                    // Minor slots start on the row that holds the commissure slot and are numbered
                    // from it.
                    row = mCommissureSlotNum / mMajorCounter.unitCount;
                    startY += (mMajorCounter.height + mGap) * row;
                    r = mMinorCounter.getSlotRect(startX, startY, col);
                }
            } else {
                // major counter
                row = index / mMajorCounter.unitCount;
                col = index % mMajorCounter.unitCount;
                startY += (mMajorCounter.height + mGap) * row;
                r = mMajorCounter.getSlotRect(startX, startY, col);
            }
            return r;
        }

        public int getSlotX(int index) {
            return 0;
        }

        public int getSlotY(int index) {
            return 0;
        }

        public int getSlotWidth(int index) {
            int r = 0;
            if (mCommissureSlotNum >= 0) {
                if (index < mCommissureSlotNum) {
                    // major counter
                    index = index % mMajorCounter.unitCount;
                    r = mMajorCounter.getSlotWidth(index);
                } else {
                    // minor counter
                    index = index - mCommissureSlotNum;
                    r = mMinorCounter.getSlotWidth(index);
                }
            } else {
                // major counter
                index = index % mMajorCounter.unitCount;
                r = mMajorCounter.getSlotWidth(index);
            }
            return r;
        }

        public int getSlotHeight(int index) {
            int r = 0;
            if (mCommissureSlotNum >= 0) {
                if (index < mCommissureSlotNum) {
                    // major counter
                    index = index % mMajorCounter.unitCount;
                    r = mMajorCounter.getSlotHeight(index);
                } else {
                    // minor counter
                    index = index - mCommissureSlotNum;
                    r = mMinorCounter.getSlotHeight(index);
                }
            } else {
                // major counter
                index = index % mMajorCounter.unitCount;
                r = mMajorCounter.getSlotHeight(index);
            }
            return r;
        }

        public int findIndexByPosition(int x, int y) {
            int r = -1;
            // Any failure from the counters gives -1.
            try {
                if (mCommissureSlotNum < 0) {
                    // major counter
                    r = mMajorCounter.findIndexByPosition(x, y);
                    if (r >= mSlotCount) {
                        r = -1;
                    }
                } else {
                    // Points at or below mCommissureY are looked up in the minor region, then
                    // offset by the commissure slot number.
                    if (y >= mCommissureY) {
                        // minor counter
                        r = mMinorCounter.findIndexByPosition(x,
                                y - mCommissureY);
                        r += mCommissureSlotNum;
                        if (r >= mSlotCount) {
                            r = -1;
                        }
                    } else {
                        // major counter
                        r = mMajorCounter.findIndexByPosition(x, y);
                        if (r >= mSlotCount) {
                            r = -1;
                        }
                    }
                }
            } catch (Exception exception) {
                r = -1;
            }
            return r;
        }

        public int getContentLength(int startY) {
            return mContentLength + startY;
        }

        public int getCommissureSlot() {
            return mCommissureSlotNum;
        }

        public int getMajorHeight() {
            return mMajorCounter.height;
        }

        public int getMinorHeight() {
            return mMinorCounter.height;
        }
    }

    /**
     * List node pairing a display item with its slot index and its base and target positions.
     */
    private static class ItemEntry extends LinkedNode {
        public DisplayItem item;
        public PositionRepository.Position target;
        public PositionRepository.Position base;
        public boolean scale=false;
        public int slotindex;
        public ItemEntry(int index,DisplayItem item, PositionRepository.Position target, PositionRepository.Position base) {
            this.item = item;
            this.target = target;
            this.base = base;
            this.slotindex=index;
        }



    }

    public static class MyAnimation extends Animation {

        public float value;

        public MyAnimation () {
            setInterpolator(new DecelerateInterpolator(2));
            setDuration(0);
        }

        /**
         * value keeps the last progress passed in, for callers to read.
         */
        @Override
        protected void onCalculate(float progress) {
            value = progress;
        }
    }


    /*
     * Grid layout with two scales (SCALE0 and SCALE1), used to animate
     * zoom in/out between the two column counts.
     */
    public static class GridLayoutBlock extends Block {

        public static final int SCALE0 = 0;

        public static final int SCALE1 = 1;

        public final int[] LAND_COL_COUNT_TABLE = new int[] {5, 5, 6};

        public final int[] PORT_COL_COUNT_TABLE = new int[] {3, 3, 4};

        /**
         * SCALE0 uses these denser column counts, giving smaller items. SCALE1 uses the tables
         * above.
         */
        public final int[] LAND_COL_COUNT_TABLE0 = new int[] {7, 7, 8};

        public final int[] PORT_COL_COUNT_TABLE0 = new int[] {4, 4, 6};

        private int mItemWidth;

        private int mItemWidth0;

        private int mHeight0 = 1;

        private int mUnitCount0;

        public int subsidy;

        private int mScale = SCALE0;

        private int mContentLength0;

        public GridLayoutBlock(int gap, int orientation, int resolution,
                int slotCount) {
            super(gap, orientation, resolution, slotCount);
            if (mOrientation == LANDSCAPE) {
                mUnitCount = LAND_COL_COUNT_TABLE[mResolution];
                mUnitCount0 = LAND_COL_COUNT_TABLE0[mResolution];
            } else {
                mUnitCount = PORT_COL_COUNT_TABLE[mResolution];
                mUnitCount0 = PORT_COL_COUNT_TABLE0[mResolution];
            }

            if (mResolution == RESOLUTION_TYPE0) {
                subsidy = 15;
            } else if (mResolution == RESOLUTION_TYPE1) {
                subsidy = 20;
            } else {
                subsidy = 25;
            }
        }

        public void setScale(int scale) {
            // Any value other than SCALE0 selects SCALE1.
            if (scale == SCALE0) {
                mScale = scale;
            } else {
                mScale = SCALE1;
            }
            Log.d("Ed", "setScale: " + mScale);
        }

        public int getScale() {
            return mScale;
        }

        /**
         * Interpolates between the two item widths. SCALE0 grows from mItemWidth0 at progress 0 to
         * mItemWidth at 1, and SCALE1 runs the other way. Progress is clamped on one side only:
         * above 1 for SCALE0, below 0 for SCALE1. Example: widths 300 and 200 at progress 0.5 give
         * 250.
         */
        public int getTargetWidth(float progress) {
            int r = 0;
            if (mScale == SCALE0) {
                progress = Math.min(1.0f, progress);
                r = (int) ((mItemWidth - mItemWidth0) * progress) + mItemWidth0;
            } else {
                progress = Math.max(0.0f, progress);
                r = mItemWidth
                        - (int) ((mItemWidth - mItemWidth0) * progress);
            }
            return r;
        }

        /**
         * Uses the widths as well, since grid slots are square (mHeight equals mItemWidth).
         */
        public int getTargetHeight(float progress) {

            int r = 0;
            if (mScale == SCALE0) {
                progress = Math.min(1.0f, progress);
                r = (int) ((mItemWidth - mItemWidth0) * progress) + mItemWidth0;
            } else {
                progress = Math.max(0.0f, progress);
                r = mItemWidth
                        - (int) ((mItemWidth - mItemWidth0) * progress);
            }
            return r;
        }

        /**
         * Returns the slot centre in the scale opposite to the current one, which is where a zoom
         * moves the item. The z value is 0.
         */
        public PositionRepository.Position getTarget(int startX, int startY, int index) {
            return (mScale == SCALE0) ?
                    new PositionRepository.Position(getSlotX(startX, SCALE1, index), getSlotY(startY, SCALE1, index), 0f) :
                    new PositionRepository.Position(getSlotX(startX, SCALE0, index), getSlotY(startY, SCALE0, index), 0f);

        }

        public int getSlotX(int startX, int scale, int index) {
            int r = 0;
            int column = 0;
            if (scale == SCALE0) {
                column = index % mUnitCount0;
                // Returns the slot centre, not its left edge. Example: width 200, gap 10, column 2
                // give 420 + 100 = 520 past startX.
                r = startX + (mItemWidth0 + mGap) * column + (mItemWidth0)
                         / 2;
            } else {
                column = index % mUnitCount;
                r = startX + (mItemWidth + mGap) * column + (mItemWidth)
                         / 2;
            }
            return r;
        }

        public int getSlotY(int startY, int scale, int index) {
            int r = 0;
            int row = 0;
            if (scale == SCALE0) {
                // Rows are counted from 1, so the centre is one pitch down, minus the trailing
                // gap, minus half a height. Example: height 200, gap 10, index 0 give 210 - 10 -
                // 100 = 100.
                row = (int) Math.ceil((double) (index + 1) / mUnitCount0);
                r = startY + (mHeight0 + mGap) * row - mGap
                        - (mHeight0) / 2;
            } else {
                row = (int) Math.ceil((double) (index + 1) / mUnitCount);
                r = startY + (mHeight + mGap) * row - mGap
                        - (mHeight) / 2;
            }
            return r;
        }

        @Override
        public void setBlockWidth(int blockWidth) {

            // Get unit width and height
            mItemWidth = (int) ((blockWidth - mGap * (mUnitCount - 1)) / (double) mUnitCount);
            // Both widths are the block width minus the gaps between columns, divided by the
            // column count. Example: 1000 wide, 5 columns, gap 10 give 192.
            mItemWidth0 = (int) ((blockWidth - mGap * (mUnitCount0 - 1)) / (double) mUnitCount0);
            // Slots are square, and only the heights are clamped at 0.
            mHeight = Math.max(mItemWidth, 0);
            mHeight0 = Math.max(mItemWidth0, 0);

            // Get content length of this Block.
            int row = (int) Math.ceil((double) mSlotCount / mUnitCount);
            // Each row counts its trailing gap, and no slots give 0.
            mContentLength = row * (mHeight + mGap);

            row = (int) Math.ceil((double) mSlotCount / mUnitCount0);
            mContentLength0 = row * (mHeight0 + mGap);
        }

        public Rect getSlotRect(int startX, int startY, int index) {
            Rect r;
            if (mScale == SCALE0) {
                int left = getSlotX(startX, SCALE0, index);
                int top = getSlotY(startY, SCALE0, index);
                // Builds a square of the item width around the centre. An odd width loses one
                // pixel to the two halvings.
                r = new Rect(left - (mItemWidth0) / 2, top - (mItemWidth0) / 2, left
                        + (mItemWidth0) / 2, top + (mItemWidth0) / 2);
            } else {
                int left = getSlotX(startX, SCALE1, index);
                int top = getSlotY(startY, SCALE1, index);
                r = new Rect(left - (mItemWidth) / 2, top - (mItemWidth) / 2, left
                        + (mItemWidth) / 2, top + (mItemWidth) / 2);
            }
            return r;
        }

        public int getSlotX(int index) {
            return 0;
        }

        public int getSlotY(int index) {
            return 0;
        }

        public int getSlotWidth(int index) {
            return (mScale == SCALE0) ? mItemWidth0 : mItemWidth;
        }

        public int getSlotHeight(int index) {
            return getSlotWidth(index);
        }

        public int findIndexByPosition(int x, int y) {
            int r = -1;
            int row = 0;
            int column = 0;
            try {
                if (mScale == SCALE0) {
                    row = y / (mHeight0 + mGap);
                    column = (int) Math.floor(x / (double) (mItemWidth0 + mGap));
                    r = row * mUnitCount0 + column;
                    if (r >= mSlotCount) {
                        r = -1;
                    }
                } else {
                    row = y / (mHeight + mGap);
                    column = (int) Math.floor(x / (double) (mItemWidth + mGap));
                    r = row * mUnitCount + column;
                    if (r >= mSlotCount) {
                        r = -1;
                    }
                }

            } catch (Exception exception) {
                // A zero row pitch makes the integer division throw, and this catch returns -1 for
                // that and any other failure.
                r = -1;
            }
            return r;
        }

        public int getContentLength(int startY) {
            return (mScale == SCALE0) ? mContentLength0 + startY : mContentLength
                    + startY;
        }

        /**
         * Always the SCALE1 length, whatever the current scale.
         */
        public int getMaxContentLength(int startY) {
            return mContentLength + startY;
        }

        public int getUnitCount() {
            return (mScale == SCALE0) ? mUnitCount0 : mUnitCount;
        }

        public int getHight() {
            return (mScale == SCALE0) ? mHeight0 : mHeight;
        }
    }

    public static class LandLayoutBlockCounter {

        public int unitCount;

        public int height;

        private boolean done;

        private final ArrayList<LandLayoutBlockAtom> mAtoms =
                new ArrayList<LandLayoutBlockAtom>();

        private int mGap;

        /**
         * Adds the atom's units and height in grid units. Ignored once setCellWidth has run.
         */
        public void addAtom(LandLayoutBlockAtom atom) {
            if (!done) {
                mAtoms.add(atom);
                unitCount += atom.unitCount;
                height += atom.height;
            }
        }

        /**
         * Converts every atom from grid units to pixels in place and marks the counter done, so
         * later addAtom calls are ignored. It must run once per counter, because a second call
         * would multiply values that are already pixels.
         */
        public void setCellWidth(int w, int gap, int blockWidth) {
            for (int i = 0; i < mAtoms.size(); i++) {
                LandLayoutBlockAtom atom = mAtoms.get(i);
                for (int j = 0; j < atom.unitCount; j++) {
                    atom.slotX[j] = atom.slotX[j] * w + gap / 2;
                    atom.slotY[j] = atom.slotY[j] * w + gap / 2;
                    atom.slotW[j] = atom.slotW[j] * w - gap;
                    atom.slotH[j] = atom.slotH[j] * w - gap;
                    // A slot whose right edge lands within 15 pixels of the block edge is
                    // stretched to end gap/2 short of it, taking up the remainder lost to the
                    // integer unit width. Example: blockWidth 1000, w 166, gap 10, unit x 5 and
                    // width 1 give x 835, width 156, right edge 991. The width becomes 160, ending
                    // at 995.
                    if (Math.abs(atom.slotX[j] + atom.slotW[j] - blockWidth) < 15) {
                        atom.slotW[j] = blockWidth - atom.slotX[j] - gap / 2;
                    }
                }
                atom.height *= w;
            }
            // Height becomes the pixel height of one pattern without its trailing gap, so
            // consecutive patterns are spaced by height + gap.
            height *= w;
            height -= gap;
            done = true;
            mGap = gap;
        }

        /**
         * Requires at least one atom.
         */
        public Rect getSlotRect(int startX, int startY, int index) {
            int x = startX;
            int y = startY;
            int idx = index;
            int i = 0;
            // Stays on the last atom once all atoms have been passed
            while (idx >= mAtoms.get(i).unitCount) {
                idx -= mAtoms.get(i).unitCount;
                y += mAtoms.get(i).height;
                if (i >= mAtoms.size() - 1) {
                    break;
                }
                i++;
            }
            LandLayoutBlockAtom atom = mAtoms.get(i);
            x += atom.slotX[idx];
            y += atom.slotY[idx];
            return new Rect(x, y, x + atom.slotW[idx], y + atom.slotH[idx]);
        }

        /**
         * index must be below unitCount, because past the last atom the lookup throws.
         */
        public int getSlotWidth(int index) {
            int idx = index;
            int i;
            for (i = 0; i < mAtoms.size(); i++) {
                if (idx >= mAtoms.get(i).unitCount) {
                    idx -= mAtoms.get(i).unitCount;
                } else {
                    break;
                }
            }
            return mAtoms.get(i).slotW[idx];
        }

        public int getSlotHeight(int index) {
            int idx = index;
            int i = 0;
            for (i = 0; i < mAtoms.size(); i++) {
                if (idx >= mAtoms.get(i).unitCount) {
                    idx -= mAtoms.get(i).unitCount;
                } else {
                    break;
                }
            }
            return mAtoms.get(i).slotH[idx];
        }

        /**
         * Returns -1 when there are no atoms or the pitch is zero. The point is reduced to one
         * pattern (height + gap), then atoms are walked down by height. Left and top edges are
         * exclusive and right and bottom inclusive, so points in gaps return -1.
         */
        public int findIndexByPosition(int x, int y) {
            int r = -1;
            if ((height + mGap) == 0) {
                return r;
            }
            int rows = y / (height + mGap);
            int py = y % (height + mGap);
            int i = 0;
            int offset = rows * unitCount;
            if (mAtoms.size() == 0) {
                return r;
            }
            while (py > mAtoms.get(i).height) {
                py -= mAtoms.get(i).height;
                offset += mAtoms.get(i).unitCount;
                i++;
            }
            LandLayoutBlockAtom atom = mAtoms.get(i);
            for (int j = 0; j < atom.unitCount; j++) {
                if ((x > atom.slotX[j]) && (x <= atom.slotX[j] + atom.slotW[j])
                        && (py > atom.slotY[j])
                        && (py <= atom.slotY[j] + atom.slotH[j])) {
                    r = offset + j;
                    break;
                }
            }
            return r;
        }

        /**
         * Ignores startY and returns one pattern's pixel height.
         */
        public int getContentLength(int startY) {
            return height;
        }
    }

    public static class LandLayoutBlockAtom {

        public int[] slotX;

        public int[] slotY;

        public int[] slotW;

        public int[] slotH;

        public int unitCount;

        public int height;

        /**
         * Values stay in grid units until the owning counter's setCellWidth turns them into
         * pixels. The arrays are kept by reference and changed in place.
         */
        public LandLayoutBlockAtom(int uCount, int h, int[] x, int[] y, int[] w,
                int[] hh) {
            this.unitCount = uCount;
            this.height = h;
            this.slotX = x;
            this.slotY = y;
            this.slotW = w;
            this.slotH = hh;
        }
    }

    /**
     * LANDSCAPE selects landscape tables, and any other orientation uses portrait ones. Resolution
     * indexes three-entry tables, so only 0 to 2 are valid.
     */
    public static abstract class Block {

        public static final int LANDSCAPE = 0;

        public static final int PORTAIT = 1;

        public static final int RESOLUTION_TYPE0 = 0;

        public static final int RESOLUTION_TYPE1 = 1;

        public static final int RESOLUTION_TYPE2 = 2;

        protected int mGap;

        protected int mOrientation;

        protected int mResolution;

        protected int mContentLength;

        protected int mSlotCount;

        protected int mUnitCount;

        protected int mHeight;

        public Block(int gap, int orientation, int resolution,
                int slotCount) {
            this.mGap = gap;
            this.mOrientation = orientation;
            this.mResolution = resolution;
            this.mSlotCount = slotCount;
        }

        public abstract int getSlotX(int index);

        public abstract int getSlotY(int index);

        public abstract int getSlotWidth(int index);

        public abstract int getSlotHeight(int index);

        public abstract Rect getSlotRect(int startX, int startY, int index);

        public abstract void setBlockWidth(int blockWidth);

        public abstract int findIndexByPosition(int x, int y);

        public abstract int getContentLength(int startY);

        public int getUnitCount() {
            return mUnitCount;
        }

        public int getHight() {
            return mHeight;
        }
    }

    /*
     * PortLayoutBlock: slots in even columns are shifted up by mOffset,
     * so the first row of even columns is shorter.
     */
    public static class PortLayoutBlock extends Block {

        public final int[] LAND_COL_COUNT_TABLE = new int[] {4, 4, 5};

        public final int[] PORT_COL_COUNT_TABLE = new int[] {2, 3, 3};

        public final double RATIO = 0.699999988079071;

        public final double OFFSET_RATION = 0.4000000059604645;

        private int mColNum;

        private int mItemWidth;

        private int mItemHeight;

        private final int mGap2;

        private int mOffset;

        /**
         * gap1 is the vertical gap between rows (mGap) and gap2 the horizontal gap between
         * columns.
         */
        public PortLayoutBlock(int gap1, int gap2, int orientation, int resolution,
                int slotCount) {
            super(gap1, orientation, resolution, slotCount);
            if (mOrientation == LANDSCAPE) {
                mColNum = LAND_COL_COUNT_TABLE[mResolution];
            } else {
                mColNum = PORT_COL_COUNT_TABLE[mResolution];
            }
            mUnitCount = mColNum;
            mGap2 = gap2;
        }

        @Override
        public void setBlockWidth(int blockWidth) {
            // Get unit width and height
            mItemWidth = (int) ((double) (blockWidth
                    - (mColNum - 1) * mGap2) / mColNum);
            // Height is width divided by RATIO, so items are taller than wide. Example: width
            // 1080, 3 columns and horizontal gap 12 give item width 352, height 502 and offset
            // 200.
            mItemHeight = (int) ((double) mItemWidth / RATIO);
            mOffset = (int) (OFFSET_RATION * mItemHeight);
            mHeight = mItemHeight;
            int rows = (int) Math.ceil((double) mSlotCount / mUnitCount);
            int residue = (mSlotCount - 1) % mUnitCount;
            mContentLength = rows * (mHeight + mGap);
            // A remainder of 0 means the last slot sits alone in column 0, an even column lifted
            // by mOffset, so the content ends mOffset earlier. With no slots the Java remainder is
            // -1 and the length stays 0.
            if (residue == 0) {
                mContentLength -= mOffset;
            }
        }

        public int getSlotX(int index) {
            return 0;
        }

        public int getSlotY(int index) {
            return 0;
        }

        public int getSlotWidth(int index) {
            return mItemWidth;
        }

        public int getSlotHeight(int index) {
            // Only first-row slots in even columns are short by mOffset. Later rows keep full
            // height because they are shifted instead.
            return ((index < mColNum) && (index % mUnitCount % 2 == 0)) ? mItemHeight
                    - mOffset : mItemHeight;
        }

        public Rect getSlotRect(int startX, int startY, int index) {
            int row = index / mUnitCount;
            int column = index % mUnitCount;
            startY += (mHeight + mGap) * row;
            int left;
            int h;
            // Only a block that starts above mOffset gets the shortened first row. Otherwise even
            // columns keep full height and are shifted up by mOffset, like every later row.
            // Example with height 502, offset 200 and gap 12: the first even slot spans 0..302 and
            // the next one in that column spans 314..816, so the gap is kept.
            if (startY < mOffset) {
                left = startX + (column % mColNum) * (mItemWidth + mGap2);
                h = (column % 2 == 0) ? mItemHeight - mOffset : mItemHeight;
            } else {
                left = startX + (column % mColNum) * (mItemWidth + mGap2);
                h = mItemHeight;
                if (column % 2 == 0) {
                    startY -= mOffset;
                }
            }
            return new Rect(left, startY, left + mItemWidth, startY + h);
        }

        public int findIndexByPosition(int x, int y) {
            int r = -1;
            try {
                int row = y / (mItemHeight + mGap);
                int py = y % (mItemHeight + mGap);
                int column = (int) Math.floor(x / (double) (mItemWidth + mGap2));
                r = row * mUnitCount + column;
                // Even columns are staggered up by mOffset, so a point below their shortened top
                // slot already lies in the next row's slot. Example with 3 columns and the numbers
                // above: y 400 in column 0 gives row 0, py 400 > 302, index 3.
                if ((column % 2 == 0) && py > mItemHeight - mOffset) {
                    r += mUnitCount;
                }
                if (r >= mSlotCount) {
                    r = -1;
                }
            } catch (Exception exception) {
                r = -1;
            }
            return r;
        }

        public int getContentLength(int startY) {
            return mContentLength + startY;
        }
    }
}
