package com.teltario.ephoto.ui;

import com.teltario.ephoto.anim.CanvasAnimation;

/**
 * The surface a GLView tree is attached to: it lays out and renders the content pane, and guards
 * the tree with the render lock while other threads change it.
 */
public interface GLRoot {

    /** Runs on the render thread when a frame has been drawn; return true to stay registered. */
    public static interface OnGLIdleListener {
        public boolean onGLIdle(GLCanvas canvas, boolean renderRequested);
    }

    public void addOnGLIdleListener(OnGLIdleListener listener);

    public void registerLaunchedAnimation(CanvasAnimation animation);

    public void requestRender();

    public void requestLayoutContentPane();

    public void lockRenderThread();

    public void unlockRenderThread();

    public void setContentPane(GLView content);

    public void setOrientationSource(OrientationSource source);

    public int getDisplayRotation();

    public int getCompensation();

    /** While frozen, no frame is drawn; unfreeze draws again. */
    public void freeze();

    public void unfreeze();
}
