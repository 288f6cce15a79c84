/*
 * Represents one Facebook photo or video backed by a PhotoEntry row and hands out decode jobs for
 * it. requestImage chooses between a network job, a local file job and a direct decode of the
 * cached file, based on cachePathname, cacheStatus and the requested type. The network job reads
 * the image cache first and writes its resized result back. requestLargeImage makes the same kind
 * of choice for region decoding. Every getter reads the current mData, which updateContent may
 * replace while bumping the data version.
 */
package com.teltario.ephoto.cloud.facebook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.os.Environment;

import com.teltario.ephoto.R;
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

public class FacebookImage extends CloudImage {
    private static final String TAG = "FacebookImage";
    public static final File DOWNLOAD_DIR =
            new File(Environment.getExternalStorageDirectory(), "download");
    public static final Path ITEM_PATH = Path.fromString("/facebook/item");
    /**
     * Replaced by updateContent; every getter reads it at call time rather than keeping copies.
     */
    private PhotoEntry mData;
    /**
     * Set once in the constructor from the entry's MIME type prefix, so a later updateContent does
     * not change it; for example "video/mp4" makes it true.
     */
    private boolean mIsVideo;
    private final EPhotoApp mApplication;
    private boolean mFaceDetect = true;

    public FacebookImage(Path path, EPhotoApp application, PhotoEntry entry) {
        super(path, nextVersionNumber());
        mApplication = application;
        mData = entry;
        mIsVideo = mData.contentType.startsWith("video/");
    }

    /**
     * Returns null when the content resolver has no entry for imageId, so callers get no object at
     * all rather than an empty one.
     */
    public static FacebookImage find(Path path, EPhotoApp application, long imageId) {
        PhotoEntry entry =
                FacebookAlbum.getPhotoEntry(application.getContentResolver(), imageId);
        if (entry == null) return null;
        return new FacebookImage(path, application, entry);
    }

    @Override
    public String getName() {
        return mData.title;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // With no cached file the image comes from the network. Otherwise micro thumbnails and
        // entries with cacheStatus 3 are read from the cached file, and only a video whose
        // cacheStatus is 3 uses the video request. A video micro thumbnail with another status
        // still goes through the image request.
        if (mData.cachePathname == null) {
            return new FacebookImageRequest(getPath(), type);
        } else if (type == TYPE_MICROTHUMBNAIL || mData.cacheStatus == 3) {
            if (mIsVideo && mData.cacheStatus == 3) {
                return new LocalVideo.LocalVideoRequest(mApplication, mPath, type, mData.cachePathname);
            } else {
                return new LocalImage.LocalImageRequest(mApplication, mPath, type, mData.cachePathname);
            }
        } else {
            // Remaining case: a cached file exists, the type is not a micro thumbnail and
            // cacheStatus is not 3, so the file is decoded whole without the local request path.
            return new DirectDecodeRequest();
        }
    }

