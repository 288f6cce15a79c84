/*
 * Lays people-cluster items out in a fixed-column grid, scrolls it vertically, and draws it with
 * slide, press-scale, edge-glow and open/close book animations. Touches go through a
 * GestureDetector to MyGestureListener, which drives ScrollerHelper and reports slot indexes to a
 * Listener. Pen hover starts an AutoScrollThread or forwards slot positions to an
 * AnimationInterface. Each frame, render advances the scroller, pushes the position into Layout,
 * draws mItemList from last to first between PositionProvider sources and their targets, then
 * draws edge effects and the AnimationController sequence. The context, activity, slot gaps,
 * animation status and tapped slot index are static, so all instances share them.
 */
package com.teltario.ephoto.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.teltario.ephoto.R;
import com.teltario.ephoto.anim.Animation;
import com.teltario.ephoto.anim.AnimationController;
import com.teltario.ephoto.app.EPhotoActionBar;
import com.teltario.ephoto.app.AbstractEPhotoActivity;
import com.teltario.ephoto.common.ConstantValue;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaSet;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.LinkedNode;
import com.teltario.pen.PenLibrary;
import com.teltario.pen.provider.PenSettings;

import java.util.HashMap;

/**
 * Slot view that lays out and renders the people cluster grid.
 */
public class SlotViewForPeopleCluster extends GLView {
    private static final String TAG = "SlotView";
    /**
     * Offset added to every item's target x on the next render frame, which then resets it to
     * zero; doslideCluster sets it to plus or minus mRenderItemSourceX.
     */
    public static int mTranslation = 0;
    /**
     * The gesture listener's onDown claims a press and reports its slot to Listener.onDown only
     * while this is true.
     */
    public static boolean doChangeBookStyle = false;
    /**
     * Sized in onLayout only in OVERSCROLL_3D mode; renderItem applies its transform only when
     * called with paperActive set.
     */
    private final Paper mPaper = new Paper();

    /**
     * The view holds no child components; items are drawn from mItemList instead, so adding or
     * removing children throws.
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
     * Set by every constructor and read by getClusterType, the long-press handler and render, so
     * the last built instance wins.
     */
    public static AbstractEPhotoActivity mEPhotoActivity;

    /**
     * Reads the current cluster type from the shared activity's action bar, so an instance must
     * have been constructed first.
     */
    public static int getClusterType() {
        return mEPhotoActivity.getEPhotoActionBar().getClusterTypeAction();
    }

    /**
     * Callbacks for press, release, tap, long tap and scroll changes; onTouch also hides the album
     * info menu whenever it reports visible.
     */
    public static interface Listener {
        public void onDown(int index);

        public void onUp();

        public void onSingleTapUp(int index);

        public void onLongTap(int index);

        public void onScrollPositionChanged(int position, int limit);

        public boolean isAlbumInfoMenuVisible();

        public void hideAlbumInfoMenu();
    }

    /**
     * The constructor casts this view to this interface and setAnimInterface can replace it; hover
     * and book-animation cover updates go through it.
     */
    public static interface AnimationInterface {
        public MediaSet getMediaSet(int index);

        public int getPhotoCount(int index);

        public void hoverOnSlot(int index, int percentagex);

        void setAnimationCover(int index);
    }

    /**
     * Default listener with no-op callbacks; because isAlbumInfoMenuVisible returns false, onTouch
     * never calls hideAlbumInfoMenu with it.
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

    }

    /**
     * Message code posted to mChangeActionTypeHandler once a slide started by doslideCluster has
     * finished drawing.
     */
    public static final int MSG_SUCCESS = 0;

    private final ScrollerHelper mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * Map from item to entry so removeDisplayItem finds its list node directly; putDisplayItem and
     * removeDisplayItem update both this map and mItemList.
     */
    private final HashMap<DisplayItem, ItemEntry> mItems =
            new HashMap<DisplayItem, ItemEntry>();
    /**
     * Keeps entries in insertion order; render and onTouch walk this list, not the map.
     */
    public LinkedNode.List<ItemEntry> mItemList = LinkedNode.newList();

    /**
     * Whether the previous frame asked for more frames; a change from true to false triggers
     * onUserInteractionEnd, and animEnd reports its inverse.
     */
    private boolean mMoreAnimation = false;
    /**
     * Null until startTransition creates it; render draws no items and skips slide calculation
     * while it is null.
     */
    private MyAnimation mAnimation = null;
    /**
     * Scratch position reused by renderItem for every item and frame, so it holds only the last
     * item's computed position.
     */
    private final PositionRepository.Position mTempPosition = new PositionRepository.Position();

    private Listener mListener;
    private UserInteractionListener mUIListener;

    private final Layout mLayout = new Layout();
    /**
     * Last scroll position pushed to Layout and the listener; updateScrollPosition is its only
     * writer.
     */
    private int mScrollY;
    private final Handler mHandler;
    /**
     * Slot to centre the next time setSlotCount runs; INDEX_NONE means nothing is pending.
     */
    private int mStartIndex = INDEX_NONE;

    public static final int OVERSCROLL_3D = 0;
    public static final int OVERSCROLL_SYSTEM = 1;
    public static final int OVERSCROLL_NONE = 2;
    /**
     * In OVERSCROLL_3D mode onScroll pulls the edge glows and onLayout sizes mPaper;
     * OVERSCROLL_SYSTEM turns on the scroller's overfling.
     */
    private int mOverscrollEffect = OVERSCROLL_3D;

    /**
     * True when a touch down stopped a running fling; tap and long press then ignore that gesture.
     */
    private boolean mDownInScrolling;
    private boolean mDoTapScreenClsuter = false;
    /**
     * Gates drawing of the four edge effects in render; EdgeonRelease clears it once every effect
     * has finished.
     */
    private boolean mIsOverScroll = false;

    /**
     * One edge glow per side, indexed by TOP, LEFT, BOTTOM and RIGHT; mMatrix holds four 16-float
     * matrices, one per effect.
     */
    private EdgeEffect mEffect[] = new EdgeEffect[4];
    private float mMatrix[] = new float[4 * 16];

