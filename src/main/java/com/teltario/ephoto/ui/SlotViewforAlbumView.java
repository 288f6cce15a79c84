/*
 * Draws an album grid on a GL canvas and turns touch, pinch, fling and pen hover input into
 * scrolling, press feedback and listener callbacks. The nested Layout maps slot indices to
 * rectangles and back, using either a fixed video grid or one of three Block strategies chosen
 * from shared preferences: a counter-based landscape grid, staggered portrait columns, or a grid
 * that switches between two column counts. Display items are registered through putDisplayItem in
 * a linked list plus a lookup map, and render walks that list every frame to apply press scaling,
 * transition interpolation, pinch interpolation and overscroll effects. Static fields such as
 * mIsScaling, mProgress, mScaleIdx and mIsVideoPage are shared by the view, its Layout and the
 * scale controller. pause and resume must bracket the pen settings observer.
 */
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
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.LinkedNode;
import com.teltario.pen.PenLibrary;
import com.teltario.pen.provider.PenSettings;

import java.util.ArrayList;
import java.util.HashMap;
import android.os.SystemClock;
import android.app.Activity;
import android.content.SharedPreferences;
import com.teltario.ephoto.util.Log;

/**
 * Album grid view: touch, hover and pen handling, scaling, edge effects,
 * slot positioning and display-item bookkeeping.
 */
public class SlotViewforAlbumView extends GLView {
    @SuppressWarnings("unused")
    private static final String TAG = "SlotView";

    /**
     * Edge indices double as positions in mEffect and as matrix slots in mMatrix. Even values
     * (TOP, BOTTOM) are horizontal edges and odd values (LEFT, RIGHT) are vertical ones, which
     * Edgelayout and EdgeonPull detect with edge & 1.
     */
    public static final int BOTTOM = 2;

    public static final int RIGHT = 3;
    public static final int LEFT = 1;
    public static final int TOP = 0;
    public static final double SLOT_RATIO = 1.33;

    /**
     * render and onScroll compare mOverscrollEffect against the literal 0, which is OVERSCROLL_3D;
     * only that mode drives the paper effect and the edge glows from drag overshoot.
     */
    public static final int OVERSCROLL_SYSTEM = 1;
    public static final int OVERSCROLL_3D = 0;
    public static final int OVERSCROLL_NONE = 2;

    public static final int MSG_SUCCESS = 0;

    /**
     * Matches the -1 that every getSlotIndexByPosition path returns when a point falls outside a
     * slot or in a gap.
     */
    private static final int INDEX_NONE = -1;

    // Offsets of the four edge matrices inside mMatrix
    private static final int TOP_M = 0;
    /**
     * Each offset starts one 4x4 float matrix of 16 entries, so render can reach the matrix for
     * edge i at i * 16. The order TOP, LEFT, BOTTOM, RIGHT therefore has to stay aligned with the
     * edge index constants.
     */
    private static final int LEFT_M = 16;
    private static final int BOTTOM_M = 32;
    private static final int RIGHT_M = 48;

    /**
     * Set by every constructor and read by the static Layout code and getDimension, so the most
     * recently constructed view's activity is the one they use.
     */
    public static AbstractEPhotoActivity mEPhotoActivity;
    private static Context mContext;
    /**
     * Read once from resources in the constructor and handed to PortLayoutBlock as its horizontal
     * gap between columns.
     */
    private static int mPortLayoutSlotGap;
    /**
     * True from a grid pinch begin until GridLayoutScaleController.onScaleEnd; while set, render
     * and renderItem interpolate slots between scales, getScrollLimit uses the larger content
     * length, and updateVisibleSlotRange leaves the visible range frozen.
     */
    private static boolean mIsScaling;
    /**
     * Read from preferences in the constructor and again on every initLayoutParameters; when true,
     * Layout uses its fixed video grid and ignores the Block.
     */
    public static boolean mIsVideoPage = false;
    /**
     * Added to each item's target x in putDisplayItem and subtracted from the touch x in the
     * non-video hit test, so hit testing follows the shifted drawing.
     */
    public static int mTranslation = 0;

    private boolean mIsTablet;

    /**
     * Pinch progress from 0 to 1 toward the other grid scale, written by GridLayoutScaleController
     * and read in render and renderItem as the interpolation fraction.
     */
    private static float mProgress = 0;
    private static final boolean WIDE = false;

    /**
     * Anchor slot and its offset from the scroll position, fixed at pinch start. render keeps
     * scroll at the anchor's interpolated centre plus this offset so the anchor stays put on
     * screen while columns change.
     */
    private static int mScaleIdx = 0;
    private static int mScaleOffset = 0;
    public boolean mStopAnimate = false;

    float factor;
    long mTempcurrentTimeMillis;
    int clusterType;

    int count = 0;
    int countInSide = 0;
    public long[] mSaveItemIdArray;
    /**
     * saveLabelItemId stores into this fixed 131-entry array, so callers must pass an index from 0
     * to 130; a larger index throws ArrayIndexOutOfBoundsException.
     */
    public long[] mSaveLabelItemIdArray = new long[131];
    /**
     * Hover debounce state for air view previews: mHoverIndex is the slot currently hovered and
     * mHoverCount the hover moves seen over it. onTouch clears both so a touch restarts the wait.
     */
    private int mHoverCount = 0;
    private int mHoverIndex = -1;
    /**
     * Slot to centre after the next slot count change; setSlotCount consumes it and sets it back
     * to -1 so it applies once.
     */
    private int mStartIndex = -1;
    /**
     * Current vertical scroll in content pixels; updateScrollPosition keeps it in step with the
     * Layout's own mScrollPosition.
     */
    private int mScrollY;
    private PositionProvider mPositions;
    /**
     * Holds at most one running auto-scroll thread; onHover creates it only while this field is
     * null and nulls it after stopping it.
     */
    private AutoScrollThread mAutoScrollThread;

    /**
     * Puts the slot's vertical midpoint at the view's midpoint. For a slot spanning 1400..1600 in
     * a 1000-pixel-tall view the position is (1400 + 1600 - 1000) / 2 = 1000; setScrollPosition
     * then clamps it to the scroll limit. Out-of-range indices are ignored.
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
     * Scrolls by the smallest amount that shows the slot. With the view showing 0..1000 and a slot
     * at 1100..1300, case 3 gives 1300 - 1000 = 300; a slot already fully visible keeps the
     * current position.
     */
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

    /**
     * Clamps to 0..scroll limit and then moves both the scroller and the view, so the next
     * render's scroller position agrees with mScrollY and no jump occurs.
     */
    public void setScrollPosition(int position) {
        int limit = mLayout.getScrollLimit();
        position = Utils.clamp(position, 0, limit);
        mScroller.setPosition(position);
        updateScrollPosition(position, false);
    }

    public void setSlotSpec(Spec spec) {
        mLayout.setSlotSpec(spec);
    }

    /**
     * Sizing parameters handed to Layout; -1 marks a field as unset. Layout reads slotGap,
     * minHorizontalPadding and verticalPadding from it, and setSlotSpec must run before the first
     * initLayoutParameters because that method dereferences the spec.
     */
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
         * Builds a spec with only a fixed slot size; rows and gap keep their -1 defaults.
         */
        static Spec newWithSize(int w, int h) {
            Spec spec = new Spec();
            spec.slotWidth = w;
            spec.slotHeight = h;
            return spec;
        }

