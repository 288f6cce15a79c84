/*
 * Draws a vertically scrolling grid of cluster slots on a GL canvas, and handles the touch, fling,
 * stylus-hover and open/close-book animations for that grid. Layout turns the view size and slot
 * count into columns, slot sizes, a scroll limit and the visible slot range. Touch events go
 * through a GestureDetector to MyGestureListener, which drives ScrollerHelper; each render call
 * advances the scroller, copies its position into mScrollY and Layout, then draws every ItemEntry
 * with press scaling and slide interpolation, the edge glow and the AnimationController state
 * machine. setListener must be called before any scroll update or touch, because mListener is used
 * there without a null check.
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
import com.teltario.ephoto.util.TimeClusterOffset;
import com.teltario.pen.PenLibrary;
import com.teltario.pen.provider.PenSettings;

import java.util.HashMap;

/**
 * This component renders a occlusion set of photos / albums on device .
 */
public class SlotViewForTimeCluster extends GLView {
	@SuppressWarnings("unused")
	private static final boolean WIDE = false;
	private static final String TAG = "SlotViewForTimeCluster";
	/**
	 * The only message mChangeActionTypeHandler acts on; render sends it once a cluster slide has
	 * settled, and the handler then calls doTapActionBar.
	 */
	public final static int MSG_SUCCESS = 0;
	public final static int MSG_SHRINK_ACTION_BAR = -100;
	public final static int MSG_SLIDE_LEFT = -101;
	public final static int MSG_SLIDE_RIGHT = -102;
	/**
	 * Static slot index from the last single tap. When an open animation reaches ANIMATION_END,
	 * render sends it to AnimationHandler as Message.what.
	 */
	private static int slotindex;
	public static AbstractEPhotoActivity mEPhotoActivity;
	/**
	 * Static context set by every constructor call. Layout's getDimension calls and its cast to
	 * Activity read it, so no Layout can compute sizes until a view has been constructed.
	 */
	private static Context mContext;
	// We use a end-to-end animation, and this class is responsible to provide
	// the interpolation value at any moment.
	public static class MyAnimation extends Animation {
		// The value will be between 0 and 1 in a natural animation, but may
		// have overshoot or undershoot effect in a bouncing animation.
		public float value;

		/**
		 * The duration comes from whatever the static mAnimDuration holds when the animation is
		 * built; the constructor loads it from a resource, and before that it is the int default
		 * of 0.
		 */
		public MyAnimation() {
			setInterpolator(new DecelerateInterpolator(3f));
			setDuration(getmAnimDuration());
		}

		@Override
		protected void onCalculate(float progress) {
			// Stores the progress unchanged. render reads value as the interpolation factor it
			// passes to renderItem.
			value = progress;
		}
	}

	/**
	 * There is at most one live scroll thread. onHover creates one only when this is null, and
	 * nulls it right after stopThread.
	 */
	private AutoScrollThread mAutoScrollThread;
	/**
	 * Background thread that moves the scroll position by scrollLength pixels about every 10 ms
	 * until it reaches an end or is stopped.
	 */
	class AutoScrollThread extends Thread {
		/**
		 * volatile because stopThread writes it from the hover-handling thread while run polls it
		 * in its loop.
		 */
		volatile boolean active = false;
		boolean isTop = true;
		int scrollLength = EPhotoUtils.getAutoScrollLength();
		
		public AutoScrollThread(boolean isTop) {
			this.isTop = isTop;
		}
		
		@Override
		public void run() {
			active = true;
			while (active) {
				lockRendering();
				try {
					// setScrollPosition clamps to [0, scroll limit], so the position lands exactly
					// on 0 or on the limit, which the end checks below compare against. Example:
					// position 30 with a step of 50 upward clamps to 0.
					setScrollPosition(mScroller.getPosition() + (isTop ? -scrollLength : scrollLength));
				} finally {
					unlockRendering();
				}
				invalidate();
				SystemClock.sleep(10);
				
				// Hitting an end sets mIsOverScroll so render draws the glow. Edge 0 is TOP and
				// edge 2 is BOTTOM, and the loop ends after the glow run.
				if(mScroller.getPosition()==0 && isTop){
					mIsOverScroll = true;
					pullEdge(0);
					
					active = false;

				}else if(mScroller.getPosition()==mLayout.getScrollLimit() && !isTop){
					mIsOverScroll = true;
					pullEdge(2);
					active = false;
				
				}

			}

		}
		
		/** Pulls the edge glow 500 times, each step under the rendering lock. */
		private void pullEdge(int edge) {
			// Pull amount i is in pixels and is divided by the edge span: at i = 250 on a
			// 1080-pixel-wide top edge the pull is about 0.23. The glow is released right after
			// each pull, and the sleep alternates between 0 and 1 ms.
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

		public void stopThread() {
			// Clearing active ends run at its next check of the flag. The glow is released here so
			// render stops drawing it once the effects finish.
			active = false;
			mIsOverScroll=false;
			EdgeonRelease();
			interrupt();
		}
	}

	/**
	 * onHover calls hoverOnSlot with the hovered slot and a 0–100 horizontal percentage. render
	 * calls setAnimationCover when the book animation enters ANIMATION_START.
	 */
	public interface AnimationInterface {
		public void hoverOnSlot(int slotIndex, int percentageX);

		public void setAnimationCover(int slotIndex);
		
		MediaSet getMediaSet(int index);

		int getPhotoCount(int k);
	}

	/**
	 * Stored by setOverscrollEffect. OVERSCROLL_SYSTEM turns on scroller overfling, and
	 * OVERSCROLL_3D turns on edge-glow pulls in onScroll and sizes mPaper in onLayout.
	 */
	public static final int OVERSCROLL_3D = 0;
	public static final int OVERSCROLL_SYSTEM = 1;
	public static final int OVERSCROLL_NONE = 2;

	private static final int LEFT_M = 16;
	private static final int TOP_M = 0;
	private static final int RIGHT_M = 48;
	private static final int BOTTOM_M = 32;

