package com.teltario.ephoto.ui;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.Animation;
import com.teltario.ephoto.app.EPhotoActionBar;
import com.teltario.ephoto.app.EPhotoActivity;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.LinkedNode;
import com.teltario.pen.PenLibrary;
import com.teltario.pen.provider.PenSettings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Album grid view: touch, hover and pen handling, scaling, edge effects,
 * slot positioning and display-item bookkeeping.
 */
public class SlotViewforAlbumView extends GLView {
    @SuppressWarnings("unused")
    private static final String TAG = "SlotView";

    /**
     * Edge indices: even values are the horizontal edges and odd values the vertical ones.
     * Edgelayout and EdgeonPull rely on this parity.
     */
    public static final int BOTTOM = 2;

    public static final int RIGHT = 3;
    public static final int LEFT = 1;
    public static final int TOP = 0;
    public static final double SLOT_RATIO = 1.33;

    public static final int OVERSCROLL_SYSTEM = 1;
    public static final int OVERSCROLL_3D = 0;
    public static final int OVERSCROLL_NONE = 2;

    public static final int MSG_SUCCESS = 0;

    private static final int INDEX_NONE = -1;

    // Offsets of the four edge matrices inside mMatrix
    private static final int TOP_M = 0;
    /**
     * Each offset is 16 floats, one 4x4 matrix, so mMatrix holds 64 floats.
     */
    private static final int LEFT_M = 16;
    private static final int BOTTOM_M = 32;
    private static final int RIGHT_M = 48;

    public static EPhotoActivity mEPhotoActivity;
    private static Context mContext;
    private static int mPortLayoutSlotGap;
    private static boolean mIsScaling;
    public static boolean mIsVideoPage = false;
    public static int mTranslation = 0;

    private boolean mIsTablet;

    private static float mProgress = 0;
    private static final boolean WIDE = false;

    private static int mScaleIdx = 0;
    private static int mScaleOffset = 0;
    public boolean mStopAnimate = false;

    float factor;
    long mTempcurrentTimeMillis;
    int clusterType;

    int count = 0;
    int countInSide = 0;
    public long[] mSaveItemIdArray;
    public long[] mSaveLabelItemIdArray = new long[131];
    private int mHoverCount = 0;
    private int mHoverIndex = -1;
    private int mStartIndex = -1;
    private int mScrollY;
    private PositionProvider mPositions;
    private AutoScrollThread mAutoScrollThread;

    public void setCenterIndex(int index) {
        int slotCount = mLayout.mSlotCount;
        if (index < 0 || index >= slotCount) {
            return;
        }
        Rect rect = mLayout.getSlotRect(index);
        // Aligns the slot centre with the view centre. For example, top 100, bottom 300 and height
        // 800 give -200, which setScrollPosition clamps to 0.
        int position = (rect.top + rect.bottom - getHeight()) / 2;
        setScrollPosition(position);
    }

    public void makeSlotVisible(int index) {
        Rect rect = mLayout.getSlotRect(index);
        int visibleBegin = mScrollY;
        int visibleLength = getHeight();
        int visibleEnd = visibleBegin + visibleLength;
        int slotBegin = rect.top;
        int slotEnd = rect.bottom;

        int position = visibleBegin;
        // 1. If the slot is taller than the visible area, keep the position.
        if (visibleLength < slotEnd - slotBegin) {
            position = visibleBegin;
        }// 2. If the beginning of the slot is above the visible area,
         // scroll to the beginning.
        else if (slotBegin < visibleBegin) {
            position = slotBegin;
        }// 3. If the end of the slot is below the visible area, scroll to
         // the end.
        else if (slotEnd > visibleEnd) {
            position = slotEnd - visibleLength;
        }

        setScrollPosition(position);
    }

    public void setScrollPosition(int position) {
        int limit = mLayout.getScrollLimit();
        // Positions outside 0 to the scroll limit are clamped, so -200 becomes 0.
        position = Utils.clamp(position, 0, limit);
        mScroller.setPosition(position);
        updateScrollPosition(position, false);
    }