    /**
     * Decode request.
     */
    private class DirectDecodeRequest implements ThreadPool.Job<Bitmap> {
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            // Decodes the cached file at full size into ARGB_8888, with no resizing and no write
            // to the image cache.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return DecodeUtils.requestDecode(jc, mData.cachePathname, options);
        }
    }

    /**
     * Image request, use url.
     */
    private class FacebookImageRequest implements ThreadPool.Job<Bitmap> {
        /**
         * Decides both which URL is downloaded and which resize rule applies.
         */
        private final int mType;

        public FacebookImageRequest(Path path, int type) {
            mType = type;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            Bitmap bitmap;
            byte[] backup;
            ImageCacheService cacheService = mApplication.getImageCacheService();

            // Check whether a cached copy of this image already exists
            ImageCacheService.ImageData data =
                    cacheService.getImageData(mPath, mType);

            // Cancellation is checked right after the cache lookup, so a cancelled job returns
            // before any decode or download.
            if (jc.isCancelled()) return null;
            if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // Cached bytes start at mOffset, so only the remainder is image data; for example
                // 10,000 bytes with offset 16 decode 9,984 bytes.
                bitmap = DecodeUtils.requestDecode(jc, data.mData,
                        data.mOffset, data.mData.length - data.mOffset, options);
                return bitmap;
            }

            // When setMode reports false the job returns null, both before the download and when
            // switching back to CPU work.
            if (!jc.setMode(ThreadPool.MODE_NETWORK)) {
                return null;
            }
            byte[] array = DownloadUtils.requestDownload(jc, getPhotoUrl(mType));

            if (!jc.setMode(ThreadPool.MODE_CPU)) return null;

            // The null download is checked only after the mode is switched back to CPU.
            if (array == null) {
                Log.w(TAG, "download failed " + mPath);
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = DecodeUtils.requestDecode(jc, array, options);

            if (bitmap == null || jc.isCancelled()) return null;

            // Type 2 is scaled with face detection, other types are confined to the target size.
            if (mType == TYPE_MICROTHUMBNAIL) {
                bitmap = BitmapUtils.resizeBitmapByScaleAndetectFaces(bitmap, true);
            } else {
                bitmap = BitmapUtils.resizeDownBySideLength(bitmap,
                        FacebookImage.getTargetSize(mType), true);
            }

            // The resized bitmap, not the downloaded bytes, is compressed and cached under this
            // path and type, so the next request for the same pair takes the cache branch above.
            backup = BitmapUtils.compressBitmap(bitmap);
            cacheService.putImageData(mPath, mType, backup);

            return bitmap;
        }
    }


    /**
     * Both supported types read screennailUrl; any other type throws AssertionError, and a
     * malformed URL surfaces as a RuntimeException out of the running job.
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
        // The remote contentUrl is used unless a cached file exists with cacheStatus 3. Any
        // failure, including a malformed URL, is logged and leaves job null, so callers must
        // handle a null job.
        ThreadPool.Job job = null;
        try {
            if (mData.cachePathname == null ||
                    mData.cacheStatus != 3) {
                job = new FacebookLargeImageRequest(new URL(mData.contentUrl));
            } else {
                job = new LocalImage.LocalLargeImageRequest(mData.cachePathname);
            }
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
        return job;
    }

    private class FacebookLargeImageRequest implements ThreadPool.Job<BitmapRegionDecoder> {
        private final URL mUrl;

        FacebookLargeImageRequest(URL url) {
            mUrl = url;
        }

        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
            byte[] array = DownloadUtils.requestDownload(jc, mUrl);
            if (array == null) {
                Log.w(TAG, "download failed " + mUrl);
                return null;
            }
            // A null result from either download step ends the job with null; the decoder itself
            // is built from the download cache's file.
            DownloadCache.Entry entry = mApplication.getDownloadCache().download(jc, mUrl);
            if (entry == null) {
                Log.w(TAG, "download failed " + mUrl);
                return null;
            }
            BitmapRegionDecoder decoder = DecodeUtils.requestCreateBitmapRegionDecoder(
                    jc, entry.cacheFile.getAbsolutePath(), true);
            if (decoder != null) entry.associateWith(decoder);
            return decoder;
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

    protected void updateContent(PhotoEntry data) {
        // checkNotNull rejects a null entry before the comparison. The version advances only when
        // the new entry differs by equals, so an identical refresh leaves mDataVersion unchanged.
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
        // Starts from 128 for videos or 64 for images, combined with 0x428; clearing 0x40 below
        // only affects images, because the video base never sets it. Example: a non-GIF image the
        // region decoder accepts, with a valid location, yields 0x468 | 0x10 | 0x200 = 0x678.
        int operation = (mIsVideo ? 128 : 64) | 0x428;

        if (!BitmapUtils.isSupportedByRegionDecoder(mData.contentType)) {
            operation &= ~0x40;
        }

        if (Utils.isValidLocation(mData.latitude, mData.longitude)) {
            operation |= 0x10;
        }

        if (mData.contentType.indexOf("image/gif") == -1) {
            operation |= 0x200;
        }

        return operation;
    }

    @Override
    public Uri getContentUri() {
        // The path's leading slash is dropped before appending, so "/facebook/item/42" becomes the
        // encoded segments "facebook/item/42" under BASE_URI.
        return EPhotoProvider.BASE_URI.buildUpon()
                .appendEncodedPath(mPath.toString().substring(1))
                .build();
    }

    @Override
    public Uri getPlayUri() {
        // Plays the cached file only when it exists with cacheStatus 3; otherwise the remote
        // contentUrl is returned.
        if (mData.cachePathname != null && mData.cacheStatus == 3) {
            return Uri.fromFile(new File(mData.cachePathname));
        }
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
        // The formatter uses the device's default locale and time zone. datePublished is
        // multiplied by 1000, so it is treated as seconds: 1,500,000,000 becomes 1,500,000,000,000
        // ms.
        DateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        details.addDetail(4, formater.format(
                new Date(mData.datePublished * 1000L)));
        details.addDetail(7, mData.width);
        details.addDetail(8, mData.height);

        if (mData.cachePathname != null &&
                mData.cacheStatus == 3) {
            // EXIF is read from the cached file only under the same condition used for playback;
            // the entry's own EXIF fields are added after it.
            MediaDetails.extractExifInfo(details, mData.cachePathname);
        }

        if (Utils.isValidLocation(mData.latitude, mData.longitude)) {
            details.addDetail(5,
                    new double[]{mData.latitude, mData.longitude});
        }

        if (!Utils.isNullOrEmpty(mData.exifMake)) {
            details.addDetail(1, mData.exifMake);
        }
        if (!Utils.isNullOrEmpty(mData.exifModel)) {
            details.addDetail(2, mData.exifModel);
        }
        // A zero flash value adds nothing; exactly 1 becomes FlashState 0x1, and any other nonzero
        // value becomes FlashState 0.
        if (mData.exifFlash != 0) {
            details.addDetail(9, new MediaDetails.FlashState(
                    mData.exifFlash == 1 ? 0x1 : 0));
        }
        // Numeric EXIF fields are added only when positive; only the focal length also gets the
        // millimetre unit.
        if (mData.exifFocalLength > 0) {
            details.addDetail(10,
                    String.valueOf(mData.exifFocalLength));
            details.setUnit(10, R.string.unit_mm);
        }
        if (mData.exifFstop > 0) {
            details.addDetail(12, String.valueOf(mData.exifFstop));
        }
        if (mData.exifExposure > 0) {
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