	/**
	 * Edge indices into mEffect and mMatrix. Even edges (TOP, BOTTOM) span the view width, and odd
	 * edges (LEFT, RIGHT) span the height.
	 */
	public static final int LEFT = 1;
	public static final int TOP = 0;
	public static final int RIGHT = 3;
	public static final int BOTTOM = 2;

	private static final int INDEX_NONE = -1;
	/**
	 * Static shift set by doslideCluster. The next render adds it once to every item's target x
	 * and then resets it to 0.
	 */
	public static int mTranslation = 0;
	/**
	 * Static gate for MyGestureListener.onDown: unless it is true, a down is never reported to the
	 * listener at that point.
	 */
	public static boolean doChangeBookStyle = false;
	/**
	 * Horizontal offset that renderItem subtracts from the source x during an inverse slide and
	 * adds otherwise. onLayout resets it to 0 on every size change.
	 */
	int mRenderItemSourceX;
	
	public boolean isAnimationResLoadingComplete = false;
	boolean mTapActionBar = false;
	/**
	 * Static and shared by all instances. While it equals ANIMATION_PROCESSING, onTouch skips
	 * gesture detection and render skips drawing the animated slot.
	 */
	private static int AnimationStatus = ConstantValue.ANIMATION_END;

	float factor;
	float mXOffset;
	float mYOffset;
	/**
	 * Current vertical scroll in pixels. updateScrollPosition is the only writer, and it keeps
	 * Layout's copy in step.
	 */
	private int mScrollY;

	// This is the callback interface of SlotView.
	public interface Listener {
		public void onDown(int index);

		public void onUp();

		public void onSingleTapUp(int index);

		public void onLongTap(int index);

		public boolean isAlbumInfoMenuVisible();

		public void hideAlbumInfoMenu();

		public void onScrollPositionChanged(int position, int total);
	}

	/**
	 * No-op defaults. Because isAlbumInfoMenuVisible returns false, onTouch never calls
	 * hideAlbumInfoMenu with this listener.
	 */
	public static class SimpleListener implements Listener {
		public void onDown(int index) {
		}

		public void onUp() {
		}

		public void onSingleTapUp(int index) {
		}

		public void onLongTap(int index) {
		}

		public boolean isAlbumInfoMenuVisible() {
			return false;
		}

		public void hideAlbumInfoMenu() {
		}

		public void onScrollPositionChanged(int position, int total) {
		}
	}

	/**
	 * True until the first item is rendered with an animation present. mAnimation is then
	 * restarted, so the slide clock starts at the first drawn frame rather than when the animation
	 * was built.
	 */
	private boolean mAnimationTimeReset = true;

	private final Paper mPaper = new Paper();
	/**
	 * mItems maps each DisplayItem to its entry so removal needs no list scan. mItemList keeps
	 * insertion order for drawing, and both are updated together.
	 */
	private final HashMap<DisplayItem, ItemEntry> mItems = new HashMap<DisplayItem, ItemEntry>();
	public LinkedNode.List<ItemEntry> mItemList = LinkedNode.newList();

	/**
	 * Whether the previous frame asked for another frame. render uses it to detect the step from
	 * animating to idle, and animEnd reports its negation.
	 */
	private boolean mMoreAnimation = false;
	private MyAnimation mAnimation = null;
	/**
	 * Scratch position reused by every renderItem call to hold the interpolated source and target.
	 */
	private final PositionRepository.Position mTempPosition = new PositionRepository.Position();
	private final Layout mLayout = new Layout();

	// whether the down action happened while the view is scrolling.
	private boolean mDownInScrolling;
	private final GestureDetector mGestureDetector;
	private final ScrollerHelper mScroller;

	private PositionProvider mPositions;
	private Listener mListener;
	private UserInteractionListener mUIListener;
	
	private static int mSlotGap_Horizon;
	private static int mSlotGap_Vertical;

	private int mStartIndex = INDEX_NONE;

	static int mAnimDuration;
	private int mOverscrollEffect = OVERSCROLL_3D;
	
	private boolean mDoTapScreenClsuter = false;

	/**
	 * One glow per edge, indexed by TOP/LEFT/BOTTOM/RIGHT. mMatrix packs four 4x4 matrices, at
	 * offsets 0, 16, 32 and 48, that place each glow on its edge.
	 */
	private EdgeEffect mEffect[] = new EdgeEffect[4]; 
	private float mMatrix[] = new float[64];
	/**
	 * render draws the edge glows only while this is set. EdgeonRelease clears it once all four
	 * effects have finished.
	 */
	private boolean mIsOverScroll = false;
	private AnimationInterface mAnimInterface;
	boolean isAirViewEnabled = false;
	private ContentObserver mPenObserver;
	/**
	 * Time of hover entry, or of the last time the pointer left an auto-scroll band. A scroll
	 * thread starts only after the pointer has stayed in a band for more than 300 ms since then.
	 */
	long startTime = 0;
	private TimeClusterOffset mTimeClusterOffset; // This is a model

	/**
	 * Bound to the main looper. The pen settings observer runs here, and the end-of-interaction
	 * callback is posted here from render.
	 */
	private final Handler mHandler;
	private Resources mResources;
	/**
	 * Receives the tapped slot index when an open animation ends. render sends to it without a
	 * null check, so setHandler must be called before any open animation finishes.
	 */
	private Handler AnimationHandler;

	public void setTimeClusterOffsetModel(TimesAlbumSetView.Model model){
		mTimeClusterOffset = new TimeClusterOffset(mContext, model);
	}
	public void setHandler(Handler handler){
		AnimationHandler = handler;
	}
	
	public void setAnimationStatus(int status){
		// Writes the static status, so it affects every instance of this view.
		AnimationStatus = status;
	}
	
