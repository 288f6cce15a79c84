package com.teltario.ephoto.photoeditor;

import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * A photo being edited. GL does not run here, so a photo wraps a Bitmap and is registered under
 * an int "texture" id; the effects, written against texture ids, find its pixels through it.
 */
public class Photo {

    private static final HashMap<Integer, Photo> sTextures = new HashMap<Integer, Photo>();
    private static int sLastTexture;

    private final int mTexture;
    private Bitmap mBitmap;

    private Photo(Bitmap bitmap) {
        mBitmap = bitmap;
        synchronized (sTextures) {
            mTexture = ++sLastTexture;
            sTextures.put(mTexture, this);
        }
    }

    /**
     * Wraps a mutable ARGB_8888 copy of the bitmap; the given bitmap is left to the caller.
     */
    public static Photo create(Bitmap bitmap) {
        return new Photo(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    public static Photo create(int width, int height) {
        return new Photo(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * Returns the photo registered under the texture id, or null once it is cleared.
     */
    public static Photo fromTexture(int texture) {
        synchronized (sTextures) {
            return sTextures.get(texture);
        }
    }

    public int texture() {
        return mTexture;
    }

    public int width() {
        return mBitmap.getWidth();
    }

    public int height() {
        return mBitmap.getHeight();
    }

    /**
     * The live pixels of this photo.
     */
    public Bitmap bitmap() {
        return mBitmap;
    }

    /**
     * Replaces the pixels with those of the bitmap, scaled to this photo's size if needed.
     */
    public void setPixels(Bitmap bitmap) {
        int w = width();
        int h = height();
        Bitmap src = bitmap;
        if (bitmap.getWidth() != w || bitmap.getHeight() != h) {
            src = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        mBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        if (src != bitmap) {
            src.recycle();
        }
    }

    /**
     * Unregisters the texture id and frees the pixels.
     */
    public void clear() {
        synchronized (sTextures) {
            sTextures.remove(mTexture);
        }
        mBitmap.recycle();
    }
}
