package com.teltario.ephoto.ui;

/***
 * Holds a reference position used to keep UI components positioned
 * relative to each other.
 */
public class RelativePosition {
    private float mReferenceX;

    private float mReferenceY;

    /**
     * Replaces both coordinates; the integer arguments are stored as floats.
     */
    public void setReferencePosition(int x, int y) {
        mReferenceX = x;
        mReferenceY = y;
    }

}
