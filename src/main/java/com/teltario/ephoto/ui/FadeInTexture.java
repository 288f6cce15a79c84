package com.teltario.ephoto.ui;

import android.os.SystemClock;

/**
 * Shows a texture that has just loaded by fading it in from a placeholder color.
 */
public class FadeInTexture implements Texture {
    private static final int DURATION = 180;

    private final int mColor;
    private final BasicTexture mTexture;
    private final long mStartTime;
    private boolean mIsAnimating;

    public FadeInTexture(int color, BasicTexture texture) {
        mColor = color;
        mTexture = texture;
        mStartTime = now();
        mIsAnimating = true;
    }

    private static long now() {
        return SystemClock.uptimeMillis();
    }

    /** How much of the placeholder color still shows: 1 at the start, 0 when the fade is over. */
    private float getRatio() {
        float r = (float) (now() - mStartTime) / DURATION;
        return Math.max(0f, Math.min(1f, 1f - r));
    }

    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        if (isAnimating()) {
            canvas.drawMixed(mTexture, mColor, getRatio(), x, y, w, h);
        } else {
            mTexture.draw(canvas, x, y, w, h);
        }
    }

    public boolean isOpaque() {
        return mTexture.isOpaque();
    }

    public int getWidth() {
        return mTexture.getWidth();
    }

    public int getHeight() {
        return mTexture.getHeight();
    }

    public boolean isAnimating() {
        if (mIsAnimating && now() - mStartTime >= DURATION) {
            mIsAnimating = false;
        }
        return mIsAnimating;
    }
}
