package com.teltario.ephoto.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.filtershow.cache.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Loads photos for editing, shrunk to fit a size, and saves edited photos as JPEG.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";
    private static final int JPEG_QUALITY = 95;

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /**
     * Decodes the photo at uri, sub-sampled by a power of two so that it is no more than about
     * twice maxWidth by maxHeight; null if it cannot be read.
     */
    public Bitmap getBitmap(Uri uri, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageLoader.loadBitmap(context, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sampleSize * 2) >= maxWidth
                    || options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return ImageLoader.loadBitmap(context, uri, options);
    }

    /**
     * Writes the bitmap to the file as JPEG; false on failure.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            return false;
        } finally {
            Utils.closeSilently(out);
        }
    }
}
