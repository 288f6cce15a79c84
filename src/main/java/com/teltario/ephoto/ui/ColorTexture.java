/*
 * Paints a solid color by filling the given box through the canvas's fillRect. The stored size, 1
 * x 1 until setSize is called, is used only by the three-argument draw.
 */
package com.teltario.ephoto.ui;

/**
 * A texture of one solid color, filling whatever box it is drawn in.
 */
public class ColorTexture implements Texture {

    private final int mColor;
    private int mWidth;
    private int mHeight;

    public ColorTexture(int color) {
        mColor = color;
        mWidth = 1;
        mHeight = 1;
    }

    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, mWidth, mHeight);
    }

    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.fillRect(x, y, w, h, mColor);
    }

    public boolean isOpaque() {
        // The unsigned shift takes the alpha byte without sign extension: 0xff000000 >>> 24 is
        // 255, which counts as opaque.
        return (mColor >>> 24) == 0xff;
    }

    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
