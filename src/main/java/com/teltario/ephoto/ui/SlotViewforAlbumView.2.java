package com.teltario.ephoto.ui;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import com.teltario.ephoto.app.EPhotoActivity;
import com.teltario.ephoto.util.EPhotoUtils;
import com.teltario.ephoto.util.LinkedNode;

import java.util.ArrayList;

/**
 * @Description 用于展示相册的GLView
 *
 */
public class SlotViewforAlbumView extends GLView {

    public static EPhotoActivity mEPhotoActivity; 

    /**
     * Static, so every instance of this view shares the scaling state with the scale controller.
     */
    private static boolean mIsScaling = false;

    // State of the pinch-to-scale transition of the grid layout
    private static float mProgress = 0;
    private static int mScaleIdx = 0;
    private static int mScaleOffset = 0;
    /**
     * mEPhotoActivity must be set before this is called.
     */
    public static int getDimension(int id) {
        return mEPhotoActivity.getResources().getDimensionPixelSize(id);
    }

    float factor;
    long mTempcurrentTimeMillis;

    // being of edge effect
    private boolean mIsOverScroll = false;
    // end of edge effect

    private static class ItemEntry extends LinkedNode {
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
        /**
         * Set while the item is pressed; render shrinks it while true.
         */
        public boolean scale = false;
    }

    private final Paper mPaper = new Paper();
    public LinkedNode.List<ItemEntry> mItemList = LinkedNode.newList();

    private ArrayList<ItemEntry> mCurrentItems = new ArrayList<ItemEntry>();
    private ArrayList<ItemEntry> mNextItems = new ArrayList<ItemEntry>();

    private Listener mListener;
    private boolean mDownInScrolling;
    private boolean mMoreAnimation = false;

    private MyAnimation mAnimation = null;
    private final PositionRepository.Position mTempPosition = new PositionRepository.Position();
    private PositionProvider mPositions;

    private int mStartIndex = -1;
    private UserInteractionListener mUIListener;
    
    // being of edge effect
    private int mOverscrollEffect = 0;
    private EdgeEffect mEffect [] = new EdgeEffect[4];
    /**
     * Holds four 4x4 matrices, one per edge effect.
     */
    private float[] mMatrix = new float[16 * 4];
    // end of edge effect

    private final Layout mLayout;
    // The mScrollY is the current scrolling position.
    private int mScrollY;

    private final ScrollerHelper mScroller;
    private final Handler mHandler;

    private boolean mIsTablet = false;
    
