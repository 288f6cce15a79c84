// A photo or video of a cloud-storage folder, backed by a row of the CFS file table.
package com.teltario.ephoto.cloud.CFS;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.EntryCloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.LocalImage;
import com.teltario.ephoto.data.LocalVideo;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.ThreadPool;

/**
 * Every value comes from the PhotoEntry in mData; the media type and the operations follow its
 * content type, and images are decoded only from local files.
 */
public class CFSCloudImage extends EntryCloudImage<PhotoEntry> {
    public CFSCloudImage(Path path, EPhotoApp application, PhotoEntry entry, int source) {
        super(path, application, entry, source);
    }

    @Override
    public long getDateInMs() {
        return mData.dateTaken;
    }

    @Override
    public void getLatLong(double[] latLong) {
        // The caller's array must hold at least two slots: latitude, then longitude.
        latLong[0] = mData.latitude;
        latLong[1] = mData.longitude;
    }

    @Override
    public long getSize() {
        return mData.size;
    }

    @Override
    public int getMediaType() {
        return isVideo() ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        // Videos can play and images can open at full size; both can share and show info.
        return SUPPORT_SHARE | SUPPORT_INFO | (isVideo() ? SUPPORT_PLAY : SUPPORT_FULL_IMAGE);
    }

    private boolean isVideo() {
        // A null or non-video content type, such as "image/jpeg", counts as an image.
        return mData.contentType != null && mData.contentType.startsWith("video/");
    }

    /** The downloaded file when there is one, else the thumbnail the service keeps. */
    private String getLocalFile() {
        return mData.cachePathname != null ? mData.cachePathname : mData.thumbnailUrl;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        String file = getLocalFile();
        // With neither a download nor a thumbnail there is no job to run.
        if (file == null) {
            return null;
        }
        // A downloaded video is decoded as a video frame; a video without a download falls through
        // and has its thumbnail decoded as an image.
        if (isVideo() && mData.cachePathname != null) {
            return new LocalVideo.LocalVideoRequest(mApplication, mPath, type, mData.cachePathname);
        }
        return new LocalImage.LocalImageRequest(mApplication, mPath, type, file);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        String file = getLocalFile();
        return file == null ? null : new LocalImage.LocalLargeImageRequest(file);
    }
}
