/*
 * The place screens' drawer container: the first child is the content, children with
 * layout_gravity start/left or end/right are drawers that slide in over it, dragged from the edge
 * (ViewDragHelper) or opened and closed by code. Reports slide, open and close to its listener.
 */
package com.teltario.ephoto.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each child's drawer state lives in its LayoutParams as onScreen, the fraction shown (0 hidden, 1
 * fully shown), plus an open flag. Drags, code calls and layout all read or write that pair, so
 * onLayout only has to turn onScreen into a left edge and never asks the drag helpers where a
 * drawer is.
 */
public class DrawerLayout extends ViewGroup {
    /**
     * Only UNLOCKED lets touches reach the drag helpers. LOCKED_CLOSED also closes every drawer
     * when it is set. LOCKED_OPEN only stops touch handling and opens nothing itself.
     */
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;
    public static final int LOCK_MODE_LOCKED_OPEN = 2;

    /**
     * These equal ViewDragHelper's states, so the values passed to onDrawerStateChanged can be
     * compared with these constants.
     */
    public static final int STATE_IDLE = ViewDragHelper.STATE_IDLE;
    public static final int STATE_DRAGGING = ViewDragHelper.STATE_DRAGGING;
    public static final int STATE_SETTLING = ViewDragHelper.STATE_SETTLING;

