/*
 * Loads a MediaStore image by id as a centre-cropped thumbnail of the asked size, turned upright,
 * through the map's bitmap cache. The map marker renderer calls it while it builds marker icons.
 */
package com.teltario.ephoto.mapv2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.teltario.ephoto.common.Utils;

/**
 * Returns a thumbnail for a MediaStore image id, taken from an LRU cache when possible. On a miss
 * it looks up the file path and rotation in MediaStore and decodes a power-of-two downsample that
 * is no smaller than the target. It then turns the image upright and centre-crops it to the asked
 * size. The result is either the new thumbnail or the fallback bitmap, and only new thumbnails go
 * into the cache.
 */
public class BitmapWorkerTask {
    private final LruCacheBitmap mMemoryCache;
    private final Bitmap mErrorBitmap;

    public BitmapWorkerTask(LruCacheBitmap memoryCache, Bitmap errorBitmap) {
        mMemoryCache = memoryCache;
        mErrorBitmap = errorBitmap;
    }

    /** A cache hit is returned as is; a miss is decoded and cached. The error bitmap stands for a failed decode. */
    public Bitmap loadBitmap(Context context, long id, int width, int height, Bitmap errorBitmap,
            LruCacheBitmap memoryCache) {
        // A cache or error bitmap passed as an argument takes precedence over the one given to the
        // constructor; null falls back to the constructor's.
        LruCacheBitmap cache = memoryCache != null ? memoryCache : mMemoryCache;
        Bitmap fallback = errorBitmap != null ? errorBitmap : mErrorBitmap;
        if (cache != null) {
            Bitmap cached = cache.get(id);
            // A recycled bitmap can no longer be drawn, so it counts as a miss and is decoded
            // again.
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        Bitmap bitmap = null;
        if (id > 0 && width > 0 && height > 0) {
            String path = null;
            int orientation = 0;
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {MediaStore.Images.ImageColumns.DATA,
                                MediaStore.Images.ImageColumns.ORIENTATION},
                        "_id=?", new String[] {String.valueOf(id)}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                    orientation = cursor.getInt(1);
                }
            } catch (RuntimeException e) {
                // A failed query is treated like an unknown id and ends in the fallback bitmap.
                path = null;
            } finally {
                Utils.closeSilently(cursor);
            }
            if (path != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int sample = 1;
                // Doubles the sample while halving again still leaves both sides at least the
                // target. Example: a 4000x3000 file asked at 200x200 gets sample 8 (500x375),
                // since 16 would make the height 187.
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap != null && orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(orientation);
                    // The rotation by the stored degrees comes before cropping, so the crop works
                    // on the upright width and height.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                if (bitmap != null) {
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
                }
            }
        }
        if (bitmap == null) {
            bitmap = fallback;
        }
        // The fallback is never cached, so a later call tries the decode again.
        if (cache != null && bitmap != null && bitmap != fallback) {
            cache.put(id, bitmap);
        }
        return bitmap;
    }
}
