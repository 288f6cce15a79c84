/*
 * Thread-pool job that returns a bitmap for one path and thumbnail type, reading the shared image
 * cache first. On a hit it decodes the stored bytes that follow the key. On a miss the subclass
 * decodes the original through onDecodeOriginal, and the result is scaled, compressed and written
 * back to the cache. Cancellation is checked after each costly step, and a cancelled job returns
 * null.
 */
package com.teltario.ephoto.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.util.ThreadPool;
import com.teltario.ephoto.util.Log;

abstract class ImageCacheRequest implements ThreadPool.Job<Bitmap> {
    @SuppressWarnings("unused")
	private static final String TAG = "ImageCacheRequest";

    protected EPhotoApp mApplication;
    private Path mPath;
    private int mType;
    private int mTargetSize;
    private boolean mFaceDetect = true;

    public ImageCacheRequest(
            EPhotoApp application, Path path, int type, int targetSize) {
        mApplication = application;
        mPath = path;
        mType = type;
        mTargetSize = targetSize;
    }

    @Override
    public Bitmap run(ThreadPool.JobContext jc) {
        // type 1 is a thumbnail, type 2 a micro thumbnail
        String debugTag = mPath + "," +
                (mType == MediaItem.TYPE_THUMBNAIL ? "THUMB" :
                (mType == MediaItem.TYPE_MICROTHUMBNAIL ? "MICROTHUMB" : "?"));
        ImageCacheService cacheService = mApplication.getImageCacheService();
        // data.mOffset is the key length, so decoding skips the key prefix that ImageCacheService
        // stores ahead of the image bytes.
        ImageCacheService.ImageData data = cacheService.getImageData(mPath, mType);
        if (jc.isCancelled()) return null;

        Bitmap bitmap = null;

        if (data != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = DecodeUtils.requestDecode(
                    jc, data.mData, data.mOffset, data.mData.length - data.mOffset, options);
            // A failed cache decode is only logged: null is returned and the cache entry stays as
            // it is.
            if (bitmap == null && !jc.isCancelled()) {
                Log.w(TAG, "decode cached failed " + debugTag);
            }
        } else {
            // Decode original file and put cache to file.
            bitmap = onDecodeOriginal(jc, mType);

            if (jc.isCancelled()) return null;

            if (bitmap == null) {
                Log.w(TAG, "decode orig failed " + debugTag);
                return null;
            }
            // Micro thumbnails go through the face-aware scaler, and other types are resized down
            // by side length to mTargetSize.
            if (mType == MediaItem.TYPE_MICROTHUMBNAIL) {
                bitmap = BitmapUtils.resizeBitmapByScaleAndetectFaces(bitmap, true);
            } else {
                bitmap = BitmapUtils.resizeDownBySideLength(bitmap, mTargetSize, true);
            }

            if (jc.isCancelled()) return null;

            // Each of the last two cancellation checks comes before the cache write, so a job
            // cancelled at either point stores nothing.
            byte[] array = BitmapUtils.compressBitmap(bitmap);
            if (jc.isCancelled()) return null;
            cacheService.putImageData(mPath, mType, array);
        }
        return bitmap;
    }

    public abstract Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int targetSize);
}
