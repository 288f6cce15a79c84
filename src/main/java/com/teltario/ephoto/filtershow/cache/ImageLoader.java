// Loads a picture from a content or file URI into a bitmap (used by the complete-and-share preview).
package com.teltario.ephoto.filtershow.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.teltario.ephoto.common.Utils;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {
    private static final String TAG = "ImageLoader";

    private ImageLoader() {
    }

    /** Decodes the whole picture with the given options (null for defaults); null when it can't be read. */
    public static Bitmap loadBitmap(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            Log.w(TAG, "can't load " + uri, e);
            return null;
        } catch (SecurityException e) {
            Log.w(TAG, "can't load " + uri, e);
            return null;
        } finally {
            Utils.closeSilently(is);
        }
    }
}
