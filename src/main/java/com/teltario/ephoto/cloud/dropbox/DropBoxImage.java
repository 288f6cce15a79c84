/*
 * Represents one Dropbox photo or video entry as a media item: metadata queries are answered from
 * a PhotoEntry, and background jobs are built to produce its bitmaps. requestImage and
 * requestLargeImage pick a source from the entry's cache fields. The source is a remote download
 * through a resolved HTTPS link, the app's image cache, or the locally cached file. Downloaded
 * thumbnails are resized, compressed and written back to the image cache, so later requests for
 * the same path and type decode from there. updateContent can swap the entry, but mIsVideo is
 * fixed at construction.
 */
package com.teltario.ephoto.cloud.dropbox;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Environment;

import com.teltario.ephoto.R;
import com.teltario.ephoto.app.EPhotoApp;
import com.teltario.ephoto.cloud.CloudImage;
import com.teltario.ephoto.cloud.PhotoEntry;
import com.teltario.ephoto.cloud.WebServiceStub;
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

public class DropBoxImage extends CloudImage {
    private static final String TAG = "DropBoxImage";
    public static final File DOWNLOAD_DIR = new File(Environment.getExternalStorageDirectory(), "download");

    public static final Path ITEM_PATH = Path.fromString("/dropbox/item");

    private SharedPreferences mPref;
    private boolean mFaceDetect = true;
    private final EPhotoApp mApplication;
    private PhotoEntry mData;
    /**
     * Set once from the MIME prefix and not recomputed by updateContent, so a replacement entry
     * keeps the original media kind.
     */
    private boolean mIsVideo; 

    public DropBoxImage(Path path, EPhotoApp application, PhotoEntry photo) {
        super(path, nextVersionNumber());

        mApplication = application;
        mData = photo;

        // contentType must be non-null here or construction throws; for example "video/mp4" yields
        // a video item and "image/jpeg" an image item.
        mIsVideo = mData.contentType.startsWith("video/");
    }

    /**
     * Looks the entry up by id through the content resolver and returns null when no row matches,
     * so callers must handle a missing photo.
     */
    public static DropBoxImage find(Path parent, EPhotoApp application, long photoId) {
        PhotoEntry entry = DropBoxAlbum.getPhotoEntry(application.getContentResolver(), photoId);

        return (entry == null) ? null
                : new DropBoxImage(parent, application, entry);
    }

    @Override
    public String getName() {
        return mData.title;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // type 2 is the micro thumbnail, cache status 3 means the original is cached
        if (mData.cachePathname == null) {
            return new DropBoxImageRequest(getPath(), type);
        } else if (type == TYPE_MICROTHUMBNAIL || mData.cacheStatus == 3) {
            return mIsVideo && mData.cacheStatus == 3 ? 
                    new LocalVideo.LocalVideoRequest(mApplication, mPath, type, mData.cachePathname) :
                        new LocalImage.LocalImageRequest(mApplication, mPath, type, mData.cachePathname);
        } else {
            return new DirectDecodeRequest();
        }
    }