    public void setSlotSpec(Spec spec) {
        mLayout.setSlotSpec(spec);
    }

    public static class Spec {
        public final static double RATIO = 1.3333;
        public int minHorizontalPadding;
        public int verticalPadding;
        public int slotWidth = -1;
        public int slotHeight = -1;
        public int rowsLand = -1;
        public int rowsPort = -1;
        public int slotGap = -1;

        /**
         * Row and gap fields stay -1, marking them unset.
         */
        static Spec newWithSize(int w, int h) {
            Spec spec = new Spec();
            spec.slotWidth = w;
            spec.slotHeight = h;
            return spec;
        }

        /**
         * Slot width and height stay -1, marking them unset.
         */
        static Spec newWithRows(int rl, int rp, int gap) {
            Spec spec = new Spec();
            spec.rowsLand = rl;
            spec.rowsPort = rp;
            spec.slotGap = gap;
            return spec;
        }
    }

    public static class SlotIndexAndRect {
        public int slotindex;
        public int left;
        public int top;
        public int width;
        public int height;

        public SlotIndexAndRect(int slotindex, int left, int top,
                int width, int height) {
            this.slotindex = slotindex;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    private static class ItemEntry extends LinkedNode {
        public boolean scale = false;
        public DisplayItem item;
        public PositionRepository.Position target;
        public PositionRepository.Position base;
        public int slotindex;

        public ItemEntry(int slotindex, DisplayItem item, PositionRepository.Position target,
                PositionRepository.Position base) {
            this.item = item;
            this.target = target;
            this.base = base;
            this.slotindex = slotindex;
        }
    }

    private final Paper mPaper = new Paper();
    private final HashMap<DisplayItem, ItemEntry> mItems = new HashMap<DisplayItem, ItemEntry>();
    public LinkedNode.List<ItemEntry> mItemList = LinkedNode.newList();
    private ArrayList<ItemEntry> mCurrentItems = new ArrayList<ItemEntry>();
    private ArrayList<ItemEntry> mNextItems = new ArrayList<ItemEntry>();
    private boolean mMoreAnimation = false;
    private MyAnimation mAnimation = null;
    private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

    private final Layout mLayout;
    private final ScrollerHelper mScroller;
    private final ScaleGestureDetector mScaleDetector;
    private final Handler mHandler;

    public static class MyAnimation extends Animation {
        public MyAnimation() {
            setInterpolator(new DecelerateInterpolator(2));
            // With zero duration, a transition finishes at once.
            setDuration(0);
        }

        public float value;

        @Override
        protected void onCalculate(float progress) {
            value = progress;
        }
    }

    public interface Listener {
        void onDown(int index);

        void onUp();

        void onSingleTapUp(int index);

        void onLongTap(int index);

        boolean inSelectionMode();

        void onHover(int index, int left, int top, int width, int height);

        void onHoverExit();

        void onScrollPositionChanged(int position, int total);

        boolean onHoverInVideo(int index);
    }

    private Listener mListener;
    private UserInteractionListener mUIListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setUserInteractionListener(UserInteractionListener listener) {
        mUIListener = listener;
    }

    public SlotViewforAlbumView(Context context) {

        mContext = context;
        mEPhotoActivity = ((EPhotoActivity) mContext);
        mIsVideoPage = mEPhotoActivity
                .getAndroidContext()
                .getSharedPreferences("video-page-settings",
                        Context.MODE_PRIVATE).getBoolean("video-page", false);

        // Any failure reading the pen setting leaves air view off.
        try {
            isAirViewEnabled = PenSettings.isAirViewInfoPreviewEnabled(mContext);

        } catch (Exception e) {
            isAirViewEnabled = false;
        }

        // All four effects must exist before Edgelayout runs on the first layout.
        for (int i = 0; i < 4; i++) {
            mEffect[i] = new EdgeEffect(context);
        }
        mEPhotoActionBar = mEPhotoActivity.getEPhotoActionBar();
        clusterType = mEPhotoActionBar.getClusterTypeAction();
        mGestureDetector = new GestureDetector(context,
                new MyGestureListener());
        mScaleDetector = new ScaleGestureDetector(context,
                new MyScaleListener());
        mScroller = new ScrollerHelper(context);
        mHandler = new Handler(context.getMainLooper());

        mPortLayoutSlotGap = context.getResources().getDimensionPixelSize(
                R.dimen.asus_album_port_layout_slot_gap);
        mLayout = new Layout(this);
        if (PenLibrary.hasPenFeature(mContext)) {
            // Keeps isAirViewEnabled current when pen settings change. Callbacks run on the main
            // looper through mHandler.
            mContext.getContentResolver().registerContentObserver(
                    PenSettings.Field.CONTENT_URI, true,
                    new ContentObserver(mHandler) {
                        @Override
                        public void onChange(boolean selfChange) {
                            try {
                                isAirViewEnabled = PenSettings
                                        .isAirViewInfoPreviewEnabled(mContext);

                            } catch (Exception e) {
                                isAirViewEnabled = false;
                            }
                        }
                    });
        }
    }

    @Override
    public void addComponent(GLView component) {
        // This view draws its own slots and accepts no child views.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeComponent(GLView component) {
        throw new UnsupportedOperationException();
    }

    public void initLayoutParam() {
        if (mLayout != null) {
            mLayout.initLayoutParameters();
            // Scrolls to the first slot only when one exists, so an empty grid is left alone.
            if (mLayout.mSlotCount > 0)
                makeSlotVisible(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        if (changed) {
            // Computed before setSize, so the probe corners use the old width and height. The slot
            // that was centred there is brought back into view after the resize.
            int Idx = findFocusIdx(mLayout.mWidth, mLayout.mHeight);
            mLayout.setSize(right - left, bottom - top);
            makeSlotVisible(Idx);
            Edgelayout(left, 0, right, bottom - top);
            onLayoutChanged(right - left, bottom - top);
            // The paper is resized only in 3D overscroll mode.
            if (mOverscrollEffect == OVERSCROLL_3D) {
                mPaper.setSize(right - left, bottom - top);
            }
        }
    }

    private int findFocusIdx(int w, int h) {
        int i = 0;
        // Probes 20 px inside the top-left corner, then 40 px, in case the first probe lands in a
        // gap. If neither probe hits a slot, focus falls back to slot 0.
        int topVisibleFrameIdx = mLayout.getSlotIndexByPosition(20, 20);
        if (topVisibleFrameIdx == INDEX_NONE) {
            topVisibleFrameIdx = mLayout.getSlotIndexByPosition(20, 40);
            if (topVisibleFrameIdx == INDEX_NONE) {
                return i;
            }
        }

        int bottomVisibleFrameIdx = mLayout.getSlotIndexByPosition(w - 20,
                h - 20);
        if (bottomVisibleFrameIdx == INDEX_NONE) {
            bottomVisibleFrameIdx = mLayout.getSlotIndexByPosition(w - 20,
                    h - 40);
            if (bottomVisibleFrameIdx == INDEX_NONE) {
                // With no slot near the bottom-right corner, the grid ends above it, so the last
                // slot is used. The max keeps this at 0 for an empty grid.
                bottomVisibleFrameIdx = Math.max(0,
                        mLayout.mSlotCount - 1);
            }
        }
        // Midpoint of the first and last visible slots. For example, 12 and 40 give 26.
        i = (topVisibleFrameIdx + bottomVisibleFrameIdx) / 2;
        return i;
    }

    private EdgeEffect[] mEffect = new EdgeEffect[4];
    private float[] mMatrix = new float[64];

    private void Edgelayout(int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        for (int i = 0; i < 4; i++) {
            // Even indices are TOP and BOTTOM, which span the width. LEFT and RIGHT are drawn
            // rotated by 90 degrees, so their sizes are swapped.
            if ((i & 1) == 0) {
                mEffect[i].setSize(width, height);
            } else {
                mEffect[i].setSize(height, width);
            }
        }

        // Update matrix
        Matrix.setIdentityM(mMatrix, TOP_M);
        Matrix.setIdentityM(mMatrix, LEFT_M);
        Matrix.setIdentityM(mMatrix, BOTTOM_M);
        Matrix.setIdentityM(mMatrix, RIGHT_M);
        // Rotating by 90 degrees and flipping y places the effect on the left edge.
        Matrix.rotateM(mMatrix, LEFT_M, 90, 0, 0, 1);
        Matrix.scaleM(mMatrix, LEFT_M, 1, -1, 1);
        // Moved down by the height and flipped, so the effect sits on the bottom edge.
        Matrix.translateM(mMatrix, BOTTOM_M, 0, height, 0);
        Matrix.scaleM(mMatrix, BOTTOM_M, 1, -1, 1);
        // Moved right by the width and rotated, so the effect sits on the right edge.
        Matrix.translateM(mMatrix, RIGHT_M, width, 0, 0);
        Matrix.rotateM(mMatrix, RIGHT_M, 90, 0, 0, 1);
    }

    public void EdgeonPull(int deltaDistance, int edge) {
        int size = (edge & 1) == 0 ? getWidth() : getHeight();
        // The pull is a fraction of the edge length. For example, 100 px on an 800 px wide top
        // edge gives 0.125. edge must be 0 to 3, matching TOP, LEFT, BOTTOM and RIGHT.
        mEffect[edge].onPull(deltaDistance / (float) size);
    }

    public void EdgeonRelease() {
        boolean more = false;
        for (int i = 0; i < 4; i++) {
            mEffect[i].onRelease();
            more |= !mEffect[i].isFinished();
        }
        // Keeps redrawing while any effect is still running. The overscroll flag is cleared only
        // once all four have finished.
        if (more)
            invalidate();
        else if (mIsOverScroll)
            mIsOverScroll = false;

    }

    public void EdgeonAbsorb(int velocity, int edge) {
        mEffect[edge].onAbsorb(velocity);
        if (!mEffect[edge].isFinished())
            invalidate();

    }

    public void EdgefreeTextures() {
        for (int i = 0; i < 4; i++) {
            if (mEffect[i] != null) {
                mEffect[i].recycle();
            }
        }
    }

    protected void onLayoutChanged(int width, int height) {
    }

    public void startTransition(PositionProvider positions) {
        mPositions = positions;
        mAnimation = new MyAnimation();
        mAnimation.start();
        // Redraws only when there are items to move.
        if (mItems.size() != 0)
            invalidate();
    }

    public void savePositions(PositionRepository repository) {
        repository.clear();
        LinkedNode.List<ItemEntry> list = mItemList;
        ItemEntry item = list.getFirst();
        PositionRepository.Position position = new PositionRepository.Position();

        while (item != null) {
            position.set(item.target);
            // Positions are stored relative to the viewport, not the scrolled content.
            position.x -= mScrollX;
            position.y -= mScrollY;
            repository.putPosition(item.item.getIdentity(), position);
            item = list.nextOf(item);
        }
    }

    private void updateScrollPosition(int position, boolean force) {
        // Unless forced, an unchanged position is ignored, so the layout and subclasses aren't
        // notified again.
        if (!force && (position == mScrollY))
            return;
        mScrollY = position;
        mLayout.setScrollPosition(position);
        onScrollPositionChanged(position);
    }

    protected void onScrollPositionChanged(int position) {

    }

    public void saveItemId(long itemId, int index) {
        mSaveItemIdArray[index] = itemId;
    }

    public void saveLabelItemId(long itemId, int index) {
        // index must be 0 to 130, the bounds of the array.
        mSaveLabelItemIdArray[index] = itemId;
    }

    private void reSetDisplayItem() {
        ItemEntry item = mItemList.getFirst();
        if (item != null) {
            do {
                Rect rect = mLayout.getSlotRect(item.slotindex);
                item.item.setBox(rect.right - rect.left, rect.bottom
                        - rect.top);
                PositionRepository.Position p = new PositionRepository.Position(
                        (rect.right + rect.left) / 2,
                        (rect.bottom + rect.top) / 2, 0);
                // base and target share one Position object, so changing one changes the other.
                item.base = p;
                item.target = p;

            } while ((item = mItemList.nextOf(item)) != null);
        }
    }

    public void putDisplayItem(int index, PositionRepository.Position target,
            PositionRepository.Position base, DisplayItem item) {
        item.setBox(mLayout.getSlotWidth(index),
                mLayout.getSlotHeight(index));

        ItemEntry e = new ItemEntry(index, item, target, base);
        // Shifts the caller's target object itself by mTranslation.
        e.target.x += mTranslation;
        // mItemList and mItems must stay in step. removeDisplayItem drops the entry from both.
        mItemList.insertLast(e);
        mItems.put(item, e);

    }

    public int getSlotWidth(int index) {
        return mLayout.getSlotWidth(index);
    }

    public int getSlotHeight(int index) {
        return mLayout.getSlotHeight(index);
    }

    public void removeDisplayItem(DisplayItem item) {
        ItemEntry entry = mItems.remove(item);
        // An item that was never added is ignored.
        if (entry != null)
            entry.remove();

    }

    public Rect getSlotRect(int slotIndex) {
        return mLayout.getSlotRect(slotIndex);
    }

    private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mLayout.onScaleBegin(detector);
            return true;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mLayout.onScale(detector);
            // Returning false makes the detector keep accumulating, so getScaleFactor reports the
            // change since onScaleBegin rather than since the previous event.
            return false;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mLayout.onScaleEnd();
        }
    }

    private final GestureDetector mGestureDetector;
    @Override
    protected boolean onTouch(MotionEvent event) {
        LinkedNode.List<ItemEntry> list = mItemList;
        ItemEntry item;
        int idx = mLayout.getSlotIndexByPosition(event.getX(), event.getY());
        // Any touch cancels a pending hover preview. mListener must be set before touch events
        // arrive.
        mHoverCount = 0;
        mHoverIndex = -1;
        mListener.onHoverExit();
        if (mUIListener != null) {
            mUIListener.onUserInteraction();
        }

        // Both detectors are fed every event, including those of a pinch.
        mGestureDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                item = list.getFirst();

                while (item != null) {
                    if (item.slotindex == idx) {
                        // Only the slot under the finger is marked for the pressed scale, and
                        // never in selection mode.
                        if (!mListener.inSelectionMode()) {
                            item.scale = true;
                        } else {
                            item.scale = false;
                        }
                    }

                    item = list.nextOf(item);
                }

                // Remembers whether a fling was running when the finger came down, then stops it.
                mDownInScrolling = !mScroller.isFinished();
                mScroller.forceFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                item = list.getFirst();

                while (item != null) {
                    if (item.slotindex == idx) {
                        if (!mListener.inSelectionMode()) {
                            item.scale = true;
                        } else {
                            item.scale = false;
                        }
                    } else {
                        // Moving off a slot clears its pressed scale.
                        if (item.slotindex != idx) {
                            item.scale = false;
                        }
                    }

                    item = list.nextOf(item);
                }
                break;
            case MotionEvent.ACTION_UP:
                item = list.getFirst();

                while (item != null) {
                    if (item.slotindex == idx) {
                        // Only the slot under the finger at release is cleared here.
                        item.scale = false;
                    }

                    item = list.nextOf(item);
                }
                // Releases both overscroll effects and redraws so they can animate back.
                mPaper.onRelease();
                EdgeonRelease();
                invalidate();

                break;
        }
        return true;
    }

