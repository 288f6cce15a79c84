package com.teltario.ephoto.ui;

import android.opengl.Matrix;
import android.os.SystemClock;

/**
 * The paper bounce of the slot views: when a fling lands on an end, the items swing along the
 * scroll direction and settle back, the ones nearer that end moving most.
 */
public class Paper {
    private static final int DURATION = 500;
    private static final float MAX_SWING = 60f;

    private final float[] mMatrix = new float[16];
    private int mWidth;
    private int mHeight;
    private float mAmplitude;
    private long mStartTime;
    private boolean mActive;
    private float mOffset;

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** A fling reached an end: a positive velocity swings items forward, a negative one back. */
    public void edgeReached(float velocity) {
        mAmplitude = Math.max(-MAX_SWING, Math.min(MAX_SWING, velocity / 100f));
        mStartTime = SystemClock.uptimeMillis();
        mActive = mAmplitude != 0f;
    }

    /** The user let go: any swing stops. */
    public void onRelease() {
        mActive = false;
        mOffset = 0f;
    }

    /** Moves the swing on; returns true while it is running. */
    public boolean advanceAnimation() {
        if (!mActive) return false;
        float t = (float) (SystemClock.uptimeMillis() - mStartTime) / DURATION;
        if (t >= 1f) {
            mActive = false;
            mOffset = 0f;
            return false;
        }
        mOffset = mAmplitude * (float) Math.sin(Math.PI * t) * (1f - t);
        return true;
    }

    /**
     * The transform placing an item at target while the paper swings: items are moved along x by
     * the swing, scaled by how near the item sits to the end that was hit.
     */
    public float[] getTransform(PositionRepository.Position target,
            PositionRepository.Position base, float scrollX, float scrollY) {
        float weight = 1f;
        if (mWidth > 0) {
            float x = Math.max(0f, Math.min(1f, (base.x - scrollX) / mWidth));
            weight = mAmplitude > 0 ? 1f - x : x;
        }
        Matrix.setIdentityM(mMatrix, 0);
        Matrix.translateM(mMatrix, 0, target.x + mOffset * weight, target.y, target.z);
        return mMatrix;
    }
}
