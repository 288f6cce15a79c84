package com.teltario.ephoto.ui;

import android.graphics.Bitmap;

/**
 * A texture with content of a known size. The texture itself is rounded up to powers of two (as a
 * GL texture must be), so textureWidth/Height may exceed the content's width/height.
 */
public abstract class BasicTexture implements Texture {

    protected static final int UNSPECIFIED = -1;

    private static final ThreadLocal<Class<?>> sInFinalizer = new ThreadLocal<Class<?>>();

    protected int mWidth = UNSPECIFIED;
    protected int mHeight = UNSPECIFIED;

    private int mTextureWidth;
    private int mTextureHeight;

    private boolean mHasBorder;

    protected boolean mLoaded;

    /**
     * Sets the content size; the texture size becomes the next powers of two holding it (and the
     * one-pixel border on each side, if the texture has one).
     */
    protected void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        int border = mHasBorder ? 2 : 0;
        mTextureWidth = width > 0 ? nextPowerOf2(width + border) : 0;
        mTextureHeight = height > 0 ? nextPowerOf2(height + border) : 0;
    }

    static int nextPowerOf2(int n) {
        if (n <= 1) return 1;
        return Integer.highestOneBit(n - 1) << 1;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getTextureWidth() {
        return mTextureWidth;
    }

    public int getTextureHeight() {
        return mTextureHeight;
    }

    /** Whether the content sits one pixel inside the texture, with a border around it. */
    public boolean hasBorder() {
        return mHasBorder;
    }

    protected void setBorder(boolean hasBorder) {
        mHasBorder = hasBorder;
    }

    public void draw(GLCanvas canvas, int x, int y) {
        canvas.drawTexture(this, x, y, getWidth(), getHeight());
    }

    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.drawTexture(this, x, y, w, h);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * The content to draw, loaded on first use; null when there is nothing to draw. The stand-in
     * canvas draws this bitmap instead of binding a GL texture.
     */
    protected abstract Bitmap getContentBitmap();

    /** Frees the content; it is loaded again when drawn next. */
    public void recycle() {
        mLoaded = false;
    }

    /** Frees the content when memory is short; the texture can still be drawn afterwards. */
    public void yield() {
        recycle();
    }

    protected static boolean inFinalizer() {
        return sInFinalizer.get() != null;
    }

    @Override
    protected void finalize() {
        sInFinalizer.set(BasicTexture.class);
        recycle();
        sInFinalizer.set(null);
    }
}
