/*
 * Holds a sliding window of three inflated page layouts (last, current, next) over a precomputed
 * list of page layout ids, with a translucent GLSurfaceView on top whose FrameRenderer animates
 * page flips from bitmaps of those views. Touches go to the renderer's flip controller, and
 * renderer callbacks come back through two listeners that post Handler messages, so window shifts
 * and visibility changes run on the handler's thread. A forward or backward shift appends or
 * prepends one frame and drops the opposite end. onLayout then uploads fresh bitmaps: all three
 * after a size change, or only the frame a shift or pending flag names. setContext must run first
 * because it builds the controller, frames and surface view; startSurface then forces the first
 * full layout.
 */
package com.teltario.ephoto.flip;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.flip.utils.LogUtils;
import com.teltario.ephoto.flip.utils.ViewUtils;
import com.teltario.ephoto.common.Typefaces;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

public class FrameDispatcher extends ViewGroup {
	/**
	 * Positions inside mFlipFrames; every shift pairs one addFrame with one removeFrame, and
	 * changePage removes three and adds three, so these indices stay valid.
	 */
	public static final int FRAME_LAST = 0;
	public static final int FRAME_CURRENT = 1;
	public static final int FRAME_NEXT = 2;

	private static final String TAG = FrameDispatcher.class.getSimpleName();
	private static final boolean DEBUG = false;

	private static final int MSG_SURFACE_CREATED = 1;
	private static final int MSG_FRAME_FORWARD_FLIPED = 2;
	private static final int MSG_FRAME_BACKWARD_FLIPED = 3;
	private static final int MSG_FRAME_NONE_GHANGE = 4;
	private static final int MSG_FRAME_DISABLE_GL = 5;
	private static final int MSG_ROTATE_FINISH = 7;
	private static final int MSG_FRAME_UPDATE_FORWARD = 8;
	private static final int MSG_FRAME_UPDATE_BACKWARD = 9;
	public static final boolean ACTION_FLIP_BACKWARD = false;
	public static final boolean ACTION_FLIP_FORWARD = true;

	/**
	 * One inflated page layout; view is the landscape or portrait child chosen by initFrames, and
	 * isVisiable is set once that child has pre-drawn.
	 */
	class Frame {
		Frame() {
		}

		View layout;
		View view;
		int layoutId;
		boolean isDirty = true;
		boolean isVisiable = false;
	}