    /**
     * Holds a single attribute, so index 0 in the LayoutParams constructor reads layout_gravity.
     */
    private static final int[] LAYOUT_ATTRS = new int[] {android.R.attr.layout_gravity};
    /**
     * Scaled by screen density in the constructor. At density 2, a release must pass 800 px/s to
     * count as a fling; slower releases reach onViewReleased with a velocity of 0.
     */
    private static final float MIN_FLING_VELOCITY = 400; // dp per second

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    /** Read by the screens through reflection (its edge size). */
    private final ViewDragHelper mLeftDragger;
    private final ViewDragHelper mRightDragger;
    /**
     * Called synchronously from setOffset and from the drag callback; null means no events are
     * sent.
     */
    private DrawerListener mListener;
    private int mLockMode = LOCK_MODE_UNLOCKED;
    private Drawable mShadowStart;
    private Drawable mShadowEnd;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds one helper per edge, each with its own DragCallback, using the helper's default
     * sensitivity of 1.0. Clearing the will-not-draw flag, which a ViewGroup has by default, lets
     * this view take part in drawing.
     */
    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mLeftDragger = ViewDragHelper.create(this, 1.0f, new DragCallback(Gravity.LEFT));
        mLeftDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        mLeftDragger.setMinVelocity(MIN_FLING_VELOCITY * density);
        mRightDragger = ViewDragHelper.create(this, 1.0f, new DragCallback(Gravity.RIGHT));
        mRightDragger.setEdgeTrackingEnabled(ViewDragHelper.EDGE_RIGHT);
        mRightDragger.setMinVelocity(MIN_FLING_VELOCITY * density);
        setWillNotDraw(false);
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    /**
     * The mode is stored before closing, so touches are ignored from this call on.
     */
    public void setDrawerLockMode(int lockMode) {
        mLockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            closeDrawers();
        }
    }

    public void setDrawerShadow(int resId, int gravity) {
        setDrawerShadow(getResources().getDrawable(resId), gravity);
    }

    /**
     * Any gravity whose absolute form lacks the LEFT bits, NO_GRAVITY included, sets the end
     * shadow. START and END are resolved once, here, against the current layout direction, so in a
     * right-to-left layout a START shadow is stored as the end shadow and drawn beside the right
     * drawer.
     */
    public void setDrawerShadow(Drawable shadow, int gravity) {
        if ((absGravity(gravity) & Gravity.LEFT) == Gravity.LEFT) {
            mShadowStart = shadow;
        } else {
            mShadowEnd = shadow;
        }
        invalidate();
    }

    /**
     * Turns START and END into LEFT or RIGHT using this view's layout direction; plain LEFT and
     * RIGHT pass through unchanged.
     */
    private int absGravity(int gravity) {
        return GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this));
    }

    /** The side a child slides in from (LEFT or RIGHT), or 0 for the content. */
    int drawerSide(View child) {
        // LEFT is tested first, so a gravity with both sets of bits, such as FILL_HORIZONTAL,
        // makes a left drawer. CENTER_HORIZONTAL or no gravity makes content. The cast holds
        // because checkLayoutParams forces every child's params to be this class.
        int g = absGravity(((LayoutParams) child.getLayoutParams()).gravity);
        if ((g & Gravity.LEFT) == Gravity.LEFT) return Gravity.LEFT;
        if ((g & Gravity.RIGHT) == Gravity.RIGHT) return Gravity.RIGHT;
        return 0;
    }

    View findDrawer(int gravity) {
        // The gravity is masked to its horizontal bits and the first child on that side is
        // returned. A second drawer on the same side is only ever reached by closeDrawers.
        int side = absGravity(gravity) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerSide(child) == side) return child;
        }
        return null;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && ((LayoutParams) drawer.getLayoutParams()).open;
    }

    public boolean isDrawerOpen(View drawer) {
        return ((LayoutParams) drawer.getLayoutParams()).open;
    }

    /**
     * Jumps without animation: the helpers are not used, so this sends only slide and opened
     * events, with no settling and no state change.
     */
    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) moveDrawer(drawer, 1f);
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) moveDrawer(drawer, 0f);
    }

    /**
     * Closes every drawer child, not just the first one on each side.
     */
    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (drawerSide(child) != 0) moveDrawer(child, 0f);
        }
    }

    /** Puts a drawer at once at an offset (0 closed, 1 open). */
    private void moveDrawer(View drawer, float offset) {
        // A relayout is needed because onLayout is where onScreen becomes a position; the
        // invalidate redraws the shadows.
        setOffset(drawer, offset);
        requestLayout();
        invalidate();
    }

    private void setOffset(View drawer, float offset) {
        LayoutParams lp = (LayoutParams) drawer.getLayoutParams();
        // Returns early when nothing would change. A closed drawer has onScreen 0 and open false,
        // so closing it again gives 0 == 0 and false == false and sends no events.
        if (lp.onScreen == offset && lp.open == (offset == 1f)) return;
        lp.onScreen = offset;
        // The slide is reported before opened or closed, so a listener sees offset 1 before
        // onDrawerOpened. The open flag turns true only at exactly 1 and false only at exactly 0,
        // so a drawer partway through a drag keeps its earlier state.
        if (mListener != null) mListener.onDrawerSlide(drawer, offset);
        if (offset == 1f && !lp.open) {
            lp.open = true;
            if (mListener != null) mListener.onDrawerOpened(drawer);
        } else if (offset == 0f && lp.open) {
            lp.open = false;
            if (mListener != null) mListener.onDrawerClosed(drawer);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given sizes as its own whatever the spec mode, so it expects exact bounds from
        // its parent.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Every child gets the full height minus its vertical margins, as an exact size.
            int childHeightSpec = MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin,
                    MeasureSpec.EXACTLY);
            int childWidthSpec;
            // The content child fills the width minus its margins. Drawers measure their own
            // layout_width against the parent spec, so a drawer declared match_parent covers the
            // whole width.
            if (drawerSide(child) == 0) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin,
                        MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin + lp.rightMargin, lp.width);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A left drawer 300 wide at onScreen 0.5 gets left = -300 + 150 = -150. A right drawer of
        // the same width in a 1080-wide layout gets 1080 - 150 = 930. Drawers ignore their
        // horizontal margins here, and every child's top is its top margin.
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int side = drawerSide(child);
            int left;
            if (side == 0) {
                left = lp.leftMargin;
            } else if (side == Gravity.LEFT) {
                left = -w + (int) (w * lp.onScreen);
            } else {
                left = width - (int) (w * lp.onScreen);
            }
            child.layout(left, lp.topMargin, left + w, lp.topMargin + child.getMeasuredHeight());
        }
    }

    @Override
    public void computeScroll() {
        // Both helpers advance any settle animation on each frame, and another frame is posted
        // while either is still moving. The resulting moves come back through
        // onViewPositionChanged. Passing true defers the helper's state callbacks to a posted
        // message.
        boolean left = mLeftDragger.continueSettling(true);
        boolean right = mRightDragger.continueSettling(true);
        if (left || right) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The child is drawn first and its shadow over it, on the content side: right of a left
        // drawer, left of a right drawer. The strip is the drawable's intrinsic width wide, or
        // zero wide when that width is negative. Nothing is drawn at onScreen 0, and the content
        // child never gets a shadow.
        boolean result = super.drawChild(canvas, child, drawingTime);
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        int side = drawerSide(child);
        if (lp.onScreen > 0) {
            if (side == Gravity.LEFT && mShadowStart != null) {
                int w = mShadowStart.getIntrinsicWidth();
                mShadowStart.setBounds(child.getRight(), child.getTop(), child.getRight() + Math.max(w, 0),
                        child.getBottom());
                mShadowStart.draw(canvas);
            } else if (side == Gravity.RIGHT && mShadowEnd != null) {
                int w = mShadowEnd.getIntrinsicWidth();
                mShadowEnd.setBounds(child.getLeft() - Math.max(w, 0), child.getTop(), child.getLeft(),
                        child.getBottom());
                mShadowEnd.draw(canvas);
            }
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLockMode != LOCK_MODE_UNLOCKED) return false;
        // Both results are stored before they are combined, so the second helper is never skipped
        // by short-circuit evaluation and each tracks its own edge on every event. When locked,
        // this returns false and the children keep their touches.
        boolean left = mLeftDragger.shouldInterceptTouchEvent(ev);
        boolean right = mRightDragger.shouldInterceptTouchEvent(ev);
        return left || right;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, this returns false so the event goes back up to the parent. Otherwise it
        // returns true, which keeps the rest of the gesture coming here.
        if (mLockMode != LOCK_MODE_UNLOCKED) return false;
        mLeftDragger.processTouchEvent(ev);
        mRightDragger.processTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // A tap on the content outside an open drawer closes it.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The drawer is closed only when both helpers are idle, so the up that ends a drag
                // or starts a settle is left to the settle. The x test is against the drawer's own
                // left and right edges.
                if (drawerSide(child) != 0 && isDrawerOpen(child)
                        && (ev.getX() < child.getLeft() || ev.getX() > child.getRight())
                        && mLeftDragger.getViewDragState() == ViewDragHelper.STATE_IDLE
                        && mRightDragger.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                    moveDrawer(child, 0f);
                }
            }
        }
        return true;
    }

    /**
     * One instance per edge; mSide ties it to its own helper, so a left-edge gesture can only move
     * the left drawer.
     */
    private class DragCallback extends ViewDragHelper.Callback {
        private final int mSide;

        DragCallback(int side) {
            mSide = side;
        }

        private ViewDragHelper dragger() {
            return mSide == Gravity.LEFT ? mLeftDragger : mRightDragger;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only a drawer on this side can be captured, so the content and the opposite drawer
            // are never dragged by this helper. The lock mode is checked again because it can
            // change during a gesture.
            return drawerSide(child) == mSide && mLockMode == LOCK_MODE_UNLOCKED;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            // An edge swipe grabs the drawer even while it is fully off screen, where a direct
            // touch cannot land on it. captureChildView does not go through tryCaptureView.
            View drawer = findDrawer(mSide);
            if (drawer != null && mLockMode == LOCK_MODE_UNLOCKED) {
                dragger().captureChildView(drawer, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal moves past its touch slop as a
            // drag; the content gets 0.
            return drawerSide(child) != 0 ? child.getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps a drawer between hidden and fully shown. For a left drawer 300 wide, left
            // stays in [-300, 0]; for a right one in a 1080-wide layout, it stays in [780, 1080].
            int w = child.getWidth();
            if (mSide == Gravity.LEFT) {
                return Math.max(-w, Math.min(left, 0));
            }
            return Math.max(getWidth() - w, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Returning the current top pins every drag to the horizontal axis.
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Turns the new left edge back into onScreen. A left drawer 300 wide at left -120
            // gives (300 - 120) / 300 = 0.6; a right one at 930 in 1080 gives 150 / 300 = 0.5. A
            // zero width is skipped so nothing is divided by it, and the result is clamped to [0,
            // 1] before setOffset sends the events.
            int w = changedView.getWidth();
            if (w <= 0) return;
            float offset = mSide == Gravity.LEFT ? (float) (w + left) / w : (float) (getWidth() - left) / w;
            setOffset(changedView, Math.max(0f, Math.min(1f, offset)));
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // A fling toward the open side opens and one toward the closed side closes. With zero
            // velocity, the drawer opens only when more than half is shown: a left drawer released
            // at 0.6 settles at left 0. computeScroll then drives the settle.
            float offset = ((LayoutParams) releasedChild.getLayoutParams()).onScreen;
            int w = releasedChild.getWidth();
            boolean open = mSide == Gravity.LEFT ? (xvel > 0 || (xvel == 0 && offset > 0.5f))
                    : (xvel < 0 || (xvel == 0 && offset > 0.5f));
            int left = mSide == Gravity.LEFT ? (open ? 0 : -w) : (open ? getWidth() - w : getWidth());
            dragger().settleCapturedViewAt(left, releasedChild.getTop());
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Both helpers report through the one listener, so the state does not say which edge
            // it came from.
            if (mListener != null) mListener.onDrawerStateChanged(state);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's params pass, so other params are converted through
        // generateLayoutParams and the casts elsewhere hold.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A child added without params fills the layout and has no gravity, so it is treated as
        // content.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are kept when the source has them; in either case gravity starts at NO_GRAVITY,
        // so the child becomes content.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Also carries each child's drawer state. onScreen and open start at 0 and false, so a drawer
     * is first laid out closed.
     */
    public static class LayoutParams extends MarginLayoutParams {
        public int gravity = Gravity.NO_GRAVITY;
        float onScreen;
        boolean open;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, LAYOUT_ATTRS);
            // A child without layout_gravity keeps NO_GRAVITY and is laid out as content.
            gravity = a.getInt(0, Gravity.NO_GRAVITY);
            a.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
