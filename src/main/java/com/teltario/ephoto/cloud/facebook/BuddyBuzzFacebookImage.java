/*
 * Represents one photo row from an external content provider as a CloudImage. Its PhotoEntry is
 * built from the cursor, and a second query looks up the owning user's name. requestImage chooses
 * between local requests on a cached file, a direct decode of that file, and a network job. The
 * network job checks the image cache, downloads the screennail URL, and stores the downloaded and
 * resized bytes back in the cache. requestLargeImage likewise prefers the cached file and
 * otherwise builds a region decoder from a download-cache file. All getters read the shared mData
 * entry, which updateContent replaces and re-versions when it changes.
 */
package com.teltario.ephoto.cloud.facebook;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Environment;

import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.common.Utils;
import com.teltario.ephoto.data.DecodeUtils;
import com.teltario.ephoto.data.DownloadCache;
import com.teltario.ephoto.data.DownloadUtils;
import com.teltario.ephoto.data.ImageCacheService;
import com.teltario.ephoto.data.LocalImage;
import com.teltario.ephoto.data.LocalVideo;
import com.teltario.ephoto.util.Log;
import com.teltario.ephoto.data.MediaDetails;
import com.teltario.ephoto.data.Path;
import com.teltario.ephoto.provider.EPhotoProvider;
import com.teltario.ephoto.util.ThreadPool;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BuddyBuzzFacebookImage extends CloudImage {
    private static final String TAG = "BuddyBuzzFacebookImage";
    private static final int mUnionType = 2;
    private static final Uri BUDDYBUZZ_PHOTOS_URI = Uri
            .parse("content://com.teltario.AMAX.SNS/photo");
    public static final File DOWNLOAD_DIR = new File(
            Environment.getExternalStorageDirectory(), "download");

    public static final Path ITEM_PATH = Path.fromString("/buddybuzz/item");

    private final EPhotoApp mApplication;
    private PhotoEntry mData;
    private boolean mFaceDetect = true;
    /**
     * Set once in the constructor from the first entry's content type; entries built by
     * getEPhotoEntry always say "image/jpeg", so those give false.
     */
    private boolean mIsVideo;

    public BuddyBuzzFacebookImage(Path path, EPhotoApp application,
            PhotoEntry data) {
        // Each new instance starts with a fresh data version.
        super(path, nextVersionNumber());
        mApplication = application;
        mData = data;
        mIsVideo = mData.contentType.startsWith("video/");
    }

    public static BuddyBuzzFacebookImage find(Path path,
            EPhotoApp application, long itemId) {
        BuddyBuzzFacebookImage image = null;
        // Looks the row up by the provider's _id; the result stays null when the cursor is null or
        // has no row.
        Cursor cursor = application
                .getContentResolver()
                .query(BUDDYBUZZ_PHOTOS_URI,
                        null,
                        "_id=?",
                        new String[]{String.valueOf(itemId)}, null);
        if (cursor != null) {
            try {
                // Only the first matching row is used.
                if (cursor.moveToNext()) {
                    PhotoEntry entry = getEPhotoEntry(cursor, application.getContentResolver());
                    if (entry == null) {
                        return image;
                    }
                    image = new BuddyBuzzFacebookImage(path, application, entry);

                }
            } finally {
                Utils.closeSilently(cursor);
            }
        }

        return image;
    }

    public static String parseTitle(String url) {
        String title = null;
        if (url != null) {
            String[] tmp_title = url.split("/");
            title = tmp_title[tmp_title.length - 1];
        }
        return title;
    }

    @Override
    public String getName() {
        return mData.title;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // With a cache path, microthumbnail requests or a cacheStatus of 3 use the local requests,
        // and the video request needs both mIsVideo and status 3. Other types decode the cached
        // file directly. Without a cache path the image comes from the network job.
        if (mData.cachePathname != null) {
            if (type == TYPE_MICROTHUMBNAIL || mData.cacheStatus == 3) {
                if (mIsVideo && mData.cacheStatus == 3) {
                    return new LocalVideo.LocalVideoRequest(mApplication,
                            mPath, type, mData.cachePathname);
                } else {
                    return new LocalImage.LocalImageRequest(mApplication,
                            mPath, type, mData.cachePathname);
                }
            } else {
                // Decode the cached file directly.
                return new DirectDecodeRequest();
            }
        }
        // The job's constructor keeps only the type; it reads the outer mPath itself.
        return new FacebookImageRequest(getPath(), type);
    }

    private class DirectDecodeRequest implements ThreadPool.Job<Bitmap> {
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            return DecodeUtils.requestDecode(jc, mData.cachePathname, options);
        }

    }

    private class FacebookImageRequest implements ThreadPool.Job<Bitmap> {
        private final int mType;

        public FacebookImageRequest(Path path, int type) {
            mType = type;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            // Try the image cache first
            ImageCacheService cacheService = mApplication
                    .getImageCacheService();
            // The cache lookup is keyed by path and requested type.
            ImageCacheService.ImageData cached = cacheService.getImageData(mPath, mType);

            // Checked before any decode or download so a cancelled job does no further work.
            if (jc.isCancelled())
                return null;

            byte[] larger, smaller = null;
            Bitmap bitmap = null;
            if (cached != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                // The cached bytes start at mOffset, so the decoded length is the array length
                // minus that offset.
                bitmap = DecodeUtils.requestDecode(jc, cached.mData,
                        cached.mOffset, cached.mData.length - cached.mOffset,
                        options);
            } else {
                // Switching to network mode fails when the job is cancelled, and the job then
                // returns null.
                if (!jc.setMode(ThreadPool.MODE_NETWORK))
                    return null;

                byte[] array = DownloadUtils.requestDownload(jc,
                        getPhotoUrl(mType));

                // Switches back to CPU mode before decoding; a false return again means
                // cancellation.
                if (!jc.setMode(ThreadPool.MODE_CPU))
                    return null;

                // A failed download is only logged, so the job returns a null bitmap.
                if (array == null) {
                    Log.w(TAG, "download failed " + mPath);
                } else {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    Bitmap original = DecodeUtils.requestDecode(jc, array,
                            options);
                    if (original != null && !jc.isCancelled()) {
                        larger = array;
                        // The downloaded bytes go to cache slot 1 and the resized, compressed
                        // bytes to slot 2, whatever type was requested.
                        cacheService.putImageData(mPath, 1, larger);

                        bitmap = BitmapUtils.resizeBitmapByScaleAndetectFaces(
                                original, false);
                        smaller = BitmapUtils.compressBitmap(bitmap);
                        cacheService.putImageData(mPath, 2, smaller);

                        // A microthumbnail request keeps the resized bitmap and frees the full
                        // decode; any other type frees the resized copy and returns the full
                        // decode.
                        if (mType == TYPE_MICROTHUMBNAIL) {
                            original.recycle();
                        } else {
                            bitmap.recycle();
                            bitmap = original;
                        }
                    }
                }
            }
            return bitmap;
        }
    }

    /**
     * Types 1 and 2 both map to screennailUrl; any other type throws AssertionError. A malformed
     * URL is rethrown as a RuntimeException, which run does not catch.
     */
    private URL getPhotoUrl(int type) {
        try {
            URL url;
            switch (type) {
                case 1:
                    url = new URL(mData.screennailUrl);
                    break;
                case 2:
                    url = new URL(mData.screennailUrl);
                    break;
                default:
                    throw new AssertionError();
            }
            return url;
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        ThreadPool.Job<BitmapRegionDecoder> job;
        try {
            // Only a cacheStatus of 3 uses the local file. Anything thrown while choosing, such as
            // a malformed contentUrl, is logged and turns into a null job.
            if (mData.cachePathname != null
                    && mData.cacheStatus == 3) {
                job = new LocalImage.LocalLargeImageRequest(mData.cachePathname);
            } else {
                job = new FacebookLargeImageRequest(new URL(mData.contentUrl));
            }
        } catch (Throwable t) {
            Log.w(TAG, t);
            job = null;
        }
        return job;
    }

    private class FacebookLargeImageRequest implements
            ThreadPool.Job<BitmapRegionDecoder> {

        private final URL mUrl;

        FacebookLargeImageRequest(URL url) {
            mUrl = url;
        }

        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
            // Download the content
            byte[] array = DownloadUtils.requestDownload(jc, mUrl);
            BitmapRegionDecoder decoder = null;

            // The direct download must succeed before the download cache is asked for the same
            // URL; the decoder is then built from the cache file, not from this array.
            if (array == null) {
                Log.w(TAG, "download failed " + mUrl);
            } else {
                DownloadCache cache = mApplication.getDownloadCache();
                DownloadCache.Entry entry = cache.download(jc, mUrl);
                if (entry == null) {
                    Log.w(TAG, "download failed " + mUrl);
                } else {

                    decoder = DecodeUtils.requestCreateBitmapRegionDecoder(jc,
                            entry.cacheFile.getAbsolutePath(), true);

                    if (decoder != null) {
                        entry.associateWith(decoder);
                    }
                }
            }

            return decoder;
        }

    }

    @Override
    public long getDateInMs() {
        return mData.datePublished;
    }

    @Override
    public void getLatLong(double[] latLong) {

        // No location is stored for these entries, so both values are always 0.
        latLong[0] = 0;
        latLong[1] = 0;
    }

    public void updateContent(PhotoEntry data) {
        // checkNotNull rejects null input first, and the version changes only when equals reports
        // a difference.
        if (!mData.equals(Utils.checkNotNull(data))) {
            mData = data;
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public int getMediaType() {
        return mIsVideo ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;

    }

    @Override
    public int getSupportedOperations() {
        return 1024;
    }

    @Override
    public Uri getContentUri() {
        // Drops the path's leading slash before appending it: "/buddybuzz/item/7" becomes BASE_URI
        // followed by "buddybuzz/item/7".
        return EPhotoProvider.BASE_URI.buildUpon()
                .appendEncodedPath(mPath.toString().substring(1)).build();
    }

    @Override
    public Uri getPlayUri() {
        return Uri.parse(mData.contentUrl);
    }

    public long getAlbumId() {
        return mData.albumId;
    }

    @Override
    public PhotoEntry getPhotoEntry() {
        return mData;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(3, mData.title);
        // SimpleDateFormat built from a pattern alone uses the default locale and the device's
        // default time zone.
        DateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        details.addDetail(4,
                formater.format(new Date(mData.datePublished)));
        details.addDetail(7, mData.width);
        details.addDetail(8, mData.height);

        return details;
    }

    @Override
    public String getMimeType() {
        return mData.contentType;
    }

    @Override
    public int getWidth() {
        return mData.width;
    }

    @Override
    public int getHeight() {
        return mData.height;
    }

    public static PhotoEntry getEPhotoEntry(Cursor cursor,
            ContentResolver resolver) {

        // Column indexes are looked up by name on every call.
        int id_column = cursor.getColumnIndex("object_id");
        int thumbnail_url_column = cursor.getColumnIndex("thumbnail");
        int url_column = cursor.getColumnIndex("photo_url");
        int photo_height = cursor.getColumnIndex("height");
        int photo_width = cursor.getColumnIndex("width");
        int photo_created_time = cursor.getColumnIndex("created_time");
        int photo_from = cursor.getColumnIndex("photo_from");

        PhotoEntry photoEntry = new PhotoEntry();

        photoEntry.id = cursor.getLong(id_column);
        photoEntry.thumbnailUrl = cursor.getString(thumbnail_url_column);
        photoEntry.contentUrl = cursor.getString(url_column);
        // contentUrl and screennailUrl both come from photo_url, so the screennail download and
        // the large-image download use the same address.
        photoEntry.screennailUrl = cursor.getString(url_column);
        photoEntry.height = cursor.getInt(photo_height);
        photoEntry.width = cursor.getInt(photo_width);
        // Seconds become milliseconds: a created_time of 1500000000 gives 1500000000000, the unit
        // Date and getDateInMs use.
        photoEntry.datePublished = cursor.getLong(photo_created_time) * 1000;
        photoEntry.syncAccount = getSyncAccount(cursor.getLong(photo_from),
                resolver);
        photoEntry.contentType = "image/jpeg";
        // parseTitle returns null only when the URL is null, in which case the title is empty.
        if (parseTitle(photoEntry.contentUrl) != null) {
            photoEntry.title = parseTitle(photoEntry.contentUrl);
        } else {
            photoEntry.title = "";
        }

        return photoEntry;
    }

    /**
     * Returns the name column of the first user row whose user_id equals photo_from. Returns null
     * when there is no such row, and also when any exception occurs, which is logged. The cursor
     * is closed in every case.
     */
    private static String getSyncAccount(long photo_from,
            ContentResolver resolver) {
        String result = null;
        Cursor cursor = null;
        // AMAX
        try {
            final String[] QUERY_COLUMNS = new String[]{"name",};
            cursor = resolver.query(Uri.parse("content://com.teltario.AMAX.SNS/user"),
                    QUERY_COLUMNS, "user_id=?",
                    new String[]{String.valueOf(photo_from)}, null);
            if ((cursor != null) && cursor.moveToNext()) {
                result = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getSyncAccount exception: " + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }
}
