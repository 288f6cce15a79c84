// Bitmap helpers: resizing, rotating, cropping to an aspect (optionally around a face), JPEG bytes.
package com.teltario.ephoto.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.teltario.ephoto.R;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    private static final String TAG = "BitmapUtils";
    private static final int DEFAULT_JPEG_QUALITY = 90;
    // Shorter side of a micro thumbnail (type 2).
    private static final int MICRO_THUMB_SIZE = 200;

    /**
     * Set by setContext; createCrashBitmap falls back on it when handed a null context, and it is
     * null until setContext runs.
     */
    private static Context sContext;

    public static void setContext(Context context) {
        // Keeping the application context rather than the passed one stops this static field from
        // holding on to an Activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        // getConfig returns null for bitmaps whose format has no public config, and createBitmap
        // needs one, so ARGB_8888 is used then.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    private static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        // Each side is rounded and kept at least 1 pixel. For example, 1000x10 at scale 0.04 gives
        // 40x0.4, which becomes 40x1, so createBitmap is never asked for a zero size.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        // When rounding reproduces the same size, the source itself is returned and is not
        // recycled even if recycle is true.
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) return bitmap;
        Bitmap target = Bitmap.createBitmap(width, height, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        // Drawing at (0,0) under the canvas scale maps the whole source onto the target; the
        // filter and dither flags smooth the downscale.
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (recycle) bitmap.recycle();
        return target;
    }

    // Scales down so the longer side is at most maxLength.
    public static Bitmap resizeDownBySideLength(Bitmap bitmap, int maxLength, boolean recycle) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // Using the smaller ratio fits the longer side. For example, 4000x3000 with maxLength 1000
        // gives min(0.25, 0.333) = 0.25, so 1000x750. A scale of 1 or more returns the bitmap
        // untouched.
        float scale = Math.min((float) maxLength / srcWidth, (float) maxLength / srcHeight);
        if (scale >= 1.0f) return bitmap;
        return resizeBitmapByScale(bitmap, scale, recycle);
    }

    // Scales down so the shorter side is at most minLength.
    public static Bitmap resizeDownBySmallSideLength(Bitmap bitmap, int minLength, boolean recycle) {
        if (bitmap == null) return null;
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        // Using the larger ratio fits the shorter side. For example, 4000x3000 with minLength 200
        // gives max(0.05, 0.0667), so 267x200.
        float scale = Math.max((float) minLength / srcWidth, (float) minLength / srcHeight);
        if (scale >= 1.0f) return bitmap;
        return resizeBitmapByScale(bitmap, scale, recycle);
    }

    // Makes a micro thumbnail: the whole picture scaled so its shorter side is MICRO_THUMB_SIZE
    // (not cropped, so faces anywhere in it can still be found later).
    public static Bitmap resizeBitmapByScaleAndetectFaces(Bitmap bitmap, boolean recycle) {
        return resizeDownBySmallSideLength(bitmap, MICRO_THUMB_SIZE, recycle);
    }

    public static Bitmap rotateBitmap(Bitmap source, int rotation, boolean recycle) {
        if (rotation == 0 || source == null) return source;
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix m = new Matrix();
        m.postRotate(rotation);
        // createBitmap may hand back the source itself, hence the identity check before recycling.
        Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
        if (recycle && bitmap != source) source.recycle();
        return bitmap;
    }

    public static byte[] compressBitmap(Bitmap bitmap) {
        // 65536 is only the initial buffer; the stream grows as the JPEG needs.
        ByteArrayOutputStream os = new ByteArrayOutputStream(65536);
        bitmap.compress(CompressFormat.JPEG, DEFAULT_JPEG_QUALITY, os);
        return os.toByteArray();
    }

    public static boolean isSupportedByRegionDecoder(String mimeType) {
        if (mimeType == null) return false;
        mimeType = mimeType.toLowerCase();
        // Accepts any image/ type except GIF and anything ending in bmp. For example, image/jpeg
        // passes and image/x-ms-bmp does not.
        return mimeType.startsWith("image/") &&
                (!mimeType.equals("image/gif") && !mimeType.endsWith("bmp"));
    }

    // Crops the largest region of the bitmap with the aspect of target, centred on (cx, cy) as far
    // as the edges allow, then applies m (e.g. the photo's rotation). target is in the source's
    // orientation; only its aspect counts.
    private static Bitmap cropAround(Rect target, Bitmap bitmap, Matrix m, float cx, float cy,
            boolean recycle) {
        // A null or empty target returns the bitmap as it is: uncropped, unrecycled and with no
        // matrix applied.
        if (bitmap == null || target == null || target.width() <= 0 || target.height() <= 0) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float aspect = (float) target.width() / target.height();
        int cropW = w;
        // The width is fitted first, then the height if the crop would be too tall. For example, a
        // 400x300 bitmap with a square target gives cropH 400 > 300, so 300x300.
        int cropH = Math.round(w / aspect);
        if (cropH > h) {
            cropH = h;
            cropW = Math.round(h * aspect);
        }
        cropW = Math.max(1, Math.min(cropW, w));
        cropH = Math.max(1, Math.min(cropH, h));
        // The clamp keeps the crop inside the bitmap. For example, cx 380, cropW 300 and w 400
        // give left 230, which is clamped to 100.
        int left = Utils.clamp(Math.round(cx - cropW / 2f), 0, w - cropW);
        int top = Utils.clamp(Math.round(cy - cropH / 2f), 0, h - cropH);
        Bitmap result = Bitmap.createBitmap(bitmap, left, top, cropW, cropH,
                m == null ? new Matrix() : m, true);
        if (recycle && result != bitmap) bitmap.recycle();
        return result;
    }

    public static Bitmap cropBitmap(Rect target, Bitmap bitmap, Matrix m) {
        return cropBitmap(target, bitmap, m, false);
    }

    public static Bitmap cropBitmap(Rect target, Bitmap bitmap, Matrix m, boolean recycle) {
        if (bitmap == null) return null;
        return cropAround(target, bitmap, m, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f,
                recycle);
    }

    public static Bitmap cropBitmapWithFace(Rect target, Bitmap bitmap, Matrix m, int faceX,
            int faceY) {
        return cropAround(target, bitmap, m, faceX, faceY, false);
    }

    public static Bitmap cropBitmapWithFace(Rect target, Bitmap bitmap, Matrix m, Point face,
            boolean recycle) {
        return cropAround(target, bitmap, m, face.x, face.y, recycle);
    }

    // Square crop: around position when usePosition, else centred.
    public static Bitmap cropBySquareWithPosition(Bitmap bitmap, boolean usePosition,
            Point position) {
        if (bitmap == null) return null;
        float cx = bitmap.getWidth() / 2f;
        float cy = bitmap.getHeight() / 2f;
        // A position with x or y equal to 0 counts as unset, and the centre is used.
        if (usePosition && position != null && position.x != 0 && position.y != 0) {
            cx = position.x;
            cy = position.y;
        }
        // The 1x1 rect only supplies aspect 1; cropAround ignores its size.
        return cropAround(new Rect(0, 0, 1, 1), bitmap, null, cx, cy, false);
    }

    // A grey stand-in picture saying the image could not be loaded.
    public static Bitmap createCrashBitmap(int width, int height, int textSize, Context context) {
        // Sizes below 1 are raised to 1 for createBitmap, but the text is still placed using the
        // requested width and height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Context c = context != null ? context : sContext;
        // With neither a passed nor a stored context, the picture is plain grey with no text.
        if (c != null) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // A baseline at (height + textSize) / 2 puts the text roughly in the vertical middle.
            canvas.drawText(c.getString(R.string.fail_to_load), width / 2f,
                    (height + textSize) / 2f, paint);
        }
        return bitmap;
    }

    // The frame of the video file at timeMs, or null.
    public static Bitmap createMicroFilmVideoThumbnail(String filePath, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // getFrameAtTime takes microseconds, hence the factor of 1000. OPTION_CLOSEST_SYNC
            // returns the nearest sync frame, which need not be exactly at timeMs.
            return retriever.getFrameAtTime(timeMs * 1000,
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException ex) {
            android.util.Log.w(TAG, "no thumbnail for " + filePath, ex);
            return null;
        } finally {
            // release runs on every path, and its own failure is swallowed so it cannot replace
            // the frame or the null already chosen.
            try {
                retriever.release();
            } catch (Exception ex) {
                // ignore
            }
        }
    }
}
