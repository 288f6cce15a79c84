package com.teltario.ephoto.ui;

import com.teltario.ephoto.data.Path;

/**
 * One thing a slot view draws in a slot (a cover, a label...). The slot view gives it a box size
 * and a pressed scale, and calls render once per pass.
 */
public abstract class DisplayItem {

    protected int mBoxWidth;
    protected int mBoxHeight;
    // The box as the slot view laid it out (the people and time labels place themselves by it).
    protected int mOriBoxWidth;
    protected int mOriBoxHeight;
    private float mScale = 1f;

    public void setBox(int width, int height) {
        mBoxWidth = width;
        mBoxHeight = height;
        mOriBoxWidth = width;
        mOriBoxHeight = height;
    }

    /** Draws the item centred on the origin; returns the slot view's render request flags. */
    public abstract int render(GLCanvas canvas, int pass);

    /** Identifies the item across pages, so its position can be carried over. */
    public long getIdentity() {
        return System.identityHashCode(this);
    }

    public int getRotation() {
        return 0;
    }

    public Path getPath() {
        return null;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }
}
