// A media item whose encoded image is read whole into a byte array (MtpImage, PlayFromItem);
// it also keeps the name, date and size the subclass gives.
package com.teltario.ephoto.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;

import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

public abstract class BytesMediaItem extends MediaItem {
    /**
     * The name, date and size are returned unchanged by the getters below. The pixel size is not
     * known without decoding, so width and height report 0.
     */
    protected final String mName;
    protected final long mDate;
    protected final long mSize;

    protected BytesMediaItem(Path path, String name, long date, long size) {
        super(path, nextVersionNumber());
        mName = name;
        mDate = date;
        mSize = size;
    }

    /** The encoded image, or null when it cannot be read. */
    protected abstract byte[] read();

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public long getDateInMs() {
        return mDate;
    }

    @Override
    public long getSize() {
        return mSize;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public Job<Bitmap> requestImage(final int type) {
        return new Job<Bitmap>() {
            @Override
            public Bitmap run(JobContext jc) {
                // Only images are decoded. Other media types get null before read() is called.
                if (getMediaType() != MEDIA_TYPE_IMAGE) return null;
                // read() runs on the job thread and finishes before cancellation is checked. An
                // empty array passes this check, and decodeThumbnail then returns null because its
                // bounds decode gives no size.
                byte[] bytes = read();
                return (bytes == null || jc.isCancelled()) ? null : decodeThumbnail(jc, bytes, type);
            }
        };
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        return new Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(JobContext jc) {
                byte[] bytes = read();
                // Unlike requestImage, an empty array is also turned away here before any decoder
                // is built.
                if (bytes == null || bytes.length == 0) return null;
                return DecodeUtils.requestCreateBitmapRegionDecoder(
                        jc, bytes, 0, bytes.length, false);
            }
        };
    }

    /** Decodes an encoded image scaled down by a power of two to about the target size of type. */
    static Bitmap decodeThumbnail(JobContext jc, byte[] bytes, int type) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds, so no pixels are allocated just to learn the
        // size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) return null;
        int targetSize = getTargetSize(type);
        // Micro thumbnails are sized by the shorter side and other types by the longer side, so a
        // micro thumbnail covers the target on both sides.
        float scale = (type == TYPE_MICROTHUMBNAIL)
                ? (float) targetSize / Math.min(w, h)
                : (float) targetSize / Math.max(w, h);
        int sampleSize = 1;
        // The sample size doubles only while the next halving would still be at or above the
        // target. For 4000x3000 with a longer-side target of 640, scale is 0.16: 0.32 and 0.64
        // pass, 1.28 stops, so the sample size is 4 and the decode is 1000x750.
        while (scale * sampleSize * 2 <= 1f) {
            sampleSize <<= 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The second pass decodes the real pixels through DecodeUtils with the job context, at the
        // chosen sample size and in ARGB_8888.
        return DecodeUtils.requestDecode(jc, bytes, 0, bytes.length, options);
    }
}
