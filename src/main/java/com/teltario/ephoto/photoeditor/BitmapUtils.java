package com.teltario.ephoto.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
        if (!decode(uri, options)) {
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
        final Bitmap[] result = new Bitmap[1];
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            result[0] = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + uri, e);
        } catch (SecurityException e) {
            Log.w(TAG, "cannot read " + uri, e);
        } finally {
            closeSilently(in);
        }
        return result[0];
    }

    private boolean decode(Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth > 0 && options.outHeight > 0;
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return false;
        } catch (SecurityException e) {
            Log.w(TAG, "cannot read " + uri, e);
            return false;
        } finally {
            closeSilently(in);
        }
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
            closeSilently(out);
        }
    }

    private static void closeSilently(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