	/**
	 * Out-of-range indices are ignored. Example: a slot spanning 900–1200 in a 1000-pixel view
	 * gives position (900 + 1200 − 1000) / 2 = 550, which puts the slot's middle at 500 on screen;
	 * setScrollPosition then clamps the value.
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
	 * Scrolls as little as possible to show the slot, and leaves the position alone when the slot
	 * is taller than the view. Example: with 0–1000 visible and a slot at 1100–1400, slotEnd
	 * exceeds visibleEnd, so position = 1400 − 1000 = 400.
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
	 * Clamps into [0, scroll limit] before moving the scroller. updateScrollPosition then skips
	 * the Layout and listener update when the position is unchanged.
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
	 * The gap sizes it loads are static, so the most recently constructed view sets the gaps every
	 * Layout uses. The pen observer is created only on devices with the pen feature.
	 */
	public SlotViewForTimeCluster(Context context) {
		mContext = context;
		try{
			 isAirViewEnabled = PenSettings.isAirViewInfoPreviewEnabled(mContext);
		}catch (Exception e) {
			isAirViewEnabled = false;
		}
		mEPhotoActivity = (AbstractEPhotoActivity) context;
		for (int i = 0; i < 4; i++)
			mEffect[i] = new EdgeEffect(context);

		mEPhotoActionBar = mEPhotoActivity.getEPhotoActionBar();
		mGestureDetector = new GestureDetector(context, new MyGestureListener());
		mScroller = new ScrollerHelper(context);
		mHandler = new Handler(context.getMainLooper());
		// Casting this requires the runtime class to implement AnimationInterface, or the
		// constructor throws ClassCastException. The context must likewise be an AbstractEPhotoActivity.
		mAnimInterface = (AnimationInterface) this;
		mResources = context.getResources();

		// Must run before any MyAnimation is built, since MyAnimation reads the static duration in
		// its constructor.
		setmAnimDuration(mResources.getInteger(R.integer.album_animation_duration_msec));
		mSlotGap_Horizon = mEPhotoActivity
				.getResources()
				.getDimensionPixelSize(
						R.dimen.albumset_cluster_gap_horizon);
		mSlotGap_Vertical = mEPhotoActivity
				.getResources()
				.getDimensionPixelSize(
						R.dimen.albumset_cluster_gap_vertical);
		
		if(PenLibrary.hasPenFeature(mContext)){
			// The observer runs on mHandler's main looper and keeps isAirViewEnabled current while
			// the view is resumed. Any settings failure counts as disabled.
			mPenObserver = new ContentObserver(mHandler) {
	            public void onChange(boolean selfChange) {
	            	try{
	            		isAirViewEnabled = PenSettings.isAirViewInfoPreviewEnabled(mContext);
	            	}catch (Exception e) {
						isAirViewEnabled = false;
					}
	            }
			};
		}
		
	}

	public void pause() {
		if (mPenObserver != null) mContext.getContentResolver().unregisterContentObserver(mPenObserver);
	}

	/**
	 * Registers only when the pen observer exists. Each resume must be matched by pause, which
	 * unregisters it.
	 */
	public void resume() {
		if (mPenObserver == null) return;
		mContext.getContentResolver().registerContentObserver(PenSettings.Field.CONTENT_URI, true, mPenObserver);
		// Catches up with a change made while paused.
		mPenObserver.onChange(false);
	}

	/**
	 * Static, so it reads the action bar of the activity most recently passed to a constructor.
	 */
	public static int getClusterType() {
		return mEPhotoActivity.getEPhotoActionBar().getClusterTypeAction();
	}

	/**
	 * Items are DisplayItems drawn directly from mItemList, so child GLViews cannot be added or
	 * removed.
	 */
	public void addComponent(GLView component) {
		throw new UnsupportedOperationException();
	}

	public boolean removeComponent(GLView component) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The middle slot index is taken from the old visible range before setSize recomputes it.
	 * Example: visible slots 8–20 give index 14, which makeSlotVisible keeps on screen after a
	 * rotation.
	 */
	@Override
	protected void onLayout(boolean changeSize, int left, int top, int right,
			int bottom) {
		if (changeSize) {
			// Make sure we are still at a reasonable scroll position after the
			// size change.
			int index = (mLayout.getVisibleStart() + mLayout.getVisibleEnd()) / 2;
			mLayout.setSize(right - left, bottom - top);
			makeSlotVisible(index);
			// top is passed as 0 and bottom as the height, so the edge matrices are built in
			// view-local coordinates.
			Edgelayout(left,0,right,bottom - top);
			onLayoutChanged(right - left, bottom - top);

			if (mOverscrollEffect == OVERSCROLL_3D)
				mPaper.setSize(right - left, bottom - top);

			mRenderItemSourceX = 0;
		}
	}

	/**
	 * Even edges get width×height and odd edges height×width. Matrix 0 stays identity for the top
	 * edge. Matrix 1 rotates by 90° and flips y, so (x, y) maps to (y, x), placing the glow on the
	 * left edge. Matrix 2 moves it to y = h and flips it for the bottom edge. Matrix 3 maps (x, y)
	 * to (w − y, x) for the right edge.
	 */
	private void Edgelayout(int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		for (int i = 0; i < 4; i++)
			if ((i & 1) == 0)
				mEffect[i].setSize(w, h);
			else
				mEffect[i].setSize(h, w);
		Matrix.setIdentityM(mMatrix, 0 * 16);
		Matrix.setIdentityM(mMatrix, 1 * 16);
		Matrix.setIdentityM(mMatrix, 2 * 16);
		Matrix.setIdentityM(mMatrix, 3 * 16);
		Matrix.rotateM(mMatrix, 1 * 16, 90, 0, 0, 1);
		Matrix.scaleM(mMatrix, 1 * 16, 1, -1, 1);
		Matrix.translateM(mMatrix, 2 * 16, 0, h, 0);
		Matrix.scaleM(mMatrix, 2 * 16, 1, -1, 1);
		Matrix.translateM(mMatrix, 3 * 16, w, 0, 0);
		Matrix.rotateM(mMatrix, 3 * 16, 90, 0, 0, 1);
	}

	public void EdgeonPull(int pixels, int edge) {
		// Normalises the pull by the edge's span: 100 pixels on a 1080-wide top edge is about
		// 0.093.
		int length = (edge & 1) == 0 ? getWidth() : getHeight();
		mEffect[edge].onPull((float) pixels / length);
	}

