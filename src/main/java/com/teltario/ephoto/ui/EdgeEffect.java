package com.teltario.ephoto.ui;

import android.content.Context;
import android.os.SystemClock;

/**
 * The glow drawn at an edge the user pulls past (the GL edge glow of the slot views, not the photo
 * filter of the same name). It is drawn along the top of a width x height box; callers rotate the
 * canvas for the other edges. A pull grows it, a release or a fling that hits the edge lets it
 * fade out.
 */
public class EdgeEffect {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_ABSORB = 2;
    private static final int STATE_RECEDE = 3;

    private static final int RECEDE_TIME = 600;
    private static final int MIN_ABSORB_TIME = 150;
    private static final float MAX_GLOW_HEIGHT = 0.15f;
    private static final int GLOW_COLOR = 0xff33b5e5;

    private int mState = STATE_IDLE;
    private int mWidth;
    private int mHeight;

    // The glow strength, 0 to 1, and the fade from mStartStrength to 0 after a release.
    private float mStrength;
    private float mStartStrength;
    private long mStartTime;
    private int mDuration;

    public EdgeEffect(Context context) {
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public boolean isFinished() {
        return mState == STATE_IDLE;
    }

    public void finish() {
        mState = STATE_IDLE;
        mStrength = 0f;
    }

    /** deltaDistance is the pull as a part of the edge length. */
    public void onPull(float deltaDistance) {
        mState = STATE_PULL;
        mStrength = Math.max(0f, Math.min(1f, mStrength + Math.abs(deltaDistance) * 4f));
    }

    public void onRelease() {
        if (mState != STATE_PULL && mState != STATE_ABSORB) return;
        startFade(RECEDE_TIME);
        mState = STATE_RECEDE;
    }

    /** A fling hit the edge with this velocity (pixels per second). */
    public void onAbsorb(int velocity) {
        mState = STATE_ABSORB;
        velocity = Math.abs(velocity);
        mStrength = Math.max(mStrength, Math.min(1f, velocity / 8000f + 0.2f));
        startFade(MIN_ABSORB_TIME + velocity / 20);
    }

    private void startFade(int duration) {
        mStartStrength = mStrength;
        mStartTime = SystemClock.uptimeMillis();
        mDuration = duration;
    }

    /** Draws the glow; returns true while it still needs frames. */
    public boolean draw(GLCanvas canvas) {
        if (mState == STATE_ABSORB || mState == STATE_RECEDE) {
            float t = (float) (SystemClock.uptimeMillis() - mStartTime) / mDuration;
            if (t >= 1f) {
                finish();
            } else {
                mStrength = mStartStrength * (1f - t);
            }
        }
        if (mState == STATE_IDLE || mStrength <= 0f) return mState != STATE_IDLE;
        float glowHeight = mHeight * MAX_GLOW_HEIGHT * mStrength;
        // Three bands, brightest at the edge, give a soft glow.
        float alpha = canvas.getAlpha();
        for (int i = 0; i < 3; i++) {
            canvas.setAlpha(alpha * mStrength * (0.5f - i * 0.15f));
            canvas.fillRect(0, 0, mWidth, glowHeight * (i + 1) / 3f, GLOW_COLOR);
        }
        canvas.setAlpha(alpha);
        return true;
    }

    public void recycle() {
        finish();
    }
}