    @Override
    protected void render(GLCanvas canvas) {
        super.render(canvas);
        long currentTimeMillis = canvas.currentAnimationTimeMillis();
        mTempcurrentTimeMillis = currentTimeMillis;
        boolean more = mScroller.advanceAnimation(currentTimeMillis);
        int savedPositon = mScrollX;
        updateScrollPosition(mScroller.getPosition(), false);

        boolean paperActive = false;
        // The paper bounce runs only in effect mode 0, the same mode that onScroll uses for edge
        // pulls.
        if (mOverscrollEffect == 0) {
            int currentPosition = mScrollX;
            int limit = mLayout.getScrollLimit();
            // Fires only on the frame where the scroller first lands on an edge. The velocity is
            // negated at the bottom so the paper bends the other way. A NaN velocity is skipped.
            if ((savedPositon > 0 && currentPosition == 0)
                    || (savedPositon < limit && currentPosition == limit)) {
                float v = mScroller.getCurrVelocity();
                if (currentPosition == limit) v = -v;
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
        // While pinching, the scroll follows the interpolated slot mScaleIdx plus mScaleOffset, so
        // that slot stays anchored on screen.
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
        	// Pressed items shrink by 0.02 per frame and stop once they are at or below 0.94.
        	// Released items grow back and are clamped at 1.0. Either way another frame is
        	// requested until they settle.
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
            // In the result, bit 0 means the item wants another render pass and bit 1 means it
            // still animates.
            int m = renderItem(canvas, node, animatedValue, pass, paperActive);
            if ((m & 1) != 0)
                mCurrentItems.add(node);
            more |= ((m & 2) != 0);
            node = list.previousOf(node);
        }

        // Items asking for more passes are re-rendered with an increasing pass number until none
        // ask. The two lists are swapped rather than reallocated, and mCurrentItems is always
        // empty when the loop ends.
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

        // Edge effects are drawn in screen space after the scroll translation is undone. Each of
        // the four uses its own 16-float matrix at offset i*16 in mMatrix.
        canvas.translate(0, mScrollY, 0);

        if (mIsOverScroll) {
            for (int i = 0; i < 4; i++) {
                canvas.save(4);
                canvas.multiplyMatrix(mMatrix, i * 16);
                more |= mEffect[i].draw(canvas);
                canvas.restore();
            }
        }
        if (more) invalidate();

        final UserInteractionListener listener = mUIListener;
        // Reported once, on the first frame after animation stops. It is posted through mHandler
        // rather than called from inside render.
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

    private int renderItem(GLCanvas canvas, ItemEntry item, float interpolate, int pass, boolean paperActive) {
        canvas.save(6);
        PositionRepository.Position position = item.target;
        // mTempPosition is shared scratch space. The target is moved into screen coordinates for
        // the provider lookup, and the returned source is moved back into content coordinates
        // before interpolating.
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
            // On tablets the target is interpolated with itself, so items never fly in from their
            // source position.
            if (mIsTablet) {
                PositionRepository.Position.interpolate(item.target, item.target, position, interpolate);
            } else {
                PositionRepository.Position.interpolate(source, item.target, position, interpolate);
            }
        }

        // During a pinch, the slot size and position come from the scale progress and override the
        // transition position above.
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
        // theta is scaled by 10 before rotating about the z axis.
        canvas.rotate(position.theta * 10, 0, 0, 1);
        int result = item.item.render(canvas, pass);
        canvas.restore();
        return result;
    }

    public void setStartIndex(int index) {
        mStartIndex = index;
    }

    public boolean setSlotCount(int slotCount) {
        boolean changed = mLayout.setSlotCount(slotCount);
        // A pending start index is applied once, only after the slot count is known, and is then
        // cleared.
        if (mStartIndex != -1) {
            setCenterIndex(mStartIndex);
            mStartIndex = -1;
        }

        // Reapplied with force, since a new slot count can change the scroll limit.
        updateScrollPosition(mScrollY, true);
        return changed;
    }

    // Keeps scrolling toward the top or bottom until stopped or an edge is reached
    class AutoScrollThread extends Thread{
    	boolean active = false;
        boolean isTop = true;
        /**
         * Each step moves the scroll by this length every 10 ms.
         */
        int scrollLength = EPhotoUtils.getAutoScrollLength();
        public AutoScrollThread(boolean isTop) {
            this.isTop = isTop;
        }

        @Override
    	public void run() {
            active = true;
    		while(active) {
                if (isTop) {
                    setScrollPosition(mScroller.getPosition() - scrollLength);
                } else {
                    setScrollPosition(mScroller.getPosition() + scrollLength);
                }
    			invalidate();
    			SystemClock.sleep(10);
                // Once the edge in the scroll direction is reached, the edge glow is pulled 500
                // times with growing strength. Sleeping i%2 ms alternates 0 and 1 ms, about 250 ms
                // in all. Then the thread ends.
                if (mScroller.getPosition() == 0 && isTop) {
                    mIsOverScroll = true;
                    for (int i = 0; i < 500; i++) {
                        // Edge effect 0 is the top edge and 2 is the bottom edge.
                        EdgeonPull(i, 0);
                        invalidate();
                        EdgeonRelease();
                        SystemClock.sleep(i%2);
                    }
                    active = false;
                } else if (mScroller.getPosition() == mLayout.getScrollLimit() && !isTop) {
                    mIsOverScroll = true;
                    for (int i = 0; i < 500; i++) {
                        EdgeonPull(i, 2);
                        invalidate();
                        EdgeonRelease();
                        SystemClock.sleep(i%2);
                    }
                    active = false;
                }
    		}
    	}
    	public void stopThread(){
    		active =false;
            mIsOverScroll = false;
    		EdgeonRelease();
    		interrupt();
            
    	}
    }


    private class MyGestureListener implements GestureDetector.OnGestureListener {

        /**
         * Makes sure each onDown to the listener gets exactly one onUp, however the gesture ends.
         */
        private boolean isDown;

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

        @Override
        public boolean onDown(MotionEvent e) {
            // a MotionEvent.ACTION_DOWN event has been reported.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            // do fling
            cancelDown();
            int scrollLimit = mLayout.getScrollLimit();
            // A zero limit means the content fits, so there is nothing to fling.
            if (scrollLimit == 0) return false;
            // The velocity is negated because an upward finger fling (negative velocityY) must
            // increase the scroll position.
            mScroller.fling((int) -velocityY, 0, scrollLimit);
            if (mUIListener != null) mUIListener.onUserInteractionBegin();
            invalidate();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            cancelDown();
            // A nonzero return means the drag went past an edge. Dragging down (negative distance)
            // pulls the top glow, and dragging up pulls the bottom glow.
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

        @Override
        public void onLongPress(MotionEvent e) {
            cancelDown();
            if (mDownInScrolling) return;
            // Rendering is locked so the long-tap handler runs without a frame being drawn at the
            // same time.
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

    private static class GridLayoutScaleController {
        private float tempFactor = 1.0f;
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

        /**
         * Progress moves by twice the change in cumulative factor and stays within 0 to 1. For
         * example, pinching from 1.0 to 1.25 while at scale 0 gives progress 0.5. Reaching 1
         * switches the block scale at once and restarts progress at 0, so one long pinch can keep
         * going in the new layout.
         */
        public void onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            if(factor > tempFactor) {
            	//room in
            	if(mGridBlock.getScale() == 0) {
            		mProgress += 2*(factor - tempFactor);
                	mProgress = Math.min(1.0f, mProgress);
                	if(mProgress == 1.0f) {
                		mGridBlock.setScale(1);
                		mView.reSetDisplayItem();
                		mProgress = 0.0f;
                	}
            	} else {
                	mProgress -= 2*(factor - tempFactor);
                	mProgress = Math.max(0.0f, mProgress);
            	}
            } else {
            	//room out
            	if(mGridBlock.getScale() == 0) {
            		mProgress -= 2*(tempFactor-factor);
            		mProgress = Math.max(0.0f, mProgress);
            	} else {
            		mProgress += 2*(tempFactor-factor);
            		mProgress = Math.min(1.0f, mProgress);
                	if(mProgress == 1.0f) {
                		mGridBlock.setScale(0);
                		mView.reSetDisplayItem();
                		mProgress = 0.0f;
                	}
            	}
            }
            tempFactor = factor;
        }
        
        public void onScaleEnd() {
        	// Past halfway the switch is kept; otherwise the layout snaps back to the current
        	// scale.
        	if(mProgress > 0.5f) {
        		if(mGridBlock.getScale() == 0) {
        			mGridBlock.setScale(1);
        		} else {
        			mGridBlock.setScale(0);
        		}
        	}
    		mView.reSetDisplayItem();
        	mProgress = 0;
        	tempFactor = 1;
        	mIsScaling = false;
        }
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
            // Returning false keeps ScaleGestureDetector from resetting its baseline, so
            // getScaleFactor() stays cumulative since the gesture began; the controller relies on
            // that to take per-event deltas against tempFactor.
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mLayout.onScaleEnd();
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

    public static class SlotIndexAndRect {
    	public int slotindex;
    	public int left, top, width, height;
    	public SlotIndexAndRect(int index, int left, int top, int width, int height) {
    		this.slotindex = index;
    		this.left = left;
    		this.top = top;
    		this.width = width;
    		this.height = height;
    	}
    }
}
