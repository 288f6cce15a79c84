// A photo of a friend's album (a FriendsPhotoEntry of the social app), under /friends/item/<object_id>.
package com.teltario.ephoto.friends.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.util.Log;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.EntryCloudImage;
import com.teltario.ephoto.data.DecodeUtils;
import com.teltario.ephoto.data.DownloadCache;
import com.teltario.ephoto.data.DownloadUtils;
import com.teltario.ephoto.data.ImageCacheService;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.EPhotoProvider;
import com.teltario.ephoto.util.ThreadPool.Job;
import com.teltario.ephoto.util.ThreadPool.JobContext;

import java.net.URL;

public class FriendsImage extends EntryCloudImage<FriendsPhotoEntry> {
    private static final String TAG = "FriendsImage";
    public static final Path ITEM_PATH = Path.fromString("/friends/item");

    public FriendsImage(Path path, EPhotoApp application, FriendsPhotoEntry data) {
        super(path, application, data, 1); // 1: Facebook, the social app of the friends
    }

    // Type 2 (micro thumbnail) reads the thumbnail url, others the photo url; kept in the image cache.
    private class FriendsImageRequest implements Job<Bitmap> {
        /**
         * Together with mPath this forms the image-cache key, so each type of the same photo is
         * cached and looked up separately.
         */
        private final int mType;

        FriendsImageRequest(int type) {
            mType = type;
        }

        @Override
        public Bitmap run(JobContext jc) {
            ImageCacheService cacheService = mApplication.getImageCacheService();
            // The cache is checked before the network; on a hit the stored bytes are decoded from
            // mOffset for the remaining length, and no download happens.
            ImageCacheService.ImageData cached = cacheService.getImageData(mPath, mType);
            // A cancelled job stops here before any decode or download work starts.
            if (jc.isCancelled()) return null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            if (cached != null) {
                return DecodeUtils.requestDecode(jc, cached.mData, cached.mOffset,
                        cached.mData.length - cached.mOffset, options);
            }
            // Only the micro-thumbnail type uses thumbnailUrl, and only when it is present; every
            // other type, and a micro thumbnail without thumbnailUrl, downloads screennailUrl.
            String url = (mType == TYPE_MICROTHUMBNAIL && mData.thumbnailUrl != null) ? mData.thumbnailUrl : mData.screennailUrl;
            byte[] array;
            // A malformed or absent url, or a download that throws, is logged and gives a null
            // bitmap.
            try {
                array = DownloadUtils.requestDownload(jc, new URL(url));
            } catch (Exception e) {
                Log.w(TAG, "bad url " + url);
                return null;
            }
            // A null download or a cancel after downloading returns null without caching, so
            // partial or abandoned results never reach the cache.
            if (array == null || jc.isCancelled()) return null;
            // Stored before decoding, so the next request for this path and type is served by the
            // cache branch above.
            cacheService.putImageData(mPath, mType, array);
            return DecodeUtils.requestDecode(jc, array, options);
        }
    }

    /**
     * Fetches the full photo into the download cache's file and opens a region decoder on that
     * file, letting large photos be decoded piece by piece.
     */
    private class FriendsLargeImageRequest implements Job<BitmapRegionDecoder> {
        private final URL mUrl;

        FriendsLargeImageRequest(URL url) {
            mUrl = url;
        }

        @Override
        public BitmapRegionDecoder run(JobContext jc) {
            // A null entry means the download failed or was cancelled; no decoder is made then.
            DownloadCache.Entry entry = mApplication.getDownloadCache().download(jc, mUrl);
            if (entry == null) {
                Log.w(TAG, "download failed " + mUrl);
                return null;
            }
            return DecodeUtils.requestCreateBitmapRegionDecoder(jc,
                    entry.cacheFile.getAbsolutePath(), true);
        }
    }

    @Override
    public Job<Bitmap> requestImage(int type) {
        return new FriendsImageRequest(type);
    }

    @Override
    public Job<BitmapRegionDecoder> requestLargeImage() {
        // The URL is built here, so a bad or missing contentUrl yields a null job rather than a
        // job that fails later; callers must allow for null.
        try {
            return new FriendsLargeImageRequest(new URL(mData.contentUrl));
        } catch (Throwable t) {
            Log.w(TAG, t);
            return null;
        }
    }

    @Override
    public int getMediaType() {
        return 2;
    }

    @Override
    public int getSupportedOperations() {
        return 1024;
    }

    @Override
    public Uri getContentUri() {
        // Path strings begin with "/", which substring(1) drops; for example /friends/item/42
        // becomes BASE_URI followed by friends/item/42.
        return EPhotoProvider.BASE_URI.buildUpon()
                .appendEncodedPath(mPath.toString().substring(1)).build();
    }

    @Override
    public Uri getPlayUri() {
        // Unlike getContentUri, this is the remote content url itself.
        return Uri.parse(mData.contentUrl);
    }

    @Override
    public MediaDetails getDetails() {
        // Extends the base details with the entry's title, width and height.
        MediaDetails details = super.getDetails();
        details.addDetail(MediaDetails.INDEX_TITLE, mData.title);
        details.addDetail(MediaDetails.INDEX_WIDTH, mData.width);
        details.addDetail(MediaDetails.INDEX_HEIGHT, mData.height);
        return details;
    }
}
