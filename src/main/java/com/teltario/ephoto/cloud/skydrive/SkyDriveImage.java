/*
 * Represents one SkyDrive photo or video as a media item backed by a PhotoEntry row, and chooses
 * at request time between a local cached file and the network. requestImage() and
 * requestLargeImage() pick a job from two facts: whether a cache path is set and whether
 * cacheStatus is 3. Local files go through the LocalImage and LocalVideo requests. Otherwise the
 * bitmap is downloaded, decoded, scaled and written to the ImageCacheService, so the next request
 * finds it there. updateContent() swaps in a new row and advances the data version only when the
 * row differs, and getDetails() combines the row's fields with EXIF data read from the cached file
 * when one exists.
 */
package com.teltario.ephoto.cloud.skydrive;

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

public class SkyDriveImage extends CloudImage {
    private static final String TAG = "SkyDriveImage";
    public static final File DOWNLOAD_DIR =
            new File(Environment.getExternalStorageDirectory(), "download");
        public static final Path ITEM_PATH = Path.fromString("/skydrive/item");

    private final EPhotoApp mApplication;
    private PhotoEntry mData;
    private boolean mFaceDetect = true;
    private boolean mIsVideo;

    public SkyDriveImage(Path path, EPhotoApp application, PhotoEntry entry) {
        super(path, nextVersionNumber());
        mApplication = application;
        mData = entry;
        // Video status is fixed here from the MIME prefix; updateContent replaces mData but does
        // not recompute it.
        mIsVideo = mData.contentType.startsWith("video/");
    }

    /**
     * Reads the row for id through SkyDriveAlbum and returns null, not an empty image, when no row
     * exists.
     */
    public static SkyDriveImage find(Path path, EPhotoApp application, long id) {
        PhotoEntry entry = SkyDriveAlbum.getPhotoEntry(
                application.getContentResolver(), id);
        return (entry == null) ? null : new SkyDriveImage(path, application, entry);
    }

    @Override
    public String getName() {
        return mData.title;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // Three cases. With no cache path, the bitmap comes from the image cache or the network. A
        // micro thumbnail, or any type when cacheStatus is 3, is read from the local file. Any
        // other type decodes the cached file directly.
        if (mData.cachePathname == null) {
            return new SkyDriveImageRequest(getPath(), type);
        } else if (type == TYPE_MICROTHUMBNAIL || mData.cacheStatus == 3) {
            // Only a video with cacheStatus 3 uses the video request. A video micro thumbnail with
            // any other status goes through the image request on the cached path.
            if (mIsVideo && mData.cacheStatus == 3) {
                return new LocalVideo.LocalVideoRequest(mApplication, mPath, type,
                        mData.cachePathname);
            }
            return new LocalImage.LocalImageRequest(mApplication, mPath, type,
                    mData.cachePathname);
        } else {
            return new DirectDecodeRequest();
        }
    }