    /**
     * Offsets of each edge's matrix inside mMatrix, equal to its index times 16 (LEFT is 1, so
     * 16), matching render's i * 16.
     */
    private static final int LEFT_M = 16;
    private static final int TOP_M = 0;
    private static final int RIGHT_M = 48;
    private static final int BOTTOM_M = 32;

    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int BOTTOM = 2;
    public static final int RIGHT = 3;
    /**
     * With WIDE false, the scaleM calls in Edgelayout flip the y axis with a factor of -1.
     */
    private static final boolean WIDE = false;

    /**
     * Refreshed by the pen observer; when true, onHover forwards the hovered slot and horizontal
     * percentage to mAnimInterface.
     */
    boolean isAirViewEnabled = false;
    private ContentObserver mPenObserver;
    /**
     * Time of hover enter or of the last hover move in the middle band; auto scroll starts only
     * after more than 300 ms in an edge band.
     */
    long startTime = 0;

    public boolean isAnimationResLoadingComplete = false;
    /**
     * Slot of the last single tap, sent to AnimationHandler when an open animation ends.
     */
    private static int slotindex;
    private static final int INDEX_NONE = -1;
    /**
     * Static so Layout, a static nested class, can read them; each constructor reloads them from
     * resources.
     */
    private static int mSlotGap_Horizon;
    private static int mSlotGap_Vertical;
    /**
     * Receives the tapped slot index at the end of an open animation, so setHandler must be called
     * before one runs.
     */
    private Handler AnimationHandler;
    // 0: first show, 1: animating, 2: idle
    private static int AnimationStatus = ConstantValue.ANIMATION_END;
    public static final int MSG_SHRINK_ACTION_BAR = -100;
    public static final int MSG_SLIDE_LEFT = -101;
    public static final int MSG_SLIDE_RIGHT = -102;
    /**
     * At most one auto-scroll thread runs; onHover starts one only when this is null and clears it
     * after stopping.
     */
    private AutoScrollThread mAutoScrollThread;
    /**
     * Read by Layout and getDimension, so layout calculations need an instance to have been
     * constructed.
     */
    private static Context mContext;

    private AnimationInterface mAnimInterface;
    private Resources mResources;
    /**
     * Read by each MyAnimation constructor, so changing it affects only animations created
     * afterwards.
     */
    static int mAnimDuration;

