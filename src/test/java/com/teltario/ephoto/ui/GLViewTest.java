/*
 * GLView's tree is tested from several sides. A down event goes to the topmost visible child under
 * it, and the rest of that gesture follows the same child in its own coordinates, falling back to
 * the parent when no child takes it. Bounds of a descendant add up parent offsets, MeasureHelper
 * adds paddings to a preferred size under a measure spec, and a GLRootView's content pane reaches
 * nested children. Touchable records each touch it receives as action@x,y, so a sequence of
 * touches is compared as one string.
 */
package com.teltario.ephoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GLViewTest {

    /** Records the touches it gets, in its own coordinates. */
    private static class Touchable extends GLView {
        final ArrayList<String> events = new ArrayList<String>();
        /**
         * The value onTouch returns, deciding whether this view claims the touch.
         */
        final boolean mConsume;

        Touchable(boolean consume) {
            mConsume = consume;
        }

        @Override
        protected boolean onTouch(MotionEvent event) {
            // Actions print as MotionEvent's numeric codes, 0 down, 1 up and 2 move, and positions
            // are truncated to int.
            events.add(event.getAction() + "@" + (int) event.getX() + "," + (int) event.getY());
            return mConsume;
        }
    }

    private static MotionEvent event(int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and the position matter
        // to these tests.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void touchGoesToTopmostVisibleChildUnderDownAndStaysWithIt() {
        Touchable parent = new Touchable(true);
        Touchable below = new Touchable(true);
        Touchable above = new Touchable(true);
        parent.addComponent(below);
        parent.addComponent(above);
        parent.layout(0, 0, 400, 400);
        below.layout(0, 0, 200, 200);
        // The two children overlap from 100 to 200 on both axes.
        above.layout(100, 100, 300, 300);

        // (150, 150) is in both children: the one added last is drawn on top and gets it.
        assertTrue(parent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 150)));
        // The move leaves its bounds but still goes to it, in its coordinates.
        parent.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 50));
        parent.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 60, 70));
        // Each position is shifted by the child's left and top of 100: the down at (150,150)
        // becomes (50,50), the move to (50,50) becomes (-50,-50), and the up at (60,70) becomes
        // (-40,-30).
        assertEquals("[0@50,50, 2@-50,-50, 1@-40,-30]", above.events.toString());
        assertTrue(below.events.isEmpty());
        // Neither the sibling nor the parent sees anything, because the child claimed the gesture.
        assertTrue(parent.events.isEmpty());

        // Hidden, the top child is skipped and the one below takes the down.
        above.setVisibility(GLView.INVISIBLE);
        above.events.clear();
        parent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 150, 150));
        assertTrue(above.events.isEmpty());
        // The lower child sits at 0,0, so its coordinates equal the parent's.
        assertEquals("[0@150,150]", below.events.toString());
    }

    @Test
    public void touchOutsideChildrenOrRefusedFallsBackToParent() {
        Touchable parent = new Touchable(true);
        Touchable refusing = new Touchable(false);
        parent.addComponent(refusing);
        parent.layout(0, 0, 400, 400);
        refusing.layout(0, 0, 100, 100);

        // (300,300) lies outside the child's 0 to 100 bounds, so only the parent is offered it.
        parent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 300));
        parent.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 20));
        // The child saw the second down (and refused it), so the parent handled both.
        assertEquals("[0@10,20]", refusing.events.toString());
        // The parent is laid out at 0,0, so it records both downs at the root's positions.
        assertEquals("[0@300,300, 0@10,20]", parent.events.toString());
    }

    @Test
    public void boundsOfDescendantAddUpParentOffsets() {
        GLView root = new GLView();
        GLView middle = new GLView();
        GLView leaf = new GLView();
        root.addComponent(middle);
        middle.addComponent(leaf);
        middle.layout(10, 20, 110, 120);
        leaf.layout(5, 6, 25, 36);

        Rect out = new Rect();
        assertTrue(root.getBoundsOf(leaf, out));
        // The leaf's 5,6 plus the middle's 10,20 gives left 15 and top 26; its right 25 and bottom
        // 36 become 35 and 56.
        assertEquals(new Rect(15, 26, 35, 56), out);
        // getBoundsOf returns false when the target is not a descendant of the view asked.
        assertFalse(leaf.getBoundsOf(root, out));

        assertTrue(middle.removeComponent(leaf));
        // removeComponent reports whether the child was present, so a second removal finds
        // nothing.
        assertFalse(middle.removeComponent(leaf));
        assertEquals(0, middle.getComponentCount());
    }

    @Test
    public void measureHelperAddsPaddingsAndFollowsSpecMode() {
        GLView view = new GLView() {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // onMeasure has to set a measured size, and MeasureHelper does so from the
                // preferred content size plus paddings.
                MeasureHelper.getInstance(this).setPreferredContentSize(100, 40)
                        .measure(widthSpec, heightSpec);
            }
        };
        view.setPaddings(5, 6, 7, 8);
        view.measure(MeasureSpec.makeMeasureSpec(80, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Width 100 + 12 is capped at 80; height is 40 + 14.
        assertEquals(80, view.getMeasuredWidth());
        assertEquals(54, view.getMeasuredHeight());

        view.requestLayout();
        view.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(300, view.getMeasuredWidth());
        // EXACTLY 300 replaces the 112 that content plus paddings would give, while AT_MOST 500
        // exceeds 54 and leaves the height unchanged.
        assertEquals(54, view.getMeasuredHeight());
    }

    @Test(expected = IllegalStateException.class)
    public void measureWithoutSetMeasuredSizeFails() {
        // A plain GLView's onMeasure sets no size, so measure throws.
        new GLView().measure(0, 0);
    }

    @Test
    public void attachReachesChildrenAndAddingTwiceFails() {
        GLView parent = new GLView();
        GLView child = new GLView();
        parent.addComponent(child);
        GLRootView root = new GLRootView(org.robolectric.RuntimeEnvironment.getApplication());
        root.setContentPane(parent);
        // Setting the content pane attaches the whole tree, so a child one level below the pane
        // reports the root, and clearing the pane detaches it again.
        assertSame(root, child.getGLRoot());
        root.setContentPane(null);
        assertNull(child.getGLRoot());
        try {
            // The child still belongs to the first parent after detaching from the root, so adding
            // it to another view throws.
            new GLView().addComponent(child);
            throw new AssertionError("a child with a parent was added again");
        } catch (IllegalStateException expected) {
        }
    }
}