    /**
     * Request types 1 and 2 both map to the entry's screennail URL, and any other type throws
     * AssertionError. SkyDriveImageRequest therefore reaches this method only with those types.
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
            // We shouldn't get an exception, unless the URL string is buggy.
            throw new RuntimeException(e);
        }
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        ThreadPool.Job<BitmapRegionDecoder> job = null;
        // Any failure, such as a malformed contentUrl, is logged, and null is returned instead of
        // a job.
        try {
            if (mData.cachePathname != null
                    && mData.cacheStatus == 3) {
                job = new LocalImage.LocalLargeImageRequest(mData.cachePathname);
            } else {
                job = new SkyDriveLargeImageRequest(new URL(mData.contentUrl));
            }
        } catch (Throwable t) {
            Log.w(TAG, t);
        }
        return job;
    }

    /**
     * Decodes the cached file as ARGB_8888, with no resizing and no write to the image cache.
     */
    private class DirectDecodeRequest implements ThreadPool.Job<Bitmap> {
        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return DecodeUtils.requestDecode(jc, mData.cachePathname, options);
        }
    }

    private class SkyDriveImageRequest implements ThreadPool.Job<Bitmap> {
        private final int mType;

        public SkyDriveImageRequest(Path path, int type) {
            mType = type;
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jc) {
            // Checks the image cache first. A hit decodes from data.mOffset to the end of the
            // buffer; for example, a 10,000-byte buffer with offset 16 decodes 9,984 bytes.
            ImageCacheService cacheService = mApplication.getImageCacheService();
            ImageCacheService.ImageData data =
                    cacheService.getImageData(mPath, mType);

            if (jc.isCancelled()) return null;

            if (data != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = DecodeUtils.requestDecode(
                        jc, data.mData, data.mOffset, data.mData.length - data.mOffset, options);
                return bitmap;
            }

            // Network mode for the download, then CPU mode for decoding.
            if (!jc.setMode(ThreadPool.MODE_NETWORK)) return null;
            byte[] array = DownloadUtils.requestDownload(jc, getPhotoUrl(mType));

            if (!jc.setMode(ThreadPool.MODE_CPU)) return null;
            if (array == null) {
                Log.w(TAG, "download failed " + mPath);
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = DecodeUtils.requestDecode(jc, array, options);
            // Cancellation is checked again after decoding, so a cancelled job neither resizes nor
            // writes to the cache.
            if (bitmap == null || jc.isCancelled()) return null;

            // Micro thumbnails go through the face-detecting scale helper, while other types are
            // scaled down to getTargetSize(mType). The scaled bitmap, not the download, is what
            // gets compressed and cached.
            if (mType == TYPE_MICROTHUMBNAIL) {
                bitmap =  BitmapUtils.resizeBitmapByScaleAndetectFaces(bitmap, true);
            } else {
                bitmap = BitmapUtils.resizeDownBySideLength(
                    bitmap, SkyDriveImage.getTargetSize(mType), true);
            }

            array = BitmapUtils.compressBitmap(bitmap);
            // Stored under the same path and type that the lookup at the top uses, so the next
            // request for this size is a cache hit.
            cacheService.putImageData(mPath, mType, array);

            return bitmap;
        }
    }

    /**
     * Builds a region decoder over a file held by the app's DownloadCache, and ties the decoder to
     * that cache entry through associateWith.
     */
    private class SkyDriveLargeImageRequest
            implements ThreadPool.Job<BitmapRegionDecoder> {
        private final URL mUrl;

        SkyDriveLargeImageRequest(URL url) {
            mUrl = url;
        }

        @Override
        public BitmapRegionDecoder run(ThreadPool.JobContext jc) {
            BitmapRegionDecoder decoder = null;
            // The bytes are fetched once here; only if that succeeds is the URL fetched again
            // through the DownloadCache, whose file backs the decoder. A failure at either step is
            // logged and null is returned.
            byte[] array = DownloadUtils.requestDownload(jc, mUrl);
            if (array == null) {
                Log.w(TAG, "download failed " + mUrl);
            } else {
                DownloadCache.Entry entry =
                        mApplication.getDownloadCache().download(jc, mUrl);
                if (entry == null) {
                    Log.w(TAG, "download failed " + mUrl);
                } else {
                    decoder = DecodeUtils.requestCreateBitmapRegionDecoder(
                            jc, entry.cacheFile.getAbsolutePath(), true);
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
        return mData.dateTaken;
    }

    @Override
    public void getLatLong(double[] latLong) {
         latLong[0] = mData.latitude;
         latLong[1] = mData.longitude;
    }

    protected void updateContent(PhotoEntry entry) {
        // The equality check keeps the version unchanged when a reload brings an identical row,
        // and a null entry throws through checkNotNull.
        if (!mData.equals(Utils.checkNotNull(entry))) {
            mData = entry;
            mDataVersion = nextVersionNumber();
        }
    }

    @Override
    public int getMediaType() {
        return mIsVideo ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_IMAGE;
    }

    @Override
    public int getSupportedOperations() {
        // Starts from the fixed bits 0x428 plus 128 for video or 64 for images, then clears 0x40
        // when the region decoder cannot handle the MIME type. It adds 0x10 for a valid location
        // and 0x200 for anything that is not image/gif. For example, a non-gif image with no
        // location whose type the decoder supports gives 0x428 | 0x40 | 0x200 = 0x668.
        int supported = 0x428 | (mIsVideo ? 128 : 64);
        if (!BitmapUtils.isSupportedByRegionDecoder(mData.contentType)) {
            supported &= ~0x40;
        }
        if (Utils.isValidLocation(mData.latitude, mData.longitude)) {
            supported |= 0x10;
        }
        // Editing is allowed for everything but gif pictures.
        if (mData.contentType.indexOf("image/gif") == -1) {
            supported |= 0x200;
        }
        return supported;
    }

    @Override
    public Uri getContentUri() {
        // Drops the leading slash of the item path and appends the rest, already encoded, under
        // the provider's base URI.
        return EPhotoProvider.BASE_URI.buildUpon().appendEncodedPath(
                mPath.toString().substring(1)).build();
    }

    @Override
    public Uri getPlayUri() {
        // Uses the same cache test as requestLargeImage: the local file is played only when a path
        // is set and cacheStatus is 3, and otherwise contentUrl is streamed.
        return mData.cachePathname != null
                && mData.cacheStatus == 3
                ? Uri.fromFile(new File(mData.cachePathname))
                : Uri.parse(mData.contentUrl);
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
        // The date shown is datePublished, not dateTaken, formatted in the device's default time
        // zone.
        DateFormat date_formater = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        details.addDetail(4,
                date_formater.format(new Date(mData.datePublished)));
        details.addDetail(7, mData.width);
        details.addDetail(8, mData.height);
        details.addDetail(6, mData.size);
        if (mData.cachePathname != null
                && mData.cacheStatus == 3) {
            // Read the EXIF info from the cached file.
            MediaDetails.extractExifInfo(details, mData.cachePathname);
        }
        if (Utils.isValidLocation(mData.latitude, mData.longitude)) {
            details.addDetail(5,
                    new double[] {mData.latitude, mData.longitude});
        }
        if (!Utils.isNullOrEmpty(mData.exifMake)) {
            details.addDetail(1, mData.exifMake);
        }

        if (!Utils.isNullOrEmpty(mData.exifModel)) {
            details.addDetail(2, mData.exifModel);
        }
        // Any nonzero flash value adds a FlashState; only 1 maps to state 1, and every other
        // nonzero value maps to 0.
        if (mData.exifFlash != 0) {
            details.addDetail(9,
                    new MediaDetails.FlashState(mData.exifFlash == 1 ? 1 : 0));
        }
        // These numeric EXIF fields are added only when positive, so a zero value counts as
        // absent.
        if (mData.exifFocalLength > 0) {
            details.addDetail(10,
                    String.valueOf(mData.exifFocalLength));
            details.setUnit(10, R.string.unit_mm);
        }
        if (mData.exifFstop > 0) {
            details.addDetail(12, String.valueOf(mData.exifFstop));
        }
        if (mData.exifExposure > 0) {
            details.addDetail(14, String.valueOf(mData.exifExposure));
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
