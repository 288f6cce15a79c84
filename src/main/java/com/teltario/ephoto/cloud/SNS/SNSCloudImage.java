// A photo of a social network album, backed by an SNSPhotoEntry row. Thumbnails come from the
// file the social network server downloaded; the full photo from that file or the media URL.
package com.teltario.ephoto.cloud.SNS;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DecodeUtils;
import com.teltario.ephoto.data.DownloadCache;
import com.teltario.ephoto.data.LocalImage;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.ThreadPool;

import java.net.MalformedURLException;
import java.net.URL;

public class SNSCloudImage extends CloudImage {
    protected final EPhotoApp mApplication;
    protected SNSPhotoEntry mData;
    protected final int mSource;

    public SNSCloudImage(Path path, EPhotoApp application, SNSPhotoEntry entry, int source) {
        super(path, nextVersionNumber());
        mApplication = application;
        mData = entry;
        mSource = source;
    }

    public void updateContent(SNSPhotoEntry entry) {
        if (!mData.equals(Utils.checkNotNull(entry))) {
            mData = entry;
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public PhotoEntry getPhotoEntry() {
        return mData;
    }

    @Override
    public long getAlbumId() {
        return mData.albumId;
    }

    public int getSource() {
        return mSource;
    }

    @Override
    public String getName() {
        return mData.title;
    }

    @Override
    public long getDateInMs() {
        return mData.datePublished;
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
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        return SUPPORT_SHARE | SUPPORT_INFO | SUPPORT_FULL_IMAGE;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        if (mData.cachePathname == null) {
            return null;
        }
        return new LocalImage.LocalImageRequest(mApplication, mPath, type, mData.cachePathname);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        if (mData.contentUrl == null) {
            return mData.cachePathname == null ? null
                    : new LocalImage.LocalLargeImageRequest(mData.cachePathname);
        }
        return new ThreadPool.Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
                try {
                    DownloadCache.Entry entry = mApplication.getDownloadCache().download(jc,
                            new URL(mData.contentUrl));
                    return entry == null ? null : DecodeUtils.createBitmapRegionDecoder(jc,
                            entry.cacheFile.getAbsolutePath(), true);
                } catch (MalformedURLException e) {
                    return null;
                }
            }
        };
    }
}