        /**
         * Builds a spec with row counts and gap; slot size keeps its -1 defaults.
         */
        static Spec newWithRows(int rl, int rp, int gap) {
            Spec spec = new Spec();
            spec.rowsLand = rl;
            spec.rowsPort = rp;
            spec.slotGap = gap;
            return spec;
        }
    }

    /**
     * Result of a hover hit test: the slot index with the slot's rectangle, where top has already
     * been converted to screen space below the action bar.
     */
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

    /**
     * Links a DisplayItem to its slot, its on-screen target and its base position. scale marks a
     * pressed item, which render shrinks a little each frame and grows back once released.
     */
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

    /**
     * Overscroll effect that bends items when the scroller hits an edge; sized in onLayout and
     * driven by render only in OVERSCROLL_3D mode.
     */
    private final Paper mPaper = new Paper();
    /**
     * Lets removeDisplayItem find an item's list node without walking mItemList; mItemList keeps
     * insertion order, and render walks it from last to first.
     */
    private final HashMap<DisplayItem, ItemEntry> mItems = new HashMap<DisplayItem, ItemEntry>();
    public LinkedNode.List<ItemEntry> mItemList = LinkedNode.newList();
    /**
     * Work lists for multi-pass rendering: items whose render asks for another pass go into the
     * next list, and the two lists are swapped after each pass to avoid allocation.
     */
    private ArrayList<ItemEntry> mCurrentItems = new ArrayList<ItemEntry>();
    private ArrayList<ItemEntry> mNextItems = new ArrayList<ItemEntry>();
    /**
     * Whether the previous frame requested more frames; the change from true to false is what
     * triggers onUserInteractionEnd.
     */
    private boolean mMoreAnimation = false;
    private MyAnimation mAnimation = null;
    /**
     * Reused by renderItem for interpolated positions so no Position is allocated per item per
     * frame.
     */
    private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

    private final Layout mLayout;
    private final ScrollerHelper mScroller;
    private final ScaleGestureDetector mScaleDetector;
    private final Handler mHandler;

    /**
     * Stores the interpolated progress of the transition in value, which render passes to
     * renderItem as the blend between each item's source and target positions.
     */
    public static class MyAnimation extends Animation {
        public MyAnimation() {
            setInterpolator(new DecelerateInterpolator(2));
            setDuration(0);
        }

        public float value;

        @Override
        protected void onCalculate(float progress) {
            value = progress;
        }
    }

    /**
     * Callbacks from this view to its owner; every index argument is a slot index from
     * Layout.getSlotIndexByPosition.
     */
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

    /**
     * The context must be an AbstractEPhotoActivity, since it is cast and its action bar and
     * preferences are read here. mHandler is created before the pen observer because the observer
     * posts its callbacks through it.
     */
    public SlotViewforAlbumView(Context context) {

        mContext = context;
        mEPhotoActivity = ((AbstractEPhotoActivity) mContext);
        mIsVideoPage = mEPhotoActivity
                .getAndroidContext()
                .getSharedPreferences("video-page-settings",
                        Context.MODE_PRIVATE).getBoolean("video-page", false);

        // Pen settings may be unavailable; any exception disables air view previews instead of
        // failing construction.
        try {
            isAirViewEnabled = PenSettings.isAirViewInfoPreviewEnabled(mContext);

        } catch (Exception e) {
            isAirViewEnabled = false;
        }

        // One edge effect per edge, indexed by TOP, LEFT, BOTTOM and RIGHT.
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
        // The observer exists only on pen-capable devices, which is why pause and resume test it
        // for null.
        if (PenLibrary.hasPenFeature(mContext)) {
            // Keeps isAirViewEnabled current when pen settings change while the view is resumed.
            // Callbacks run on the main looper through mHandler.
            mPenObserver = new ContentObserver(mHandler) {
                        @Override
                        public void onChange(boolean selfChange) {
                            try {
                                isAirViewEnabled = PenSettings
                                        .isAirViewInfoPreviewEnabled(mContext);

                            } catch (Exception e) {
                                isAirViewEnabled = false;
                            }
                        }
                    };
        }
    }

    /**
     * Must pair with resume so the observer is not left registered while the view is paused.
     */
    public void pause() {
        if (mPenObserver != null) mContext.getContentResolver().unregisterContentObserver(mPenObserver);
    }

    public void resume() {
        if (mPenObserver == null) return;
        mContext.getContentResolver().registerContentObserver(PenSettings.Field.CONTENT_URI, true, mPenObserver);
        // Catches up with a change made while paused.
        mPenObserver.onChange(false);
    }

    /**
     * Items are drawn directly by render from mItemList, so child GL components are rejected
     * outright.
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
     * Recomputes all layout parameters from the current spec and size and then scrolls back to the
     * first slot when any slots exist.
     */
    public void initLayoutParam() {
        if (mLayout != null) {
            mLayout.initLayoutParameters();
            if (mLayout.mSlotCount > 0)
                makeSlotVisible(0);
        }
    }

    /**
     * findFocusIdx runs before setSize because it probes the old layout with the old width and
     * height; after resizing, that slot is made visible so the same content stays on screen across
     * a rotation.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        if (changed) {
            int Idx = findFocusIdx(mLayout.mWidth, mLayout.mHeight);
            mLayout.setSize(right - left, bottom - top);
            makeSlotVisible(Idx);
            Edgelayout(left, 0, right, bottom - top);
            onLayoutChanged(right - left, bottom - top);
            if (mOverscrollEffect == OVERSCROLL_3D) {
                mPaper.setSize(right - left, bottom - top);
            }
        }
    }

    /**
     * Picks the slot midway between the first and last visible slots. It probes 20 pixels in from
     * the top-left and bottom-right corners, retries 40 pixels in when the first probe lands in a
     * gap, and falls back to the last slot at the bottom; top 12 and bottom 26 give 19. Returns 0
     * when no slot is found near the top.
     */
    private int findFocusIdx(int w, int h) {
        int i = 0;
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
                bottomVisibleFrameIdx = Math.max(0,
                        mLayout.mSlotCount - 1);
            }
        }
        i = (topVisibleFrameIdx + bottomVisibleFrameIdx) / 2;
        return i;
    }

    private EdgeEffect[] mEffect = new EdgeEffect[4];
    private float[] mMatrix = new float[64];

    /**
     * Vertical edges are drawn rotated, so they get the swapped size height by width while
     * horizontal edges get width by height.
     */
    private void Edgelayout(int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        for (int i = 0; i < 4; i++) {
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
        // The left matrix rotates 90 degrees about z and then mirrors y so the glow lies along the
        // left edge. The bottom matrix moves to the view's bottom and flips y so its glow faces
        // upward, and the right matrix moves to the right side and rotates.
        Matrix.rotateM(mMatrix, LEFT_M, 90, 0, 0, 1);
        Matrix.scaleM(mMatrix, LEFT_M, 1, -1, 1);
        Matrix.translateM(mMatrix, BOTTOM_M, 0, height, 0);
        Matrix.scaleM(mMatrix, BOTTOM_M, 1, -1, 1);
        Matrix.translateM(mMatrix, RIGHT_M, width, 0, 0);
        Matrix.rotateM(mMatrix, RIGHT_M, 90, 0, 0, 1);
    }

    /**
     * Normalizes the pull by the length of the edge: width for top and bottom, height for left and
     * right. A 50-pixel pull on the top edge of a 1000-pixel-wide view passes 0.05.
     */
    public void EdgeonPull(int deltaDistance, int edge) {
        int size = (edge & 1) == 0 ? getWidth() : getHeight();
        mEffect[edge].onPull(deltaDistance / (float) size);
    }

    /**
     * Releases all four glows and keeps requesting frames while any is still fading. mIsOverScroll
     * is cleared only after all have finished, because render draws the glows only while it is
     * set.
     */
    public void EdgeonRelease() {
        boolean more = false;
        for (int i = 0; i < 4; i++) {
            mEffect[i].onRelease();
            more |= !mEffect[i].isFinished();
        }
        if (more)
            invalidate();
        else if (mIsOverScroll)
            mIsOverScroll = false;

    }

    /**
     * Starts a glow from a fling velocity on one edge and redraws while it runs.
     */
    public void EdgeonAbsorb(int velocity, int edge) {
        mEffect[edge].onAbsorb(velocity);
        if (!mEffect[edge].isFinished())
            invalidate();

    }

    /**
     * Releases each edge effect's textures; a slot that was never filled is skipped.
     */
    public void EdgefreeTextures() {
        for (int i = 0; i < 4; i++) {
            if (mEffect[i] != null) {
                mEffect[i].recycle();
            }
        }
    }

    /**
     * Hook for subclasses, called after every size change once layout and edge effects are
     * updated.
     */
    protected void onLayoutChanged(int width, int height) {
    }

    /**
     * Starts a new transition from the positions the provider reports. A redraw is requested only
     * when items exist, since with no items there is nothing to move.
     */
    public void startTransition(PositionProvider positions) {
        mPositions = positions;
        mAnimation = new MyAnimation();
        mAnimation.start();
        if (mItems.size() != 0)
            invalidate();
    }

    /**
     * Records each item's target in screen coordinates, by subtracting the scroll offsets, keyed
     * by item identity. A later startTransition can then use those positions as sources even after
     * scrolling changes.
     */
    public void savePositions(PositionRepository repository) {
        repository.clear();
        LinkedNode.List<ItemEntry> list = mItemList;
        ItemEntry item = list.getFirst();
        PositionRepository.Position position = new PositionRepository.Position();

        while (item != null) {
            position.set(item.target);
            position.x -= mScrollX;
            position.y -= mScrollY;
            repository.putPosition(item.item.getIdentity(), position);
            item = list.nextOf(item);
        }
    }

    /**
     * Without force an unchanged position does nothing. With force, onScrollPositionChanged still
     * runs, while Layout.setScrollPosition itself ignores an equal position.
     */
    private void updateScrollPosition(int position, boolean force) {
        if (!force && (position == mScrollY))
            return;
        mScrollY = position;
        mLayout.setScrollPosition(position);
        onScrollPositionChanged(position);
    }

    /**
     * Hook for subclasses, called whenever the scroll position changes or a slot count change
     * forces it.
     */
    protected void onScrollPositionChanged(int position) {

    }

    public void saveItemId(long itemId, int index) {
        mSaveItemIdArray[index] = itemId;
    }

    public void saveLabelItemId(long itemId, int index) {
        mSaveLabelItemIdArray[index] = itemId;
    }

    /**
     * After a grid scale switch, gives every item the box and centre of its slot in the new
     * layout. base and target share one new Position, so the item has no leftover transition
     * offset.
     */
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
                item.base = p;
                item.target = p;

            } while ((item = mItemList.nextOf(item)) != null);
        }
    }

    /**
     * Sizes the item to its slot, shifts the caller's target Position in place by mTranslation,
     * and appends the entry. Because render walks the list backwards, later items are drawn first
     * in pass 0.
     */
    public void putDisplayItem(int index, PositionRepository.Position target,
            PositionRepository.Position base, DisplayItem item) {
        item.setBox(mLayout.getSlotWidth(index),
                mLayout.getSlotHeight(index));

        ItemEntry e = new ItemEntry(index, item, target, base);
        e.target.x += mTranslation;
        mItemList.insertLast(e);
        mItems.put(item, e);

    }

    public int getSlotWidth(int index) {
        return mLayout.getSlotWidth(index);
    }

    public int getSlotHeight(int index) {
        return mLayout.getSlotHeight(index);
    }

    /**
     * Unknown items are ignored; otherwise the entry is dropped from both the map and the list.
     */
    public void removeDisplayItem(DisplayItem item) {
        ItemEntry entry = mItems.remove(item);
        if (entry != null)
            entry.remove();

    }

    public Rect getSlotRect(int slotIndex) {
        return mLayout.getSlotRect(slotIndex);
    }

    /**
     * onScale returns false so the detector keeps its starting span, making each scale factor
     * relative to the start of the gesture; GridLayoutScaleController depends on that when it
     * compares a factor with lastFactor.
     */
    private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            mLayout.onScaleBegin(detector);
            return true;
        }
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mLayout.onScale(detector);
            return false;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mLayout.onScaleEnd();
        }
    }

    private final GestureDetector mGestureDetector;
    /**
     * Every touch clears hover state and reports a hover exit, then feeds both detectors before
     * handling press feedback. Down marks the slot under the finger as pressed unless selection
     * mode is active, move moves that mark to whichever slot is under the finger, and up clears it
     * and releases paper and edge effects. The event is always consumed.
     */
    @Override
    protected boolean onTouch(MotionEvent event) {
        LinkedNode.List<ItemEntry> list = mItemList;
        ItemEntry item;
        // -1 when the finger is over padding or a gap, so no item matches and nothing shows
        // pressed.
        int idx = mLayout.getSlotIndexByPosition(event.getX(), event.getY());
        mHoverCount = 0;
        mHoverIndex = -1;
        mListener.onHoverExit();
        if (mUIListener != null) {
            mUIListener.onUserInteraction();
        }

        mGestureDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                item = list.getFirst();

                while (item != null) {
                    if (item.slotindex == idx) {
                        if (!mListener.inSelectionMode()) {
                            item.scale = true;
                        } else {
                            item.scale = false;
                        }
                    }

                    item = list.nextOf(item);
                }

                // Remembers whether a fling was still running when the finger came down, so the
                // gesture listener can ignore a tap or long press that only meant to stop the
                // scroll.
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
                        item.scale = false;
                    }

                    item = list.nextOf(item);
                }
                // Releasing on up lets the paper and glows spring back even when the gesture ends
                // without a fling.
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

    /**
     * Only OVERSCROLL_SYSTEM lets the scroller fling past the limits; the other modes stop at the
     * edge and show their own effects.
     */
    public void setOverscrollEffect(int kind) {
        mOverscrollEffect = kind;
        mScroller.setOverfling(kind == OVERSCROLL_SYSTEM);
    }

    /**
     * Written from the constructor and from the observer, whose callbacks run on the main looper
     * through mHandler.
     */
    boolean isAirViewEnabled = false;
    private ContentObserver mPenObserver;
    /**
     * Time the pen entered the view or last left the auto-scroll bands; a band must be hovered for
     * more than 300 ms before auto-scroll starts.
     */
    long startTime = 0;

    /**
     * With auto-scrolling enabled, a pen hovering within getAutoScrollRange of the top or bottom
     * sets a stylus icon and, after a 300 ms dwell, starts one thread scrolling that way. Leaving
     * the band stops the thread and restarts the dwell timer. Events inside a band return early,
     * so they never reach the air view code; false is returned only when air view is disabled.
     */
    @Override
    protected boolean onHover(MotionEvent event) {
        if (this.getWidth() == 0) {
            return true;
        } else {
            if (PenSettings.isAutoScrollingEnabled(mContext)) {

                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    startTime = System.currentTimeMillis();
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

            // Hit test in screen space: the action bar height is added so the reported top lines
            // up with the window rather than this view.
            if (isAirViewEnabled) {
                SlotIndexAndRect test = mLayout.getSlotIndexAndRectByPosition(
                        event.getX(), event.getY(),
                        EPhotoActionBar.getHeight(mEPhotoActivity));

                // Hovering padding or a gap resets the debounce, so a later slot must start its
                // wait from scratch.
                if (test.slotindex == INDEX_NONE) {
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

                // The first event over a new slot only records the slot. The 15 hover moves after
                // it are counted, and the next event reports the hover, so an uninterrupted hover
                // fires on the 17th event. Events that are neither moves nor exits do not count.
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
                mHoverCount = 0;
                mHoverIndex = -1;
                if (mListener != null) {
                    mListener.onHover(test.slotindex, test.left, test.top,
                            test.width, test.height);
                }
                return true;
            }
            return false;

        }
    }


    /**
     * Requires that a view has been constructed, because it reads resources through the static
     * activity.
     */
    public static int getDimension(int id) {
        return mEPhotoActivity.getResources().getDimensionPixelSize(id);
    }

    /**
     * Each frame advances the scroller and syncs the scroll position. In 3D mode it starts the
     * paper bend when this frame's scrolling arrived exactly at 0 or at the limit from inside, and
     * it advances the transition. During a grid pinch it moves scroll to follow the anchor slot.
     * It then draws items in as many passes as they ask for and draws edge glows in screen space.
     * It redraws while anything is still moving and posts onUserInteractionEnd once motion stops.
     */
    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);
        long currentTimeMillis = canvas.currentAnimationTimeMillis();
        mTempcurrentTimeMillis = currentTimeMillis;
        boolean more = mScroller.advanceAnimation(currentTimeMillis);
        int savedPositon = mScrollY;
        updateScrollPosition(mScroller.getPosition(), false);

        boolean paperActive = false;
        if (mOverscrollEffect == 0) {
            int currentPosition = mScrollY;
            int limit = mLayout.getScrollLimit();
            if ((savedPositon > 0 && currentPosition == 0)
                    || (savedPositon < limit && currentPosition == limit)) {
                float v = mScroller.getCurrVelocity();
                // The bend's direction follows the scroll velocity, which is negated at the bottom
                // edge so the two edges bend in opposite directions.
                if (currentPosition == limit) v = -v;
                // getCurrVelocity can yield NaN; such a frame skips the bend instead of passing
                // NaN into the paper.
                if (!Float.isNaN(v)) {
                    mPaper.edgeReached(v);
                }
            }
            paperActive = mPaper.advanceAnimation();
        }
        more |= paperActive;

        float animatedValue = 1f;
        if (mAnimation != null) {
            more |= mAnimation.calculate(currentTimeMillis);
            animatedValue = mAnimation.value;
        }
        LinkedNode.List<ItemEntry> list = mItemList;
        // Only the anchor entry matters here: scroll becomes its interpolated centre y plus the
        // offset saved at pinch start, keeping that slot under the fingers while the column count
        // changes.
        if (mLayout.isGridLayout() && mIsScaling) {
            ItemEntry node = list.getLast();
            while(node != null) {
                if (node.slotindex == mScaleIdx) {
                    PositionRepository.Position pos = new PositionRepository.Position(0, 0, 0);
                    PositionRepository.Position.interpolate(node.target, mLayout.getGridLayoutSlotTarget(node.slotindex), pos, mProgress);
                    setScrollPosition((int)pos.y + mScaleOffset);
                }
                node = list.previousOf(node);
            }
        }
        canvas.translate(0, -mScrollY, 0);

        int pass = 0;
        
        ItemEntry node = list.getLast();
        while(node != null) {
        	// Pressed items shrink by 0.02 per frame while above 0.94, so three frames take 1.0
        	// down to about 0.94. Released items grow back by 0.02 per frame and are capped at
        	// 1.0, and every step requests another frame.
        	float s = node.item.getScale();
    		if(node.scale) {
    			if(s > 0.94f) {
    				s -= 0.02f;
    				more = true;
    			}
    		} else if(!node.scale) {
                if (s < 1.0f) {
                    s += 0.02f;
                    more = true;
                }
                if (s > 1.0f) {
                    s = 1.0f;
                }
            }
			node.item.setScale(s);
            // Bit 1 of the result asks for another pass and bit 2 means the item is still
            // animating.
            int m = renderItem(canvas, node, animatedValue, pass, paperActive);
            if ((m & 1) != 0)
                mCurrentItems.add(node);
            more |= ((m & 2) != 0);
            node = list.previousOf(node);
        }

        // Extra passes repeat until no item asks for one. The swap leaves the just-cleared list
        // ready for the next pass, and mCurrentItems ends empty for the next frame.
        while (!mCurrentItems.isEmpty()) {
            pass++;
            int n = mCurrentItems.size();
            for (int i = 0; i < n; i++) {
                node = mCurrentItems.get(i);
                int m = renderItem(canvas, node, animatedValue, pass, paperActive);
                if ((m & 1) != 0)
                    mNextItems.add(node);
                more |= ((m & 2) != 0);
            }
            mCurrentItems.clear();
            ArrayList<ItemEntry> temp = mNextItems;
            mNextItems = mCurrentItems;
            mCurrentItems = temp;
        }

        // Undoes the scroll translation so the edge glows draw fixed to the view rather than the
        // content.
        canvas.translate(0, mScrollY, 0);

        if (mIsOverScroll) {
            for (int i = 0; i < 4; i++) {
                canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
                canvas.multiplyMatrix(mMatrix, i * 16);
                more |= mEffect[i].draw(canvas);
                canvas.restore();
            }
        }
        if (more) invalidate();

        final UserInteractionListener listener = mUIListener;
        // Fires only on the frame where animation stops, not on every idle frame. The listener is
        // captured first because mUIListener may change before the posted Runnable runs.
        if (mMoreAnimation && !more && listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserInteractionEnd();
                }
            });
        }

        mMoreAnimation = more;
    }

    /**
     * Returns the item's render flags. Without a transition the target is used as is. With one,
     * the target is moved to screen space for the provider, the source it returns is moved back to
     * content space, and the two are blended by the animation value; when mIsTablet is set the
     * source is ignored and the item stays at its target.
     */
    private int renderItem(GLCanvas canvas, ItemEntry item, float interpolate, int pass, boolean paperActive) {
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
        PositionRepository.Position position = item.target;
        if (mPositions != null) {
            position = mTempPosition;
            position.set(item.target);
            position.x -= mScrollX;
            position.y -= mScrollY;
            PositionRepository.Position source = mPositions.getPosition(
                    item.item.getIdentity(), position);
            source.x += mScrollX;
            source.y += mScrollY;
            position = mTempPosition;
            if (mIsTablet) {
                PositionRepository.Position.interpolate(item.target, item.target, position, interpolate);
            } else {
                PositionRepository.Position.interpolate(source, item.target, position, interpolate);
            }
        }

        // During a grid pinch the box size and position move toward the other scale's slot by
        // mProgress, taking priority over any transition blend computed above.
        if (mLayout.isGridLayout() && mIsScaling) {
        	item.item.setBox(mLayout.getGridLayoutSlotTargetWidth(mProgress), mLayout.getGridLayoutSlotTargetHeight(mProgress));
            PositionRepository.Position.interpolate(item.target, mLayout.getGridLayoutSlotTarget(item.slotindex), position, mProgress);
        }

        canvas.multiplyAlpha(position.alpha);
        if (paperActive) {
            canvas.multiplyMatrix(mPaper.getTransform(position, item.base,
                    mScrollX, mScrollY), 0);
        } else {
            canvas.translate(position.x, position.y, position.z);
        }
        // theta is scaled by 10 into degrees around the z axis.
        canvas.rotate(position.theta * 10, 0, 0, 1);
        int result = item.item.render(canvas, pass);
        canvas.restore();
        return result;
    }

    /**
     * Stored until setSlotCount, which centres this slot once the new count has been laid out.
     */
    public void setStartIndex(int index) {
        mStartIndex = index;
    }

    /**
     * A pending start index is centred only after the layout has the new count, because
     * setCenterIndex rejects indices beyond mSlotCount. The forced update then reports the scroll
     * position even when it did not move.
     */
    public boolean setSlotCount(int slotCount) {
        boolean changed = mLayout.setSlotCount(slotCount);
        if (mStartIndex != -1) {
            setCenterIndex(mStartIndex);
            mStartIndex = -1;
        }

        updateScrollPosition(mScrollY, true);
        return changed;
    }

    // Keeps scrolling toward the top or bottom until stopped or an edge is reached
    class AutoScrollThread extends Thread{
    	volatile boolean active = false;
        boolean isTop = true;
        int scrollLength = EPhotoUtils.getAutoScrollLength();
        public AutoScrollThread(boolean isTop) {
            this.isTop = isTop;
        }

        @Override
    	public void run() {
            active = true;
    		while(active) {
                lockRendering();
                try {
                    if (isTop) {
                        setScrollPosition(mScroller.getPosition() - scrollLength);
                    } else {
                        setScrollPosition(mScroller.getPosition() + scrollLength);
                    }
                } finally {
                    unlockRendering();
                }
    			invalidate();
    			SystemClock.sleep(10);
                // Checked after the sleep so the step that reached the limit has been drawn before
                // the glow starts.
                if (mScroller.getPosition() == 0 && isTop) {
                    mIsOverScroll = true;
                    pullEdge(0);
                    active = false;
                } else if (mScroller.getPosition() == mLayout.getScrollLimit() && !isTop) {
                    mIsOverScroll = true;
                    pullEdge(2);
                    active = false;
                }
    		}
    	}
        // Pulls the edge glow 500 times, each step under the rendering lock. Edge effect 0 is the
        // top edge and 2 is the bottom edge.
        private void pullEdge(int edge) {
            // The pull grows with i, so the glow brightens over the loop. The sleep alternates
            // between 0 and 1 ms, giving about 250 ms of sleeping across the 500 steps.
            for (int i = 0; i < 500; i++) {
                lockRendering();
                try {
                    EdgeonPull(i, edge);
                    invalidate();
                    EdgeonRelease();
                } finally {
                    unlockRendering();
                }
                SystemClock.sleep(i%2);
            }
        }

    	/**
    	 * Clearing active ends the run loop at its next check; the glow is turned off and released
    	 * right away so it does not linger after the pen leaves.
    	 */
    	public void stopThread(){
    		active =false;
            mIsOverScroll = false;
    		EdgeonRelease();
    		interrupt();
            
    	}
    }

    /**
     * isDown records whether onDown was sent to the listener, so cancelDown sends onUp exactly
     * once when a scroll, fling, tap or long press follows.
     */
    private class MyGestureListener implements GestureDetector.OnGestureListener {

        private boolean isDown;

        /**
         * Reports a press only over a slot and only once per gesture.
         */
        @Override
        public void onShowPress(MotionEvent e) {
            if (isDown) return;
            int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
            if (index != -1) {
                isDown = true;
                mListener.onDown(index);
            }
        }

        private void cancelDown() {
            if (!isDown) return;
            isDown = false;
            mListener.onUp();
        }

        /**
         * The detector's return value is not used by onTouch, so returning false here has no
         * effect on event delivery.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            // a MotionEvent.ACTION_DOWN event has been reported.
            return false;
        }

        /**
         * The velocity is negated because dragging upward, with negative velocityY, must raise the
         * scroll position. With no scrollable range nothing flings and false is returned.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            // do fling
            cancelDown();
            int scrollLimit = mLayout.getScrollLimit();
            if (scrollLimit == 0) return false;
            mScroller.fling((int) -velocityY, 0, scrollLimit);
            if (mUIListener != null) mUIListener.onUserInteractionBegin();
            invalidate();
            return true;
        }

        /**
         * distanceY is positive when the finger moves up. startScroll returns how far the drag
         * went past a limit; in 3D mode, dragging down past the top pulls the top glow and any
         * other overshoot pulls the bottom glow.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            cancelDown();
            int over = mScroller.startScroll(Math.round(distanceY), 0, mLayout.getScrollLimit());

            // being of edge effect
            if (mOverscrollEffect == 0 && over != 0) {
                mIsOverScroll = true;
                if(distanceY < 0) {
                    EdgeonPull(-(int)distanceY, 0);
                } else {
                    EdgeonPull((int)distanceY, 2);
                }
            } else {
                mIsOverScroll = false;
            }
            // end of edge effect

            invalidate();
            return true;
        }

        /**
         * Ignored when the press only stopped a fling. The rendering lock is held while the
         * listener runs, so it can change what will be drawn without racing the GL thread.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            cancelDown();
            if (mDownInScrolling) return;
            lockRendering();
            try {
                int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
                if (index != -1) {
                    mListener.onLongTap(index);
                }
            } finally {
                unlockRendering();
            }
        }

        /**
         * A tap that stopped a fling selects nothing, though a pending onDown is still cancelled.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            cancelDown();
            if (!mDownInScrolling) {
                int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
                if (index != -1) {
                    mListener.onSingleTapUp(index);
                }
            }
            return true;
        }
    }

    /**
     * Turns pinch scale factors into mProgress toward the other grid scale at twice the factor
     * change: a factor going from 1.0 to 1.3 at SCALE0 gives 0.6. Zooming in moves SCALE0 toward
     * SCALE1 and zooming out the reverse. Reaching 1 switches scale mid-gesture and restarts at 0,
     * and onScaleEnd switches when progress is past 0.5.
     */
    private static class GridLayoutScaleController {
        private float lastFactor = 1.0f;
        private final boolean isRoomIn;
        private final GridLayoutBlock mGridBlock;
        private final SlotViewforAlbumView mView;
        public GridLayoutScaleController(SlotViewforAlbumView view, GridLayoutBlock block) {
            isRoomIn = true;
            mGridBlock = block;
            mView =  view;
        }
        public void onScaleBegin() {
        	mProgress = 0;
        	mIsScaling = true;
        }

        public void onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if(factor > lastFactor) {
            	//room in
            	if(mGridBlock.getScale() == 0) {
            		mProgress += 2*(factor - lastFactor);
                	mProgress = Math.min(1.0f, mProgress);
                	if(mProgress == 1.0f) {
                		mGridBlock.setScale(1);
                		mView.reSetDisplayItem();
                		mProgress = 0.0f;
                	}
            	} else {
                	// Zooming in while already at SCALE1 winds progress back toward 0 instead of
                	// switching further.
                	mProgress -= 2*(factor - lastFactor);
                	mProgress = Math.max(0.0f, mProgress);
            	}
            } else {
            	//room out
            	if(mGridBlock.getScale() == 0) {
            		mProgress -= 2*(lastFactor-factor);
            		mProgress = Math.max(0.0f, mProgress);
            	} else {
            		mProgress += 2*(lastFactor-factor);
            		mProgress = Math.min(1.0f, mProgress);
                	if(mProgress == 1.0f) {
                		mGridBlock.setScale(0);
                		mView.reSetDisplayItem();
                		mProgress = 0.0f;
                	}
            	}
            }
            lastFactor = factor;
        }
        
        public void onScaleEnd() {
        	// Past halfway the scale flips. Either way items are re-laid out and the shared pinch
        	// state is reset, so the next gesture starts from 0 with factor 1.
        	if(mProgress > 0.5f) {
        		if(mGridBlock.getScale() == 0) {
        			mGridBlock.setScale(1);
        		} else {
        			mGridBlock.setScale(0);
        		}
        	}
    		mView.reSetDisplayItem();
        	mProgress = 0;
        	lastFactor = 1;
        	mIsScaling = false;
        }
    }

    public int getVisibleStart() {
        return mLayout.getVisibleStart();
    }

    public int getVisibleEnd() {
        return mLayout.getVisibleEnd();
    }

    public int getScrollX() {
    	return mScrollX;
    }

    public int getScrollY() {
        return mScrollY;
    }

    /**
     * Computes slot geometry for the view: slot rectangles, hit testing, content length, scroll
     * limit and the visible slot range. The video page uses a fixed grid built from resources, and
     * other pages delegate to a Block rebuilt on every initLayoutParameters.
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

        /**
         * Recomputes the layout for the new count and, when the content shrank below the current
         * scroll, pulls the view back to the new limit.
         */
        public boolean setSlotCount(int slotCount) {
            mSlotCount = slotCount;
            initLayoutParameters();
            if (mScrollPosition > getScrollLimit()) {
                mScrollPosition = getScrollLimit();
                mView.setScrollPosition(mScrollPosition);
                updateVisibleSlotRange();
            }
            return false;
        }

        /**
         * A negative index, including the -1 from a missed hit test, yields an empty rectangle.
         * The video page recomputes its parameters on each call. The landscape block starts at
         * half the horizontal padding, since its width is reduced by the padding only once,
         * leaving half on each side.
         */
        public Rect getSlotRect(int index) {
            Rect result = null;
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

        /**
         * Outside the video page this requires a Block, so initLayoutParameters must have run
         * first.
         */
        public int getSlotWidth (int index){
            return mIsVideoPage ? mSlotWidth : mBlock.getSlotWidth(index);
        }

        public int getSlotHeight (int index){
            return mIsVideoPage ? mSlotHeight : mBlock.getSlotHeight(index);
        }

        public int getContentLength() {
            return mContentLength;
        }

        /**
         * Reads gaps and sizes from resources and preferences, then either sizes the video grid or
         * builds a new Block for the selected layout and gives it its width. Content length and
         * visible range are updated last. mSpec must be set beforehand.
         */
        private void initLayoutParameters() {
            mSlotGap = mSpec.slotGap;

            SharedPreferences settings = 
                    mEPhotoActivity.getAndroidContext().getSharedPreferences("photo_wall_setting", Context.MODE_PRIVATE);
            mIsVideoPage = mEPhotoActivity.getAndroidContext().getSharedPreferences("video-page-settings", Context.MODE_PRIVATE).getBoolean("video-page", false);
            mSlotGap_Horizon = mEPhotoActivity.getResources().getDimensionPixelSize(R.dimen.video_cluster_gap_horizon); 
            mSlotGap_Vertical = mEPhotoActivity.getResources().getDimensionPixelSize(R.dimen.video_cluster_gap_vertical); 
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
                // Rounds up so a partly filled last row still counts: 10 slots at 4 per row give 3
                // rows.
                int rows = (mSlotCount + mUnitCount -1) / mUnitCount;
                mContentLength = rows * mSlotHeight + rows * mSlotGap_Vertical + mVerticalPadding;
            } else {
                // 0 = landscape, 1 = portrait (secondary displays are always treated as portrait)
                int orientation;
                // Any display other than the default one is laid out as portrait; otherwise the
                // wider dimension decides.
                int resolution = mEPhotoActivity.getAndroidContext().getResources().getInteger(R.integer.resolution_type);
                int mLayoutSelector = settings.getInt("layout", 0);
                if (((Activity) mContext).getWindowManager().getDefaultDisplay().getDisplayId() != 0){
                    orientation = 1;
                } else if (mWidth > mHeight) {
                    orientation = 0;
                } else {
                    orientation = 1;
                }
                // The saved layout choice 1 builds staggered portrait columns, 2 builds the
                // two-scale grid with its saved scale (default 1), and any other value builds the
                // landscape counter grid. A grid scale chosen during a pinch survives rebuilds
                // only because onScaleEnd saves it.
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
                // The landscape block loses the padding once and is placed at half the padding, so
                // its margins are equal; the other blocks lose it on both sides.
                if (LandLayoutBlock.class.isInstance(mBlock)) {
                    mBlock.setBlockWidth(mWidth - mHorizontalPadding);
                } else {
                    mBlock.setBlockWidth(mWidth - mHorizontalPadding * 2);
                }
                int rows = mSlotCount / mBlock.getUnitCount();
                // Vertical padding is added at both top and bottom of the content.
                mContentLength = mBlock.getContentLength(mVerticalPadding * 2);
            }
            updateVisibleSlotRange();
        }

        /**
         * Outside the video page, the existing Block is dereferenced before initLayoutParameters
         * builds a new one, so the layout must already have been initialized once.
         */
        public void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            if (!mIsVideoPage) {
                mBlock.setBlockWidth(width);
            }
            initLayoutParameters();
        }

        /**
         * Rows are found from the scroll position minus the top padding, with the start rounded
         * down and the end rounded up. For the video grid with 200-pixel slots, 20-pixel gaps, 4
         * per row, position 500 and height 1000, start is 2 * 4 = 8 and end is 1719 / 220 = 7
         * rows, so 28. During a grid pinch the range is left unchanged.
         */
        private void updateVisibleSlotRange() {
            if (isGridLayout() && mIsScaling) {
                return;
            }

            int position = 0;
            int start = 0;
            int end = 0;
            int rows = 0;
            if (mIsVideoPage) {
                position = mScrollPosition - mVerticalPadding;
                rows = position / (mSlotHeight + mSlotGap_Vertical); 
                start = Math.max(0, rows * mUnitCount);
                rows = (mHeight + position + mSlotHeight + mSlotGap_Vertical - 1)/(mSlotHeight + mSlotGap_Vertical);
                end = Math.min(mSlotCount, rows * mUnitCount);
                setVisibleRange(start,end);
            } else {
                position = mScrollPosition - mVerticalPadding;
                rows = mBlock.getHight() + mSlotGap;
                // Guards against a zero row pitch before the Block has a width.
                if (rows == 0) {
                    rows = 1;
                }
                start = Math.max(0, mBlock.getUnitCount() * (position / rows));
                end = Math.min(mSlotCount, mBlock.getUnitCount()
                        * ((mHeight + position + mBlock.getHight() + mSlotGap - 1) / rows));
                // Staggered columns shift slots by part of a row, so one extra row is included on
                // each side.
                if (PortLayoutBlock.class.isInstance(mBlock)) {
                    start = Math.max(0, start - mBlock.getUnitCount());
                    end = Math.min(mSlotCount, end + mBlock.getUnitCount());
                } else if (LandLayoutBlock.class.isInstance(mBlock)) {
                    // Past the commissure slot the minor region does not follow the major row
                    // pitch, so every remaining slot is treated as visible.
                    int p = ((LandLayoutBlock)mBlock).getCommissureSlot();
                    if (p >= 0 && end > p) {
                        end = mSlotCount;
                    }
                } else {
                    // At SCALE1 the range widens by subsidy slots on both sides, and further at
                    // the very top or bottom. At SCALE0 ten slots are added after the end.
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
                        end = Math.min(mSlotCount, end + 10);                        
                    }
                }
                setVisibleRange(start, end);
            }
        }

        public void setScrollPosition(int position) {
            if (mScrollPosition == position) {
                return;
            }
            mScrollPosition = position;
            updateVisibleSlotRange();
        }

        /**
         * An empty or inverted range collapses to 0..0 so callers never see start after end.
         */
        private void setVisibleRange(int start, int end) {
            if (start == mVisibleStart && end == mVisibleEnd) {
                return;
            }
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
         * View coordinates become content coordinates by adding the scroll position and removing
         * padding. For the video grid with 200-pixel slots and 20-pixel gaps, x = 430 gives column
         * 1, but 430 % 220 = 210 lands in the gap, so the result is -1.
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
                x = Math.round(xf) - mTranslation;
                y = Math.round(yf) + mScrollPosition;
                // Removes the same horizontal padding that getSlotRect adds: half of it for the
                // landscape block and all of it otherwise.
                x -= LandLayoutBlock.class.isInstance(mBlock) ? mHorizontalPadding / 2 : mHorizontalPadding;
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
         * A miss gives index -1 and the empty rectangle from getSlotRect(-1). top is moved from
         * content space to screen space by removing the scroll and adding the action bar height.
         */
        public SlotIndexAndRect getSlotIndexAndRectByPosition(float xf, float yf, int actionBarHeight){
            int left = 0;
            int top = 0;
            Rect slot = null;
            int slotIndex = getSlotIndexByPosition(xf, yf);
            slot = getSlotRect(slotIndex);
            top = slot.top;
            left = slot.left;
            top = top - mScrollPosition + actionBarHeight;
            return new SlotIndexAndRect (slotIndex, left, top, slot.right - slot.left, slot.bottom - slot.top);
        }

        /**
         * During a pinch the limit uses the SCALE1 content length, which has fewer columns and so
         * the taller content, letting scroll follow the anchor in either direction. The limit is
         * never negative.
         */
        public int getScrollLimit() {
            int limit = 0;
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

        /**
         * Centre of the slot in the scale not currently active, which is the end point of a pinch
         * interpolation.
         */
        public PositionRepository.Position getGridLayoutSlotTarget(int index){
            return ((GridLayoutBlock)mBlock).getTarget(mHorizontalPadding, mVerticalPadding, index);
        }

        public int getGridLayoutSlotTargetWidth(float scale){
            return ((GridLayoutBlock)mBlock).getTargetWidth(scale);
        }

        public int getGridLayoutSlotTargetHeight(float scale){
            return ((GridLayoutBlock)mBlock).getTargetHeight(scale);
        }

        /**
         * False while no Block exists, such as on the video page before any block has been built.
         */
        public boolean isGridLayout() {
            return GridLayoutBlock.class.isInstance(mBlock);
        }

        /**
         * Chooses the pinch anchor: slot 0 when scrolled less than one slot height, the last slot
         * when its top is on screen or the focus is not over any slot, and otherwise the slot
         * under the focus. mScaleOffset is scroll minus the anchor's centre, so scroll = centre +
         * offset restores the view.
         */
        public void onScaleBegin(ScaleGestureDetector detector) {
            if (isGridLayout()) {
                mIsScaling = true;
                mScaleIdx = getSlotIndexByPosition(detector.getFocusX(), detector.getFocusY());
                if (mScrollPosition < getSlotHeight(0)) {
                    mScaleIdx = 0;
                    Rect slot = getSlotRect(mScaleIdx);
                    mScaleOffset = mScrollPosition - (slot.top + slot.bottom) / 2;
                } else {
                    if (mScaleIdx != -1) {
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

        /**
         * Content length is recomputed for the scale just chosen and the scale is saved, because
         * the next initLayoutParameters builds a fresh GridLayoutBlock from preferences.
         */
        public void onScaleEnd(){
            if (isGridLayout()) {
                if (mScaleController != null) {
                    mScaleController.onScaleEnd();
                    mContentLength = mBlock.getContentLength(mVerticalPadding * 2);                    
                    SharedPreferences settings = 
                            mEPhotoActivity.getAndroidContext().getSharedPreferences("photo_wall_setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("scale", ((GridLayoutBlock)mBlock).getScale());
                    editor.commit();
                }
                // This runs only for the grid layout. mScaleIdx and mScaleOffset are reset so a
                // later call starts from slot 0 with no offset.
                Rect slot = getSlotRect(mScaleIdx);
                mView.setScrollPosition((slot.top + slot.bottom) / 2 + mScaleOffset);
                mScaleIdx = 0;
                mScaleOffset = 0;
            }
        }
    }

    /**
     * No-op listener to extend when only a few callbacks matter; it never reports selection mode
     * or a video under hover.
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

    /*
     * LandLayoutBlock works like a folded grid, it has a commissure slot which
     * splits LandLayoutBlock into major region and minor region.
     */
    public static class LandLayoutBlock extends Block {

        /**
         * Cells per row, indexed by resolution type; the landscape table applies to orientation 0
         * and the portrait table otherwise.
         */
        public final int[] LAND_CELL_COUNT_TABLE = new int[] {5, 5, 6};

        public final int[] PORT_CELL_COUNT_TABLE = new int[] {3, 3, 4};

        /**
         * The major counter lays out slots before the commissure slot and the minor counter the
         * slots after it. In the shown construction both hold the same single-row atom.
         */
        private final LandLayoutBlockCounter mMajorCounter;

        private final LandLayoutBlockCounter mMinorCounter;

        private final int mGap;

        private final int mOrientation;

        private final int mResolution;

        private final int mSize;

        /**
         * -1 means there is no commissure slot, so every index goes to the major counter.
         */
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
            initCounters();
            // Read after initCounters because the counter's unitCount accumulates as atoms are
            // added.
            mUnitCount = mMajorCounter.unitCount;
        }

        /**
         * Fills both counters with one row of square cells (the table's count for the
         * orientation) and leaves no commissure slot, so the block is a plain grid.
         */
        private void initCounters() {
            int units = (mOrientation == LANDSCAPE) ? LAND_CELL_COUNT_TABLE[mResolution]
                    : PORT_CELL_COUNT_TABLE[mResolution];
            LandLayoutBlockCounter[] counters = {mMajorCounter, mMinorCounter};
            for (LandLayoutBlockCounter counter : counters) {
                int[] x = new int[units];
                int[] y = new int[units];
                int[] w = new int[units];
                int[] h = new int[units];
                for (int i = 0; i < units; i++) {
                    // Coordinates and sizes are in cell units here; setCellWidth later converts
                    // them to pixels.
                    x[i] = i;
                    w[i] = 1;
                    h[i] = 1;
                }
                counter.addAtom(new LandLayoutBlockAtom(units, 1, x, y, w, h));
            }
            mCommissureSlotNum = -1;
        }

        /**
         * Cell width is the block width divided by the cells per row: a 1000-pixel block with 5
         * cells gives 200. Content length becomes the bottom of the last slot, and stays at its
         * earlier value when there are no slots.
         */
        @Override
        public void setBlockWidth(int blockWidth) {
            int unitCount = 0;

            if (mOrientation == LANDSCAPE) {
                unitCount = LAND_CELL_COUNT_TABLE[mResolution];
            } else {
                unitCount = PORT_CELL_COUNT_TABLE[mResolution];
            }
            // Get unit width
            int unitWidth = blockWidth / unitCount;

            mMajorCounter.setCellWidth(unitWidth, mGap, blockWidth);
            mMinorCounter.setCellWidth(unitWidth, mGap, blockWidth);

            mHeight = mMajorCounter.height;

            // Get content length of this Block.
            if (mSize > 0) {
                Rect lastSlot = getSlotRect(0, 0, mSize - 1);
                mContentLength = lastSlot.bottom;
            }

            if (mCommissureSlotNum >= 0) {
                int rows = mCommissureSlotNum / mMajorCounter.unitCount;
                mCommissureY = rows * (mMajorCounter.height + mGap);
            }
        }

        /**
         * Rows are stacked at the major counter's height plus the gap. With 5 slots per row, index
         * 7 is row 1, column 2, at y = height + gap. Slots from the commissure on all sit in its
         * row, handled by the minor counter.
         */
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

        /**
         * The major index is reduced to its column because each counter describes only one row
         * group.
         */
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

        /**
         * Any exception inside a counter, such as an atom index running out, is reported as a miss
         * (-1), as is any index at or past the slot count.
         */
        public int findIndexByPosition(int x, int y) {
            int r = -1;
            try {
                if (mCommissureSlotNum < 0) {
                    // major counter
                    r = mMajorCounter.findIndexByPosition(x, y);
                    if (r >= mSlotCount) {
                        r = -1;
                    }
                } else {
                    // Points at or below the commissure row go to the minor counter, measured from
                    // that row's top.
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

        /**
         * -1 means the block has no minor region.
         */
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

    /*
     * Grid layout with two scales (SCALE0 and SCALE1), used to animate
     * zoom in/out between the two column counts.
     */
    public static class GridLayoutBlock extends Block {

        /**
         * SCALE0 uses the denser column tables (the ...TABLE0 arrays) and SCALE1 the sparser ones,
         * so SCALE1 cells are larger.
         */
        public static final int SCALE0 = 0;

        public static final int SCALE1 = 1;

        public final int[] LAND_COL_COUNT_TABLE = new int[] {5, 5, 6};

        public final int[] PORT_COL_COUNT_TABLE = new int[] {3, 3, 4};

        public final int[] LAND_COL_COUNT_TABLE0 = new int[] {7, 7, 8};

        public final int[] PORT_COL_COUNT_TABLE0 = new int[] {4, 4, 6};

        private int mItemWidth;

        private int mItemWidth0;

        private int mHeight0 = 1;

        private int mUnitCount0;

        /**
         * Extra slots added to each side of the visible range at SCALE1, larger for higher
         * resolution types.
         */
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

        /**
         * Any value other than SCALE0 is stored as SCALE1.
         */
        public void setScale(int scale) {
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
         * Moves from the active scale's width toward the other scale's width by progress. With
         * widths 300 at SCALE1 and 200 at SCALE0, progress 0.5 gives 250 from either side.
         * Progress is clamped at the end it moves toward.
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
         * Cells are square, so height interpolates between the two widths exactly as
         * getTargetWidth does.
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
         * Centre of the slot in the scale that is not active, which is where a pinch moves it.
         */
        public PositionRepository.Position getTarget(int startX, int startY, int index) {
            return (mScale == SCALE0) ?
                    new PositionRepository.Position(getSlotX(startX, SCALE1, index), getSlotY(startY, SCALE1, index), 0f) :
                    new PositionRepository.Position(getSlotX(startX, SCALE0, index), getSlotY(startY, SCALE0, index), 0f);

        }

        /**
         * Centre x of the slot's column. With startX 0, width 200, gap 10 and 4 columns, index 9
         * is column 1, giving 210 + 100 = 310.
         */
        public int getSlotX(int startX, int scale, int index) {
            int r = 0;
            int column = 0;
            if (scale == SCALE0) {
                column = index % mUnitCount0;
                r = startX + (mItemWidth0 + mGap) * column + (mItemWidth0)
                         / 2;
            } else {
                column = index % mUnitCount;
                r = startX + (mItemWidth + mGap) * column + (mItemWidth)
                         / 2;
            }
            return r;
        }

        /**
         * row is 1-based through the ceiling, so the centre is the bottom of that row minus half a
         * cell. With height 200 and gap 10, index 0 gives 210 - 10 - 100 = 100 past startY.
         */
        public int getSlotY(int startY, int scale, int index) {
            int r = 0;
            int row = 0;
            if (scale == SCALE0) {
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

        /**
         * Cell width fills the block with gaps between columns: 1000 pixels, a 10-pixel gap and 4
         * columns give (1000 - 30) / 4 = 242. Cells are square, and content lengths for both
         * scales are kept so either can be reported.
         */
        @Override
        public void setBlockWidth(int blockWidth) {

            // Get unit width and height
            mItemWidth = (int) ((blockWidth - mGap * (mUnitCount - 1)) / (double) mUnitCount);
            mItemWidth0 = (int) ((blockWidth - mGap * (mUnitCount0 - 1)) / (double) mUnitCount0);
            mHeight = Math.max(mItemWidth, 0);
            mHeight0 = Math.max(mItemWidth0, 0);

            // Get content length of this Block.
            int row = (int) Math.ceil((double) mSlotCount / mUnitCount);
            mContentLength = row * (mHeight + mGap);

            row = (int) Math.ceil((double) mSlotCount / mUnitCount0);
            mContentLength0 = row * (mHeight0 + mGap);
        }

        /**
         * A square of the active scale's width around the slot centre; integer halving drops a
         * pixel from odd widths.
         */
        public Rect getSlotRect(int startX, int startY, int index) {
            Rect r;
            if (mScale == SCALE0) {
                int left = getSlotX(startX, SCALE0, index);
                int top = getSlotY(startY, SCALE0, index);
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

        /**
         * A point in a gap, past the last column or past the last slot is -1; any arithmetic
         * failure, such as division by a zero pitch, is also -1.
         */
        public int findIndexByPosition(int x, int y) {
            int r = -1;
            int row = 0;
            int column = 0;
            try {
                if (mScale == SCALE0) {
                    row = y / (mHeight0 + mGap);
                    column = (int) Math.floor(x / (double) (mItemWidth0 + mGap));
                    r = row * mUnitCount0 + column;
                    if (r >= mSlotCount || column >= mUnitCount0
                            || x % (mItemWidth0 + mGap) >= mItemWidth0
                            || y % (mHeight0 + mGap) >= mHeight0) {
                        r = -1;
                    }
                } else {
                    row = y / (mHeight + mGap);
                    column = (int) Math.floor(x / (double) (mItemWidth + mGap));
                    r = row * mUnitCount + column;
                    if (r >= mSlotCount || column >= mUnitCount
                            || x % (mItemWidth + mGap) >= mItemWidth
                            || y % (mHeight + mGap) >= mHeight) {
                        r = -1;
                    }
                }

            } catch (Exception exception) {
                r = -1;
            }
            return r;
        }

        public int getContentLength(int startY) {
            return (mScale == SCALE0) ? mContentLength0 + startY : mContentLength
                    + startY;
        }

        /**
         * Always the SCALE1 length, the taller one, whichever scale is active.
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

    /**
     * A row group built from atoms stacked vertically. unitCount and height are totals over the
     * atoms; addAtom is ignored once setCellWidth has converted them to pixels.
     */
    public static class LandLayoutBlockCounter {

        public int unitCount;

        public int height;

        private boolean done;

        private final ArrayList<LandLayoutBlockAtom> mAtoms =
                new ArrayList<LandLayoutBlockAtom>();

        private int mGap;

        public void addAtom(LandLayoutBlockAtom atom) {
            if (!done) {
                mAtoms.add(atom);
                unitCount += atom.unitCount;
                height += atom.height;
            }
        }

        /**
         * Turns cell units into pixels with a half-gap inset on every side. A slot whose right
         * edge ends within 15 pixels of the block width is stretched to stop half a gap before it,
         * which absorbs rounding from the integer cell width. The total height drops one gap so
         * rows stack at height plus gap.
         */
        public void setCellWidth(int w, int gap, int blockWidth) {
            for (int i = 0; i < mAtoms.size(); i++) {
                LandLayoutBlockAtom atom = mAtoms.get(i);
                for (int j = 0; j < atom.unitCount; j++) {
                    atom.slotX[j] = atom.slotX[j] * w + gap / 2;
                    atom.slotY[j] = atom.slotY[j] * w + gap / 2;
                    atom.slotW[j] = atom.slotW[j] * w - gap;
                    atom.slotH[j] = atom.slotH[j] * w - gap;
                    if (Math.abs(atom.slotX[j] + atom.slotW[j] - blockWidth) < 15) {
                        atom.slotW[j] = blockWidth - atom.slotX[j] - gap / 2;
                    }
                }
                atom.height *= w;
            }
            height *= w;
            height -= gap;
            done = true;
            mGap = gap;
        }

        /**
         * Walks atoms, subtracting their unit counts and adding their heights. An index past the
         * last atom stays on the last atom, so it must still be within that atom's arrays.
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
         * The index must be below unitCount; otherwise the loop runs past the last atom and the
         * lookup fails.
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
         * Finds the row by height plus gap, then walks atoms inside the row. Slot bounds are
         * exclusive at the left and top edges and inclusive at the right and bottom, and a point
         * between slots returns -1.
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
         * The total height of one row group, ignoring startY.
         */
        public int getContentLength(int startY) {
            return height;
        }
    }

    /**
     * One band of slots inside a row group. The arrays hold one entry per unit, in cell units
     * until LandLayoutBlockCounter.setCellWidth converts them and height to pixels in place.
     */
    public static class LandLayoutBlockAtom {

        public int[] slotX;

        public int[] slotY;

        public int[] slotW;

        public int[] slotH;

        public int unitCount;

        public int height;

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
     * Strategy for one non-video layout. Layout uses getHight plus the gap as the row pitch and
     * getUnitCount as slots per row when computing the visible range.
     */
    public static abstract class Block {

        public static final int LANDSCAPE = 0;

        /**
         * Matches orientation 1, which Layout chooses for portrait and for secondary displays.
         */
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

        /**
         * Columns per orientation, indexed by resolution type.
         */
        public final int[] LAND_COL_COUNT_TABLE = new int[] {4, 4, 5};

        public final int[] PORT_COL_COUNT_TABLE = new int[] {2, 3, 3};

        /**
         * Item width divided by item height: heights come out as width / RATIO, so items are
         * taller than wide.
         */
        public final double RATIO = 0.699999988079071;

        /**
         * Fraction of the item height by which even columns are shifted up.
         */
        public final double OFFSET_RATION = 0.4000000059604645;

        private int mColNum;

        private int mItemWidth;

        private int mItemHeight;

        /**
         * Horizontal gap between columns; the inherited mGap is the vertical gap between rows.
         */
        private final int mGap2;

        private int mOffset;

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

        /**
         * With a 1000-pixel block, 3 columns and a 20-pixel column gap, width is (1000 - 40) / 3 =
         * 320, height 320 / RATIO = 457 and offset 182. When the last slot starts a new row in
         * column 0, which is shifted up, the content is one offset shorter.
         */
        @Override
        public void setBlockWidth(int blockWidth) {
            // Get unit width and height
            mItemWidth = (int) ((double) (blockWidth
                    - (mColNum - 1) * mGap2) / mColNum);
            mItemHeight = (int) ((double) mItemWidth / RATIO);
            mOffset = (int) (OFFSET_RATION * mItemHeight);
            mHeight = mItemHeight;
            int rows = (int) Math.ceil((double) mSlotCount / mUnitCount);
            int residue = (mSlotCount - 1) % mUnitCount;
            mContentLength = rows * (mHeight + mGap);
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

        /**
         * Only first-row slots in even columns are shorter, since they are clipped by the shift at
         * the top of the content.
         */
        public int getSlotHeight(int index) {
            return ((index < mColNum) && (index % mUnitCount % 2 == 0)) ? mItemHeight
                    - mOffset : mItemHeight;
        }

        /**
         * Rows are laid at item height plus gap. The first row, when it starts within mOffset of
         * the top, shortens even columns instead of shifting them; every later even-column slot
         * moves up by mOffset, giving the staggered look.
         */
        public Rect getSlotRect(int startX, int startY, int index) {
            int row = index / mUnitCount;
            int column = index % mUnitCount;
            startY += (mHeight + mGap) * row;
            int left;
            int h;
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

        /**
         * In an even column, a point lower in the row than the shortened height belongs to the
         * next row's slot, because that column is shifted up. With height 457 and offset 182, py
         * 300 in column 0 exceeds 275 and moves to the next row.
         */
        public int findIndexByPosition(int x, int y) {
            int r = -1;
            try {
                int row = y / (mItemHeight + mGap);
                int py = y % (mItemHeight + mGap);
                int column = (int) Math.floor(x / (double) (mItemWidth + mGap2));
                r = row * mUnitCount + column;
                if ((column % 2 == 0) && py > mItemHeight - mOffset) {
                    r += mUnitCount;
                }
                if (r >= mSlotCount || column >= mUnitCount
                        || x % (mItemWidth + mGap2) >= mItemWidth) {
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