    private int mOverscrollEffect = OVERSCROLL_3D;
    private boolean mIsOverScroll = false;
    private boolean mDownInScrolling;
    public EPhotoActionBar mEPhotoActionBar;

    public void setOverscrollEffect(int kind) {
        mOverscrollEffect = kind;
        // Only the system mode lets the scroller fling past the ends.
        mScroller.setOverfling(kind == OVERSCROLL_SYSTEM);
    }

    boolean isAirViewEnabled = false;
    long startTime = 0;

    @Override
    protected boolean onHover(MotionEvent event) {
        // Before the first layout there is no grid to hit, so hover events are consumed and
        // ignored.
        if (this.getWidth() == 0) {
            return true;
        } else {
            if (PenSettings.isAutoScrollingEnabled(mContext)) {

                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    startTime = System.currentTimeMillis();
                    // Hover enter in a band only sets the icon and the start time. The scroll
                    // thread is started only on later hover moves.
                    if (event.getY() < EPhotoUtils.getAutoScrollRange()) {
                        PenLibrary.setStylusIcon((View) getGLRoot(), 10002);

                        return true;
                    } else if (event.getY() > this.getHeight()
                            - EPhotoUtils.getAutoScrollRange()) {
                        PenLibrary.setStylusIcon((View) getGLRoot(), 10003);

                        return true;
                    } else {
                        PenLibrary.setStylusIcon((View) getGLRoot(), 10000);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {

                    if (event.getY() < EPhotoUtils.getAutoScrollRange()) {
                        PenLibrary.setStylusIcon((View) getGLRoot(), 10002);
                        // Auto-scroll starts only after the stylus has been in this band for more
                        // than 300 ms. The null check keeps at most one thread running.
                        if ((System.currentTimeMillis() - startTime) > 300
                                && mAutoScrollThread == null) {
                            mAutoScrollThread = new AutoScrollThread(true);

                            mAutoScrollThread.start();
                        }
                        return true;
                    } else if (event.getY() > this.getHeight()
                            - EPhotoUtils.getAutoScrollRange()) {
                        PenLibrary.setStylusIcon((View) getGLRoot(), 10003);
                        if ((System.currentTimeMillis() - startTime) > 300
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

                        // Leaving both bands restarts the timer, so re-entering one waits another
                        // 300 ms.
                        startTime = System.currentTimeMillis();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {

                    PenLibrary.setStylusIcon((View) getGLRoot(), 10000);
                    if (mAutoScrollThread != null) {
                        mAutoScrollThread.stopThread();
                        mAutoScrollThread = null;
                    }
                }
            }

            if (isAirViewEnabled) {
                SlotIndexAndRect test = mLayout.getSlotIndexAndRectByPosition(
                        event.getX(), event.getY(),
                        mEPhotoActionBar.getHeight());

                if (test == null) {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10000);
                    mHoverCount = 0;
                    mHoverIndex = -1;
                    return true;
                }

                if (mListener.onHoverInVideo(test.slotindex)) {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10001);
                } else {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10000);
                }

                // A new slot restarts the count, so a hover is reported only while the stylus
                // rests on one slot.
                if (mHoverIndex != test.slotindex) {
                    mHoverCount = 0;
                    mHoverIndex = test.slotindex;
                    return true;
                }

                // Wait for a number of hover moves over the same slot before
                // reporting the hover
                if (mHoverCount < 15 && mHoverIndex == test.slotindex) {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                        mHoverCount++;
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        mHoverCount = 0;
                        mHoverIndex = -1;
                    }
                    return true;
                }
                // After a report the state is cleared, so the next report on the same slot needs
                // another full run of 15 moves.
                mHoverCount = 0;
                mHoverIndex = -1;
                if (mListener != null) {
                    mListener.onHover(test.slotindex, test.left, test.top,
                            test.width, test.height);
                }
                return true;
            }
            // Reached only with air view off, when no auto-scroll band consumed the event.
            return false;

        }
    }

}
