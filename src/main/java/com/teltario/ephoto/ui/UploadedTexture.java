package com.teltario.ephoto.ui;

import android.graphics.Bitmap;

/**
 * A texture whose content comes from a bitmap given by onGetBitmap. The bitmap is fetched when the
 * texture is first measured or drawn and handed back through onFreeBitmap when the texture is
 * recycled or its content invalidated.
 */
public abstract class UploadedTexture extends BasicTexture {

    private Bitmap mBitmap;
    private boolean mContentValid = true;
    private boolean mOpaque = true;
    private boolean mThrottled;

    protected UploadedTexture() {
        this(false);
    }

    protected UploadedTexture(boolean hasBorder) {
        setBorder(hasBorder);
    }

    protected abstract Bitmap onGetBitmap();

    protected abstract void onFreeBitmap(Bitmap bitmap);

    private Bitmap getBitmap() {
        if (mBitmap == null) {
            mBitmap = onGetBitmap();
            if (mBitmap != null) {
                if (mWidth == UNSPECIFIED) {
                    setSize(mBitmap.getWidth(), mBitmap.getHeight());
                }
                mLoaded = true;
                mContentValid = true;
            }
        }
        return mBitmap;
    }

    private void freeBitmap() {
        if (mBitmap != null) {
            Bitmap bitmap = mBitmap;
            mBitmap = null;
            onFreeBitmap(bitmap);
        }
    }

    @Override
    public int getWidth() {
        if (mWidth == UNSPECIFIED) getBitmap();
        return mWidth;
    }

    @Override
    public int getHeight() {
        if (mWidth == UNSPECIFIED) getBitmap();
        return mHeight;
    }

    /** Marks the content stale: the bitmap is fetched again on the next draw. */
    protected void invalidateContent() {
        freeBitmap();
        mContentValid = false;
        mWidth = UNSPECIFIED;
        mHeight = UNSPECIFIED;
        mLoaded = false;
    }

    public boolean isContentValid() {
        return isLoaded() && mContentValid;
    }

    /**
     * The stand-in canvas takes the whole bitmap at once when drawing, so no texture is ever left
     * half uploaded.
     */
    public boolean isUploading() {
        return false;
    }

    @Override
    protected Bitmap getContentBitmap() {
        Bitmap bitmap = getBitmap();
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    /**
     * A GL renderer uploads throttled textures a few per frame. Here every texture is loaded
     * whole when first drawn, so the flag is only kept.
     */
    public void setThrottled(boolean throttled) {
        mThrottled = throttled;
    }

    public void setOpaque(boolean isOpaque) {
        mOpaque = isOpaque;
    }

    public boolean isOpaque() {
        return mOpaque;
    }

    @Override
    public void recycle() {
        super.recycle();
        freeBitmap();
    }
}
