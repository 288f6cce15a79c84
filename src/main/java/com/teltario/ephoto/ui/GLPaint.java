package com.teltario.ephoto.ui;

/**
 * Color and line width for the GLCanvas line and rectangle outlines.
 */
public class GLPaint {
    private float mLineWidth = 1f;
    private int mColor = 0;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