    /**
     * Decodes the cache file as is, at full size and with no lookup in or write to the image
     * cache; it is reached only for non-micro types when a cache file exists but the cache status
     * is not 3.
     */
    private class DirectDecodeRequest implements ThreadPool.Job<Bitmap> {
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPreferredConfig = Bitmap.Config.ARGB_8888;   
            return DecodeUtils.requestDecode(jc, mData.cachePathname, o);
        }
    }

    /**
     * Get Dropbox photo url according to the type
     * @param type The type is MediaItem.TYPE_THUMBNAIL or MediaItem.TYPE_MICROTHUMBNAIL.
     * @return Download URL on Dropbox.
     */
    private URL getPhotoUrl(int type) {
        // Type 1 resolves the entry's screennail URL and type 2 its thumbnail URL into an HTTPS
        // link; any other type throws AssertionError.
        URL url = null;
        String linkURL = null;
        try {
            switch (type) {
                case 1: {
                    linkURL = WebServiceStub.getDropboxFileLinkHttps(mApplication.getAndroidContext(), mData.screennailUrl);
                    Log.i(TAG, "getPhotoUrl, MediaItem.TYPE_THUMBNAIL      linkURL is " + linkURL);
                    url = new URL(linkURL);
                    break;
                }

                case 2: {
                    linkURL = WebServiceStub.getDropboxFileLinkHttps(mApplication.getAndroidContext(), mData.thumbnailUrl);
                    Log.i(TAG, "getPhotoUrl, MediaItem.TYPE_MICROTHUMBNAIL      linkURL is " + linkURL);
                    url = new URL(linkURL);
                    break;
                }

                default
                : {
                    throw new AssertionError();
                }
            }
        } catch (MalformedURLException e) {
            // Wrapping the checked exception means a bad link escapes from the calling job's run
            // rather than returning null.
            throw new RuntimeException(e);
        }

        return url;
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        ThreadPool.Job<BitmapRegionDecoder> largeImageRequest = null;
        try {
            // Uses the remote content URL unless the original is fully cached (status 3), in which
            // case the region decoder reads the local file.
            largeImageRequest = mData.cachePathname == null || mData.cacheStatus != 3 ?
                    new DropBoxLargeImageRequest(mData.contentUrl) :
                        new LocalImage.LocalLargeImageRequest(mData.cachePathname);
        } catch (Throwable t) {
            // Any failure while constructing the job is only logged, and null is returned to the
            // caller.
            Log.w(TAG, t);
        }

        return largeImageRequest;
    }  

    private class DropBoxImageRequest implements ThreadPool.Job<Bitmap> {
        /**
         * Selects both the image-cache slot and the download URL, so cached and downloaded data
         * for different types never mix.
         */
        private final int mType;

        public DropBoxImageRequest(Path path, int type) {
            mType = type;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            ImageCacheService cache = mApplication.getImageCacheService();
            // The cache is keyed by this item's path and the request type, the same key used by
            // putImageData below.
            ImageCacheService.ImageData imageData = cache.getImageData(mPath, mType);

            Bitmap bitmap = null;
            byte[] data = null;
            if (jc.isCancelled()) {
                return null;
            }
            if (imageData != null) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Cached bytes start at mOffset, so only the remaining length is decoded; for
                // example, data of 1000 bytes with offset 24 decodes 976 bytes.
                bitmap = DecodeUtils.requestDecode(jc, imageData.mData,
                        imageData.mOffset, imageData.mData.length - imageData.mOffset, o);
                return bitmap;
            } else {
                // Switch the job to network mode while downloading
                if (!jc.setMode(ThreadPool.MODE_NETWORK)) {
                    return null;
                }
                // getPhotoUrl throws for types other than 1 and 2, so only thumbnail and
                // micro-thumbnail requests can reach this branch safely.
                data = DownloadUtils.requestDownload(jc, getPhotoUrl(mType));

                // Back to CPU mode for decoding
                if (!jc.setMode(ThreadPool.MODE_CPU)) {
                    return null;
                }
                if (data == null) {
                    Log.w(TAG, "download failed " + mPath);
                    return null;
                } else {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = DecodeUtils.requestDecode(jc, data, o);
                    if (bitmap == null || jc.isCancelled()) {
                        return null;
                    } else {
                        // Micro thumbnails are scaled with face detection enabled, while other
                        // types are shrunk so their longer side fits getTargetSize for the type.
                        if (mType == TYPE_MICROTHUMBNAIL) {
                            bitmap = BitmapUtils.resizeBitmapByScaleAndetectFaces(
                                    bitmap, true);
                        } else {
                            bitmap = BitmapUtils.resizeDownBySideLength(
                                    bitmap, getTargetSize(mType), true);
                        }
                    }

                    // The resized bitmap, not the full download, is compressed and cached, so the
                    // next request for this path and type is served by the cache branch above.
                    data = BitmapUtils.compressBitmap(bitmap);
                    cache.putImageData(mPath, mType, data);
                }
            }
            return bitmap;
        }
    }

    private class DropBoxLargeImageRequest implements ThreadPool.Job<BitmapRegionDecoder> {
        private final String mContentUrl;
        private URL mUrl;

        DropBoxLargeImageRequest(String contentUrl) {
            mContentUrl = contentUrl;
        }

        /**
         * The link is resolved at run time, on the job's thread, rather than when the job is
         * created.
         */
        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
            Log.d(TAG, "DropBoxLargeImageRequest run in !!!");
            String linkURL = WebServiceStub.getDropboxFileLinkHttps(mApplication.getAndroidContext(), mContentUrl);
            Log.d(TAG, "linkURL is " + linkURL);
            try {
                mUrl = new URL(linkURL);
            } catch (MalformedURLException e) {
                Log.e(TAG, e.getMessage());
                return null;
            }

            // A failed first download ends the job with null before the download cache is
            // consulted.
            byte[] data = DownloadUtils.requestDownload(jc, mUrl);
            if (data == null) {
                Log.w(TAG, "download failed " + mUrl);
                return null;
            } else {
                // The download cache supplies a file on disk, which the region decoder needs in
                // place of the in-memory bytes.
                DownloadCache.Entry entry = mApplication.getDownloadCache().download(jc, mUrl);
                if (entry == null) {
                    Log.w(TAG, "download failed " + mUrl);
                    return null;
                }

                BitmapRegionDecoder decoder = DecodeUtils.requestCreateBitmapRegionDecoder(
                        jc, entry.cacheFile.getAbsolutePath(), true);
                // The cache entry is tied to the decoder only when a decoder was actually created.
                if (decoder != null) entry.associateWith(decoder);
                return decoder;
            }
        }
    }

    @Override
    public long getDateInMs() {
        return mData.dateTaken;
    }

    @Override
    public void getLatLong(double[] latLong) {
        latLong[0] = mData.latitude;
        latLong[1] = mData.longitude;
    }

    protected void updateContent(PhotoEntry photo) {
        // Throws for a null entry. The version is bumped only when the new entry differs by
        // PhotoEntry.equals, so identical updates leave mDataVersion unchanged.
        if (!mData.equals(Utils.checkNotNull(photo))) {
            mData = photo;
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public int getMediaType() {
        return mIsVideo ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        // Worked flags: a region-decodable JPEG with a valid location gives 0x428|64=0x468, then
        // |0x10=0x478, then |0x200=0x678. A video gives 0x428|128=0x4A8, and clearing 0x40 has no
        // effect on it.
        int operation = 0x428;

        operation |= mIsVideo ? 128 : 64;

        if (!BitmapUtils.isSupportedByRegionDecoder(mData.contentType)) {
            // Only the bit set by the image branch is cleared, so images whose type the region
            // decoder rejects lose that flag.
            operation &= ~0x40;
        }

        if (Utils.isValidLocation(mData.latitude, mData.longitude)) {
            operation |= 0x10;
        }

        // Any content type containing "image/gif" leaves 0x200 unset.
        if (mData.contentType.indexOf("image/gif") == -1) {
            operation |= 0x200;
        }

        return operation;
    }

    @Override
    public Uri getContentUri() {
        Uri baseUri = EPhotoProvider.BASE_URI;
        // The leading slash of the path is dropped before appending; a path such as
        // "/dropbox/item/5" becomes the encoded segment "dropbox/item/5" under BASE_URI.
        return baseUri.buildUpon().appendEncodedPath(mPath.toString().substring(1))
                .build();
    }

    @Override
    public Uri getPlayUri() {
        // Playback streams from the remote content URL unless the original is fully cached, in
        // which case a file URI to the cached copy is used.
        return mData.cachePathname == null || mData.cacheStatus != 3 ?
                Uri.parse(mData.contentUrl) :
                    Uri.fromFile(new File(mData.cachePathname));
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
        // The edit time is formatted in the device's default locale and time zone.
        DateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        details.addDetail(4, formater.format(new Date(mData.dateEdited)));
        details.addDetail(7, mData.width);
        details.addDetail(8, mData.height);

        // EXIF is read from disk only when the cached file is the full original (status 3).
        if (mData.cachePathname != null && mData.cacheStatus == 3) {
            MediaDetails.extractExifInfo(details, mData.cachePathname);
        }

        if (Utils.isValidLocation(mData.latitude, mData.longitude)) {
            details.addDetail(5, new double[] {
                    mData.latitude, mData.longitude });
        }

        if (!Utils.isNullOrEmpty(mData.exifMake)) {
            details.addDetail(1, mData.exifMake);
        }

        if (!Utils.isNullOrEmpty(mData.exifModel)) {
            details.addDetail(2, mData.exifModel);
        }

        // Zero adds no flash detail; a value of 1 maps to FlashState(1) and any other non-zero
        // value maps to FlashState(0).
        if (mData.exifFlash != 0) {
            details.addDetail(9, new MediaDetails.FlashState(
                    mData.exifFlash == 1 ? 1 : 0));
        }

        // Non-positive EXIF numbers are treated as absent here and in the checks below.
        if (mData.exifFocalLength > 0f) {
            details.addDetail(10,
                    String.valueOf(mData.exifFocalLength));
            details.setUnit(10, R.string.unit_mm);
        }

        if (mData.exifFstop > 0f) {
            details.addDetail(12,
                    String.valueOf(mData.exifFstop));
        }

        if (mData.exifExposure > 0f) {
            details.addDetail(14,
                    String.valueOf(mData.exifExposure));
        }

        if (mData.exifIso > 0) {
            details.addDetail(15, String.valueOf(mData.exifIso));
        }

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

}