	private LinkedList<Frame> mFlipFrames = new LinkedList<Frame>();
	private Context mContext;
	private int height, width;
	private GLSurfaceView mSurfaceView;
	private FrameRenderer mFrameRenderer;
	private FlipAdapter mPostAdapter;
	private BrickViewsController mBricksController;
	private FlipActivity.ShowActionBarListener mShowActionBarListener;
	private int mTouchSlop;
	/**
	 * Set by the rotate layout listener once bricks are paired; finishRotate consumes it with
	 * getAndSet so clearRotatePair runs at most once per rotation.
	 */
	private AtomicBoolean mToClearPair = new AtomicBoolean(false);
	/**
	 * Page layout ids whose first entry is the start layout; mCurrentLayoutIndex indexes this list
	 * and changePage keeps it between 1 and size-2 so both neighbours exist.
	 */
	private ArrayList<Integer> mRecordLayout = new ArrayList<>();
	// 0 for last, 1 for current, 2 for next, -1 for none
	public static final int UPDATE_NONE = -1;
	public static final int UPDATE_LAST_FRAME = 0;
	public static final int UPDATE_CURRENT_FRAME = 1;
	public static final int UPDATE_NEXT_FRAME = 2;
	/**
	 * Tells the next onLayout which neighbour needs a new bitmap after a window shift.
	 */
	private int mUpdateViewBitmap = UPDATE_NONE;
	private int mCurrentLayoutIndex = 1;
	private boolean mIsPhone;
	/**
	 * When true, the next configuration change only re-picks components without the rotate
	 * animation; onResume sets it if orientation changed while paused.
	 */
	private boolean mDisableRotate = true;
	private int mOrientation;
	private boolean mSurfaceCreated = false;
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			boolean handled = true;
			switch (msg.what) {
			case MSG_SURFACE_CREATED:
				LogUtils.d(TAG, ">> MSG_SURFACE_CREATED");
				// Zeroing width forces onLayout into its full-refresh branch, which uploads all
				// three bitmaps once the surface exists.
				width = height = 0;
				mSurfaceCreated = true;
				requestLayout();
				break;

			case MSG_FRAME_FORWARD_FLIPED:
				LogUtils.d(TAG, ">> MSG_FRAME_FORWARD_FLIPED ");
				setCurrentFrameVisiable();
				break;

			case MSG_FRAME_BACKWARD_FLIPED:
				LogUtils.d(TAG, ">> MSG_FRAME_BACKWARD_FLIPED ");
				setCurrentFrameVisiable();
				break;

			case MSG_FRAME_NONE_GHANGE:
				LogUtils.d(TAG, ">> MSG_FRAME_NONE_GHANGE");
				setCurrentFrameVisiable();
				break;

			case MSG_FRAME_DISABLE_GL:
				LogUtils.d(TAG, ">> MSG_FRAME_DISABLE_GL");
				// Hides the GL layer only when the surface exists and the renderer is still
				// showing, then redraws so the cleared overlay reaches the screen.
				if (mSurfaceCreated && mFrameRenderer.getVisiable()) {
					LogUtils.d(TAG, "mFrameRenderer.setVisiable(false)");
					mFrameRenderer.setVisiable(false);
					mSurfaceView.requestRender();
				}
				break;
			case MSG_ROTATE_FINISH:
				LogUtils.d(TAG, ">> MSG_ROTATE_FINISH");
				mConfigurationChanged = false;
				setCurrentFrameVisiable();
				break;
			// Forward shift, e.g. index 1 becomes 2, the page at mRecordLayout[3] is appended as
			// the new next frame and the oldest frame is dropped; mNeedOnLayout blocks touches
			// until onLayout uploads the new next bitmap.
			case MSG_FRAME_UPDATE_FORWARD:
				LogUtils.d(TAG, ">> MSG_FRAME_UPDATE_FORWARD");
				mNeedOnLayout = true;
				mUpdateViewBitmap = UPDATE_NEXT_FRAME;
				mCurrentLayoutIndex++;
				int frontLayoutId = mRecordLayout.get(mCurrentLayoutIndex + 1);
				addFrame(frontLayoutId, ACTION_FLIP_FORWARD);
				removeFrame(ACTION_FLIP_FORWARD);

				// Passes 1 when the new next frame is the end layout, otherwise 2.
				mFrameRenderer.updateFrameBorder(mFlipFrames.getLast().layoutId == ViewUtils.FRAME_END_LAYOUT ? 1
						: 2);

				initFrames();

				break;
			case MSG_FRAME_UPDATE_BACKWARD:
				LogUtils.d(TAG, ">> MSG_FRAME_UPDATE_BACKWARD");
				// Mirror of the forward case: index drops, the page at index-1 is prepended, the
				// newest frame is dropped, and onLayout refreshes the last bitmap.
				mNeedOnLayout = true;
				mUpdateViewBitmap = UPDATE_LAST_FRAME;
				mCurrentLayoutIndex--;
				int backLayoutId = mRecordLayout.get(mCurrentLayoutIndex - 1);
				addFrame(backLayoutId, ACTION_FLIP_BACKWARD);
				removeFrame(ACTION_FLIP_BACKWARD);

				// Passes 0 when the new last frame is the start layout, otherwise 2.
				mFrameRenderer.updateFrameBorder(mFlipFrames.getFirst().layoutId == ViewUtils.FRAME_START_LAYOUT ? 0
						: 2);

				initFrames();

				break;
			default:
				handled = false;
				break;
			}
			return handled;
		}

	});

	private int mInitBorder = 0;
	private boolean mConfigurationChanged = false;

	public FrameDispatcher(Context context) {
		super(context);
	}

	public FrameDispatcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrameDispatcher(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Resets every piece of window and layout state, so calling it again rebuilds the view from
	 * scratch; a supplied layout list is copied with clone so later changes to the caller's list
	 * do not move pages here.
	 */
	public void setContext(Context context, FlipAdapter adapter,
			ArrayList<Integer> recordLayout) {
		mFlipFrames = new LinkedList<Frame>();
		mToClearPair = new AtomicBoolean(false);
		mUpdateViewBitmap = UPDATE_NONE;
		mCurrentLayoutIndex = 1;
		height = width = 0;
		mSurfaceCreated = false;

		mContext = context;
		mIsPhone = ViewUtils.isPhoneModel(mContext);
		mPostAdapter = adapter;
		mBricksController = new BrickViewsController(mContext, mPostAdapter);
		ViewConfiguration configuration = ViewConfiguration.get(mContext);
		mTouchSlop = configuration.getScaledTouchSlop();
		mOrientation = mContext.getResources().getConfiguration().orientation;

		if (recordLayout == null) {
			mRecordLayout = new ArrayList<>();
			initialRecordLayout();
		} else {
			mRecordLayout = (ArrayList<Integer>) recordLayout.clone();
		}

		addLayout();
		initFrames();
		setupSurfaceView();
	}

	public void setShowActionBarListener(
			FlipActivity.ShowActionBarListener showActionBarListener) {
		mShowActionBarListener = showActionBarListener;
	}

	/**
	 * RGBA8888 with a 16-bit depth buffer, translucent and on top so the real views show through;
	 * RENDERMODE_WHEN_DIRTY means frames are drawn only on the requestRender calls made by touch
	 * and listener code.
	 */
	private void setupSurfaceView() {
		mSurfaceView = new GLSurfaceView(getContext());
		mFrameRenderer = new FrameRenderer(this, mBricksController, mTouchSlop);
		mFrameRenderer.setFilpedListener(mFilpeListener);
		mFrameRenderer.setRotateListener(mRotateListener);
		mFrameRenderer.updateFrameBorder(mInitBorder);
		mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		mSurfaceView.setZOrderOnTop(true);
		mSurfaceView.setRenderer(mFrameRenderer);
		mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
		this.addView(mSurfaceView);
		mSurfaceView.setVisibility(View.VISIBLE);
	}

	/**
	 * Consumes the adapter count: each pass picks a layout sized to the bricks still left and
	 * subtracts that layout's brick count, and the loop ends once getNewLayout returns the end
	 * layout for a count of zero or less.
	 */
	private void initialRecordLayout() {

		int totalCount = mPostAdapter.getCount();

		mRecordLayout.add(ViewUtils.FRAME_START_LAYOUT);

		int layout = 0;
		while (layout != ViewUtils.FRAME_END_LAYOUT) {

			layout = this.getNewLayout(totalCount);

			int rem = ViewUtils.getBricksOfLayout(layout);
			totalCount -= rem;

			mRecordLayout.add(layout);

		}

		mRecordLayout.add(ViewUtils.FRAME_END_LAYOUT);
	}

	public ArrayList<Integer> getRecordLayout() {
		// Returns a copy so a caller can keep the sequence and pass it back to setContext to
		// restore the same pages.
		return (ArrayList<Integer>) mRecordLayout.clone();
	}

	public int getCurrentPageIndex() {
		return mCurrentLayoutIndex;
	}

	/**
	 * Sums the bricks of all pages before the current one to get its first brick index, then lists
	 * consecutive indices; pages before holding 0 and 3 bricks with a current page of 2 bricks
	 * gives [3, 4].
	 */
	public ArrayList<Integer> pageToBrickIndex() {
		int tmpTotalCount = 0;
		for (int i = 0; i < mCurrentLayoutIndex; i++) {
			tmpTotalCount += ViewUtils.getBricksOfLayout(mRecordLayout.get(i));
		}
		ArrayList<Integer> returnList = new ArrayList<>();
		int brickSize = ViewUtils.getBricksOfLayout(mRecordLayout.get(mCurrentLayoutIndex));
		for (int i = 0; i < brickSize; i++) {
			returnList.add(tmpTotalCount + i);
		}
		
		return returnList;
	}

	/**
	 * Returns the first page whose running brick total exceeds brickIndex; an index past all
	 * bricks yields 0, which changePage then rejects.
	 */
	private int brickIndexToPage(int brickIndex) {
		int tmpTotalCount = 0;
		for (int i = 0; i < mRecordLayout.size(); i++) {
			tmpTotalCount += ViewUtils.getBricksOfLayout(mRecordLayout.get(i));
			if (brickIndex < tmpTotalCount) {
				return i;
			}
		}
		return 0;
	}

	public void changePage(int inputIndex, boolean isPageIndex) {
		int tmpCurrentIndex;

		if (isPageIndex) {
			tmpCurrentIndex = inputIndex;
		} else {
			tmpCurrentIndex = brickIndexToPage(inputIndex);
		}

		// Rejects pages without both neighbours and a jump to the page already shown.
		if (tmpCurrentIndex < 1 || tmpCurrentIndex > mRecordLayout.size() - 2
				|| mCurrentLayoutIndex == tmpCurrentIndex) {
			return;
		}

		mCurrentLayoutIndex = tmpCurrentIndex;

		// Three removals empty the window before it is rebuilt around the target page.
		removeFrame(ACTION_FLIP_FORWARD);
		removeFrame(ACTION_FLIP_FORWARD);
		removeFrame(ACTION_FLIP_FORWARD);

		// Sums the bricks of pages before the new last frame; for index 1 the loop does nothing,
		// so tail becomes -1 and head 0.
		int tmpTotalIndex = 0;
		for (int i = 0; i != mCurrentLayoutIndex - 1; i++) {

			tmpTotalIndex += ViewUtils.getBricksOfLayout(mRecordLayout.get(i));
		}
		mPostAdapter.setTailIndex(tmpTotalIndex - 1);
		mPostAdapter.setHeadIndex(tmpTotalIndex);

		addFrame(mRecordLayout.get(mCurrentLayoutIndex - 1), ACTION_FLIP_FORWARD);
		addFrame(mRecordLayout.get(mCurrentLayoutIndex), ACTION_FLIP_FORWARD);
		addFrame(mRecordLayout.get(mCurrentLayoutIndex + 1), ACTION_FLIP_FORWARD);

		// 0 on the first content page, 1 on the last one, 2 in between.
		if (mCurrentLayoutIndex == 1) {
			mInitBorder = 0;
		} else if (mCurrentLayoutIndex == mRecordLayout.size() - 2) {
			mInitBorder = 1;
		} else {
			mInitBorder = 2;
		}

		initFrames();
		setCurrentFrameVisiable();

		// Zeroed so the next onLayout treats the size as new and uploads all three bitmaps.
		height = width = 0;
		mFrameRenderer.updateFrameBorder(mInitBorder);
	}

	private void addLayout() {
		int layout = mRecordLayout.get(0);
		addFrame(layout, ACTION_FLIP_FORWARD);

		layout = mRecordLayout.get(1);
		addFrame(layout, ACTION_FLIP_FORWARD);

		layout = mRecordLayout.get(2);
		addFrame(layout, ACTION_FLIP_FORWARD);

		// The third page being the end layout means only one content page exists, which gets
		// border 3.
		if (layout == ViewUtils.FRAME_END_LAYOUT) {
			mInitBorder = 3;
		} else {
			mInitBorder = 0;
		}
	}

	/**
	 * Any random layout while five or more bricks remain, an exact-size layout for one to four,
	 * and the end layout for zero or below.
	 */
	private int getNewLayout(int totalCount) {
		return totalCount >= 5 ? ViewUtils.getRandomLayout()
				: totalCount == 4 ? ViewUtils.getRandomFourBrickLayout()
						: totalCount == 3 ? ViewUtils.getRandomThreeBrickLayout()
								: totalCount == 2 ? ViewUtils.getRandomTwoBrickLayout()
										: totalCount == 1 ? ViewUtils.FRAME_ONE_BRICK_LAYOUT
												: ViewUtils.FRAME_END_LAYOUT;
	}

	private void addFrame(int layoutId, boolean action) {

		View layout = View.inflate(mContext, layoutId, null);

		// The start page shows the adapter's media set name in both orientation components.
		if (layoutId == R.layout.asus_flip_frame_start) {
			View landscape_view = layout.findViewById(R.id.landscape_component);
			View portrait_view = layout.findViewById(R.id.portrait_component);
			TextView landscape_tv = (TextView)landscape_view.findViewById(R.id.flip_frame_start_text);
			landscape_tv.setText(mPostAdapter.getMediaSetName());
			landscape_tv.setTypeface(Typefaces.get(mContext, "fonts/Roboto-Thin.ttf"));
			TextView portrait_tv = (TextView)portrait_view.findViewById(R.id.flip_frame_start_text);
			portrait_tv.setText(mPostAdapter.getMediaSetName());
			portrait_tv.setTypeface(Typefaces.get(mContext, "fonts/Roboto-Thin.ttf"));
		}
		
		if (layoutId == R.layout.asus_flip_frame_end) {
			View landscape_view = layout.findViewById(R.id.landscape_component);
			View portrait_view = layout.findViewById(R.id.portrait_component);
			TextView landscape_tv = (TextView)landscape_view.findViewById(R.id.flip_frame_end_text);
			landscape_tv.setTypeface(Typefaces.get(mContext, "fonts/Roboto-Thin.ttf"));
			TextView portrait_tv = (TextView)portrait_view.findViewById(R.id.flip_frame_end_text);
			portrait_tv.setTypeface(Typefaces.get(mContext, "fonts/Roboto-Thin.ttf"));
		}

		Frame f = new Frame();
		f.layout = layout;
		f.layoutId = layoutId;

		// Forward frames join the next side, backward frames the last side, matching the direction
		// removeFrame drops from.
		if (action) {
			mFlipFrames.addLast(f);
		} else {
			mFlipFrames.addFirst(f);
		}

		this.addView(layout);
		// The brick controller gets the same direction so its own frame list stays aligned with
		// mFlipFrames.
		mBricksController.addFrame(layoutId, layout, action);

		// Flags shift on insertion so each stays with the frame it was set for.
		shiftUpdateFlag(action);
	}

	private void removeFrame(boolean action) {

		// Forward drops the oldest frame at the front, backward drops the newest at the back.
		if (action) {
			View layout = mFlipFrames.getFirst().layout;
			this.removeView(layout);
			mFlipFrames.removeFirst();
		} else {
			View layout = mFlipFrames.getLast().layout;
			this.removeView(layout);
			mFlipFrames.removeLast();
		}
		mBricksController.removeFrame(action);
	}

	/**
	 * Picks each frame's component for the current orientation, marks the other GONE and leaves
	 * the chosen one INVISIBLE so the GL layer shows until setCurrentFrameVisiable runs; a layout
	 * missing either id throws.
	 */
	private void initFrames() {
		Configuration newConfig = getResources().getConfiguration();
		for (int index = 0; index < mFlipFrames.size(); index++) {
			Frame f = mFlipFrames.get(index);
			View landscape = f.layout.findViewById(R.id.landscape_component);
			View portrait = f.layout.findViewById(R.id.portrait_component);

			if (landscape == null || portrait == null) {
				throw new NullPointerException(
						"Find L/P component error, plz check your id of component is correct at xml.");
			}

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				f.view = landscape;
				f.view.setVisibility(View.INVISIBLE);
				portrait.setVisibility(View.GONE);
			} else {
				f.view = portrait;
				f.view.setVisibility(View.INVISIBLE);
				landscape.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * When the current view is hidden it is made visible and the GL overlay is disabled only on
	 * its next pre-draw, once the real view has drawn and only if the renderer state is 0; a view
	 * already visible gets the disable message at once.
	 */
	private void setCurrentFrameVisiable() {
		final Frame f = mFlipFrames.get(FRAME_CURRENT);
		if (f.view.getVisibility() == View.INVISIBLE) {
			f.view.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							f.isVisiable = true;
							f.view.getViewTreeObserver().removeOnPreDrawListener(this);
							if (mFrameRenderer.getState() == 0) {
								LogUtils.d(TAG, "@@@@@@@@@@ sendMessage MSG_FRAME_DISABLE_GL !!!!!!!!!!!!!!");
								mHandler.sendMessage(Message.obtain(mHandler,
										MSG_FRAME_DISABLE_GL));
							}
							return true;
						}

					});
			LogUtils.d(TAG, "f.view.getVisibility():%d", f.view.getVisibility());
			f.view.setVisibility(View.VISIBLE);
		} else {
			LogUtils.d(TAG, "------------- sendMessage MSG_FRAME_DISABLE_GL !!!!!!!!!!!!!!");
			mHandler.sendMessage(Message.obtain(mHandler, MSG_FRAME_DISABLE_GL));
		}
	}

	public GLSurfaceView getSurfaceView() {
		return mSurfaceView;
	}

	@Override
	public void removeView(View view) {
		super.removeView(view);
	}

	private View findNewLayout(Configuration newConfig) {
		View layout = mFlipFrames.get(FRAME_CURRENT).layout;
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return layout.findViewById(R.id.landscape_component);
		} else {
			return layout.findViewById(R.id.portrait_component);
		}
	}

	public void finishRotate() {
		// getAndSet clears the flag in the same step, so a second finishRotate does not clear
		// pairs again.
		if (mToClearPair.getAndSet(false)) {
			mBricksController.clearRotatePair();
		}

		mHandler.sendMessage(Message.obtain(mHandler, MSG_ROTATE_FINISH));
	}

	public void onResume() {
		LogUtils.d(TAG, "onResume()");
		mConfigurationChanged = false;
		mSurfaceView.onResume();
		// An orientation change made while paused is applied on the next configuration change
		// without the rotate animation.
		mDisableRotate = mOrientation != mContext.getResources().getConfiguration().orientation ? true
				: false;
	}

	public void onPause() {
		LogUtils.d(TAG, "onPause()");
		// The GL surface stops drawing while paused, so the real current view is shown in its
		// place.
		Frame f = mFlipFrames.get(FRAME_CURRENT);
		f.view.setVisibility(View.VISIBLE);
		mFrameRenderer.pauseFlip();
		mSurfaceView.onPause();
		mOrientation = mContext.getResources().getConfiguration().orientation;
	}

	public void onStop() {
		LogUtils.d(TAG, "onStop()");
	}

	public void onDestroy() {
		LogUtils.d(TAG, "onDestroy()");
		mFrameRenderer.stopRenderer();
	}

	public void startSurface() {
		mHandler.sendMessage(Message.obtain(mHandler, MSG_SURFACE_CREATED));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Touches in the top 55 pixels show the action bar; any lower touch hides it.
		if (ev.getY() < 55) {
			mShowActionBarListener.onShow();
		} else {
			mShowActionBarListener.onHide();
		}
		
		// While not ready for flipping, keep the touch events away from the children
		if (mNeedOnLayout || !mSurfaceCreated || mConfigurationChanged
				|| mFrameRenderer.isWaitShiftTexture()) {
			return true;
		}

		// A pending disable is dropped so the GL overlay is not hidden in the middle of a gesture.
		mHandler.removeMessages(MSG_FRAME_DISABLE_GL);
		if (mFrameRenderer.getFlipController().handleTouchEvent(ev)) {
			if (!mFrameRenderer.getVisiable()) {
				mFrameRenderer.setVisiable(true);
			}

			mSurfaceView.requestRender();
		} else {
			if (!mFrameRenderer.getVisiable()) {
				mFrameRenderer.setVisiable(true);
			}

			mSurfaceView.requestRender();
			return false;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		if (ev.getY() < 55) {
			mShowActionBarListener.onShow();
		} else {
			mShowActionBarListener.onHide();
		}
		
		// Not ready: returning false lets the gesture go unconsumed.
		if (mNeedOnLayout || !mSurfaceCreated || mConfigurationChanged
				|| mFrameRenderer.isWaitShiftTexture()) {
			return false;
		}

		mHandler.removeMessages(MSG_FRAME_DISABLE_GL);
		mFrameRenderer.getFlipController().handleTouchEvent(ev);
		if (!mFrameRenderer.getVisiable()) {
			LogUtils.d(TAG, " gl visible !");
			mFrameRenderer.setVisiable(true);
		}
		mSurfaceView.requestRender();

		return true;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {

		// No-animation path: re-pick components, show the current view and clear the flag so later
		// rotations animate.
		if (mDisableRotate) {
			mBricksController.updateOrientation(newConfig);
			initFrames();
			Frame f = mFlipFrames.get(FRAME_CURRENT);
			f.view.setVisibility(View.VISIBLE);
			mDisableRotate = false;
			return;
		}

		// Animated path: flips pause and touches stay blocked through mConfigurationChanged until
		// MSG_ROTATE_FINISH clears it.
		mFrameRenderer.pauseFlip();
		mConfigurationChanged = true;

		initFrames();
		mBricksController.onConfigurationChanged(newConfig);
		mHandler.removeMessages(MSG_FRAME_DISABLE_GL);
		mFrameRenderer.setVisiable(true);
		mFrameRenderer.setHandleRotateInfo(true);
		mSurfaceView.requestRender();

		// compareAndSet keeps the listener body to one run even if another global layout arrives
		// before the listener is removed.
		final AtomicBoolean toRotate = new AtomicBoolean(true);
		final View newComponet = findNewLayout(newConfig);

		newComponet.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (toRotate.compareAndSet(true, false)) {
							long time1 = System.currentTimeMillis();
							mBricksController.onGlobalLayoutChanged();
							LogUtils.d(TAG,
									"@@ Add new brick to pair cast time: %d",
									System.currentTimeMillis() - time1);

							mFrameRenderer.onRotateAnimation();
							mFrameRenderer.setHandleRotateInfo(false);
							mFrameRenderer.setVisiable(true);

							mSurfaceView.requestRender();
							mToClearPair.set(true);

							newComponet.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		System.currentTimeMillis();

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Each frame is measured with this group's own specs so all pages fill the same area.
		for (Frame f : mFlipFrames) {
			f.layout.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Every frame is stacked at the origin at full size; only visibility decides which one
		// shows.
		for (Frame f : mFlipFrames) {
			f.layout.layout(0, 0, r - l, b - t);
		}

		// Same size as before: only pending bitmaps are uploaded, first the neighbour named by
		// mUpdateViewBitmap, then any slot still flagged.
		if (!changed && width != 0) {

			LogUtils.i(TAG, "onLayout: updateViewBitmap() mUpdateViewBitmap:%d", mUpdateViewBitmap);

			if (mUpdateViewBitmap == UPDATE_NEXT_FRAME) {
				mFrameRenderer.updateViewBitmap(mFlipFrames.get(FRAME_NEXT).view);
				mUpdateViewBitmap = UPDATE_NONE;
				mNeedUpdate[FRAME_NEXT] = false;

			} else if (mUpdateViewBitmap == UPDATE_LAST_FRAME) {
				mFrameRenderer.updateViewBitmap(mFlipFrames.get(FRAME_LAST).view);
				mUpdateViewBitmap = UPDATE_NONE;
				mNeedUpdate[FRAME_LAST] = false;
			}

			if (mNeedUpdate[FRAME_NEXT]) {
				mFrameRenderer.updateViewBitmap(mFlipFrames.get(FRAME_NEXT).view, UPDATE_NEXT_FRAME);
				mNeedUpdate[FRAME_NEXT] = false;
			}

			if (mNeedUpdate[FRAME_CURRENT]) {
				mFrameRenderer.updateViewBitmap(mFlipFrames.get(FRAME_CURRENT).view, UPDATE_CURRENT_FRAME);
				mNeedUpdate[FRAME_CURRENT] = false;
			}
			if (mNeedUpdate[FRAME_LAST]) {
				mFrameRenderer.updateViewBitmap(mFlipFrames.get(FRAME_LAST).view, UPDATE_LAST_FRAME);

				mNeedUpdate[FRAME_LAST] = false;
			}

		} else {
			// First layout or a size change: the surface is resized and, when the size really
			// differs, all three bitmaps are uploaded.
			int w = r - l;
			int h = b - t;
			mSurfaceView.layout(0, 0, w, h);

			if (width != w || height != h) {
				width = w;
				height = h;

				mFrameRenderer.updateViewBitmap(mFlipFrames.get(FRAME_NEXT).view, mFlipFrames.get(FRAME_CURRENT).view, mFlipFrames.get(FRAME_LAST).view);

				// During rotation the current view is shown later by MSG_ROTATE_FINISH instead.
				if (!mConfigurationChanged) {
					setCurrentFrameVisiable();
				}
			}
		}

		// Clearing this re-enables touch handling after any pending bitmap work above.
		mNeedOnLayout = false;
	}

	public void release() {
		mPostAdapter.release();

		// Blocks touches until the next layout pass.
		mNeedOnLayout = true;

		System.gc();
	}

	/**
	 * Pending bitmap refresh per window slot, indexed like mFlipFrames and moved with it by
	 * shiftUpdateFlag.
	 */
	private boolean[] mNeedUpdate = { false, false, false };

	private void shiftUpdateFlag(boolean action) {
		synchronized (mNeedUpdate) {

			// Forward example: flags [L, C, N] become [C, N, false]; backward gives [false, L, C].
			if (action) {
				mNeedUpdate[FRAME_LAST] = mNeedUpdate[FRAME_CURRENT];
				mNeedUpdate[FRAME_CURRENT] = mNeedUpdate[FRAME_NEXT];
				mNeedUpdate[FRAME_NEXT] = false;
			} else {
				mNeedUpdate[FRAME_NEXT] = mNeedUpdate[FRAME_CURRENT];
				mNeedUpdate[FRAME_CURRENT] = mNeedUpdate[FRAME_LAST];
				mNeedUpdate[FRAME_LAST] = false;
			}

		}
	}

	public void disableRotate(boolean b) {
		mDisableRotate = b;
	}

	private boolean mNeedOnLayout = true;

	AtomicBoolean toSetFrame = new AtomicBoolean(false);
	/**
	 * Flip results and pre-update notices are posted to the handler so window changes and
	 * visibility updates run on its thread, while render and texture callbacks only request a
	 * redraw.
	 */
	private FlipController.FlipeListener mFilpeListener = new FlipController.FlipeListener() {

		@Override
		public void onForwardFliped() {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_FRAME_FORWARD_FLIPED));
		}

		@Override
		public void onBackwardFliped() {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_FRAME_BACKWARD_FLIPED));

		}

		@Override
		public void onNoneFliped() {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_FRAME_NONE_GHANGE));
		}

		@Override
		public void onDrawRender() {
			mSurfaceView.requestRender();
		}

		@Override
		public void onForwardPreUpdate() {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_FRAME_UPDATE_FORWARD));

		}

		@Override
		public void onBackwardPreUpdate() {
			mHandler.sendMessage(Message.obtain(mHandler, MSG_FRAME_UPDATE_BACKWARD));
		}

		@Override
		public void onTextureUpdate() {
			// The next draw applies the pending texture only.
			mFrameRenderer.setOnlyApplyTexture(true);
			mSurfaceView.requestRender();
		}

		@Override
		public void current() {
			// current, forward and backward upload a bitmap directly on the calling thread; with
			// delay true, forward and backward then wait up to 150 ms on this listener's monitor.
			mFrameRenderer.updateViewBitmap(mFlipFrames.get(FRAME_CURRENT).view, UPDATE_CURRENT_FRAME);
		}

		@Override
		public void forward(boolean delay) {
			mFrameRenderer.updateViewBitmap(mFlipFrames.get(FRAME_NEXT).view, UPDATE_NEXT_FRAME);
			try {
				if (delay) {
					synchronized (this) {
						this.wait(150);
					}
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void backward(boolean delay) {
			mFrameRenderer.updateViewBitmap(mFlipFrames.get(FRAME_LAST).view, UPDATE_LAST_FRAME);
			try {
				if (delay) {
					synchronized (this) {
						this.wait(150);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	};
	
	/**
	 * Supplies the rotate animation with this view's size and bar heights: status bar height is 0
	 * on phones and the bottom bar height otherwise.
	 */
	private RotateController.RotateListener mRotateListener = new RotateController.RotateListener() {

		@Override
		public void onDrawRender() {
			mSurfaceView.requestRender();
		}

		@Override
		public void rotateFinish() {
			// The animation is turned off before finishRotate so the handler message re-shows the
			// real view after GL stops rotating.
			mFrameRenderer.offRotateAnimation();
			finishRotate();
		}

		@Override
		public int getSufaceWidth() {
			return getWidth();
		}

		@Override
		public int getSufaceHeight() {
			 return getHeight();
		}

		@Override
		public int getContentTopHeight() {
			return 0;
		}

		@Override
		public int getStatusBarHeight() {
			return ViewUtils.isPhoneModel(mContext) ? 0 : ViewUtils.getBottomBarHeight(mContext);
		}
	};
}
