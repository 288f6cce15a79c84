/*
 * Keeps a sliding window of page frames, each holding the brick slots of one page layout, and
 * fills those slots with post views from the FlipAdapter. As it fills or drops slots it moves the
 * adapter's head and tail indices to match. addFrame grows the window at one end and removeFrame
 * shrinks it at the other, so the adapter's head-to-tail range always covers the posts bound in
 * the listed frames. The frame at list index 1 is treated as the visible page: touch lookup and
 * rotate-pair collection read only that frame, so those calls need at least two frames. On a
 * rotation the controller records brick views as RotatePairs for the animation. It then asks every
 * pair to move its post view into the brick of the new orientation.
 */
package com.teltario.ephoto.flip;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.teltario.ephoto.R;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.flip.utils.LogUtils;
import com.teltario.ephoto.flip.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class BrickViewsController {
	private static final String TAG = BrickViewsController.class.getSimpleName();
	private Context mContext;
	private FlipAdapter mAdapter;
	private int mOrientation;		// will be used to judge a specific view as post view
	private int mOrientationAngle;
	private int mNewOrientationAngle;

	// Rotation Animation
	private ArrayList<RotatePair> mRotatePairs = new ArrayList<RotatePair>();

	/**
	 * The first frame holds the lowest post positions and the last frame the highest; index 1 is
	 * the page read by touch and rotation code.
	 */
	private LinkedList<Frame> mFrames = new LinkedList<Frame>();

	private static final boolean DEBUG = false;
	private static final boolean PORTRAIT = false;
	private static final boolean LANDSCAPE = true;

	public BrickViewsController(Context context, FlipAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
		// Orientation setup
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Display rotation constant at creation; getOrientationAngle reports it as the starting
		// angle of the next rotation.
		mOrientationAngle = wm.getDefaultDisplay().getRotation();
		mOrientation = mContext.getResources().getConfiguration().orientation;
	}

	public ArrayList<RotatePair> getRotatePair() {
		return mRotatePairs;
	}

	public void clearRotatePair() {
		mRotatePairs.clear();
	}

	/**
	 * mOrientation already holds the new value here, so the pairs are built from the views of the
	 * orientation being left (portrait views when turning to landscape). The post views are moved
	 * to the new layout afterwards. Needs mFrames to hold at least two frames.
	 */
	public void onConfigurationChanged(Configuration newConfig) {

		mOrientation = newConfig.orientation;

		// Add new RotatePiars
		long time = System.currentTimeMillis();
		Iterator<BrickPair> it = mFrames.get(1).getBrickPairs().iterator();
		while (it.hasNext()) {
			BrickPair bp = it.next();

			int id = bp.getId();
			//	if not found the same RotatePair, add this new RotatePair
			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE){
				ViewUtils.addRotatePairs(mContext, bp.ViewOfPortrait, id, mRotatePairs);
			}else {
				ViewUtils.addRotatePairs(mContext, bp.ViewOfLandscape, id, mRotatePairs);
			}

		}
		LogUtils.d(TAG, "## Add new RotatePiar cast time: %d", System.currentTimeMillis() - time);
		// Swap brickPair which near current index
		time = System.currentTimeMillis();
		swapBrickPair();
		LogUtils.d(TAG, "## Swap post view cast time: %d", System.currentTimeMillis() - time);
	}


	/**
	 * Unlike onConfigurationChanged, this reads the views of the orientation now shown, so the
	 * rotate pairs also get the views as laid out after the change.
	 */
	public void onGlobalLayoutChanged() {
		//Orientation animation - addRotatePairs
		long time = System.currentTimeMillis();
		Iterator<BrickPair> it = mFrames.get(1).getBrickPairs().iterator();
		while (it.hasNext()) {
			BrickPair bp = it.next();

			int id = bp.getId();

			if (mOrientation == Configuration.ORIENTATION_LANDSCAPE){
				ViewUtils.addRotatePairs(mContext, bp.ViewOfLandscape, id, mRotatePairs);
			} else {
				ViewUtils.addRotatePairs(mContext, bp.ViewOfPortrait, id, mRotatePairs);	
			}
		}
		LogUtils.d(TAG, "update RotatePiar cast time: %d", System.currentTimeMillis() - time);
	}

	/**
	 * Walks every frame, not only the visible one, so pages off screen are already in the right
	 * orientation when flipped to.
	 */
	private void swapBrickPair() {	
		Iterator<Frame> it = mFrames.iterator();
		while (it.hasNext()) {
			Iterator<BrickPair> looper = it.next().getBrickPairs().iterator();
			while (looper.hasNext()) {
				looper.next().swapPostComponent(mOrientation);
			}
		}
	}

	/**
	 * Returns {previous rotation, current rotation} and makes the current one the new baseline, so
	 * a second call with no new rotation gives two equal values, e.g. {0, 1} then {1, 1}.
	 */
	public int[] getOrientationAngle() {

		// Get rotation angle
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mNewOrientationAngle = wm.getDefaultDisplay().getRotation();

		int[] degree = {mOrientationAngle, mNewOrientationAngle};
		// update mOrientationAngle
		mOrientationAngle = mNewOrientationAngle;
		return degree;
	}

	/**
	 * Like onConfigurationChanged but collects no rotate pairs; it also resets the rotation
	 * baseline, so the next getOrientationAngle sees no change.
	 */
	public void updateOrientation(Configuration newConfig) {
		mOrientation = newConfig.orientation;
		// Get rotation angle
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		mOrientationAngle = wm.getDefaultDisplay().getRotation();

		swapBrickPair();
	}

	/**
	 * Forward adds the page after the window and fills it from tail+1; backward adds it before the
	 * window and fills it up to just below the old head. Forward with tail 3 and 4 bricks binds
	 * posts 4..7 and moves the tail to 7. Backward with head 8 and 3 bricks first moves the head
	 * to 5, then binds posts 5..7.
	 */
	public void addFrame(int pos, View pageLayout, boolean isForward) {
		Frame f = new Frame(pos, pageLayout);

		int i = 0;
		if (isForward) {
			mFrames.addLast(f);
			int count = mFrames.getLast().getBrickPairs().size();
			// The empty frame stays in the list and the tail index is left untouched.
			if (count == 0) {		// if no more posts
				return;
			}
			int headIndex = mAdapter.getTailIndex() + 1;
			View[] views = mAdapter.getViewsByPostSorting(headIndex, null, null, count);
			Iterator<BrickPair> it = mFrames.getLast().getBrickPairs().iterator();
			while (it.hasNext()) {
				BrickPair bp = it.next();
				bp.setPostBrick(views[i], mOrientation);
				i++;
			}
			mAdapter.shiftTailIndex(count, isForward);

		} else {
			mFrames.addFirst(f);
			int count = f.getBrickPairs().size();
			// The head moves before fetching because the new views start at the new head.
			mAdapter.shiftHeadIndex(count, isForward);
			int headIndex = mAdapter.getHeadIndex();
			View[] views = mAdapter.getViewsByPostSorting(headIndex, null, null, count);
			Iterator<BrickPair> it = mFrames.getFirst().getBrickPairs().iterator();
			while (it.hasNext()) {
				BrickPair bp = it.next();
				bp.setPostBrick(views[i], mOrientation);
				i++;
			}
		}
	}

	/**
	 * Drops the frame on the side being left behind and moves the matching index past its posts,
	 * e.g. moving forward with 3 bricks in the first frame raises the head by 3.
	 */
	public void removeFrame(boolean isForward) {
		if (isForward) {
			int count = mFrames.getFirst().getBrickPairs().size();
			mAdapter.shiftHeadIndex(count, isForward);
			mFrames.removeFirst();
		} else {
			int count = mFrames.getLast().getBrickPairs().size();
			mAdapter.shiftTailIndex(count, isForward);
			mFrames.removeLast();
		}
	}


	/**
	 * Hit-tests the visible frame's bricks for the current orientation; returns null when no brick
	 * contains the point.
	 */
	public MediaItem findPostBrick(int x, int y) {

		MediaItem item = null;
		// Frame 1's first post comes right after frame 0's posts, and each pair is counted in list
		// order, the same order addFrame used to assign views.
		int index = mAdapter.getHeadIndex() + mFrames.get(0).getBrickPairs().size();
		Frame f = mFrames.get(1);
		Iterator<BrickPair> it = f.getBrickPairs().iterator();

		while (it.hasNext()) {
			BrickPair bp = it.next();

			int borders[] = bp.getBrick(mOrientation).getBorder();
			// Borders are read as left, top, right, bottom; a point exactly on an edge counts as a
			// miss.
			if (borders[0] < x && x < borders[2] && borders[1] < y && y < borders[3]) {
				item = mAdapter.getPostMediaItem(index);
				return item;
			}	
			index++;				
		}
		return item;
	}

	/**
	 * Maps a post position to 0, 1 or 2 for the first, middle and last frame, or -1 outside
	 * head..tail. With head 0, a first frame of 3 bricks, tail 11 and a last frame of 4 bricks,
	 * the bounds are 3 and 7, so position 2 gives 0, 5 gives 1 and 9 gives 2.
	 */
	public int findPostFrame(int pos) {
		int headIndex = mAdapter.getHeadIndex();
		int tailIndex = mAdapter.getTailIndex();
		int leftFrameBound = headIndex + mFrames.getFirst().getBrickCount();
		int rightFrameBound = tailIndex - mFrames.getLast().getBrickCount();
		int frame = -1;
		if (headIndex <= pos && pos < leftFrameBound) {
			frame = 0;
		} else if (leftFrameBound <= pos && pos <= rightFrameBound) {
			frame = 1;
		} else if (rightFrameBound < pos && pos <= tailIndex) {
			frame = 2;
		}
		return frame;
	}

	public class Frame {

		/**
		 * Pairs the landscape and portrait bricks of one layout; after construction they are kept
		 * in BrickPair's compareTo order.
		 */
		private ArrayList<BrickPair> mBricks = new ArrayList<BrickPair>();

		/**
		 * Landscape bricks are scanned first, so each pair is created from its landscape brick and
		 * the matching portrait brick is merged into it.
		 */
		public Frame(int pos, View mGroup) {

			long time = System.currentTimeMillis();

			/*
			 * Step1. add all Bricks to mBricks
			 */

			addBrickPair(mGroup.findViewById(R.id.landscape_component), LANDSCAPE);
			addBrickPair(mGroup.findViewById(R.id.portrait_component), PORTRAIT);
		

			/*
			 * Step2. sort Bricks in mBricks
			 */
			sortBricks();
		}


		public int getBrickCount() {
			return mBricks.size();
		}

		public ArrayList<BrickPair> getBrickPairs() {
			return mBricks;
		}

		/*
		 * The exported View must have his own id. Or the following search will
		 * not work.
		 */
		private void addBrickPair(View parent, boolean state) {

			// A Brick is taken as a leaf and its children are not searched. indexOf uses
			// BrickPair.equals, so a brick joins an existing pair only when the new pair equals
			// it.
			if (parent instanceof Brick) {
				BrickPair bp = new BrickPair(parent.getId());
				int index = mBricks.indexOf(bp);
				if (index == -1) {
					if (state == LANDSCAPE) {
						bp.ViewOfLandscape = (Brick) parent;
					} else {
						bp.ViewOfPortrait = (Brick) parent;
					}
					mBricks.add(bp);
				} else {
					mBricks.get(index).updatePair(parent);
				}
			} else if (parent instanceof ViewGroup) {
				ViewGroup pGroup = (ViewGroup) parent;
				for (int i = 0; i < pGroup.getChildCount(); i++) {
					addBrickPair(((ViewGroup) parent).getChildAt(i), state);
				}
			} 
		}

		private void sortBricks() {
			/*
			 * Collections.sort() is a merge sort algorithm.
			 * The sort does not reorder equal elements.
			 */
			/* 
			 * BrickPair: 
			 * BrickPair implements Comparable<BrickPair> 
			 * Must override compareTo()
			 */
			Collections.sort(mBricks);
		}

	}
}
