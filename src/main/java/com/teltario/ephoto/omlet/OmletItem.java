/*
 * A picture, GIF or video of an Omlet feed. Its bitmaps are read from the Omlet provider's blob
 * URIs; a blob that is not local yet is asked for from the Omlet service.
 */
package com.teltario.ephoto.omlet;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Bundle;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.MediaItem;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.io.InputStream;

/**
 * Every getter reads the current OmletPhotoEntry row. updateContent can swap that row, bumping the
 * data version as it does.
 */
public class OmletItem extends MediaItem {
    public static final Path ITEM_PATH = Path.fromString("/omlet/item");
    public static final Path COVERITEM_PATH = Path.fromString("/omlet/cover");

    protected final EPhotoApp mApplication;
    /**
     * Not final, because updateContent replaces the whole row.
     */
    protected OmletPhotoEntry mData;

    public OmletItem(Path path, EPhotoApp application, OmletPhotoEntry entry) {
        // The version is taken once here; later versions come only from updateContent when the row
        // differs.
        super(path, nextVersionNumber());
        mApplication = application;
        mData = entry;
    }

    /** The user data sent with a blob request, telling the reply which item it is for. */
    public static Bundle getBlobRequestData(int id, int feedId, int senderId, boolean isCover) {
        Bundle data = new Bundle();
        // The path's string form, a slash and the id. For example, id 7 as a cover gives the cover
        // path followed by "/7". The cover flag below is what the reply handler checks.
        data.putString("KEY_ITEM_PATH", (isCover ? COVERITEM_PATH : ITEM_PATH) + "/" + id);
        data.putInt("KEY_FEED_ID", feedId);
        data.putInt("KEY_SENDER_ID", senderId);
        data.putBoolean("KEY_IS_ITEM_COVER", isCover);
        return data;
    }

    /** Takes the newer row; a changed row makes a new data version. */
    public void updateContent(OmletPhotoEntry entry) {
        // A null entry, or one that equals the current row, leaves both the row and the version
        // untouched.
        if (entry != null && !entry.equals(mData)) {
            mData = entry;
            mDataVersion = nextVersionNumber();
        }
    }

    public OmletPhotoEntry getPhotoEntry() {
        return mData;
    }

    public Uri getThumbnailUrl() {
        // A missing URL maps to null rather than a parsed empty Uri, so requestImage can give up
        // early.
        return mData.thumbnailUrl == null ? null : Uri.parse(mData.thumbnailUrl);
    }

    public int getTotalLikes() {
        return mData.totalLikes;
    }

    /** {identity ids, like counts}. */
    public long[][] getLikeIDsAndCounts() {
        // The entry's arrays are returned without copying, so changes to them change the entry.
        return new long[][] {mData.likeIDs, mData.likeCounts};
    }

    public boolean isFeedReadOnly() {
        return mData.isFeedReadOnly;
    }

    @Override
    public String getName() {
        return mData.title;
    }

    @Override
    public long getDateInMs() {
        return mData.dateTaken;
    }

    @Override
    public void getLatLong(double[] latLong) {
        // The caller's array needs at least two slots.
        latLong[0] = mData.latitude;
        latLong[1] = mData.longitude;
    }

    @Override
    public int getWidth() {
        return mData.width;
    }

    @Override
    public int getHeight() {
        return mData.height;
    }

    @Override
    public String getMimeType() {
        return mData.contentType;
    }

    @Override
    public int getMediaType() {
        // Any content type starting with "video", such as "video/mp4", counts as video. A null or
        // any other type counts as an image.
        return mData.contentType != null && mData.contentType.startsWith("video") ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        // Only share and info are offered.
        return SUPPORT_SHARE | SUPPORT_INFO;
    }

    @Override
    public Uri getContentUri() {
        return mData.contentUrl == null ? null : Uri.parse(mData.contentUrl);
    }

    @Override
    public Job<Bitmap> requestImage(final int type) {
        return new Job<Bitmap>() {
            @Override
            public Bitmap run(JobContext jc) {
                // Microthumbnails always use the thumbnail URL. Other types fall back to it when
                // the entry has no content URL.
                Uri uri = type == TYPE_MICROTHUMBNAIL || mData.contentUrl == null ? getThumbnailUrl()
                        : getContentUri();
                // Cancellation is checked only here, before decoding starts.
                if (uri == null || jc.isCancelled()) return null;
                return decode(mApplication.getContentResolver(), uri, getTargetSize(type));
            }
        };
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        return new Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(JobContext jc) {
                Uri uri = getContentUri();
                // No thumbnail fallback here: without a content URL there is no large image.
                if (uri == null) return null;
                InputStream in = null;
                try {
                    in = mApplication.getContentResolver().openInputStream(uri);
                    // openInputStream may give null; that, and any exception, ends as a null
                    // decoder.
                    return in == null ? null : BitmapRegionDecoder.newInstance(in, false);
                } catch (Exception e) {
                    return null;
                } finally {
                    // With isShareable false the decoder keeps its own copy of the data, so the
                    // stream can be closed here.
                    Utils.closeSilently(in);
                }
            }
        };
    }

    /** Decodes a blob, sampled down so its shorter side stays at or above the target. */
    private static Bitmap decode(ContentResolver resolver, Uri uri, int targetSize) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds pass: only outWidth and outHeight are filled, and no pixels are allocated.
            options.inJustDecodeBounds = true;
            in = resolver.openInputStream(uri);
            if (in == null) return null;
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass used up the first stream, so the blob is opened again for the
            // pixels.
            Utils.closeSilently(in);
            int sample = 1;
            int shorter = Math.min(options.outWidth, options.outHeight);
            // Doubles the sample while one more halving keeps the shorter side at or above the
            // target. For 4000x3000 with target 640: 1500, then 750, then 375 fails, so sample 4
            // gives 1000x750. Failed bounds (-1) leave sample 1.
            while (shorter / (sample * 2) >= targetSize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            // A failure in either pass gives null instead of throwing.
            return null;
        } finally {
            Utils.closeSilently(in);
        }
    }
}