    public SlotViewForPeopleCluster(Context context) {
        // The context must be an AbstractEPhotoActivity, and this object must implement
        // AnimationInterface, which this class does not do itself. The context, activity and slot
        // gaps are static, so the most recently built instance sets them for every instance and
        // for Layout.
        mContext = context;
        // Any exception while reading the pen setting is treated as air view being off.
        try {
            isAirViewEnabled = PenSettings.isAirViewInfoPreviewEnabled(mContext);
        } catch (Exception e) {
            isAirViewEnabled = false;
        }
        mEPhotoActivity = (AbstractEPhotoActivity) context;
        for (int i = 0; i < 4; i++) {
            mEffect[i] = new EdgeEffect(context);
        }
        mEPhotoActionBar = mEPhotoActivity.getEPhotoActionBar();
        mGestureDetector = new GestureDetector(context, new MyGestureListener());
        mScroller = new ScrollerHelper(context);
        // Bound to the main looper, so the pen observer's callbacks and the posted
        // onUserInteractionEnd run on the main thread.
        mHandler = new Handler(context.getMainLooper());
        // Throws ClassCastException unless the runtime class implements AnimationInterface.
        mAnimInterface = (AnimationInterface) this;
        mResources = context.getResources();
        setmAnimDuration(mResources.getInteger(R.integer.album_animation_duration_msec));
        mSlotGap_Horizon = mEPhotoActivity.getResources()
                .getDimensionPixelSize(R.dimen.albumset_cluster_gap_horizon);
        mSlotGap_Vertical = mEPhotoActivity.getResources()
                .getDimensionPixelSize(R.dimen.albumset_cluster_gap_vertical);
        if (PenLibrary.hasPenFeature(mContext)) {
            // Keep the air view setting in sync with the pen settings while the view is resumed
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

    /**
     * Must pair with resume; unregistering stops air view updates while paused.
     */
    public void pause() {
        if (mPenObserver != null) mContext.getContentResolver().unregisterContentObserver(mPenObserver);
    }

    /**
     * Without pen support no observer exists and resume does nothing.
     */
    public void resume() {
        if (mPenObserver == null) return;
        mContext.getContentResolver().registerContentObserver(PenSettings.Field.CONTENT_URI, true, mPenObserver);
        // Catches up with a change made while paused.
        mPenObserver.onChange(false);
    }

    public static int getmAnimDuration() {
        return mAnimDuration;
    }

    public static void setmAnimDuration(int mAnimDuration) {
        SlotViewForPeopleCluster.mAnimDuration = mAnimDuration;
    }

    public void setHandler(Handler handler) {
        AnimationHandler = handler;
    }

    public void setAnimationStatus(int status) {
        AnimationStatus = status;
    }

    /**
     * Scrolls so the slot's vertical centre meets the view's centre; e.g. slot 900 to 1200 in an
     * 800-pixel view gives (2100 - 800) / 2 = 650, then clamped by setScrollPosition. Out-of-range
     * indexes are ignored.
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
     * Scrolls the least needed to show the whole slot. With the view at 0 to 800 and the slot at
     * 700 to 1000, the position becomes 1000 - 800 = 200; a slot above the view aligns to its top;
     * a slot taller than the view leaves the position unchanged.
     */
    public void makeSlotVisible(int index) {
        Rect rect = mLayout.getSlotRect(index);
        int visibleBegin = mScrollY;
        int visibleLength = getHeight();
        int visibleEnd = visibleBegin + visibleLength;
        int slotBegin = rect.top;
        int slotEnd = rect.bottom;

        int position = visibleBegin;
        if (visibleLength < slotEnd - slotBegin) {
            position = visibleBegin;
        } else if (slotBegin < visibleBegin) {
            position = slotBegin;
        } else if (slotEnd > visibleEnd) {
            position = slotEnd - visibleLength;
        }

        setScrollPosition(position);
    }

    /**
     * Clamps to 0 through the scroll limit and sets the scroller too, so render's next
     * advanceAnimation starts from this position instead of moving back.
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
     * Sizes each glow for its edge: TOP and BOTTOM (even indexes) get width by height, LEFT and
     * RIGHT get height by width because they are drawn rotated 90 degrees.
     */
    private void Edgelayout(int left, int top, int right, int bottom) {

        int w = right - left;
        int h = bottom - top;

        for (int i = 0; i < 4; i++) {
            if ((i & 1) == 0) {
                mEffect[i].setSize(w, h);
            } else {
                mEffect[i].setSize(h, w);
            }
        }

        // Resetting to identity first keeps repeated layouts from stacking transforms.
        Matrix.setIdentityM(mMatrix, TOP_M);
        Matrix.setIdentityM(mMatrix, LEFT_M);
        Matrix.setIdentityM(mMatrix, BOTTOM_M);
        Matrix.setIdentityM(mMatrix, RIGHT_M);

        // LEFT is rotated onto the left side and flipped; BOTTOM moves down by the height and
        // flips so it grows upward; RIGHT moves right by the width and rotates.
        Matrix.rotateM(mMatrix, LEFT_M, 90, 0, 0, 1);
        Matrix.scaleM(mMatrix, LEFT_M, 1, WIDE ? 1 : -1, 1);

        Matrix.translateM(mMatrix, BOTTOM_M, 0, h, 0);
        Matrix.scaleM(mMatrix, BOTTOM_M, 1, WIDE ? 1 : -1, 1);

        Matrix.translateM(mMatrix, RIGHT_M, w, 0, 0);
        Matrix.rotateM(mMatrix, RIGHT_M, 90, 0, 0, 1);
    }



    /**
     * Reacts only to size changes: recomputes the grid, keeps the previously centred slot visible,
     * then resizes the edge effects and paper.
     */
    @Override
    protected void onLayout(
            boolean changeSize, int left, int top, int right, int bottom) {
        if (changeSize) {
            // Layout parameters are changed. Update the scroll position and the
            // slot layout accordingly.
            int visibleIndex =
                    (mLayout.getVisibleStart() + mLayout.getVisibleEnd()) / 2;
            mLayout.setSize(right - left, bottom - top);
            makeSlotVisible(visibleIndex);
            // Top is passed as 0 because the edge effects are drawn in view-local coordinates.
            Edgelayout(left, 0, right, bottom - top);

            onLayoutChanged(right - left, bottom - top);
            if (mOverscrollEffect == OVERSCROLL_3D) {
                mPaper.setSize(right - left, bottom - top);
            }
            // Offset renderItem adds to or subtracts from each item's source x during slides; this
            // is where it is reset on a size change.
            mRenderItemSourceX = 0;
        }
    }

    /**
     * Normalises the pull by the width for TOP and BOTTOM and by the height for LEFT and RIGHT;
     * e.g. 54 pixels on a 1080-wide view pulls 0.05. type must be 0 to 3.
     */
    public void EdgeonPull(int deltaDistance, int type) {
        int length = ((type & 1) == 0) ? getWidth() : getHeight();
        mEffect[type].onPull(deltaDistance / (float) length);
    }

    /**
     * Releases all four glows and keeps frames coming while any still animates; once all are
     * finished, the overscroll flag is cleared so render stops drawing them.
     */
    public void EdgeonRelease() {
        boolean more = false;
        for (int i = 0; i < 4; i++) {
            mEffect[i].onRelease();
            more |= !mEffect[i].isFinished();
        }
        if (more) {
            invalidate();
        } else {
            if (mIsOverScroll) {
                mIsOverScroll = false;
            }
        }
    }

    /**
     * Feeds a fling velocity into one edge glow and redraws if it started animating.
     */
    public void EdgeonAbsorb(int velocity, int type) {
        mEffect[type].onAbsorb(velocity);
        if (!mEffect[type].isFinished()) {
            invalidate();
        }
    }

    /**
     * Frees each glow's resources; entries that are null are skipped.
     */
    public void EdgefreeTextures() {
        for (int i = 0; i < 4; i++) {
            if (mEffect[i] != null) {
                mEffect[i].recycle();
            }
        }

    }

    protected void onLayoutChanged(int width, int height) {
    }

    /**
     * Stores the provider renderItem uses for source positions and starts a new MyAnimation with
     * the current shared duration; redraws only when items exist.
     */
    public void startTransition(PositionProvider positions) {
        mPositions = positions;
        mAnimation = new MyAnimation();
        mAnimation.start();

        if (mItems.size() != 0)
            invalidate();
    }

    /**
     * Records each item's target in view coordinates (scroll subtracted) under its identity,
     * clearing the repository first.
     */
    public void savePositions(PositionRepository repository) {
        repository.clear();
        LinkedNode.List<ItemEntry> list = mItemList;
        ItemEntry e = list.getFirst();
        PositionRepository.Position p = new PositionRepository.Position();
        for (; e != null; e = list.nextOf(e)) {
            p.set(e.target);
            p.x -= mScrollX;
            p.y -= mScrollY;
            repository.putPosition(e.item.getIdentity(), p);
        }
    }

    /**
     * Skips repeated positions unless forced; setSlotCount forces it so the listener hears a new
     * scroll limit even when the position stays the same.
     */
    private void updateScrollPosition(int position, boolean force) {
        if (!force && (position == mScrollY))
            return;
        mScrollY = position;
        mLayout.setScrollPosition(position);
        onScrollPositionChanged(position);
    }

    /**
     * Calls mListener without a null check, so setListener must come before any scroll change.
     */
    protected void onScrollPositionChanged(int newPosition) {
        int limit = mLayout.getScrollLimit();
        mListener.onScrollPositionChanged(newPosition, limit);
    }

    /**
     * Links an item to its slot, target and base positions; scale is set while the slot is pressed
     * and drives render's shrink and grow.
     */
    private static class ItemEntry extends LinkedNode {
        public boolean scale = false;
        public DisplayItem item;
        public int slotIndex;
        public PositionRepository.Position target;
        public PositionRepository.Position base;

        public ItemEntry(int slotIndex, DisplayItem item, PositionRepository.Position target,
                PositionRepository.Position base) {
            this.item = item;
            this.target = target;
            this.base = base;
            this.slotIndex = slotIndex;
        }
    }

    /**
     * Sizes the item to the current slot before storing it; appended entries are drawn first
     * because render walks from the end, so earlier entries draw on top.
     */
    public void putDisplayItem(int slotIndex, final PositionRepository.Position target,
            final PositionRepository.Position base, DisplayItem item) {
        item.setBox(mLayout.getSlotWidth(), mLayout.getSlotHeight());
        ItemEntry entry = new ItemEntry(slotIndex, item, target, base);
        mItemList.insertLast(entry);
        mItems.put(item, entry);
    }

    /**
     * Unlinks the entry from both the map and the list; unknown items are ignored.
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
     * Hides the info menu, reports interaction, feeds the gesture detector unless a book animation
     * is processing, then sets press flags for the slot under the pointer. Every event is
     * consumed.
     */
    @Override
    protected boolean onTouch(MotionEvent event) {
        if (mListener.isAlbumInfoMenuVisible()) {
            mListener.hideAlbumInfoMenu();
        }
        if (mUIListener != null)
            mUIListener.onUserInteraction();
        if (AnimationStatus != ConstantValue.ANIMATION_PROCESSING)
            mGestureDetector.onTouchEvent(event);
        LinkedNode.List<ItemEntry> list = mItemList;
        ItemEntry e = list.getFirst();
        // Computed from the current pointer, so on ACTION_UP only the slot under the finger at
        // release is unflagged.
        int slotIndex = mLayout.getSlotIndexByPosition(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                while (e != null) {
                    if (e.slotIndex == slotIndex) {
                        e.scale = true;
                    }

                    e = list.nextOf(e);
                }
                // Records whether a fling was running before stopping it, so the tap or long press
                // that follows is ignored.
                mDownInScrolling = !mScroller.isFinished();
                mScroller.forceFinished();
                break;
            case MotionEvent.ACTION_UP:
                while (e != null) {
                    if (e.slotIndex == slotIndex) {
                        e.scale = false;
                    }
                    e = list.nextOf(e);
                }
                // Redraws so render grows released items back to full size.
                if (mDoTapScreenClsuter == false) {
                    invalidate();
                }
                EdgeonRelease();
                break;
            case MotionEvent.ACTION_MOVE:
                while (e != null) {
                    if (e.slotIndex == slotIndex) {
                        e.scale = e.scale ? true : true;
                    } else if (e.slotIndex != slotIndex) {
                        e.scale = e.scale ? false : false;
                    }

                    e = list.nextOf(e);
                }

                break;
        }

        return true;
    }

    /**
     * Pen hover: a dwell in the top or bottom band starts auto scrolling in that direction, and
     * air view forwards the hovered slot. Returns true when the event is consumed.
     */
    @Override
    protected boolean onHover(MotionEvent event) {

        // Before layout the view has no width, so hover is consumed without work.
        if (getWidth() == 0)
            return true;

        // Hovering near the top or bottom edge long enough starts auto scrolling
        if (PenSettings.isAutoScrollingEnabled(mContext)) {
            // Enter only records the dwell start; auto scrolling needs a later move.
            if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                startTime = System.currentTimeMillis();
                if (event.getY() < EPhotoUtils.getAutoScrollRange()) {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10002);
                    return true;
                } else if (event.getY() > getHeight() - EPhotoUtils.getAutoScrollRange()) {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10003);
                    return true;
                } else {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10000);
                }

            } else if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                if (event.getY() < EPhotoUtils.getAutoScrollRange()) {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10002);
                    // Scrolling starts only after the pen has stayed in the band more than 300 ms,
                    // and only if no thread is running.
                    if (System.currentTimeMillis() - startTime > 300) {
                        if (mAutoScrollThread == null) {
                            mAutoScrollThread = new AutoScrollThread(true);
                            mAutoScrollThread.start();
                        }
                    }
                    return true;
                } else if (event.getY() > getHeight() - EPhotoUtils.getAutoScrollRange()) {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10003);
                    if (System.currentTimeMillis() - startTime > 300) {
                        if (mAutoScrollThread == null) {
                            mAutoScrollThread = new AutoScrollThread(false);
                            mAutoScrollThread.start();
                        }
                    }
                    return true;
                } else {
                    PenLibrary.setStylusIcon((View) getGLRoot(), 10000);
                    if (mAutoScrollThread != null) {
                        mAutoScrollThread.stopThread();
                        mAutoScrollThread = null;
                    }
                    // Leaving the edge bands stops scrolling and restarts the dwell timer, so
                    // re-entering a band waits another 300 ms.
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
        // Index is INDEX_NONE in gaps or outside the grid, and then no hover is reported.
        if (isAirViewEnabled) {
            PenLibrary.setStylusIcon((View) getGLRoot(), 10001);
            int index = mLayout.getSlotIndexByPosition(event.getX(),
                    event.getY());
            int percentagex = mLayout.getSlotPercentageXByPosition(event.getX());
            if (index != INDEX_NONE) {
                mAnimInterface.hoverOnSlot(index, percentagex);
            }
            return true;
        }
        return false;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setUserInteractionListener(UserInteractionListener listener) {
        mUIListener = listener;
    }

    /**
     * Stores the mode and enables scroller overfling only for OVERSCROLL_SYSTEM.
     */
    public void setOverscrollEffect(int kind) {
        mOverscrollEffect = kind;
        mScroller.setOverfling(kind == OVERSCROLL_SYSTEM);
    }

    /**
     * Scrolls off the UI thread in steps of scrollLength, up or down, every 10 ms; each step runs
     * under the rendering lock so render never sees a half-updated position.
     */
    class AutoScrollThread extends Thread {
        /**
         * Volatile so stopThread, called from the hover handler, is seen by the run loop.
         */
        volatile boolean active = false;
        int scrollLength = EPhotoUtils.getAutoScrollLength();
        boolean isTop = true;

        public AutoScrollThread(boolean isTop) {
            this.isTop = isTop;
        }

        @Override
        public void run() {
            active = true;
            while (active) {
                lockRendering();
                try {
                    setScrollPosition((isTop ? -scrollLength : scrollLength)
                            + mScroller.getPosition());
                } finally {
                    unlockRendering();
                }
                invalidate();
                SystemClock.sleep(10);
                // setScrollPosition clamps, so reaching 0 or the limit is exact; e.g. steps of 20
                // from 30 go to 10, then 0, which pulls the TOP glow and ends the loop.
                if (mScroller.getPosition() == 0 && isTop) {
                    mIsOverScroll = true;
                    pullEdge(TOP);
                    active = false;
                } else if (mScroller.getPosition() == mLayout.getScrollLimit() && !isTop) {
                    mIsOverScroll = true;
                    pullEdge(BOTTOM);
                    active = false;
                }
            }
        }

        /** Pulls the edge glow 500 times, each step under the rendering lock. */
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
         * Clears the loop flag and overscroll state and releases the glows; the loop exits after
         * its current step.
         */
        public void stopThread() {
            active = false;
            mIsOverScroll = false;
            EdgeonRelease();
            interrupt();
        }

    }

    /**
     * isDown records that Listener.onDown was sent without a matching onUp; cancelDown sends onUp
     * once before scroll, fling, tap and long press.
     */
    private class MyGestureListener implements GestureDetector.OnGestureListener {
        private boolean isDown;

        /**
         * Reports the pressed slot once per press, only when it is a real slot.
         */
        @Override
        public void onShowPress(MotionEvent e) {
            if (isDown)
                return;
            int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
            if (index != INDEX_NONE) {
                isDown = true;
                mListener.onDown(index);
            }
        }

        private void cancelDown() {
            if (!isDown)
                return;
            isDown = false;
            mListener.onUp();
        }

        /**
         * onTouch ignores the detector's return value, so returning false here only skips the
         * onDown report.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            if (doChangeBookStyle) {
                int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
                if (index != INDEX_NONE) {
                    isDown = true;
                    mListener.onDown(index);
                } else {
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }

        /**
         * Ignored while the slide animation runs or a cluster switch is pending; no fling when the
         * content fits (limit 0). Velocity is negated because an upward swipe increases the scroll
         * position.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (mAnimation.isActive() || mTapActionBar) {
                return true;
            }
            cancelDown();

            int scrollLimit = mLayout.getScrollLimit();
            if (scrollLimit == 0)
                return false;
            mScroller.fling((int) -velocityY, 0, scrollLimit);

            if (mUIListener != null)
                mUIListener.onUserInteractionBegin();
            invalidate();
            return true;
        }

        /**
         * distanceY is positive when the finger moves up; startScroll returns how far the request
         * went past 0 or the limit. In 3D mode a negative distance pulls TOP, e.g. -12 gives
         * EdgeonPull(12, TOP).
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            if (mAnimation.isActive() || mTapActionBar) {
                return true;
            }
            cancelDown();

            int overDistance = mScroller.startScroll(
                    Math.round(distanceY), 0, mLayout.getScrollLimit());
            if (mOverscrollEffect == OVERSCROLL_3D && overDistance != 0) {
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
         * Ignored during the slide animation or when the gesture began by stopping a fling.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mAnimation.isActive())
                return true;
            cancelDown();

            if (mDownInScrolling) {
                return true;
            }
            // Kept in the static slotindex, which render sends to AnimationHandler when an
            // ANIMATION_KIND_OPEN animation ends.
            slotindex = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
            if (slotindex != INDEX_NONE) {
                if (slotindex != INDEX_NONE) {

                    mListener.onSingleTapUp(slotindex);
                }
            }

            return true;
        }

        /**
         * Long taps are reported only when the action bar's cluster type is 0, and the lookup runs
         * under the rendering lock.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            cancelDown();
            if (mDownInScrolling)
                return;
            lockRendering();
            try {
                int index =
                        mLayout.getSlotIndexByPosition(e.getX(), e.getY());
                if (index != INDEX_NONE) {
                    if (mEPhotoActivity.getEPhotoActionBar().getClusterTypeAction() == 0) {
                        mListener.onLongTap(index);
                    }
                }
            } finally {
                unlockRendering();
            }
        }
    }

    // //////////////////////////////////////////////////////////////////////
    // Rendering
    // //////////////////////////////////////////////////////////////////////

    int mRenderItemSourceX;
    /**
     * Source positions for the slide; null makes renderItem draw items straight at their targets.
     */
    private PositionProvider mPositions;
    /**
     * Set by doslideCluster; render clears it and posts MSG_SUCCESS once no more frames are needed
     * and the slide has ended.
     */
    boolean mTapActionBar = false;
    /**
     * Starts true so the first drawn item restarts mAnimation once, aligning its clock with the
     * first frame.
     */
    private boolean mAnimationTimeReset = true;

    float factor;

    /**
     * Advances scrolling and the slide, draws items, edge glows, then the book animation,
     * requesting another frame while any of them is still moving.
     */
    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);

        int renderRequestFlags = 0;
        // Drive mScroller animation
        long time = canvas.currentAnimationTimeMillis();
        // The scroller's position is synced each frame; updateScrollPosition skips the update when
        // it did not change.
        boolean more = mScroller.advanceAnimation(time);
        updateScrollPosition(mScroller.getPosition(), false);

        // Calculate moving animation
        if (mAnimation != null) {
            // mLayout.mUnitCount is the photo column count
            more |= mAnimation.calculateSlideAnimation(time, this.getVisibleEnd(),
                    mLayout.mUnitCount,
                    mEPhotoActionBar.mDoInverseAnimate, this.getVisibleStart());
        }

        // Shifts into content coordinates for the items; it is undone before the edge glows, which
        // draw in view coordinates.
        canvas.translate(0, -mScrollY, 0);

        // Modify target position to a smooth hide starting point
        if (mTranslation != 0) {
            // Applied once to every target, then cleared, so a slide starts from shifted
            // positions.
            LinkedNode.List<ItemEntry> list = mItemList;
            ItemEntry e = list.getFirst();
            PositionRepository.Position p = new PositionRepository.Position();
            // Modify target positions(thumbnails)
            while (e != null) {
                p.set(e.target);
                e.target.x = e.target.x + mTranslation;
                e = list.nextOf(e);
            }
            mTranslation = 0;
        }

        // Draw normal pictures
        LinkedNode.List<ItemEntry> list = mItemList;
        // Walked from last to first, so entries inserted earlier draw later and end up on top.
        ItemEntry e = list.getLast();
        while (e != null) {
            // During a book animation the animating slot's entry and the one before it are
            // skipped; the earlier entry's base, in view coordinates, becomes the animation's
            // start point.
            if (AnimationStatus == ConstantValue.ANIMATION_PROCESSING
                    && e.slotIndex == AnimationController.getSlotIndex()) {
                ItemEntry next = list.previousOf(e);
                AnimationController.setStartPosition((int) next.base.x,
                        (int) next.base.y - mScrollY);
                e = list.previousOf(next);
                continue;
            }

            // Update scale
            float scale = e.item.getScale();
            if (e.scale) {
                if (scale > 0.94f) {
                    scale = scale - 0.02f;
                    more = true;
                }
            } else if (!e.scale) {
                if (scale < 1.0f) {
                    scale = scale + 0.02f;
                    more = true;
                }
                if (scale > 1.0f)
                    scale = 1.0f;
            }
            e.item.setScale(scale);

            // Slide progress for this slot, used as the interpolation weight between source and
            // target in renderItem.
            float value = 0;
            if (mAnimation != null) {
                if (mAnimationTimeReset) {
                    mAnimation.start();
                    mAnimationTimeReset = false;
                }
                mAnimation.calculateSlideAnimation(time, e.slotIndex,
                        mLayout.mUnitCount, mEPhotoActionBar.mDoInverseAnimate, this.getVisibleStart());
                value = mAnimation.value;
                renderRequestFlags = renderItem(canvas, e, value, 0, false);
            }

            // Bit 2 of the render result requests more animation frames
            more = more | (renderRequestFlags & 2) != 0;
            e = list.previousOf(e);
        }
        canvas.translate(0, mScrollY, 0);

        // Each glow uses its own 16-float matrix at offset i * 16, saved and restored around the
        // draw.
        if (mIsOverScroll) {
            for (int i = 0; i < 4; i++) {
                canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
                canvas.multiplyMatrix(mMatrix, i * 16);
                more |= mEffect[i].draw(canvas);
                canvas.restore();
            }
        }

        if (more)
            invalidate();

        // Posts the switch instead of calling doTapActionBar here, so it runs from the handler
        // after this render pass.
        if (mTapActionBar && !more && !mAnimation.isActive()) {
            mTapActionBar = false;
            mChangeActionTypeHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
        }

        final UserInteractionListener listener = mUIListener;
        // Reports the end of interaction only on the frame where animation stops, posted to the
        // main thread.
        if (mMoreAnimation && !more && listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onUserInteractionEnd();
                }
            });
        }
        mMoreAnimation = more;

        // animation
        if (!AnimationController.getResourceReady()) {
            // Loads animation resources lazily through the GL canvas on the first frame they are
            // missing.
            AnimationController.loadRes(canvas);
        }
        // The run flag is consumed once; in enter mode 1 with a valid slot the book animation
        // moves to ANIMATION_START.
        if (AnimationController.getAnimationRunFlag()) {
            if (mEPhotoActivity.getEnterMode() == 1) {
                int mCurrentIndex = AnimationController.getSlotIndex();
                if (mCurrentIndex != -1) {
                    AnimationStatus = ConstantValue.ANIMATION_START;
                }
            }
            AnimationController.setAnimationRunFlag(false);
        }
        // A close request from the activity becomes a close animation run on the next frame, and
        // the activity's flag is cleared.
        if (mEPhotoActivity.getCloseBookFlag()) {
            AnimationController.setAnimationKind(ConstantValue.ANIMATION_KIND_CLOSE);
            AnimationController.setAnimationRunFlag(true);
            mEPhotoActivity.setCloseBookFlag(false);
         }
        if (AnimationStatus != ConstantValue.ANIMATION_END) {
            // ANIMATION_START sets the cover first, and drawAnimation returns the next status.
            // Finishing ANIMATION_KIND_OPEN sends slotindex to AnimationHandler, which must have
            // been given through setHandler. Any other state keeps frames coming.
            if (AnimationStatus == ConstantValue.ANIMATION_START) {
                // The cover for the animating slot is set before drawAnimation handles the START
                // state.
                mAnimInterface.setAnimationCover(AnimationController.getSlotIndex());
            }
            AnimationStatus = AnimationController.drawAnimation(canvas, time,
                    AnimationStatus);
            if (AnimationStatus == ConstantValue.ANIMATION_END
                    && AnimationController.getAnimationKind() == ConstantValue.ANIMATION_KIND_OPEN) {
                Message msg = new Message();
                msg.what = slotindex;
                AnimationHandler.sendMessage(msg);
            } else {
                invalidate();
            }
        }
    }
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the view.
     */
    private Handler mChangeActionTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    doTapActionBar();
                    break;
            }
        }
    };

    public EPhotoActionBar mEPhotoActionBar;
    int mClusterType;
    /**
     * Switches the action bar to the cluster type chosen by doslideCluster; types above 4 are not
     * forwarded.
     */
    public void doTapActionBar() {
        if (mClusterType <= 4) {
            mEPhotoActionBar.onNavigationItemSelected(mClusterType, 0);
        }
    }

    /**
     * True once the last frame asked for no further frames.
     */
    public boolean animEnd() {
        return !mMoreAnimation;
    }

    /**
     * Without a provider the item draws at its target. Otherwise the target in view coordinates
     * queries the provider, the source is shifted by mRenderItemSourceX in the slide direction and
     * moved back into content coordinates, then blended toward the target by value. Returns the
     * item's render flags.
     */
    private int renderItem(GLCanvas canvas, ItemEntry entry, float value,
            int pass, boolean paperActive) {
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
        PositionRepository.Position position = entry.target;
        if (mPositions != null) {
            position = mTempPosition;
            position.set(entry.target);
            position.x = position.x - mScrollX;
            position.y = position.y - mScrollY;
            PositionRepository.Position source = mPositions.getPosition(entry.item.getIdentity(),
                    position);

            if (mEPhotoActionBar.mDoInverseAnimate)
                source.x -= mRenderItemSourceX;
            else
                source.x += mRenderItemSourceX;
            source.y += mScrollY;
            position = mTempPosition;
            PositionRepository.Position.interpolate(source, entry.target, position, value);
        }
        canvas.multiplyAlpha(position.alpha);
        if (paperActive) {
            canvas.multiplyMatrix(mPaper.getTransform(position, entry.base,
                    mScrollX, mScrollY), 0);
        } else {
            canvas.translate(position.x, position.y, position.z);
        }
        canvas.rotate(position.theta, 0, 0, 1);
        int more = entry.item.render(canvas, pass);
        canvas.restore();
        return more;
    }

    // //////////////////////////////////////////////////////////////////////
    // Layout
    // //////////////////////////////////////////////////////////////////////

    public Rect getChangeBookIconRect(int index, Rect rect) {
        // Delegates to Layout; only the rectangle affects the result.
        return mLayout.getChangeBookIconRect(index, rect);
    }

    /**
     * Scrolls by an external drag amount and returns how far it went past the ends.
     */
    public int scroll(float x, float y) {
        int overDistance = mScroller.startScroll(
                Math.round(y), 0, mLayout.getScrollLimit());
        invalidate();
        return overDistance;
    }

    /**
     * Chooses the slide direction by comparing with the current type: a higher type slides without
     * inversion and shifts targets left, a lower one inverts and shifts right; the same type does
     * nothing. E.g. current 1, type 3 gives mTranslation = -mRenderItemSourceX.
     */
    public void doslideCluster(int type) {
        if (type > mEPhotoActionBar.getClusterTypeAction()) {
            mEPhotoActionBar.mDoInverseAnimate = false;
            mTranslation = -mRenderItemSourceX;// move tread to hide first
            mClusterType = type;
            mAnimation.start();
            mTapActionBar = true;
        }
        // Right slide LEFT to RIGHT
        else if (type < mEPhotoActionBar.getClusterTypeAction()) {
            mEPhotoActionBar.mDoInverseAnimate = true;
            mTranslation = mRenderItemSourceX;// Move tread to hide first
            mClusterType = type;
            mAnimation.start();
            mTapActionBar = true;
        }
    }

    public void setStartIndex(int index) {
        mStartIndex = index;
    }

    /**
     * Recomputes the layout, centres a pending start slot once, and forces a scroll update so the
     * listener hears the new limit; returns whether the paddings changed.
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

    /** Calibrate time line, decides how long will the animation cost */
    public static class MyAnimation extends Animation {
        /**
         * Progress after the interpolator, from 0 to 1, read by render after each
         * calculateSlideAnimation call.
         */
        public float value;

        public MyAnimation() {
            // Decelerates with factor 3, so most of the movement happens early.
            setInterpolator(new DecelerateInterpolator(3f));
            setDuration(getmAnimDuration());
        }

        @Override
        protected void onCalculate(float progress) {
            value = progress;
        }
    }

    /**
     * Converts between slot indexes, rectangles and pointer positions for a grid of mUnitCount
     * columns; it uses the outer class's static context and gaps. The visible range is a half-open
     * span of slot indexes.
     */
    public static class Layout {

        private int mVerticalPadding;
        private int mHorizontalPadding;

        private int mSlotWidth;
        private int mSlotHeight;

        private int mWidth;
        private int mHeight;

        private int mContentLength;
        private Spec mSpec;

        private int mScrollPosition;
        private int mSlotCount;

        private int mVisibleStart;
        private int mVisibleEnd;
        private int mUnitCount;

        public void setSlotSpec(Spec spec) {
            mSpec = spec;
        }

        /**
         * Recomputes everything for the new count and reports whether either padding changed.
         */
        public boolean setSlotCount(int slotCount) {
            mSlotCount = slotCount;
            int hp = mHorizontalPadding;
            int vp = mVerticalPadding;
            initLayoutParameters();
            return (vp != mVerticalPadding || hp != mHorizontalPadding);
        }

        /**
         * Row is index / columns and column the remainder; with 3 columns, index 7 is row 2,
         * column 1. mUnitCount must already be set by a size or count update.
         */
        public Rect getSlotRect(int index) {
            int mUnitLength = (index / mUnitCount); // row of the slot
            int mWithinLength = (index - mUnitCount * mUnitLength); // column of the slot
            int x = mHorizontalPadding
                    + (mSlotWidth + mSlotGap_Horizon)
                    * mWithinLength;
            int y = mVerticalPadding
                    + (mSlotHeight + mSlotGap_Vertical)
                    * mUnitLength;
            return new Rect(x, y, x + mSlotWidth, y + mSlotHeight);
        }

        public int getSlotWidth() {
            return mSlotWidth;
        }

        public int getSlotHeight() {
            return mSlotHeight;
        }

        public int getContentLength() {
            return mContentLength;
        }

        public int getUnitCount() {
            return mUnitCount;
        }

        // Compute the column count, paddings, slot size and content length
        private void initLayoutParameters() {

            // Widths below 620 dp use the first entry, others the second; -1 guarantees the search
            // stops at index 0.
            int[] SMALL_WIDTH_TABLE = {
                    -1, 620
            };
            int[] LAND_UNIT_COUNT_TABLE = {
                    4, 5
            };
            int[] PORT_UNIT_COUNT_TABLE = {
                    2, 3
            };
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            // Converts pixels to dp so the width table is density independent.
            int w = (int) (mWidth / metrics.density);
            int h = (int) (mHeight / metrics.density);

            // Get available display space
            int displayWidth;
            // Uses the shorter side, so only orientation picks the table; e.g. 400 dp gives index
            // 0, so 2 columns in portrait or 4 in landscape, while 700 dp gives 3 or 5.
            displayWidth = Math.min(w, h);

            // Get UnitCount
            int index = SMALL_WIDTH_TABLE.length;
            while (displayWidth < SMALL_WIDTH_TABLE[--index]);
            mUnitCount = EPhotoUtils.isLandscape() ? LAND_UNIT_COUNT_TABLE[index]
                    : PORT_UNIT_COUNT_TABLE[index];

            mVerticalPadding = getDimension(R.dimen.albumset_cluster_photos_vertical_padding);
            mHorizontalPadding = getDimension(R.dimen.albumset_cluster_photos_horizon_padding);

            // Divides the width left after paddings and gaps; e.g. 1080 wide, padding 24, gap 12,
            // 3 columns gives (1080 - 48 - 24) / 3 = 336. Height follows the photo width-to-height
            // ratio from resources.
            mSlotWidth = (mWidth - 2 * mHorizontalPadding - (mUnitCount - 1)
                            * mSlotGap_Horizon) / mUnitCount;
            float ratio = ((float) getDimension(R.dimen.album_cluster_photos_width))
                    / ((float) getDimension(R.dimen.album_cluster_photos_height));
            // Before layout the width is 0 and the formula would go negative, so slots get zero
            // size.
            mSlotWidth = mWidth == 0 ? 0 : mSlotWidth;
            mSlotHeight = (int) (mSlotWidth / ratio);
            // Rows round up, e.g. 7 slots in 3 columns make 3 rows; content height is 3 slot
            // heights, 2 gaps and both vertical paddings.
            int rows = (mSlotCount + mUnitCount - 1) / mUnitCount;
            mContentLength = mSlotHeight * rows + (rows - 1) * mSlotGap_Vertical
                    + mVerticalPadding * 2;
            updateVisibleSlotRange();
        }

        public void setSize(int width, int height) {
            mWidth = width;
            mHeight = height;
            initLayoutParameters();
        }

        /**
         * Converts the first row at the scroll top and the row past the view bottom into slot
         * indexes. With a 400-pixel row pitch, height 1000, scroll 500 and 3 columns: start row 1
         * gives 3, end (1000 + 500 + 399) / 400 = 4 gives 12, capped at the slot count.
         */
        private void updateVisibleSlotRange() {
            int position = mScrollPosition;

            int start = position / (mSlotHeight + mSlotGap_Vertical);
            start = Math.max(0, mUnitCount * start);

            int end = (mHeight + position + mSlotHeight + mSlotGap_Vertical - 1)
                    / (mSlotHeight + mSlotGap_Vertical);
            end = Math.min(mSlotCount, mUnitCount * end);

            setVisibleRange(start, end);
        }

        /**
         * Skips recomputation when the position is unchanged.
         */
        public void setScrollPosition(int position) {
            if (mScrollPosition == position)
                return;
            mScrollPosition = position;
            updateVisibleSlotRange();
        }

        /**
         * An empty or inverted range collapses to 0 to 0.
         */
        private void setVisibleRange(int start, int end) {
            if (start == mVisibleStart && end == mVisibleEnd)
                return;
            if (start < end) {
                mVisibleStart = start;
                mVisibleEnd = end;
            } else {
                mVisibleEnd = mVisibleStart = 0;
            }
        }

        public int getVisibleStart() {
            return mVisibleStart;
        }

        public int getVisibleEnd() {
            return mVisibleEnd;
        }

        /**
         * Places a square near the slot's top-right corner, offset by padding dimensions and sized
         * by an integer resource.
         */
        public Rect getChangeBookIconRect(int index, Rect slotRect) {
            int u = slotRect.right - getDimension(R.dimen.album_cluster_drawicon_right_padding);
            int v = slotRect.top + getDimension(R.dimen.album_cluster_drawicon_top_padding);
            int size = mContext.getResources().getInteger(R.integer.changebookicon_side_length);
            return new Rect(u, v, u + size, v + size);
        }

        /**
         * Adds the scroll offset, removes paddings and divides by the slot pitch. Points in gaps,
         * past the last column or past the last slot give INDEX_NONE; e.g. pitch 348 and x 400
         * with padding 24 gives 376, column 1, remainder 28, inside the slot.
         */
        public int getSlotIndexByPosition(float x, float y) {
            int index = INDEX_NONE;

            int absoluteX = Math.round(x) + 0;
            int absoluteY = Math.round(y) + mScrollPosition;

            absoluteX = absoluteX - mHorizontalPadding;
            absoluteY = absoluteY - mVerticalPadding;

            if (absoluteX < 0 || absoluteY < 0) {
                return INDEX_NONE;
            }
            int columnIdx = absoluteX / (mSlotWidth + mSlotGap_Horizon);
            int rowIdx = absoluteY / (mSlotHeight + mSlotGap_Vertical);

            if (columnIdx < mUnitCount
                    && (absoluteX % (mSlotWidth + mSlotGap_Horizon)) < mSlotWidth
                    && (absoluteY % (mSlotHeight + mSlotGap_Vertical)) < mSlotHeight) {
                index = mUnitCount * rowIdx + columnIdx;
                if (index >= mSlotCount) {
                    index = INDEX_NONE;
                }
            }
            return index;
        }

        /**
         * Zero when the content fits in the view.
         */
        public int getScrollLimit() {
            int limit = mContentLength - mHeight;
            return limit > 0 ? limit : 0;
        }

        /**
         * Gives the pointer's position across the slot width as 0 to 100, clamping gap positions
         * to 100; -1 is returned left of the padding. E.g. a remainder of 168 in a 336-wide slot
         * gives 50.
         */
        public int getSlotPercentageXByPosition(float x) {
            int absoluteX = Math.round(x) + 0;
            int percentage;

            absoluteX = absoluteX - mHorizontalPadding;

            if (absoluteX < 0) {
                return -1;
            }

            percentage = (int) (((float) (absoluteX % (mSlotWidth + mSlotGap_Horizon)) / (float) mSlotWidth) * 100);

            if (percentage < 0) {
                percentage = 0;
            }

            if (percentage > 100) {
                percentage = 100;
            }

            return percentage;
        }
    }

    /**
     * Uses the shared static context, so at least one instance must exist.
     */
    public static int getDimension(int Id) {
        return mContext.getResources().getDimensionPixelSize(Id);
    }

    public int getVisibleStart() {
        return mLayout.getVisibleStart();
    }

    public int getVisibleEnd() {
        return mLayout.getVisibleEnd();
    }

    /**
     * Returns the horizontal scroll inherited from GLView; this class changes only the vertical
     * scroll.
     */
    public int getScrollX() {
        return mScrollX;
    }

    public int getScrollY() {
        return mScrollY;
    }

    public void setAnimInterface(AnimationInterface animationinterface) {
        mAnimInterface = animationinterface;
    }

    /**
     * -1 marks a field as unset; newWithSize fills the size fields and newWithRows the row counts
     * and horizontal gap.
     */
    public static class Spec {
        public int slotWidth = -1;
        public int slotHeight = -1;
        public int rowsLand = -1;
        public int rowsPort = -1;
        public int slotGap = -1;// horizon
        public int slotGap_port = -1;

        static Spec newWithSize(int width, int height) {
            Spec spec = new Spec();
            spec.slotWidth = width;
            spec.slotHeight = height;
            return spec;
        }

        static Spec newWithRows(int rowsLand, int rowsPort, int slotGap) {
            Spec spec = new Spec();
            spec.rowsLand = rowsLand;
            spec.rowsPort = rowsPort;
            spec.slotGap = slotGap;
            return spec;
        }
    }

    /**
     * True when no fling or scroll animation is running.
     */
    public boolean isScrollingFinish() {
        return mScroller.isFinished();
    }
}