	/**
	 * Releases all four glows. It keeps invalidating while any is still animating, and clears
	 * mIsOverScroll only once every one has finished, which stops render from drawing them.
	 */
	public void EdgeonRelease() {
		boolean more = false;
		for (int i = 0; i < 4; i++) {
			mEffect[i].onRelease();
			more = more || !mEffect[i].isFinished();
		}
		if (more)
			invalidate();
		else
		{
			if(mIsOverScroll){
				mIsOverScroll = false;
			}
		}
	}

	public void EdgeonAbsorb(int velocity, int edge) {
		mEffect[edge].onAbsorb(velocity);
		if (!mEffect[edge].isFinished())
			invalidate();
	}

	public void EdgefreeTextures() {
		for (int i = 0; i < 4; i++)
			if (mEffect[i] != null)
				mEffect[i].recycle();
	}

	protected void onLayoutChanged(int width, int height) {
	}

	/**
	 * Creates and starts a fresh slide animation. renderItem then moves each item from the
	 * provider's source position toward its target.
	 */
	public void startTransition(PositionProvider providers) {
		mPositions = providers;
		mAnimation = new MyAnimation();
		mAnimation.start();
		if (mItems.size() != 0)
			invalidate();
	}

	/**
	 * Stores each item's target under its identity, converted to screen coordinates by subtracting
	 * the scroll offsets, so the positions can be used by a later startTransition.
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
	 * force lets setSlotCount push an unchanged position through, so Layout recomputes the visible
	 * range and the listener sees the new limit.
	 */
	private void updateScrollPosition(int position, boolean force) {
		if (!force && (position == mScrollY))
			return;
		mScrollY = position;
		mLayout.setScrollPosition(position);
		onScrollPositionChanged(position);
	}

	protected void onScrollPositionChanged(int newPosition) {
		int limit = mLayout.getScrollLimit();
		mListener.onScrollPositionChanged(newPosition, limit);
	}

	/**
	 * Sizes the item to the current slot box and appends its entry to the draw list. Adding the
	 * same item again replaces its map entry, but the first entry stays in mItemList.
	 */
	public void putDisplayItem(int slotIndex, PositionRepository.Position target,
			PositionRepository.Position source, DisplayItem item) {
		item.setBox(mLayout.getSlotWidth(), mLayout.getSlotHeight());
		ItemEntry entry = new ItemEntry(slotIndex, item, target, source);
		mItemList.insertLast(entry);
		mItems.put(item, entry);
	}

	public void removeDisplayItem(DisplayItem item) {
		ItemEntry entry = mItems.remove(item);
		if (entry == null)
			return;
		entry.remove();
	}

	public Rect getSlotRect(int slotIndex) {
		return mLayout.getSlotRect(slotIndex);
	}

	/**
	 * Always consumes the event. Even when gestures are skipped during an animation, the
	 * press-scale flags below are still updated.
	 */
	@Override
	protected boolean onTouch(MotionEvent event) {
		if (mListener.isAlbumInfoMenuVisible())
			mListener.hideAlbumInfoMenu();
		if (mUIListener != null)
			mUIListener.onUserInteraction();
		LinkedNode.List<ItemEntry> list;
		int index;
		// While AnimationStatus is ANIMATION_PROCESSING, gestures are not detected, but press
		// scaling below still runs.
		if (AnimationStatus != ConstantValue.ANIMATION_PROCESSING) {
			mGestureDetector.onTouchEvent(event);
		}
		list = mItemList;
		index = mLayout.getSlotIndexByPosition(event.getX(), event.getY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				ItemEntry item = list.getFirst();
				while (item != null) {
					if (item.slotIndex == index) {
						item.scale = true;
					}
					item = list.nextOf(item);
				}
				// The scroll state must be read before forceFinished stops the scroller, otherwise
				// the flag would always be false.
				mDownInScrolling = !mScroller.isFinished();
				mScroller.forceFinished();
				break;
			}
	
			case MotionEvent.ACTION_UP: {
				ItemEntry item = list.getFirst();
				while (item != null) {
					if (item.slotIndex == index) {
						item.scale = false;
					}
					item = list.nextOf(item);
				}
				if (!mDoTapScreenClsuter)
					invalidate();
				EdgeonRelease();
				break;
			}
	
			case MotionEvent.ACTION_MOVE: {
				ItemEntry item = list.getFirst();
				while (item != null) {
					if (item.slotIndex == index) {
						if (!item.scale)
							;
						item.scale = true;
	
					} else if (item.slotIndex != index) {
						if (item.scale)
							;
						item.scale = false;
					}
					item = list.nextOf(item);
				}
				break;
			}
		}
		return true;
	}

