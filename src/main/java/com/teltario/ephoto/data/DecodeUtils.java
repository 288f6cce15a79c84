/*
 * Decodes bitmaps from files or byte arrays inside thread-pool jobs. Each decode first puts a
 * DecodeCanceller holding its Options on the job, so cancelling the job asks the running
 * BitmapFactory call to stop. Every decoded bitmap then goes through ensureGLCompatibleBitmap.
 * Thumbnails are decoded in two passes: one reads only the bounds and one decodes with a sample
 * size. Region decoders for files or byte ranges are created with every Throwable logged and
 * turned into null.
 */
package com.teltario.ephoto.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;

import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.ThreadPool.CancelListener;
import com.teltario.ephoto.util.ThreadPool.JobContext;


/**
 * Bitmap decoding inside a job: a cancelled job stops the decode (Options.requestCancelDecode)
 * and gets null.
 */
public class DecodeUtils {
    private static final String TAG = "DecodeUtils";

    private static class DecodeCanceller implements CancelListener {
        Options mOptions;

        public DecodeCanceller(Options options) {
            mOptions = options;
        }

        @Override
        public void onCancel() {
            // Works only because the same Options object is passed to the decode, so the running
            // decode sees the request.
            mOptions.requestCancelDecode();
        }
    }

    public static Bitmap requestDecode(JobContext jc, final String filePath, Options options) {
        // A missing Options is replaced so there is always an object the canceller can act on.
        if (options == null) options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        return ensureGLCompatibleBitmap(BitmapFactory.decodeFile(filePath, options));
    }

    public static Bitmap requestDecode(JobContext jc, byte[] bytes, Options options) {
        return requestDecode(jc, bytes, 0, bytes.length, options);
    }

    public static Bitmap requestDecode(JobContext jc, byte[] bytes, int offset, int length,
            Options options) {
        if (options == null) options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));
        return ensureGLCompatibleBitmap(
                BitmapFactory.decodeByteArray(bytes, offset, length, options));
    }

    /**
     * Decodes the file scaled down by a power of two so its shorter side (micro thumbnails) or
     * longer side (thumbnails) stays near targetSize.
     */
    public static Bitmap decodeThumbnail(JobContext jc, String filePath, Options options,
            int targetSize, int type) {
        if (options == null) options = new Options();
        jc.setCancelListener(new DecodeCanceller(options));

        // This first pass reads only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (jc.isCancelled()) return null;

        int w = options.outWidth;
        int h = options.outHeight;
        // An unreadable or non-image file leaves the bounds at zero or below, so null is returned
        // before any scale is computed.
        if (w <= 0 || h <= 0) return null;

        float scale = (type == MediaItem.TYPE_MICROTHUMBNAIL)
                ? (float) targetSize / Math.min(w, h)
                : (float) targetSize / Math.max(w, h);
        int sampleSize = 1;
        // Doubles the sample size while the next doubling still keeps the chosen side at least
        // targetSize. Example: a 4000x3000 micro thumbnail with targetSize 200 gives scale
        // 200/3000 ≈ 0.067, and the loop stops at 8 (0.067*16 > 1), decoding about 500x375, whose
        // shorter side 375 is still at least 200.
        while (scale * sampleSize * 2 <= 1f) {
            sampleSize <<= 1;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        Bitmap result = BitmapFactory.decodeFile(filePath, options);
        if (result == null) return null;
        return ensureGLCompatibleBitmap(result);
    }

    /** A bitmap without a config (e.g. some GIFs) is copied to ARGB_8888 so it can be uploaded. */
    public static Bitmap ensureGLCompatibleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() != null) return bitmap;
        Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The caller gets a new bitmap, and the original is recycled and must not be used again.
        bitmap.recycle();
        return newBitmap;
    }

    public static BitmapRegionDecoder createBitmapRegionDecoder(JobContext jc, String filePath,
            boolean shareable) {
        try {
            // Any Throwable, including running out of memory, is logged and becomes null, so
            // callers must check for null.
            return BitmapRegionDecoder.newInstance(filePath, shareable);
        } catch (Throwable t) {
            Log.w(TAG, t);
            return null;
        }
    }

    public static BitmapRegionDecoder requestCreateBitmapRegionDecoder(JobContext jc,
            String filePath, boolean shareable) {
        // Cancellation is checked only before creation starts, and creating the decoder itself
        // cannot be stopped.
        if (jc.isCancelled()) return null;
        return createBitmapRegionDecoder(jc, filePath, shareable);
    }

    public static BitmapRegionDecoder requestCreateBitmapRegionDecoder(JobContext jc,
            byte[] bytes, int offset, int length, boolean shareable) {
        // The range must lie inside the array. For example, offset 10 with length 100 on a 50-byte
        // array throws instead of decoding.
        if (offset < 0 || length <= 0 || offset + length > bytes.length) {
            throw new IllegalArgumentException(String.format(
                    "offset = %s, length = %s, bytes = %s", offset, length, bytes.length));
        }
        try {
            return BitmapRegionDecoder.newInstance(bytes, offset, length, shareable);
        } catch (Throwable t) {
            Log.w(TAG, t);
            return null;
        }
    }
}
