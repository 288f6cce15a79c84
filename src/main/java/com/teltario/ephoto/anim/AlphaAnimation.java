package com.teltario.ephoto.anim;

import com.teltario.ephoto.ui.GLCanvas;

/**
 * Fades a GLView: the canvas alpha is multiplied by a value moving from startAlpha to endAlpha.
 */
public class AlphaAnimation extends CanvasAnimation {
    private final float mStartAlpha;
    private final float mEndAlpha;
    private float mCurrentAlpha;

    public AlphaAnimation(float from, float to) {
        mStartAlpha = from;
        mEndAlpha = to;
        mCurrentAlpha = from;
    }

    @Override
    public void apply(GLCanvas canvas) {
        canvas.multiplyAlpha(mCurrentAlpha);
    }

    @Override
    public int getCanvasSaveFlags() {
        return GLCanvas.SAVE_FLAG_ALPHA;
    }

    @Override
    protected void onCalculate(float progress) {
        mCurrentAlpha = mStartAlpha + (mEndAlpha - mStartAlpha) * progress;
    }
}
