package com.teltario.ephoto.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Label helpers of album slots; LazyLoadedBitmap decodes a label icon resource on first use.
 */
public class AlbumLabelMaker {

    private AlbumLabelMaker() {
    }

    public static class LazyLoadedBitmap {
        private final int mResId;
        private Bitmap mBitmap;

        public LazyLoadedBitmap(int resId) {
            mResId = resId;
        }

        public synchronized Bitmap get(Context context) {
            if (mBitmap == null) {
                mBitmap = BitmapFactory.decodeResource(context.getResources(), mResId);
            }
            return mBitmap;
        }
    }
}
