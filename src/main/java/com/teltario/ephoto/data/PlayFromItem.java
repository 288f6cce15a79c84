// One photo or video of a media server, read from its URL (see PlayFromSource).
package com.teltario.ephoto.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Bundle;

import com.teltario.dlna.DMCService;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PlayFromItem extends MediaItem {
    private static final String TAG = "PlayFromItem";

    private final String mTitle;
    private final String mUrl;
    private final String mMimeType;
    private final long mSize;
    private final long mDate;

    public PlayFromItem(Path path, Bundle item) {
        super(path, nextVersionNumber());
        mTitle = item.getString(DMCService.KEY_TITLE);
        mUrl = item.getString(DMCService.KEY_URL);
        mMimeType = item.getString(DMCService.KEY_MIME_TYPE);
        mSize = item.getLong(DMCService.KEY_SIZE);
        mDate = item.getLong(DMCService.KEY_DATE);
    }

    @Override
    public int getMediaType() {
        return (mMimeType != null && mMimeType.startsWith("video/"))
                ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        return (getMediaType() == MEDIA_TYPE_VIDEO) ? SUPPORT_PLAY : SUPPORT_FULL_IMAGE;
    }

    @Override
    public Uri getContentUri() {
        return Uri.parse(mUrl);
    }

    @Override
    public Uri getPlayUri() {
        return Uri.parse(mUrl);
    }

    @Override
    public String getName() {
        return mTitle;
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
    public String getMimeType() {
        return mMimeType;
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
                if (getMediaType() != MEDIA_TYPE_IMAGE) return null;
                byte[] bytes = read(mUrl);
                return (bytes == null || jc.isCancelled()) ? null : decodeThumbnail(jc, bytes, type);
            }
        };
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        return new Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(JobContext jc) {
                byte[] bytes = read(mUrl);
                if (bytes == null || bytes.length == 0) return null;
                return DecodeUtils.requestCreateBitmapRegionDecoder(
                        jc, bytes, 0, bytes.length, false);
            }
        };
    }

    private static byte[] read(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "cannot read " + url, e);
            return null;
        } finally {
            Utils.closeSilently(in);
        }
    }

    /** Decodes an encoded image scaled down by a power of two to about the target size of type. */
    static Bitmap decodeThumbnail(JobContext jc, byte[] bytes, int type) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int w = options.outWidth;
        int h = options.outHeight;
        if (w <= 0 || h <= 0) return null;
        int targetSize = getTargetSize(type);
        float scale = (type == TYPE_MICROTHUMBNAIL)
                ? (float) targetSize / Math.min(w, h)
                : (float) targetSize / Math.max(w, h);
        int sampleSize = 1;
        while (scale * sampleSize * 2 <= 1f) {
            sampleSize <<= 1;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return DecodeUtils.requestDecode(jc, bytes, 0, bytes.length, options);
    }
}
