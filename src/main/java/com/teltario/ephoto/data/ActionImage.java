/*
 * Decodes a drawable resource for an item that stands for an action, scaled down to the target
 * size of the requested thumbnail type. There is no region decoder for the full view. The media
 * type is unknown, the mime type is empty and the size is zero.
 */
package com.teltario.ephoto.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

/**
 * An item that stands for an action rather than a photo: its image is a drawable resource
 * (e.g. UnlockImage's locked placeholder), with no full image behind it.
 */
public class ActionImage extends MediaItem {
    @SuppressWarnings("unused")
    private static final String TAG = "ActionImage";

    private EPhotoApp mApplication;
    private int mResourceId;

    public ActionImage(Path path, EPhotoApp application, int resourceId) {
        // A fresh version number is taken when the item is created, and nothing here changes it
        // afterwards.
        super(path, nextVersionNumber());
        mApplication = application;
        mResourceId = resourceId;
    }

    @Override
    public Job<Bitmap> requestImage(final int type) {
        return new Job<Bitmap>() {
            @Override
            public Bitmap run(JobContext jc) {
                // The decode always runs to the end, and cancellation is checked only afterwards,
                // so a cancelled job still pays for one resource decode.
                Bitmap bitmap = BitmapFactory.decodeResource(mApplication.getResources(),
                        mResourceId);
                if (bitmap == null || jc.isCancelled()) return null;
                return BitmapUtils.resizeDownBySideLength(bitmap, getTargetSize(type), true);
            }
        };
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        // Returning null instead of a job means callers get no tiled full-size view for action
        // items.
        return null;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_UNKNOWN;
    }

    @Override
    public String getMimeType() {
        return "";
    }

    @Override
    public int getWidth() {
        // The resource is not decoded until requestImage runs, so width and height are reported as
        // 0.
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }
}
