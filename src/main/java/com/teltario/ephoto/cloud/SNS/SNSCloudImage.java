// A photo of a social network album, backed by an SNSPhotoEntry row. Thumbnails come from the
// file the social network server downloaded; the full photo from that file or the media URL.
package com.teltario.ephoto.cloud.SNS;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.EntryCloudImage;
import com.teltario.ephoto.data.DecodeUtils;
import com.teltario.ephoto.data.DownloadCache;
import com.teltario.ephoto.data.LocalImage;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.ThreadPool;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A photo backed by one media-table row. Thumbnails need the locally downloaded file, while the
 * full-size decoder prefers the remote media URL.
 */
public class SNSCloudImage extends EntryCloudImage<SNSPhotoEntry> {
    public SNSCloudImage(Path path, EPhotoApp application, SNSPhotoEntry entry, int source) {
        super(path, application, entry, source);
    }

    @Override
    public long getDateInMs() {
        // This is the publication time, which SNSMediaAlbum also copies into the taken and updated
        // dates.
        return mData.datePublished;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        // No delete, edit or rotate flags are set, so these photos can only be shared, inspected
        // and viewed at full size.
        return SUPPORT_SHARE | SUPPORT_INFO | SUPPORT_FULL_IMAGE;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // Without a downloaded file there is no thumbnail job at all, and callers get null.
        if (mData.cachePathname == null) {
            return null;
        }
        return new LocalImage.LocalImageRequest(mApplication, mPath, type, mData.cachePathname);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        // With no media URL, the region decoder is built from the downloaded file, or the result
        // is null if there is no file either.
        if (mData.contentUrl == null) {
            return mData.cachePathname == null ? null
                    : new LocalImage.LocalLargeImageRequest(mData.cachePathname);
        }
        return new ThreadPool.Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
                try {
                    // The media URL is fetched through the shared download cache; a failed
                    // download gives a null entry and so a null decoder.
                    DownloadCache.Entry entry = mApplication.getDownloadCache().download(jc,
                            new URL(mData.contentUrl));
                    return entry == null ? null : DecodeUtils.createBitmapRegionDecoder(jc,
                            entry.cacheFile.getAbsolutePath(), true);
                } catch (MalformedURLException e) {
                    // An unparsable media URL yields null; the code does not fall back to the
                    // local file.
                    return null;
                }
            }
        };
    }
}
