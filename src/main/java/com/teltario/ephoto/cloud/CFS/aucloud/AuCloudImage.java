/*
 * Represents a single cloud photo and supplies its full-size region decoder. requestLargeImage
 * decodes the locally cached copy when the entry has a cache path and cache status 3. Otherwise it
 * returns a job that downloads the file to a temporary location and decodes that. TEMP_FILE_PATH
 * is the same directory AuCloudAlbumSet clears when it is constructed.
 */
package com.teltario.ephoto.cloud.CFS.aucloud;

import android.graphics.BitmapRegionDecoder;
import android.os.Environment;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CFS.CFSCloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.data.DecodeUtils;
import com.teltario.ephoto.data.DownloadCache;
import com.teltario.ephoto.data.LocalImage;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.util.ThreadPool;

public class AuCloudImage extends CFSCloudImage {
    private static final String TAG = "AuCloudImage";

    public static final Path ITEM_PATH = Path.fromString("/aucloud/item");

    private String mId;

    public static final String TEMP_FILE_PATH = Environment.getExternalStorageDirectory()
            + "/auCloudTemporary/.DownloadImage/";

    public AuCloudImage(Path path, EPhotoApp app, PhotoEntry entry) {
        super(path, app, entry, 9);
        // The path suffix is the row id that AuCloudAlbum put into the path; it keys the temporary
        // download.
        mId = path.getSuffix();

    }

    public static AuCloudImage find(Path path, EPhotoApp app, long id) {
        PhotoEntry entry = AuCloudAlbum.getPhotoEntry(app.getContentResolver(), id);
        if (entry == null) {
            return null;
        }
        return new AuCloudImage(path, app, entry);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {

        boolean download = true;
        try {
            // Both a cache path and cache status 3 are needed; any other status downloads the file
            // again.
            if (mData.cachePathname != null && mData.cacheStatus == 3) {
                download = false;
            }
            if (!download) {
                // use local image request
                return new LocalImage.LocalLargeImageRequest(mData.cachePathname);
            } else {
                return new AuCloudLargeImageRequest();
            }
        } catch (Throwable t) {
            // Any error while choosing the request, including one from the local request's
            // constructor, is logged and yields null instead of a job.
            Log.w(TAG, t);
            return null;
        }

    }

    private class AuCloudLargeImageRequest implements ThreadPool.Job<BitmapRegionDecoder> {

        public AuCloudLargeImageRequest() {
        }

        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {

            Log.w(TAG, "[RYAN] LargeImageRequest 111111111");
            // The source is TEMP_FILE_PATH plus the title; the download is keyed by mId, with
            // mData.cachePathname passed along.
            String url = TEMP_FILE_PATH + mData.title;
            DownloadCache.Entry entry = mApplication.getDownloadCache().downloadForTemp(jc, url,
                    mId, mData.cachePathname);

            BitmapRegionDecoder decoder;
            // A failed download yields a null decoder rather than an exception.
            if (entry == null) {

                Log.w(TAG, "[RYAN] download failed 222 - url =" + url);
                decoder = null;
            } else {

                decoder = DecodeUtils.createBitmapRegionDecoder(
                        jc, entry.cacheFile.getAbsolutePath(), true);
                Log.w(TAG, "[RYAN] LargeImageRequest - decoder = " + decoder);
            }
            return decoder;
        }
    }

}
