/*
 * Holds the width, height and X/Y margins of a drawing area, all starting at zero. DrawingPath
 * stores one per step and passes it with the current one to PainterUtil.getShrinkInfo to rescale
 * that step.
 */
package com.teltario.ephoto.photoeditor.painter.manager;

public class DrawingState {

    private float mWidth = 0.0f;
    private float mHeight = 0.0f;
    private float mMarginX = 0.0f;
    private float mMarginY = 0.0f;

    public DrawingState() {

    }

    //SET & GET Drawing state
    public void setDrawingStateHeight(float i) {
        mHeight = i;
    }

    public void setDrawingStateWidth(float i) {
        mWidth = i;
    }

    public void setMraginX(float i) {
        mMarginX = i;
    }

    public void setMraginY(float i) {
        mMarginY = i;
    }

    public float getDrawingStateWidth() {
        return mWidth;
    }

    public float getDrawingStateHeight() {
        return mHeight;
    }

    public float getMraginX() {
        return mMarginX;
    }

    public float getMraginY() {
        return mMarginY;
    }

}
