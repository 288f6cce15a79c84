/*
 * Hosts a GLView tree in an ordinary Android View, where requestRender only invalidates the view.
 * Each onDraw runs under the render lock: it resizes the canvas and lays out the content pane if a
 * layout is pending, and it gives animations registered since the last frame that frame's time as
 * their start. It then renders the tree through CanvasGLCanvas and runs the idle listeners. Touch
 * and hover events reach the tree under the same lock, so code holding lockRenderThread keeps the
 * tree still. Freeze and pause skip frames without dropping a pending layout.
 */
package com.teltario.ephoto.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.teltario.ephoto.anim.CanvasAnimation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stands in for the OpenGL renderer (a GLSurfaceView with a GL render thread): a plain View whose
 * onDraw lays out and renders the GLView tree through CanvasGLCanvas, and which passes touch and
 * hover events to the tree. The render lock guards the tree as the GL thread's lock did.
 */
public class GLRootView extends View implements GLRoot {

    /**
     * Reentrant, so a thread that took it through lockRenderThread can still call
     * requestLayoutContentPane, which locks again.
     */
    private final ReentrantLock mRenderLock = new ReentrantLock();
    private final CanvasGLCanvas mCanvas = new CanvasGLCanvas();
    /**
     * Animations started since the last frame; onDraw gives each one that frame's time as its
     * start and then empties the list.
     */
    private final ArrayList<CanvasAnimation> mAnimations = new ArrayList<CanvasAnimation>();
    /**
     * Guarded by its own monitor rather than by the render lock.
     */
    private final ArrayDeque<OnGLIdleListener> mIdleListeners = new ArrayDeque<OnGLIdleListener>();

    private GLView mContentView;
    private OrientationSource mOrientationSource;
    private boolean mLayoutRequested;
    private boolean mFreeze;
    private boolean mPaused;
    /**
     * Set when the tree accepted a down. Until an up or cancel, later events are passed on;
     * without it they are refused.
     */
    private boolean mInDownState;

    public GLRootView(Context context) {
        this(context, null);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void registerLaunchedAnimation(CanvasAnimation animation) {
        // The animation starts with the next frame.
        mAnimations.add(animation);
    }

    public void addOnGLIdleListener(OnGLIdleListener listener) {
        synchronized (mIdleListeners) {
            mIdleListeners.addLast(listener);
        }
        requestRender();
    }

    public void setContentPane(GLView content) {
        if (mContentView == content) return;
        if (mContentView != null) {
            // The old tree gets a cancel first, so a gesture it took does not stay open after it
            // is detached.
            if (mInDownState) {
                long now = android.os.SystemClock.uptimeMillis();
                MotionEvent cancel = MotionEvent.obtain(
                        now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                mContentView.dispatchTouchEvent(cancel);
                cancel.recycle();
                mInDownState = false;
            }
            mContentView.detachFromRoot();
        }
        mContentView = content;
        if (content != null) {
            content.attachToRoot(this);
            requestLayoutContentPane();
        }
    }

    public void requestRender() {
        postInvalidate();
    }

    public void requestLayoutContentPane() {
        mRenderLock.lock();
        try {
            // mLayoutRequested folds repeated requests into one layout on the next frame; with no
            // content nothing is asked for.
            if (mContentView == null || mLayoutRequested) return;
            mLayoutRequested = true;
        } finally {
            mRenderLock.unlock();
        }
        requestRender();
    }

    private void layoutContentPane() {
        mLayoutRequested = false;
        mContentView.layout(0, 0, getWidth(), getHeight());
    }

    /** Sets the canvas to the view's size again and lays the content out anew. */
    public void reSetCanvasSize() {
        mCanvas.setSize(getWidth(), getHeight());
        requestLayoutContentPane();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCanvas.setSize(w, h);
        requestLayoutContentPane();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AnimationTime.update();
        mRenderLock.lock();
        try {
            // A frozen or paused root skips the frame but keeps any pending layout; unfreeze and
            // onResume ask for a frame again.
            if (mFreeze || mPaused) return;
            // The canvas follows the view's size even if onSizeChanged has not set it yet, and any
            // size change forces a layout.
            if (mCanvas.getWidth() != getWidth() || mCanvas.getHeight() != getHeight()) {
                mCanvas.setSize(getWidth(), getHeight());
                mLayoutRequested = true;
            }
            if (mContentView != null && mLayoutRequested) layoutContentPane();
            long now = AnimationTime.get();
            // Registered animations start at this frame's time, so they begin from the first frame
            // they are drawn in rather than from when they were launched.
            for (int i = 0, n = mAnimations.size(); i < n; i++) {
                mAnimations.get(i).setStartTime(now);
            }
            mAnimations.clear();
            mCanvas.begin(canvas);
            try {
                mCanvas.setCurrentAnimationTimeMillis(now);
                mCanvas.clearBuffer();
                if (mContentView != null) mContentView.render(mCanvas);
                // Idle listeners run after the tree is drawn, still between begin and end and
                // under the render lock.
                runIdleListeners();
            } finally {
                mCanvas.end();
            }
        } finally {
            mRenderLock.unlock();
        }
    }

    private void runIdleListeners() {
        ArrayList<OnGLIdleListener> listeners;
        synchronized (mIdleListeners) {
            if (mIdleListeners.isEmpty()) return;
            // The queue is copied and emptied so a listener can register others without them
            // running in this pass. Listeners that return true are put back, and another frame is
            // requested.
            listeners = new ArrayList<OnGLIdleListener>(mIdleListeners);
            mIdleListeners.clear();
        }
        boolean again = false;
        for (OnGLIdleListener listener : listeners) {
            if (listener.onGLIdle(mCanvas, false)) {
                synchronized (mIdleListeners) {
                    mIdleListeners.addLast(listener);
                }
                again = true;
            }
        }
        if (again) requestRender();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getAction();
        // Up and cancel end the down state before dispatch; any other event without an accepted
        // down is refused.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mInDownState = false;
        } else if (!mInDownState && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        mRenderLock.lock();
        try {
            boolean handled = mContentView != null && mContentView.dispatchTouchEvent(event);
            // Only a down that the tree accepted opens a gesture.
            if (action == MotionEvent.ACTION_DOWN && handled) mInDownState = true;
            return handled;
        } finally {
            mRenderLock.unlock();
        }
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        mRenderLock.lock();
        try {
            return mContentView != null && mContentView.dispatchHoverEvent(event);
        } finally {
            mRenderLock.unlock();
        }
    }

    public void lockRenderThread() {
        mRenderLock.lock();
    }

    public void unlockRenderThread() {
        mRenderLock.unlock();
    }

    public void setOrientationSource(OrientationSource source) {
        mOrientationSource = source;
    }

    public int getDisplayRotation() {
        return mOrientationSource == null ? 0 : mOrientationSource.getDisplayRotation();
    }

    public int getCompensation() {
        return mOrientationSource == null ? 0 : mOrientationSource.getCompensation();
    }

    /** The activity is back in front: frames are drawn again. */
    public void onResume() {
        mPaused = false;
        requestRender();
    }

    /** The activity left the front: no frames are drawn until onResume. */
    public void onPause() {
        mPaused = true;
    }

    /**
     * Set under the lock, so a frame that is already drawing finishes with the old value.
     */
    public void freeze() {
        mRenderLock.lock();
        mFreeze = true;
        mRenderLock.unlock();
    }

    public void unfreeze() {
        mRenderLock.lock();
        mFreeze = false;
        mRenderLock.unlock();
        requestRender();
    }
}