	@Override
	protected boolean onHover(MotionEvent event) {
		if (getWidth() == 0){
			return true;
		}
		if(PenSettings.isAutoScrollingEnabled(mContext)) {
			if(event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
				startTime=System.currentTimeMillis();
				if(event.getY() < EPhotoUtils.getAutoScrollRange()) {
					PenLibrary.setStylusIcon((View)this.getGLRoot(), 10002);
					return true;
				}
				else if(event.getY() > getHeight()-EPhotoUtils.getAutoScrollRange()){
					PenLibrary.setStylusIcon((View)this.getGLRoot(), 10003);
					return true;
				}
				else{
					PenLibrary.setStylusIcon((View)this.getGLRoot(), 10000);
				}
			}
			else if(event.getAction() == MotionEvent.ACTION_HOVER_MOVE){
				// In the top band the thread scrolls up, and in the bottom band it scrolls down.
				// Moving back to the middle stops any thread and resets the dwell timer.
				if( event.getY() < EPhotoUtils.getAutoScrollRange()){
					PenLibrary.setStylusIcon((View)this.getGLRoot(), 10002);
					if( (System.currentTimeMillis()-startTime > 300) && mAutoScrollThread == null){
						mAutoScrollThread = new AutoScrollThread(true);
						mAutoScrollThread.start();
					}
					return true;
				}
				else if( event.getY() > getHeight() - EPhotoUtils.getAutoScrollRange() ){
					PenLibrary.setStylusIcon((View)this.getGLRoot(), 10003);
					if( (System.currentTimeMillis()-startTime > 300) && mAutoScrollThread == null){
						mAutoScrollThread = new AutoScrollThread(false);
						mAutoScrollThread.start();
					}
					return true;
				}
				else{
					PenLibrary.setStylusIcon((View)this.getGLRoot(), 10000);
					if (mAutoScrollThread != null) {
						mAutoScrollThread.stopThread();
						mAutoScrollThread = null;
					}
					startTime = System.currentTimeMillis();
				}
			}
			else if( event.getAction() == MotionEvent.ACTION_HOVER_EXIT ){
				PenLibrary.setStylusIcon((View)this.getGLRoot(), 10000);
				if (mAutoScrollThread != null) {
					mAutoScrollThread.stopThread();
					mAutoScrollThread = null;
				}
			}
		}
		// Quick view starts.
		if( isAirViewEnabled ){
			PenLibrary.setStylusIcon((View)this.getGLRoot(), 10001);
			int slotIndex = mLayout.getSlotIndexByPosition(event.getX(), event.getY());
			// Returns -1 when x is in the left padding; otherwise it is the 0–100 horizontal
			// position within the slot column.
			int percentageX = mLayout.getSlotPercentageXByPosition(event.getX());
            
			// When air view is enabled the event is consumed even if no slot lies under the
			// pointer.
			if( slotIndex != INDEX_NONE ){
				mAnimInterface.hoverOnSlot(slotIndex, percentageX);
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
	 * Overfling is turned on only for OVERSCROLL_SYSTEM.
	 */
	public void setOverscrollEffect(int kind) {
		mOverscrollEffect = kind;
		mScroller.setOverfling(kind == OVERSCROLL_SYSTEM);
	}

	@Override
	protected void render(GLCanvas canvas) {
		super.render(canvas);
		boolean more = false;
		long timeline = canvas.currentAnimationTimeMillis();

		{
			// The scroller is advanced first so that this frame's position reaches mScrollY and
			// Layout before anything is drawn.
			more = mScroller.advanceAnimation(timeline);
	
			int mScroll_Position = mScrollX;
			updateScrollPosition(mScroller.getPosition(), false);
			if (mAnimation != null) {
				more |= mAnimation.calculateSlideAnimation(timeline,  getVisibleEnd(), mLayout.mUnitCount, 
						mEPhotoActionBar.mDoInverseAnimate, getVisibleStart());
			}
	
			// Items are drawn in content coordinates. The matching translate back comes before the
			// glows, which are drawn in view coordinates.
			canvas.translate(0, -mScrollY, 0);
			if(mTranslation!=0){
				LinkedNode.List<ItemEntry> list = mItemList;
				ItemEntry item = list.getFirst();
				PositionRepository.Position position = new PositionRepository.Position();
				while (item != null) {
					position.set(item.target);
					item.target.x = item.target.x + mTranslation;
					item = list.nextOf(item);
				}
				mTranslation = 0;
			}
		
			{
				// Drawn from last to first, so entries inserted earlier are painted later and
				// appear on top.
				LinkedNode.List<ItemEntry> list = mItemList;
				ItemEntry item = list.getLast(), previousItem;
				while (item != null) {
					// During ANIMATION_PROCESSING the animated slot and the entry before it are
					// skipped. That entry's base position, shifted into screen y, becomes the
					// animation start point.
					if (AnimationStatus == ConstantValue.ANIMATION_PROCESSING
							&& item.slotIndex == AnimationController.getSlotIndex()) {
						previousItem = list.previousOf(item);
						AnimationController.setStartPosition(
								(int) previousItem.base.x, (int) previousItem.base.y
										- mScrollY);
						item = list.previousOf(previousItem);
						continue;
					}
				
					// Pressed items shrink by 0.02 per frame down to about 0.94, over roughly
					// three frames, and released items grow back to a capped 1.0. Each step
					// requests another frame.
					float scale = item.item.getScale();
					if (item.scale) {
						if (scale > 0.94f) {
							scale -= 0.02f;
							more = true;
						}
					} else if (!item.scale) {
						if (scale < 1.0f) {
							scale += 0.02f;
							more = true;
						}
						if (scale > 1.0f) {
							scale = 1.0f;
						}
					}
					item.item.setScale(scale);
	
					int remaining = 0;
					// No item is drawn until mAnimation exists, which startTransition or a
					// constructor caller must provide.
					if(mAnimation!=null) {
						if(mAnimationTimeReset) {
							mAnimation.start();
							mAnimationTimeReset = false;
						}
						// The per-item slide uses the rearranged slot index and the unit_count
						// resource, so items reach their positions at different moments.
						mAnimation.calculateSlideAnimation(timeline, TimeClusterOffset.getRearrangeSlotIndex(item.slotIndex), mResources.getInteger(R.integer.unit_count), 
								mEPhotoActionBar.mDoInverseAnimate,TimeClusterOffset.getRearrangeSlotIndex(getVisibleStart()));
						float x = mAnimation.value;
						remaining = renderItem(canvas, item, x, 0, false);
					}
					// Bit 2 of the item's render result means that item wants another frame.
					more |= ((remaining & 2) != 0);
					item = list.previousOf(item);
				}
			}
	
			canvas.translate(0, +mScrollY, 0);
	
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
		}
		
		// Execute this code at the end of animation (interpolation = 1)
		if (mTapActionBar && !more && !mAnimation.isActive()) {
			mTapActionBar = false;
			mChangeActionTypeHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
		}

		// The listener is captured locally, so the posted end callback uses the listener present
		// at this frame.
		UserInteractionListener listener = mUIListener;
		if (mMoreAnimation && !more && listener != null) {
			mHandler.post(new Runnable() {
				public void run() {
					listener.onUserInteractionEnd();
				}
			});
		}
		mMoreAnimation = more;
		// Animation resources are loaded lazily here, because loading needs the canvas.
		if (!AnimationController.getResourceReady()) {
			AnimationController.loadRes(canvas);
		}
		// The run flag is consumed once. The animation only starts in enter mode 1 with a valid
		// slot index.
		if(AnimationController.getAnimationRunFlag()) {
			if(mEPhotoActivity.getEnterMode()==1
					&& AnimationController.getSlotIndex()!=-1)
				AnimationStatus = ConstantValue.ANIMATION_START;
			AnimationController.setAnimationRunFlag(false);
		}
		// A close request from the activity becomes a close-kind animation whose run flag is
		// handled on the next frame.
		if(mEPhotoActivity.getCloseBookFlag()) {
			AnimationController.setAnimationKind(ConstantValue.ANIMATION_KIND_CLOSE);
			AnimationController.setAnimationRunFlag(true);
			mEPhotoActivity.setCloseBookFlag(false);
		}
		if(AnimationStatus != ConstantValue.ANIMATION_END) {
			if(AnimationStatus == ConstantValue.ANIMATION_START)
				mAnimInterface.setAnimationCover(AnimationController.getSlotIndex());
			// drawAnimation returns the next status. ANIMATION_END means idle, and on return to
			// ANIMATION_END with ANIMATION_KIND_OPEN the last tapped slot index is sent to
			// AnimationHandler instead of redrawing.
			AnimationStatus = AnimationController.drawAnimation(canvas, timeline, AnimationStatus);
			
			if(AnimationStatus == ConstantValue.ANIMATION_END && AnimationController.getAnimationKind() == ConstantValue.ANIMATION_KIND_OPEN) {
				Message msg = new Message();
				msg.what = slotindex;
				AnimationHandler.sendMessage(msg);
			} else {
				invalidate();
			}
		}
	}

	public EPhotoActionBar mEPhotoActionBar;

	int mClusterType;

	public void doTapActionBar() {
		// mClusterType comes from doslideCluster; values above 4 are ignored.
		if(mClusterType <= 4) {
			mEPhotoActionBar
				.onNavigationItemSelected(mClusterType, 0);
		}
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view.
	 */
	private Handler mChangeActionTypeHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				doTapActionBar();
				break;
			}
		};
	};

	public boolean animEnd(){
		return !mMoreAnimation;
	}
	
	/**
	 * Without a position provider the item is drawn at its target. With one, its current screen
	 * position is looked up in the provider, shifted by mRenderItemSourceX, moved back to content
	 * y and blended toward the target by interpolate. The item's render result is returned so
	 * render can read its bits.
	 */
	private int renderItem(GLCanvas canvas, ItemEntry item, float interpolate,
			int pass, boolean paperActive) {
		canvas.save(GLCanvas.SAVE_FLAG_MATRIX | GLCanvas.SAVE_FLAG_ALPHA);
		PositionRepository.Position target = item.target;
		PositionProvider positions = mPositions;
		if (positions != null) {
			PositionRepository.Position source = mTempPosition;
			source.set(item.target);
			source.x -= mScrollX;
			source.y -= mScrollY;

			source = positions.getPosition(item.item.getIdentity(), source);
			if(mEPhotoActionBar.mDoInverseAnimate) {
				source.x -= mRenderItemSourceX;
			} else {
				source.x += mRenderItemSourceX;
			}
			source.y += mScrollY;
			target = mTempPosition;
			PositionRepository.Position.interpolate(source, item.target, target, interpolate);
		}
		canvas.multiplyAlpha(target.alpha);

		if (paperActive) {
			canvas.multiplyMatrix(mPaper.getTransform(target, item.base, mScrollX, mScrollY), 0);
		}else { 
			canvas.translate(target.x, target.y, target.z);
		}

		canvas.rotate(target.theta, 0, 0, 1);
		int result = item.item.render(canvas, pass);
		canvas.restore();
		return result;
	}

	/**
	 * base holds the source position passed to putDisplayItem; render hands it to
	 * AnimationController as the open animation's start point.
	 */
	private static class ItemEntry extends LinkedNode {
		public boolean scale = false;
		public DisplayItem item;
		public PositionRepository.Position target;
		public PositionRepository.Position base;
		public int slotIndex;

		public ItemEntry(int index, DisplayItem item, PositionRepository.Position target,
				PositionRepository.Position base) {
			this.item = item;
			this.target = target;
			this.base = base;
			slotIndex = index;
		}
	}

	public Rect getChangeBookIconRect(int index, Rect slotRect) {
		return mLayout.getChangeBookIconRect(index, slotRect);
	}

	private class MyGestureListener implements GestureDetector.OnGestureListener {
		/**
		 * True between reporting onDown to the listener and the matching onUp, so cancelDown sends
		 * at most one onUp for each down.
		 */
		private boolean isDown;

		/**
		 * Reports a press once per gesture, and only when it lands on a slot.
		 */
		public void onShowPress(MotionEvent e) {
			if (isDown)
				return;
			int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
			if (index != INDEX_NONE) {
				isDown = true;
				mListener.onDown(index);
			}
		}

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

		private void cancelDown() {
			if (isDown) {
				isDown = false;
				mListener.onUp();
			}
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Flings are swallowed while a slide is running or a cluster change is pending.
			if(mAnimation.isActive() || mTapActionBar){
				return true;
			}
			cancelDown();
			int max = mLayout.getScrollLimit();
			if (max == 0)
				return false;
			// Velocity is negated because an upward fling (negative velocityY) must raise the
			// scroll position. A zero limit means the content fits, so nothing scrolls.
			mScroller.fling(
					(int) -velocityY, 0, max);
			if (mUIListener != null)
				mUIListener.onUserInteractionBegin();
			invalidate();
			return true;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			if(mAnimation.isActive()){
				return true;
			}
			
			if(mTapActionBar)
				return true;
			
			cancelDown();
			// dy is positive when the finger moves up. A non-zero overDistance means the drag went
			// past an end; dy < 0 then pulls the top glow and dy > 0 the bottom one.
			int overDistance = mScroller.startScroll(Math.round(dy), 0, mLayout.getScrollLimit());
			if (mOverscrollEffect == OVERSCROLL_3D && overDistance != 0) {
				mIsOverScroll = true;
				if (dy < 0)
					EdgeonPull(-(int) dy, TOP);
				else
					EdgeonPull((int) dy, BOTTOM);
			}else{
				mIsOverScroll = false;
			}
			invalidate();
			return true;
		}

		public void onLongPress(MotionEvent e) {
			cancelDown();
			if (mDownInScrolling)
				return;
			// The slot lookup and callback run under the rendering lock. Long tap is reported only
			// when the cluster type is 0.
			lockRendering();
			try {
				int index = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
				if (index != INDEX_NONE && mEPhotoActivity.getEPhotoActionBar().getClusterTypeAction()==0) {
					mListener.onLongTap(index);
				}
			} finally {
				unlockRendering();
			}
		}

		public boolean onSingleTapUp(MotionEvent e) {
			if (mAnimation.isActive())
				return true;
			cancelDown();
			if (mDownInScrolling)
				return true;
			// Saved in the static field so that render can send it to AnimationHandler when an
			// open animation ends.
			slotindex = mLayout.getSlotIndexByPosition(e.getX(), e.getY());
			if (slotindex != INDEX_NONE && slotindex != -1) {
				mListener.onSingleTapUp(slotindex);
			}
			return true;
		}
	}

	/**
	 * A higher cluster type slides forward and a lower one slides inverse; the same type does
	 * nothing. Setting mTapActionBar blocks scrolling and flinging until render dispatches
	 * doTapActionBar.
	 */
	public void doslideCluster( int clusterType) {
		if(clusterType > mEPhotoActionBar.getClusterTypeAction()) {
			mEPhotoActionBar.mDoInverseAnimate = false;
			mTranslation = - mRenderItemSourceX;
			mClusterType = clusterType;
			mAnimation.start();
			mTapActionBar = true;
		} else if(clusterType < mEPhotoActionBar.getClusterTypeAction()){
			mEPhotoActionBar.mDoInverseAnimate = true;
			mTranslation = mRenderItemSourceX;
			mClusterType = clusterType;
			mAnimation.start();
			mTapActionBar = true;
		}
	}

	public void setStartIndex(int index) {
		mStartIndex = index;
	}

	/**
	 * Recomputes the layout for the new count, centres a pending start index once, then forces a
	 * scroll update. Returns true only if the paddings changed.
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

	public int getScrollX() {
		return mScrollX;
	}

	public int getScrollY() {
		return mScrollY;
	}

	public void setAnimInterface(AnimationInterface animInterface) {
		mAnimInterface = animInterface;
	}
	
	public static int getDimension(int Id) {
		return mContext.getResources().getDimensionPixelSize(Id);
	}

	/**
	 * The factory methods each fill only part of the fields and leave the rest at -1.
	 */
	public static class Spec {
		static Spec newWithRows(int rowLand, int rowsPort, int slotGap) {
			Spec s = new Spec();
			
			s.rowsLand = rowLand;
			s.rowsPort = rowsPort;
			s.slotGap = slotGap;
			return s;
		}

		static Spec newWithSize(int width, int height) {
			Spec s = new Spec();
			s.slotWidth = width;
			
			s.slotHeight = height;
			return s;
		}

		public int slotWidth = -1;
		public int slotHeight = -1;
		public int rowsLand = -1;
		public int rowsPort = -1;
		public int slotGap = -1;
		public int slotGap_port = -1;
	}

	public static class Layout {

		private int mTimesContentLength;

		private int mWidth;
		private int mHeight;

		private int mSlotWidth;
		private int mSlotHeight;
		
		private Spec mSpec;
		private int mUnitCount;

		private int mHorizontalPadding;
		private int mVerticalPadding;
		
		private int mSlotCount;
		private int mContentLength;
		private int mScrollPosition;

		private int mVisibleStart;
		private int mVisibleEnd;

		/**
		 * Example with padding 20, slot width 300, gap 10: x = 345 gives sx = 325, column 1,
		 * remainder 15 < 300, so it hits. x = 325 gives sx = 305, column 0, remainder 305 ≥ 300,
		 * so it falls in a gap and returns INDEX_NONE. Rows work the same way, and indices past
		 * mSlotCount also return INDEX_NONE.
		 */
		public int getSlotIndexByPosition(float x, float y) {
			int sx = Math.round(x) + 0;
			int sy = Math.round(y) + mScrollPosition;
			int px = Math.round(x) + 0;
			int py = Math.round(y) + mScrollPosition;

			sx -= mHorizontalPadding;
			sy -= mVerticalPadding;
			
			if (sx < 0 || sy < 0)
				return -1;
			int col = sx / (mSlotWidth + mSlotGap_Horizon);
			int row = sy / (mSlotHeight + mSlotGap_Vertical);
			if (col < mUnitCount
					&& sx % (mSlotWidth + mSlotGap_Horizon) < mSlotWidth
					&& sy % (mSlotHeight + mSlotGap_Vertical) < mSlotHeight) {
				int _index = row * mUnitCount + col;
				if(_index >= mSlotCount)
					_index = INDEX_NONE;
				return _index;
			}
			return INDEX_NONE;
		}

		public int getScrollLimit() {
			// Content shorter than the view gives a limit of 0, and then flings are refused.
			int limit = mContentLength - mHeight;
			return limit <= 0 ? 0 : limit;
		}

		/**
		 * Row-major and in content coordinates, the inverse of getSlotIndexByPosition. Example:
		 * index 5 with 2 columns is row 2, column 1.
		 */
		public Rect getSlotRect(int slotIndex) {
			int row = slotIndex / mUnitCount;
			int col = slotIndex - mUnitCount * row;
			int x = mHorizontalPadding + (mSlotWidth + mSlotGap_Horizon) * col;
			int y = mVerticalPadding + (mSlotHeight + mSlotGap_Vertical) * row;
			return new Rect(x, y, x + mSlotWidth, y + mSlotHeight);
		}

		/**
		 * The icon square is anchored inside the slot's top-right corner using padding resources,
		 * and its side length comes from an integer resource.
		 */
		public Rect getChangeBookIconRect(int index, Rect albumRect) {
			// draw icon
			int left = albumRect.right -  SlotViewForTimeCluster.getDimension(R.dimen.album_cluster_drawicon_right_padding);
			int top = albumRect.top + SlotViewForTimeCluster.getDimension(R.dimen.album_cluster_drawicon_top_padding);
			int side_length = SlotViewForTimeCluster.mContext.getResources().getInteger(R.integer.changebookicon_side_length);
			return new Rect(left, top, left + side_length, top + side_length);
		}

		public int getSlotPercentageXByPosition(float x) {
			int sx = Math.round(x) + 0;
			sx -= mHorizontalPadding;
			
			if (sx < 0) {
				return -1;
			} else {
				// Gap pixels give more than 100 and are clamped to 100. Example: with sx = 325,
				// pitch 310 and width 300, the remainder 15 gives 15 / 300 = 5.
				int per = (int) (((sx % (mSlotWidth + mSlotGap_Horizon) )/ (float)mSlotWidth) * 100.f);
				if(per < 0)
					per = 0;
				if(per > 100)
					per = 100;
				return per;
			}
		}

		public boolean setSlotCount(int slotCount) {
			mSlotCount = slotCount;
			int ph = mHorizontalPadding;
			int pv = mVerticalPadding;
			initLayoutParameters();
			return pv != mVerticalPadding || ph != mHorizontalPadding;
		}

		public void setSlotSpec(Spec spec) {
			mSpec = spec;
		}

		private void initLayoutParameters() {
				
			// The loop walks the table from its end and stops at the first entry the smaller side
			// reaches. -1 is the floor: 360 dp (1080 px at density 3) picks index 0, giving 2
			// portrait or 4 landscape columns, and 620 dp or more picks 3 or 5.
			final int[] SMALL_WIDTH_TABLE = {-1, 620};
			final int[] LAND_UNIT_COUNT_TABLE = {4,5};
			final int[] PORT_UNIT_COUNT_TABLE = {2,3};
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int actualWidthInDp = (int)(mWidth/dm.density);
			int actualHeightInDp = (int)(mHeight/dm.density);
			int smallerWidthInDp = Math.min(actualWidthInDp, actualHeightInDp);
			int index = SMALL_WIDTH_TABLE.length;
			do {
				--index;
			} while (smallerWidthInDp < SMALL_WIDTH_TABLE[index]);
			
			mUnitCount = EPhotoUtils.isLandscape() ? LAND_UNIT_COUNT_TABLE[index] : PORT_UNIT_COUNT_TABLE[index];
			mVerticalPadding = SlotViewForTimeCluster.getDimension(R.dimen.albumset_cluster_photos_vertical_padding);
			mHorizontalPadding = SlotViewForTimeCluster.getDimension(R.dimen.albumset_cluster_photos_horizon_padding);
			// Example: width 1080, padding 24 and gap 12 with 2 columns gives (1080 − 48 − 12) / 2
			// = 510. A zero width forces slot width and height to 0.
			mSlotWidth = (mWidth - mHorizontalPadding * 2 - (mUnitCount - 1) * mSlotGap_Horizon) / mUnitCount;
			float ratio = (float)SlotViewForTimeCluster.getDimension(R.dimen.album_cluster_photos_width) /
				(float)SlotViewForTimeCluster.getDimension(R.dimen.album_cluster_photos_height);
			mSlotWidth = (mWidth!=0)?mSlotWidth:0;
			mSlotHeight = (int) (mSlotWidth / ratio);
			
			// Rounds up: 7 slots in 2 columns gives 4 rows. The content length adds gaps between
			// rows and padding at the top and bottom.
			int numberOfRows = (mSlotCount + mUnitCount - 1) / mUnitCount;
			mContentLength = mSlotHeight * numberOfRows + (numberOfRows - 1) * mSlotGap_Vertical + 2 * mVerticalPadding;
			updateVisibleSlotRange();
		}

		public void setSize(int width, int height) {
			mWidth = width;
			mHeight = height;
			initLayoutParameters();
		}

		public void setScrollPosition(int position) {
			
			if (mScrollPosition != position) {
				mScrollPosition = position;
				updateVisibleSlotRange();
			}
		}

		/**
		 * Covers every row the viewport touches; end is exclusive and capped at mSlotCount.
		 * Example: pitch 522, position 600, height 1800 gives row1 = 1 and start 2, then row2 =
		 * 2921 / 522 = 5 and end 10 with 2 columns.
		 */
		private void updateVisibleSlotRange() {
			int position = mScrollPosition;
			int row1 = position / (mSlotHeight + mSlotGap_Vertical);
			int start = Math.max(0, mUnitCount * row1);
			int row2 = (mHeight + position + mSlotHeight + mSlotGap_Vertical - 1) / (mSlotHeight + mSlotGap_Vertical);
			int end = Math.min(mSlotCount, mUnitCount * row2);
			setVisibleRange(start, end);
		}

		private void setVisibleRange(int start, int end) {
			if (start == mVisibleStart && end == mVisibleEnd)
				return;
			// An empty or inverted range collapses to 0..0, so callers iterating from start to end
			// draw nothing.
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
		
		public int getSlotWidth() { return mSlotWidth; }
		public int getSlotHeight() { return mSlotHeight; }
		public int getContentLength() { return mContentLength; }
		public int getUnitCount() { return mUnitCount; }
		public int getTimesContentLength() { return mTimesContentLength; }
	}

	public static int getmAnimDuration() {
		return mAnimDuration;
	}

	public static void setmAnimDuration(int mAnimDuration) {
		SlotViewForTimeCluster.mAnimDuration = mAnimDuration;
	}

	public boolean isScrollingFinish() {
		// True once the scroller has no fling or scroll left to run.
		return mScroller.isFinished();
	}
}
