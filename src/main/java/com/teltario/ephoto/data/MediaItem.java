package com.teltario.ephoto.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.teltario.ephoto.util.ThreadPool.Job;

/**
 * One photo or video. Bitmaps are produced by jobs: requestImage(type) for a thumbnail (1) or a
 * micro thumbnail (2), requestLargeImage() for a region decoder over the full image.
 */
public abstract class MediaItem extends MediaObject {
    public static final int TYPE_THUMBNAIL = 1;
    public static final int TYPE_MICROTHUMBNAIL = 2;

    public static final String MIME_TYPE_JPEG = "image/jpeg";

    private static final BytesBufferPool sMicroThumbBufferPool = new BytesBufferPool();

    private static int sMicrothumbnailTargetSize = 200;
    private static int sThumbnailTargetSize = 640;

    public static final double INVALID_LATLNG = 0f;

    public MediaItem(Path path, long version) {
        super(path, version);
    }

    public long getDateInMs() {
        return 0;
    }

    public String getName() {
        return null;
    }

    public void getLatLong(double[] latLong) {
        latLong[0] = INVALID_LATLNG;
        latLong[1] = INVALID_LATLNG;
    }

    /** The width of the full-size image, rotation not applied. */
    public abstract int getWidth();

    public abstract int getHeight();

    public int getRotation() {
        return 0;
    }

    public long getSize() {
        return 0;
    }

    public abstract String getMimeType();

    public String getFilePath() {
        return "";
    }

    /** The bucket id of the burst folder ("P_..." under DCIM/Camera) holding this item, or -1. */
    public int getBurstBucketId() {
        return -1;
    }

    public abstract Job<Bitmap> requestImage(int type);

    public abstract Job<BitmapRegionDecoder> requestLargeImage();

    public static int getTargetSize(int type) {
        switch (type) {
            case TYPE_MICROTHUMBNAIL:
                return sMicrothumbnailTargetSize;
            default:
                return sThumbnailTargetSize;
        }
    }

    public static void setVideoThumbnailSizes(int size) {
        sThumbnailTargetSize = size;
    }

    /** The buffers kept for decoding micro thumbnails; map screens clear it when they close. */
    public static BytesBufferPool getBytesBufferPool() {
        return sMicroThumbBufferPool;
    }
}
