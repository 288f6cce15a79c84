/* The shared pool of reusable bitmaps; screens empty it when they leave the foreground. */
package com.teltario.ephoto.photos.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class GalleryBitmapPool {
    private static final GalleryBitmapPool sInstance = new GalleryBitmapPool();

    private final ArrayList<Bitmap> mPool = new ArrayList<Bitmap>();

    public static GalleryBitmapPool getInstance() {
        return sInstance;
    }

    /** Drops every pooled bitmap. */
    public synchronized void clear() {
        mPool.clear();
    }
}
