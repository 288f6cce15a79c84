/*
 * Binds a texture id and a size to the Photo that Photo.fromTexture finds for that id. Every read
 * or write looks the photo up again, and it throws once release has been called or when no photo
 * matches. Writes need setReadOnly(false) first, because frames start read-only.
 */
package com.teltario.ephoto.photoeditor.asusmca.filterfw.core;

import android.graphics.Bitmap;

import com.teltario.ephoto.photoeditor.Photo;

/**
 * A frame bound to a photo's texture id. getBitmap hands out a copy of the photo's pixels (the
 * caller may recycle it); setBitmap copies a bitmap's pixels into the photo.
 */
public class Frame {

    private final int mTexture;
    private final int mWidth;
    private final int mHeight;
    private boolean mReadOnly = true;
    private boolean mReleased;

    public Frame(int texture, int width, int height) {
        mTexture = texture;
        mWidth = width;
        mHeight = height;
    }

    private Photo photo() {
        if (mReleased) {
            throw new IllegalStateException("Frame used after release");
        }
        Photo photo = Photo.fromTexture(mTexture);
        if (photo == null) {
            throw new IllegalStateException("No photo for texture " + mTexture);
        }
        return photo;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * If the photo's bitmap differs from the frame size, the caller gets a scaled copy at the
     * frame size; otherwise it gets a mutable ARGB_8888 copy.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = photo().bitmap();
        if (bitmap.getWidth() != mWidth || bitmap.getHeight() != mHeight) {
            return Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void setReadOnly(boolean readOnly) {
        mReadOnly = readOnly;
    }

    public void setBitmap(Bitmap bitmap) {
        if (mReadOnly) {
            throw new IllegalStateException("Frame is read-only");
        }
        photo().setPixels(bitmap);
    }

    /**
     * Only marks the frame as released; nothing is freed, but any later getBitmap or setBitmap
     * call throws.
     */
    public void release() {
        mReleased = true;
    }
}
